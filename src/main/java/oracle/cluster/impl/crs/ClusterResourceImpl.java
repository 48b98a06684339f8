/*
 * Adds no behaviour: a CRSResourceImpl exposed through the ClusterResource interface with a public
 * constructor.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.ClusterResource;

public class ClusterResourceImpl extends CRSResourceImpl implements ClusterResource
{
  public ClusterResourceImpl(ResourceAttribute nameAttr) throws CRSException
  {
    super(nameAttr);
  }
}
