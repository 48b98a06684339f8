package oracle.cluster.home;

import java.io.File;

import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;

/**
 * Gives the homes of this host.
 */
public class HomeFactory
{
  private static HomeFactory s_instance;

  private HomeFactory()
  {
  }

  public static synchronized HomeFactory getInstance() throws HomeException
  {
    if (s_instance == null)
      s_instance = new HomeFactory();
    return s_instance;
  }

  /**
   * The home at oracleHome, which must be an existing directory.
   */
  public Home getHome(String oracleHome) throws HomeException
  {
    if (oracleHome == null || oracleHome.trim().length() == 0)
      throw new HomeException(PrCcMsgID.INVALID_PARAM_VALUE, "oracleHome", oracleHome);
    File dir = new File(oracleHome);
    if (!dir.exists())
      throw new HomeException(PrCcMsgID.PATH_NOT_EXISTS, oracleHome);
    if (!dir.isDirectory())
      throw new HomeException(PrCcMsgID.PATH_IS_NOT_DIR, oracleHome);
    return new HomeImpl();
  }

  /**
   * The installed version is host state: setting stub.homeVersion, either one version for every
   * home or "path=version,..." pairs; homes it does not name run the current version.
   */
  private static class HomeImpl implements Home
  {
    public Version getVersion(String oracleHome) throws HomeException
    {
      String setting = System.getProperty("stub.homeVersion");
      try
      {
        if (setting == null || setting.trim().length() == 0)
          return new Version();
        if (setting.indexOf('=') < 0)
          return Version.getVersion(setting.trim());
        for (String pair : setting.split(","))
        {
          int eq = pair.lastIndexOf('=');
          if (eq > 0 && pair.substring(0, eq).trim().equals(oracleHome))
            return Version.getVersion(pair.substring(eq + 1).trim());
        }
        return new Version();
      }
      catch (ConfigurationException e)
      {
        throw new HomeException(e);
      }
    }
  }
}
