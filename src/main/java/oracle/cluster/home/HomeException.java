/*
 * Checked failure about a home; HomeFactory throws it for a bad path and wraps version lookup
 * failures in it.
 */
package oracle.cluster.home;

import java.text.MessageFormat;

/**
 * Signals a failure reading an Oracle home. The message id is a MessageFormat template filled with the arguments.
 */
public class HomeException extends Exception
{
  public HomeException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public HomeException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public HomeException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
