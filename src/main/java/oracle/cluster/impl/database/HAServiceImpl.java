/*
 * Represents a service resource looked up by its NAME attribute. It has one constructor and adds
 * nothing to ServiceImpl.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.HAService;
import oracle.cluster.database.ServiceException;
import oracle.cluster.impl.crs.ResourceAttribute;

/**
 * A service of an admin-managed (db-centric) RAC database, as looked up; all behaviour is ServiceImpl's.
 */
public class HAServiceImpl extends ServiceImpl implements HAService
{
  public HAServiceImpl(ResourceAttribute nameAttr) throws ServiceException
  {
    super(nameAttr);
  }
}
