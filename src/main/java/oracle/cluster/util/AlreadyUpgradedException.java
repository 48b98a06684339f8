/*
 * Formats a MessageFormat template with its arguments into the message for a configuration that is
 * already upgraded, and keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a configuration that is upgraded already. The message id is a MessageFormat template filled with the arguments.
 */
public class AlreadyUpgradedException extends Exception
{
  public AlreadyUpgradedException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public AlreadyUpgradedException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public AlreadyUpgradedException(Throwable cause)
  {
    // If the cause has no message, its toString is used instead, so the message at least names the
    // cause's class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
