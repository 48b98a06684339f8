/*
 * Builds the message either by formatting a template with its arguments or from a cause. The
 * cause-only form falls back to the cause's toString() when its message is null, so the message is
 * never null.
 */
package oracle.cluster.install;

import java.text.MessageFormat;

/**
 * Signals a failure reading the installation. The message id is a MessageFormat template filled with the arguments.
 */
public class InstallException extends Exception
{
  public InstallException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public InstallException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public InstallException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
