/*
 * Checked failure of a database instance, thrown for example by DatabaseInstance.node(); it
 * belongs to the SoftwareModuleException family like the other module failures.
 */
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a database instance. The message id is a MessageFormat template filled with the arguments.
 */
public class InstanceException extends SoftwareModuleException
{
  public InstanceException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public InstanceException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public InstanceException(Throwable cause)
  {
    super(cause);
  }
}
