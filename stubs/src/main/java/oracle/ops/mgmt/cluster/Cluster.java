// Stand-in for the older management library's cluster queries; answers from this host and settings stub.cluster, stub.vendorCluster, stub.nodes, stub.legacyDbs.
package oracle.ops.mgmt.cluster;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.database.ParallelServer;

public class Cluster
{
  /**
   * True when the host runs clusterware in cluster mode: setting stub.cluster, default false.
   */
  public static boolean isCluster()
  {
    return Boolean.parseBoolean(System.getProperty("stub.cluster"));
  }

  /**
   * True when third-party clusterware runs on the host: setting stub.vendorCluster, default false.
   */
  public static boolean isVendorCluster()
  {
    return Boolean.parseBoolean(System.getProperty("stub.vendorCluster"));
  }

  /**
   * This host's name up to its first dot.
   */
  public static String getHostName() throws ClusterException
  {
    try
    {
      String name = InetAddress.getLocalHost().getHostName();
      int dot = name.indexOf('.');
      return (dot > 0) ? name.substring(0, dot) : name;
    }
    catch (UnknownHostException e)
    {
      throw new ClusterException("Cannot get the local host name: " + e.getMessage(), e);
    }
  }

  /**
   * The cluster's node names: this host alone off a cluster, else setting stub.nodes (comma list),
   * default this host. Every node is this machine.
   */
  public static String[] getNodeNames() throws ClusterException
  {
    String nodes = System.getProperty("stub.nodes");
    if (!isCluster() || nodes == null || nodes.trim().isEmpty())
      return new String[] {getHostName()};
    List<String> names = new ArrayList<String>();
    for (String name : nodes.split(","))
    {
      if (!name.trim().isEmpty())
        names.add(name.trim());
    }
    return names.toArray(new String[names.size()]);
  }

  public static boolean isParallelServerConfigured(String dbName)
  {
    try
    {
      return findLegacyDb(dbName) != null;
    }
    catch (ConfigurationException e)
    {
      return false;
    }
  }

  /**
   * Names of the pre-11.2 databases (setting stub.legacyDbs); never null.
   */
  public static String[] listParallelServers() throws ConfigurationException
  {
    List<String[]> dbs = readLegacyDbs();
    String[] names = new String[dbs.size()];
    for (int i = 0; i < names.length; i++)
      names[i] = dbs.get(i)[0];
    return names;
  }

  public static ParallelServer getParallelServer(String dbName) throws ConfigurationException
  {
    return getParallelServer(dbName, null, null);
  }

  /**
   * The pre-11.2 database dbName; a non-null oracleHome or version must be the database's.
   */
  public static ParallelServer getParallelServer(String dbName, String oracleHome, Version version)
    throws ConfigurationException
  {
    String[] db = getLegacyDb(dbName);
    if ((oracleHome != null && !oracleHome.equals(db[1]))
        || (version != null && !version.equals(Version.getVersion(db[2]))))
      throw new ConfigurationException("Database " + dbName + " is not configured in home "
                                       + oracleHome + " of release " + version);
    return new ParallelServer(dbName);
  }

  public static Version getParallelServerVersion(String dbName) throws ConfigurationException
  {
    return Version.getVersion(getLegacyDb(dbName)[2]);
  }

  /**
   * The entry {name, home, version} of a pre-11.2 database; ConfigurationException when unknown.
   */
  public static String[] getLegacyDb(String dbName) throws ConfigurationException
  {
    String[] db = findLegacyDb(dbName);
    if (db == null)
      throw new ConfigurationException("Database " + dbName + " is not configured in the pre-11.2 repository");
    return db;
  }

  private static String[] findLegacyDb(String dbName) throws ConfigurationException
  {
    for (String[] db : readLegacyDbs())
    {
      if (db[0].equals(dbName))
        return db;
    }
    return null;
  }

  /**
   * Setting stub.legacyDbs, "name:home:version,...": the name runs to the first ':', the version
   * from the last one, so a home may hold ':'.
   */
  private static List<String[]> readLegacyDbs() throws ConfigurationException
  {
    List<String[]> dbs = new ArrayList<String[]>();
    String setting = System.getProperty("stub.legacyDbs");
    if (setting == null || setting.trim().isEmpty())
      return dbs;
    for (String entry : setting.split(","))
    {
      int first = entry.indexOf(':');
      int last = entry.lastIndexOf(':');
      if (first <= 0 || last <= first)
        throw new ConfigurationException("Malformed pre-11.2 database entry: " + entry);
      dbs.add(new String[] {entry.substring(0, first).trim(), entry.substring(first + 1, last).trim(),
                            entry.substring(last + 1).trim()});
    }
    return dbs;
  }
}
