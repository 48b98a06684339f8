package oracle.cluster.home;

import oracle.ops.mgmt.cluster.Version;

/**
 * A software home on this host.
 */
public interface Home
{
  /**
   * The version of the software installed in oracleHome, the home this object was obtained for.
   */
  Version getVersion(String oracleHome) throws HomeException;
}
