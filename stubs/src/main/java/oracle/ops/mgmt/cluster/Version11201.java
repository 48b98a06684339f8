// Stand-in for the older management library's fixed release 11.2.0.1.0.
package oracle.ops.mgmt.cluster;

public class Version11201 extends Version
{
  public Version11201()
  {
    super(11, 2, 0, 1, 0);
  }
}
