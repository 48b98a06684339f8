/*
 * Checked failure reported by the resource manager; the cause-only constructor keeps the cause's
 * message and falls back to its toString() when the message is null.
 */
package oracle.cluster.crs;

import java.text.MessageFormat;

/**
 * Signals a failure reported by the cluster resource manager. The message id is a MessageFormat template filled with the arguments.
 */
public class CRSException extends Exception
{
  public CRSException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public CRSException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public CRSException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
