/*
 * Checked exception raised when no version can be read for a module; it extends Exception
 * directly, so a catch of SoftwareModuleException does not catch it.
 */
package oracle.cluster.crs;

import java.text.MessageFormat;

/**
 * Signals no version can be read for a module. The message id is a MessageFormat template filled with the arguments.
 */
public class NoVersionAvailableException extends Exception
{
  public NoVersionAvailableException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public NoVersionAvailableException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public NoVersionAvailableException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
