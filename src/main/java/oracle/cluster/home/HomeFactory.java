/*
 * Checks a home path and hands back a Home whose version is read by the host utilities, from a
 * lazily created singleton factory. getHome() only validates the path, and the returned Home keeps
 * no path, so the caller must pass the path again to getVersion().
 */
package oracle.cluster.home;

import java.io.File;

import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Gives the homes of this host.
 */
public class HomeFactory
{
  private static HomeFactory s_instance;

  private HomeFactory()
  {
  }

  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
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
    // Null or blank text such as "  " is rejected before the file system is touched.
    if (oracleHome == null || oracleHome.trim().length() == 0)
      throw new HomeException(PrCcMsgID.INVALID_PARAM_VALUE, "oracleHome", oracleHome);
    File dir = new File(oracleHome);
    // Existence is checked before the directory test, so a missing path reports PATH_NOT_EXISTS
    // and an existing plain file reports PATH_IS_NOT_DIR.
    if (!dir.exists())
      throw new HomeException(PrCcMsgID.PATH_NOT_EXISTS, oracleHome);
    if (!dir.isDirectory())
      throw new HomeException(PrCcMsgID.PATH_IS_NOT_DIR, oracleHome);
    return new HomeImpl();
  }

  /**
   * A home; the version installed in it is host state, answered by the host utilities.
   */
  private static class HomeImpl implements Home
  {
    public Version getVersion(String oracleHome) throws HomeException
    {
      try
      {
        return new Util().getHomeVersion(oracleHome);
      }
      catch (UtilException e)
      {
        throw new HomeException(e);
      }
    }
  }
}
