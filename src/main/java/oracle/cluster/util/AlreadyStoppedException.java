/*
 * Formats a MessageFormat template with its arguments into the message for a resource that is
 * already stopped, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a resource that is stopped already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyStoppedException extends Exception
{
  public AlreadyStoppedException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyStoppedException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyStoppedException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
