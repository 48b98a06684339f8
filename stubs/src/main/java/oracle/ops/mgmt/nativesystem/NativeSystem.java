// Stand-in for the older management library's view of this host's operating system.
package oracle.ops.mgmt.nativesystem;

public class NativeSystem
{
  NativeSystem()
  {
  }

  /**
   * True unless os.name starts with "Windows"; setting stub.unix overrides it.
   */
  public boolean isUnixSystem()
  {
    String unix = System.getProperty("stub.unix");
    if (unix != null && unix.length() > 0)
      return Boolean.parseBoolean(unix);
    return !System.getProperty("os.name", "").startsWith("Windows");
  }
}
