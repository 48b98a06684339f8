/*
 * Formats a MessageFormat template with its arguments into the message for a resource that is
 * already disabled, with the cause attached when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a resource that is disabled already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyDisabledException extends Exception
{
  public AlreadyDisabledException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyDisabledException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyDisabledException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text at least names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
