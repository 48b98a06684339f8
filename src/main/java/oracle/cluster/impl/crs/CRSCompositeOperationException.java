/*
 * Carries a map of per-item results, which CRSResourceImpl fills with each failed node name and
 * its exception.
 */
package oracle.cluster.impl.crs;

import java.util.Map;

import oracle.cluster.util.CompositeOperationException;

/**
 * Signals a CRS operation on several resources of which some failed.
 */
public class CRSCompositeOperationException extends CompositeOperationException
{
  public CRSCompositeOperationException(String msgId, Map<?, ?> results, Object... args)
  {
    super(msgId, results, args);
  }
}
