/*
 * Formats a MessageFormat template with its arguments into the message for a resource that is
 * already running, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a resource that is running already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyRunningException extends Exception
{
  public AlreadyRunningException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyRunningException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyRunningException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
