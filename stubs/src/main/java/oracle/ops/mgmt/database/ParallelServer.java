// Stand-in for the older management library's pre-11.2 database handle; the entry comes from setting stub.legacyDbs.
package oracle.ops.mgmt.database;

import oracle.ops.mgmt.cluster.Cluster;

public class ParallelServer
{
  private String m_name;

  public ParallelServer(String name)
  {
    m_name = name;
  }

  /**
   * The database's configuration, read again from the repository.
   */
  public ParallelServerConfig getConfiguration() throws ConfigurationException
  {
    return new ParallelServerConfig(Cluster.getLegacyDb(m_name)[1]);
  }
}
