/*
 * Formats a MessageFormat template with its arguments into the message for an entity that already
 * exists, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals an entity that exists already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyExistsException extends Exception
{
  public AlreadyExistsException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyExistsException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyExistsException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
