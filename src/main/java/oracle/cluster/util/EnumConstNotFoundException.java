/*
 * Formats a MessageFormat template with its arguments into the message for a text that matches no
 * enum constant, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a text that names no constant of an enum. The message id is a MessageFormat template filled with the arguments.
 */
public class EnumConstNotFoundException extends Exception
{
  public EnumConstNotFoundException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public EnumConstNotFoundException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public EnumConstNotFoundException(Throwable cause)
  {
    // If the cause has no message, its toString is used instead, so the message at least names the
    // cause's class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
