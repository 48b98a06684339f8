/*
 * Passes each constructor's arguments unchanged to SoftwareModuleException. The cause-only form
 * wraps a lower-layer exception, and the others take a message id and its arguments.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of EONS. The message id is a MessageFormat template filled with the arguments.
 */
public class EONSException extends SoftwareModuleException
{
  public EONSException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public EONSException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public EONSException(Throwable cause)
  {
    super(cause);
  }
}
