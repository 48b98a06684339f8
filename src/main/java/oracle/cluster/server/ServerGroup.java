/*
 * Describes a handle on a server group: its two names, the databases, services and parent groups
 * tied to it, and operations to resize or remove it. Every query can fail with
 * ServerGroupException.
 */
package oracle.cluster.server;

import java.util.List;

import oracle.cluster.database.Database;
import oracle.cluster.database.Service;
import oracle.cluster.util.CompositeOperationException;

/**
 * A group of servers: a policy-managed server pool or an admin-managed group. Two handles of one
 * group are equal.
 */
public interface ServerGroup
{
  /**
   * The name written into SERVER_POOLS and accepted by ServerFactory.getServerGroup.
   */
  String getName();

  /**
   * The name shown in messages.
   */
  String getUserAssignedName();

  /**
   * True for a policy-managed pool, false for an admin-managed group.
   */
  boolean isServerPool() throws ServerGroupException;

  /**
   * The databases and services whose SERVER_POOLS name this group.
   */
  List<Database> databases() throws ServerGroupException;

  List<Service> services() throws ServerGroupException;

  List<ServerGroup> parents() throws ServerGroupException;

  /**
   * -1 means no limit.
   */
  void setMaxSize(int size) throws ServerGroupException;

  void remove() throws ServerGroupException, CompositeOperationException;
}
