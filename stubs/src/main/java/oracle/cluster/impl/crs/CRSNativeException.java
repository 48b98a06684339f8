// Stand-in for the resource manager daemon's error: a failure reported by the in-memory CRSNative.
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;

public class CRSNativeException extends CRSException
{
  public CRSNativeException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public CRSNativeException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }
}
