// Stand-in for the older management library's node command that tells whether a TCP port is free; every node is this host.
package oracle.ops.mgmt.command.node;

import java.io.IOException;
import java.net.ServerSocket;

import oracle.ops.mgmt.nativesystem.NativeResult;

public class PortAvailableCommand
{
  private int m_port;
  private NativeResult m_result;

  public PortAvailableCommand(String[] nodes, int port)
  {
    m_port = port;
  }

  public PortAvailableCommand(int port)
  {
    m_port = port;
  }

  /**
   * Binds the port on this host and closes it at once; the result is true when the bind succeeds.
   */
  public void execute()
  {
    boolean free;
    try
    {
      new ServerSocket(m_port).close();
      free = true;
    }
    catch (IOException e)
    {
      free = false;
    }
    m_result = new NativeResult(free);
  }

  /**
   * Null before execute().
   */
  public NativeResult getCommandResult()
  {
    return m_result;
  }

  public int getPort()
  {
    return m_port;
  }
}
