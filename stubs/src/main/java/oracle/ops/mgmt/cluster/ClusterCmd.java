// Stand-in for the older management library's dispatcher of commands to cluster nodes; every node is this host.
package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.command.node.PortAvailableCommand;

public class ClusterCmd
{
  public ClusterCmd()
  {
  }

  /**
   * Runs every command, so each then holds its result.
   */
  public void submit(PortAvailableCommand[] cmds) throws ClusterException
  {
    for (PortAvailableCommand cmd : cmds)
      cmd.execute();
  }
}
