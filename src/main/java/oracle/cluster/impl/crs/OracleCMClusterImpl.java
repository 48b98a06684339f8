/*
 * Returns cluster handles after checking, through Cluster, that this host is in a cluster and that
 * the requested node is one of its nodes. The returned object carries no state, so each call
 * builds a new one, and its only meaning is that the check passed.
 */
package oracle.cluster.impl.crs;

import java.util.Arrays;

import oracle.cluster.crs.OracleCMCluster;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;

/**
 * The cluster as run by this product's cluster manager, seen from one of its nodes.
 */
public class OracleCMClusterImpl implements OracleCMCluster
{
  /**
   * The handle of the local node.
   */
  public static OracleCMCluster getInstance() throws NotExistsException
  {
    try
    {
      return getInstance(Cluster.getHostName());
    }
    catch (ClusterException e)
    {
      // A failed host-name lookup is reported as not existing, with an empty name argument since
      // no name is known.
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, e, "");
    }
  }

  /**
   * @throws NotExistsException off a cluster, or if nodeName is not a node of the cluster
   */
  public static OracleCMCluster getInstance(String nodeName) throws NotExistsException
  {
    try
    {
      // Node names are compared exactly, with List.contains.
      if (!Cluster.isCluster() || !Arrays.asList(Cluster.getNodeNames()).contains(nodeName))
      {
        throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, nodeName);
      }
    }
    catch (ClusterException e)
    {
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, e, nodeName);
    }
    return new OracleCMClusterImpl();
  }
}
