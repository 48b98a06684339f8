/*
 * Formats a MessageFormat template with its arguments into the message for a resource that is
 * already enabled, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a resource that is enabled already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyEnabledException extends Exception
{
  public AlreadyEnabledException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyEnabledException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyEnabledException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
