/*
 * Server group handle built from a plain name, which is wrapped into a NAME attribute; its public
 * unregister never forces.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;

/**
 * A server group (server pool) of the resource manager.
 */
public class CRSServerGroupEntity extends CRSEntity
{
  public CRSServerGroupEntity(String name) throws CRSException
  {
    super(Type.ServerGroup, new ResourceAttribute(NAME, name));
  }

  public void unregister() throws CRSException
  {
    unregister(false);
  }
}
