/*
 * Forwards each constructor to SoftwareModuleException. new NetworkException(id, e) treats e as
 * the cause, not as a format argument, because that overload is more specific.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a network resource. The message id is a MessageFormat template filled with the arguments.
 */
public class NetworkException extends SoftwareModuleException
{
  public NetworkException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public NetworkException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public NetworkException(Throwable cause)
  {
    super(cause);
  }
}
