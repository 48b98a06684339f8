/*
 * Hands out cluster handles only after checking that third-party clusterware is present and that
 * the named node belongs to it. Every failure, including an error while asking the cluster,
 * surfaces as NotExistsException naming the vendor cluster. The returned handle holds no state.
 */
package oracle.cluster.impl.crs;

import java.util.Arrays;

import oracle.cluster.crs.VendorCluster;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;

/**
 * The cluster as run by third-party clusterware, seen from one of its nodes.
 */
public class VendorClusterImpl implements VendorCluster
{
  private static final String VENDOR_CLUSTER = "vendor cluster";

  /**
   * The handle of the local node.
   */
  public static VendorCluster getInstance() throws NotExistsException
  {
    try
    {
      return getInstance(Cluster.getHostName());
    }
    catch (ClusterException e)
    {
      // A failure to get the local host name is reported the same way as a missing cluster.
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, e, VENDOR_CLUSTER);
    }
  }

  /**
   * @throws NotExistsException if no third-party clusterware runs, or if nodeName is not a node
   *         of the cluster
   */
  public static VendorCluster getInstance(String nodeName) throws NotExistsException
  {
    try
    {
      // The node name must match one of the reported node names exactly, case included.
      if (!Cluster.isVendorCluster() || !Arrays.asList(Cluster.getNodeNames()).contains(nodeName))
      {
        throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, VENDOR_CLUSTER);
      }
    }
    catch (ClusterException e)
    {
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, e, VENDOR_CLUSTER);
    }
    return new VendorClusterImpl();
  }
}
