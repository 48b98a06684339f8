/*
 * Formats a MessageFormat template with its arguments into the message for an entity that does not
 * exist, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals an entity that does not exist. The message id is a MessageFormat template filled with the arguments.
 */
public class NotExistsException extends Exception
{
  public NotExistsException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public NotExistsException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public NotExistsException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
