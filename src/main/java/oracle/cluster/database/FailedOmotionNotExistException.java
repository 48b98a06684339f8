/*
 * Checked exception for aborting an online relocation when no failed one exists; it extends
 * Exception directly, outside the SoftwareModuleException family, and formats its message with
 * MessageFormat.
 */
package oracle.cluster.database;

import java.text.MessageFormat;

/**
 * Signals no failed online relocation to abort. The message id is a MessageFormat template filled with the arguments.
 */
public class FailedOmotionNotExistException extends Exception
{
  public FailedOmotionNotExistException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public FailedOmotionNotExistException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public FailedOmotionNotExistException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
