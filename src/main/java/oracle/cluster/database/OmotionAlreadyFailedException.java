/*
 * Checked exception for starting an online relocation after an earlier one failed and was not
 * aborted; it extends Exception directly and builds its message with MessageFormat.
 */
package oracle.cluster.database;

import java.text.MessageFormat;

/**
 * Signals an earlier online relocation failed and was not aborted. The message id is a MessageFormat template filled with the arguments.
 */
public class OmotionAlreadyFailedException extends Exception
{
  public OmotionAlreadyFailedException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public OmotionAlreadyFailedException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public OmotionAlreadyFailedException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
