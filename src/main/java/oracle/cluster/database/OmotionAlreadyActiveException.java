/*
 * Checked exception for starting an online relocation while another is in progress; it extends
 * Exception directly, so a catch of SoftwareModuleException does not catch it.
 */
package oracle.cluster.database;

import java.text.MessageFormat;

/**
 * Signals an online relocation is already in progress. The message id is a MessageFormat template filled with the arguments.
 */
public class OmotionAlreadyActiveException extends Exception
{
  public OmotionAlreadyActiveException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public OmotionAlreadyActiveException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public OmotionAlreadyActiveException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
