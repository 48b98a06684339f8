/*
 * Formats a MessageFormat template with its arguments into the message for a failed upgrade, and
 * keeps the cause when one is given.
 */
package oracle.cluster.util;

import java.text.MessageFormat;

/**
 * Signals a failed upgrade. The message id is a MessageFormat template filled with the arguments.
 */
public class UpgradeException extends Exception
{
  public UpgradeException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public UpgradeException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public UpgradeException(Throwable cause)
  {
    // When the cause has no message, its toString is used, so the text still names the cause's
    // class.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
