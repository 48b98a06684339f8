// Stand-in for the older management library's result of one native command.
package oracle.ops.mgmt.nativesystem;

public class NativeResult
{
  private boolean m_status;

  public NativeResult(boolean status)
  {
    m_status = status;
  }

  /**
   * True when the command succeeded.
   */
  public boolean getStatus()
  {
    return m_status;
  }
}
