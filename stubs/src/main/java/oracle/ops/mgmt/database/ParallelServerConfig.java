// Stand-in for the older management library's configuration of one pre-11.2 database.
package oracle.ops.mgmt.database;

public class ParallelServerConfig
{
  private String m_oracleHome;

  ParallelServerConfig(String oracleHome)
  {
    m_oracleHome = oracleHome;
  }

  public String getOracleHome()
  {
    return m_oracleHome;
  }
}
