/*
 * Handle on a resource type, created through CRSEntity.getInstance; its only addition to CRSEntity
 * is a public remove that forwards force to unregister.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;

/**
 * A resource type; its attributes are the defaults of its resources.
 */
public class CRSResourceTypeEntity extends CRSEntity
{
  CRSResourceTypeEntity(ResourceAttribute nameAttr) throws CRSException
  {
    super(Type.ResourceType, nameAttr);
  }

  /**
   * Unregisters the type; with force its resources go too, otherwise a type still in use stays.
   */
  public void remove(boolean force) throws CRSException
  {
    unregister(force);
  }
}
