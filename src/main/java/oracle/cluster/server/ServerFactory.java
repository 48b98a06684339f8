/*
 * Declares the entry point for node and server group lookups and for group creation. getInstance
 * returns whatever ServerFactoryImpl supplies, and every other call goes through that object.
 */
package oracle.cluster.server;

import java.util.List;

import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Access to the cluster's nodes and server groups.
 */
public abstract class ServerFactory
{
  /**
   * The server groups every cluster has.
   */
  public enum BuiltinServerGroup
  {
    /**
     * toString gives the CRS name Legacy, while name() still returns LEGACY_SERVER_GROUP, so code
     * that writes group names must use toString.
     */
    LEGACY_SERVER_GROUP("Legacy");

    private final String m_name;

    BuiltinServerGroup(String name)
    {
      m_name = name;
    }

    /**
     * The group's CRS name.
     */
    public String toString()
    {
      return m_name;
    }
  }

  /**
   * Delegates entirely to ServerFactoryImpl.getInstance and passes on any ServerException it
   * throws.
   */
  public static ServerFactory getInstance() throws ServerException
  {
    return ServerFactoryImpl.getInstance();
  }

  /**
   * A node of the cluster; NodeException when nodeName is not one.
   */
  public abstract Node getNode(String nodeName) throws NodeException, ServerException;

  /**
   * NotExistsException signals an unknown name; a failure of the lookup itself arrives as a
   * ServerException.
   */
  public abstract ServerGroup getServerGroup(String name) throws NotExistsException, ServerException;

  /**
   * Registers the group name holding exactly the servers, under the parents. isServerGroup true
   * makes an admin-managed group, false a server pool; maxSize -1 means no limit.
   */
  public abstract ServerGroup createServerGroup(boolean isServerGroup, String name, int minSize, int maxSize,
                                                int importance, String description, List<ServerGroup> parents,
                                                Server[] servers)
    throws AlreadyExistsException, ServerException;
}
