// Stand-in for the older management library's host utilities; answers from this machine and the stub.* settings.
package oracle.ops.mgmt.has;

public class Util
{
  public Util()
  {
  }

  /**
   * The clusterware home: setting stub.crsHome, else env CRS_HOME, else env ORACLE_HOME.
   */
  public String getCRSHome() throws UtilException
  {
    String home = System.getProperty("stub.crsHome");
    if (home == null || home.isEmpty())
      home = System.getenv("CRS_HOME");
    if (home == null || home.isEmpty())
      home = System.getenv("ORACLE_HOME");
    if (home == null || home.isEmpty())
      throw new NotFoundException("CRS home not found: set stub.crsHome, CRS_HOME or ORACLE_HOME");
    return home;
  }
}
