/*
 * Acts as the ServerFactory singleton. getNode checks a name against the cluster's node list and
 * wraps it in a NodeImpl. Server groups and pools are stored as CRS server-group entities carrying
 * the fixed attribute set that register writes. getServerGroup hands out a handle only for a
 * registered group, registering a built-in name on demand, and createServerGroup registers a new
 * one. A ServerGroupImpl handle holds only the name and fetches its entity from CRSFactoryImpl on
 * every call, so it always reads the current CRS state. Cluster and CRS failures are wrapped into
 * ServerException or ServerGroupException.
 */
package oracle.cluster.impl.server;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.Database;
import oracle.cluster.database.Service;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSServerGroupEntity;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.database.DatabaseFactoryImpl;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.server.ServerPool;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Nodes come from the cluster's node list; server groups and pools are CRS server-group entities.
 */
public class ServerFactoryImpl extends ServerFactory
{
  /**
   * register writes these attribute names and ServerGroupImpl reads them back, so a renamed key
   * must change in both places.
   */
  private static final String SERVER_POOL = "SERVER_POOL";
  private static final String MIN_SIZE = "MIN_SIZE";
  private static final String MAX_SIZE = "MAX_SIZE";
  private static final String IMPORTANCE = "IMPORTANCE";
  private static final String DESCRIPTION = "DESCRIPTION";
  private static final String PARENT_POOLS = "PARENT_POOLS";
  private static final String SERVER_NAMES = "SERVER_NAMES";

  /**
   * The instance is created lazily on the first getInstance call and is never replaced afterwards.
   */
  private static ServerFactoryImpl s_instance;

  private ServerFactoryImpl()
  {
  }

  /**
   * The method is synchronized so that two threads making the first call cannot each build an
   * instance.
   */
  public static synchronized ServerFactoryImpl getInstance() throws ServerException
  {
    if (s_instance == null)
      s_instance = new ServerFactoryImpl();
    return s_instance;
  }

  public Node getNode(String nodeName) throws NodeException, ServerException
  {
    try
    {
      // The match is exact and case-sensitive. Each successful call returns a new NodeImpl, and no
      // node is cached.
      for (String name : Cluster.getNodeNames())
      {
        if (name.equals(nodeName))
          return new NodeImpl(name);
      }
    }
    catch (ClusterException e)
    {
      throw new ServerException(e);
    }
    // This is reached when no name matches. A null nodeName also ends here, because equals(null)
    // is false.
    throw new NodeException("Node " + nodeName + " is not a node of the cluster");
  }

  /**
   * A built-in group always exists: it is registered on its first lookup.
   */
  public synchronized ServerGroup getServerGroup(String name) throws NotExistsException, ServerException
  {
    try
    {
      // Whether the group exists is decided by isRegistered on the returned entity, not by the
      // lookup itself.
      CRSServerGroupEntity entity = CRSFactoryImpl.getInstance().getServerGroup(name);
      if (!entity.isRegistered())
      {
        if (!isBuiltin(name))
          throw new NotExistsException(PrCrMsgID.SERVER_GROUP_NOT_EXISTS, name);
        Trace.out("Registering built-in server group " + name);
        // A built-in group is registered as a pool, with SERVER_POOL "1", min size 0, max size -1,
        // importance 0, an empty description and no parents or servers. Because the method is
        // synchronized, two lookups through this factory cannot both register it.
        register(true, name, 0, -1, 0, "", new String[0], new String[0]);
      }
      return new ServerGroupImpl(name);
    }
    catch (AlreadyExistsException e)
    {
      // register throws this when the group turns up registered after the isRegistered check. It
      // surfaces as ServerException, not as a returned handle.
      throw new ServerException(e);
    }
    catch (CRSException e)
    {
      throw new ServerException(e);
    }
  }

  /**
   * isServerGroup is inverted before it is stored: true writes SERVER_POOL "0", false writes "1".
   * A null parents list or servers array throws NullPointerException before anything is
   * registered.
   */
  public ServerGroup createServerGroup(boolean isServerGroup, String name, int minSize, int maxSize,
                                       int importance, String description, List<ServerGroup> parents,
                                       Server[] servers)
    throws AlreadyExistsException, ServerException
  {
    String[] parentNames = new String[parents.size()];
    for (int i = 0; i < parentNames.length; i++)
      parentNames[i] = parents.get(i).getName();
    String[] serverNames = new String[servers.length];
    for (int i = 0; i < serverNames.length; i++)
      serverNames[i] = servers[i].getName();
    try
    {
      register(!isServerGroup, name, minSize, maxSize, importance, description, parentNames, serverNames);
      // The handle is built from the name alone; nothing is read back from CRS.
      return new ServerGroupImpl(name);
    }
    catch (CRSException e)
    {
      throw new ServerException(e);
    }
  }

  /**
   * The name is compared with each BuiltinServerGroup constant's toString(), case-sensitively; a
   * null name matches none.
   */
  private static boolean isBuiltin(String name)
  {
    for (BuiltinServerGroup group : BuiltinServerGroup.values())
    {
      if (group.toString().equals(name))
        return true;
    }
    return false;
  }

  /**
   * Writes all eight attributes on every registration. Numbers are stored as decimal text, and the
   * name arrays go through convertArrToCRSAttrValue, which parents() undoes with
   * convertCRSAttrValueToArr, so the two conversions must stay paired.
   */
  private static void register(boolean isPool, String name, int minSize, int maxSize, int importance,
                               String description, String[] parentNames, String[] serverNames)
    throws AlreadyExistsException, CRSException
  {
    CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
    List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
    attrs.add(cf.create(ResourceType.LocalResource.NAME.name(), name));
    attrs.add(cf.create(SERVER_POOL, isPool ? "1" : "0"));
    attrs.add(cf.create(MIN_SIZE, String.valueOf(minSize)));
    attrs.add(cf.create(MAX_SIZE, String.valueOf(maxSize)));
    attrs.add(cf.create(IMPORTANCE, String.valueOf(importance)));
    attrs.add(cf.create(DESCRIPTION, description));
    attrs.add(cf.create(PARENT_POOLS, cf.convertArrToCRSAttrValue(parentNames)));
    attrs.add(cf.create(SERVER_NAMES, cf.convertArrToCRSAttrValue(serverNames)));
    // The register call on the entity declares AlreadyExistsException, which every caller of this
    // method has to handle or pass on.
    cf.getServerGroup(name).register(attrs);
  }

  /**
   * Every node is a server of the cluster.
   */
  private static class NodeImpl implements Node, Server
  {
    private final String m_name;

    NodeImpl(String name)
    {
      m_name = name;
    }

    public String getName()
    {
      return m_name;
    }
  }

  /**
   * A handle naming a registered group; the group's state lives in CRS.
   */
  private static class ServerGroupImpl implements ServerGroup, ServerPool
  {
    private final String m_name;

    ServerGroupImpl(String name)
    {
      m_name = name;
    }

    public String getName()
    {
      return m_name;
    }

    /**
     * Returns the same text as getName, because group names carry no prefix or suffix to strip.
     */
    public String getUserAssignedName()
    {
      return m_name;
    }

    public boolean isServerPool() throws ServerGroupException
    {
      try
      {
        // Only the exact text "1" counts as a pool. "0", any other value and a null value all give
        // false.
        return "1".equals(entity().getAttribute(SERVER_POOL).getValue());
      }
      catch (CRSException e)
      {
        throw new ServerGroupException(e);
      }
    }

    public List<Database> databases() throws ServerGroupException
    {
      try
      {
        // The cast fixes the argument's static type to ServerGroup; that type decides the overload
        // chosen, since this class is also a ServerPool.
        return DatabaseFactoryImpl.getInstance().getDatabases((ServerGroup) this);
      }
      catch (SoftwareModuleException e)
      {
        throw new ServerGroupException(e);
      }
    }

    public List<Service> services() throws ServerGroupException
    {
      try
      {
        return DatabaseFactoryImpl.getInstance().getServices((ServerGroup) this);
      }
      catch (SoftwareModuleException e)
      {
        throw new ServerGroupException(e);
      }
    }

    public List<ServerGroup> parents() throws ServerGroupException
    {
      try
      {
        List<ServerGroup> parents = new ArrayList<ServerGroup>();
        // Each parent name goes through getServerGroup. A parent that is unregistered and not
        // built-in fails the whole call, and a missing built-in parent is registered as a side
        // effect.
        for (String name : CRSFactoryImpl.getInstance().convertCRSAttrValueToArr(entity().getAttribute(PARENT_POOLS)))
          parents.add(ServerFactoryImpl.getInstance().getServerGroup(name));
        return parents;
      }
      catch (CRSException e)
      {
        throw new ServerGroupException(e);
      }
      catch (NotExistsException e)
      {
        throw new ServerGroupException(e);
      }
      catch (ServerException e)
      {
        throw new ServerGroupException(e);
      }
    }

    public void setMaxSize(int size) throws ServerGroupException
    {
      try
      {
        // Only MAX_SIZE is sent in the update; the other attributes are left as register wrote
        // them.
        entity().update(CRSFactoryImpl.getInstance().create(MAX_SIZE, String.valueOf(size)));
      }
      catch (CRSException e)
      {
        throw new ServerGroupException(e);
      }
    }

    public void remove() throws ServerGroupException, CompositeOperationException
    {
      try
      {
        // After unregistering, the handle still holds its name, but isRegistered on a fresh lookup
        // of that name returns false.
        entity().unregister();
      }
      catch (CRSException e)
      {
        throw new ServerGroupException(e);
      }
    }

    private CRSServerGroupEntity entity() throws CRSException
    {
      // The entity is looked up again on every call and is never cached in the handle.
      return CRSFactoryImpl.getInstance().getServerGroup(m_name);
    }

    public boolean equals(Object o)
    {
      // Equality rests on the name alone, so handles from separate lookups of one group are equal,
      // and hashCode agrees with it.
      return (o instanceof ServerGroupImpl) && m_name.equals(((ServerGroupImpl) o).m_name);
    }

    public int hashCode()
    {
      return m_name.hashCode();
    }
  }
}
