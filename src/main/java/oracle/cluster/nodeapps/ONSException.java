/*
 * Every constructor passes its arguments straight to SoftwareModuleException, so message
 * formatting and cause handling follow that class.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of ONS. The message id is a MessageFormat template filled with the arguments.
 */
public class ONSException extends SoftwareModuleException
{
  public ONSException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ONSException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ONSException(Throwable cause)
  {
    super(cause);
  }
}
