// Stand-in for the older management library's cluster node queries; node number 0 is setting stub.node0.
package oracle.ops.mgmt.has;

public class ClusterUtil
{
  public ClusterUtil()
  {
  }

  /**
   * Whether a node numbered 0 exists: setting stub.node0, default false.
   */
  public boolean isNodeNum0Exists() throws ClusterUtilException
  {
    return Boolean.parseBoolean(System.getProperty("stub.node0"));
  }
}
