// Stand-in for the older management library's software release; the running release is setting stub.version.
package oracle.ops.mgmt.cluster;

public class Version
{
  public Version()
  {
  }
}
