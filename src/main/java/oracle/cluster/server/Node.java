package oracle.cluster.server;

import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * A node of the cluster.
 */
public interface Node
{
  /**
   * The node's host name as the cluster knows it.
   */
  String getName() throws NodeException;
}
