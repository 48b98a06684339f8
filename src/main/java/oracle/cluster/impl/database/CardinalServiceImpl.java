/*
 * Represents a cluster database service resource identified by its NAME attribute. It adds no
 * state or logic of its own, so construction, validation and every operation run through
 * ServiceImpl.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.CardinalService;
import oracle.cluster.database.ServiceException;
import oracle.cluster.impl.crs.ResourceAttribute;

/**
 * A service of a RAC database; all behaviour is ServiceImpl's.
 */
public class CardinalServiceImpl extends ServiceImpl implements CardinalService
{
  public CardinalServiceImpl(ResourceAttribute nameAttr) throws ServiceException
  {
    super(nameAttr);
  }

  public CardinalServiceImpl(ResourceAttribute nameAttr, String serviceName) throws ServiceException
  {
    super(nameAttr, serviceName);
  }
}
