/*
 * Marks a service as belonging to a single instance database through the SingleInstanceService
 * type; both constructors only forward their arguments to ServiceImpl, which also raises any
 * ServiceException.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.SingleInstanceService;
import oracle.cluster.database.ServiceException;
import oracle.cluster.impl.crs.ResourceAttribute;

/**
 * A service of a single instance database; all behaviour is ServiceImpl's.
 */
public class SingleInstanceServiceImpl extends ServiceImpl implements SingleInstanceService
{
  public SingleInstanceServiceImpl(ResourceAttribute nameAttr) throws ServiceException
  {
    super(nameAttr);
  }

  public SingleInstanceServiceImpl(ResourceAttribute nameAttr, String serviceName) throws ServiceException
  {
    super(nameAttr, serviceName);
  }
}
