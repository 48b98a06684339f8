/*
 * Checked failure of a database service; as a SoftwareModuleException, its message is a
 * MessageFormat template filled when the exception is built.
 */
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a database service. The message id is a MessageFormat template filled with the arguments.
 */
public class ServiceException extends SoftwareModuleException
{
  public ServiceException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ServiceException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ServiceException(Throwable cause)
  {
    super(cause);
  }
}
