// Stand-in for the older management library's factory of the host's native system.
package oracle.ops.mgmt.nativesystem;

public class SystemFactory
{
  public SystemFactory()
  {
  }

  public NativeSystem CreateSystem()
  {
    return new NativeSystem();
  }
}
