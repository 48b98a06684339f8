// Stand-in for the older management library's cluster node query failure.
package oracle.ops.mgmt.has;

public class ClusterUtilException extends Exception
{
  public ClusterUtilException(String message)
  {
    super(message);
  }

  public ClusterUtilException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
