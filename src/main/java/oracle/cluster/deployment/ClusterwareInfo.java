/*
 * Reports facts about the installed clusterware. The node names come from Cluster.getNodeNames()
 * as a fixed-size list, so calling add or remove on it throws UnsupportedOperationException. A
 * ClusterException is rethrown wrapped in an InstallException.
 */
package oracle.cluster.deployment;

import java.util.Arrays;
import java.util.List;

import oracle.cluster.install.InstallException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;

/**
 * Facts about the clusterware installed on this host.
 */
public class ClusterwareInfo
{
  /**
   * Short names of the cluster nodes that are up under the clusterware in crsHome.
   */
  public List<String> getActiveClusterNodes(String crsHome) throws InstallException
  {
    try
    {
      return Arrays.asList(Cluster.getNodeNames());
    }
    catch (ClusterException e)
    {
      throw new InstallException(e);
    }
  }
}
