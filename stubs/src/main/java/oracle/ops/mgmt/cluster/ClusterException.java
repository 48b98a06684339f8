// Stand-in for the older management library's cluster query failure.
package oracle.ops.mgmt.cluster;

public class ClusterException extends Exception
{
  public ClusterException(String message)
  {
    super(message);
  }

  public ClusterException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
