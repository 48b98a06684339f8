// Stand-in for the older management library's host utilities; answers from this machine and the stub.* settings.
package oracle.ops.mgmt.has;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.nativesystem.SystemFactory;

public class Util
{
  private static final int DEFAULT_MAX_SERVICES = 100;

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

  public String getCurrentUser() throws UtilException
  {
    return System.getProperty("user.name");
  }

  /**
   * The current user's primary group, from "id -gn".
   */
  public String getCurrentUserPrimaryGroup() throws UtilException
  {
    try
    {
      Process p = new ProcessBuilder("id", "-gn").redirectErrorStream(true).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String group = in.readLine();
      in.close();
      if (p.waitFor() != 0 || group == null)
        throw new UtilException("Cannot read the primary group of " + getCurrentUser() + ": " + group);
      return group.trim();
    }
    catch (IOException e)
    {
      throw new UtilException("Cannot read the primary group of " + getCurrentUser(), e);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new UtilException("Interrupted reading the primary group", e);
    }
  }

  /**
   * The owner of the home directory; a null node means this node (every node is this host).
   */
  public String getOracleUser(String home, String node) throws UtilException
  {
    try
    {
      return Files.getOwner(existingPath(home)).getName();
    }
    catch (IOException e)
    {
      throw new UtilException("Cannot read the owner of " + home, e);
    }
  }

  /**
   * The group owning the home directory.
   */
  public String getOracleGroup(String home) throws UtilException
  {
    try
    {
      return Files.readAttributes(existingPath(home), PosixFileAttributes.class).group().getName();
    }
    catch (IOException | UnsupportedOperationException e)
    {
      throw new UtilException("Cannot read the group of " + home, e);
    }
  }

  private static Path existingPath(String home) throws UtilException
  {
    if (home == null || !Files.exists(Paths.get(home)))
      throw new UtilException("Home " + home + " does not exist");
    return Paths.get(home);
  }

  /**
   * On Unix the home must exist and be owned by the current user; elsewhere nothing is checked.
   */
  public void checkOracleUser(String home, boolean isUnix) throws UtilException
  {
    if (!isUnix)
      return;
    String owner = getOracleUser(home, null);
    if (!owner.equals(getCurrentUser()))
      throw new UtilException("Home " + home + " is owned by " + owner + ", not by the current user "
                              + getCurrentUser());
  }

  public void checkOracleUser(String home) throws UtilException
  {
    checkOracleUser(home, new SystemFactory().CreateSystem().isUnixSystem());
  }

  /**
   * The version installed in home: setting stub.homeVersion, either one version for every home or
   * "path=version,..." pairs; homes it does not name run the current version.
   */
  public Version getHomeVersion(String home) throws UtilException
  {
    String setting = System.getProperty("stub.homeVersion");
    try
    {
      if (setting == null || setting.trim().isEmpty())
        return new Version();
      if (setting.indexOf('=') < 0)
        return Version.getVersion(setting.trim());
      for (String pair : setting.split(","))
      {
        int eq = pair.lastIndexOf('=');
        if (eq > 0 && pair.substring(0, eq).trim().equals(home))
          return Version.getVersion(pair.substring(eq + 1).trim());
      }
      return new Version();
    }
    catch (ConfigurationException e)
    {
      throw new UtilException("Cannot read the version of home " + home, e);
    }
  }

  /**
   * Services allowed per database: setting stub.maxServices, default 100.
   */
  public int getMaxServices() throws UtilException
  {
    String max = System.getProperty("stub.maxServices");
    if (max == null || max.trim().isEmpty())
      return DEFAULT_MAX_SERVICES;
    try
    {
      return Integer.parseInt(max.trim());
    }
    catch (NumberFormatException e)
    {
      throw new UtilException("stub.maxServices is not a number: " + max, e);
    }
  }

  /**
   * True when the current user is root; setting stub.haPrivilege overrides it.
   */
  public boolean hasHAPrivilege() throws UtilException
  {
    String priv = System.getProperty("stub.haPrivilege");
    if (priv != null && !priv.isEmpty())
      return Boolean.parseBoolean(priv);
    return "root".equals(getCurrentUser());
  }

  /**
   * Whether the OS account exists.
   */
  public boolean isUserValid(String user) throws UtilException
  {
    try
    {
      FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(user);
      return true;
    }
    catch (UserPrincipalNotFoundException e)
    {
      return false;
    }
    catch (IOException e)
    {
      throw new UtilException("Cannot look up user " + user, e);
    }
  }

  /**
   * Releases the utility; this stand-in holds nothing.
   */
  public void destroy() throws UtilException
  {
  }
}
