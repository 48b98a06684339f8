/*
 * A distinct subclass of CRSException, so callers such as CRSResourceImpl can catch a missing
 * attribute and fall back to a default while other CRS failures still propagate.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;

/**
 * Signals an attribute that an entity does not hold. The message id is a MessageFormat template filled with the arguments.
 */
public class CRSAttributeNotFoundException extends CRSException
{
  public CRSAttributeNotFoundException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public CRSAttributeNotFoundException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public CRSAttributeNotFoundException(Throwable cause)
  {
    super(cause);
  }
}
