/*
 * Each constructor forwards to SoftwareModuleException; the form with a Throwable keeps the
 * underlying failure as the cause while formatting the message id.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of GSD. The message id is a MessageFormat template filled with the arguments.
 */
public class GSDException extends SoftwareModuleException
{
  public GSDException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public GSDException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public GSDException(Throwable cause)
  {
    super(cause);
  }
}
