/*
 * Forwards each constructor to SoftwareModuleException. VIPImpl uses the cause-only form to wrap
 * CRSException, UnknownHostException, NodeException and ServerException.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a VIP. The message id is a MessageFormat template filled with the arguments.
 */
public class VIPException extends SoftwareModuleException
{
  public VIPException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public VIPException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public VIPException(Throwable cause)
  {
    super(cause);
  }
}
