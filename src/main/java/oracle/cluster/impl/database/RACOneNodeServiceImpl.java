/*
 * Marks a service as belonging to a RAC One Node database through the RACOneNodeService type; both
 * constructors only forward their arguments to ServiceImpl, which also raises any
 * ServiceException.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.ServiceException;
import oracle.cluster.impl.crs.ResourceAttribute;

/**
 * A service of a RAC One Node database; all behaviour is ServiceImpl's.
 */
public class RACOneNodeServiceImpl extends ServiceImpl implements RACOneNodeService
{
  public RACOneNodeServiceImpl(ResourceAttribute nameAttr) throws ServiceException
  {
    super(nameAttr);
  }

  public RACOneNodeServiceImpl(ResourceAttribute nameAttr, String serviceName) throws ServiceException
  {
    super(nameAttr, serviceName);
  }
}
