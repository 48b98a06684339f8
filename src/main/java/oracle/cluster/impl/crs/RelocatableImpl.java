/*
 * Gives a cluster resource the Relocatable interface, adding no state or behaviour beyond its
 * superclass constructor.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.Relocatable;

public class RelocatableImpl extends ClusterResourceImpl implements Relocatable
{
  public RelocatableImpl(ResourceAttribute nameAttr) throws CRSException
  {
    super(nameAttr);
  }
}
