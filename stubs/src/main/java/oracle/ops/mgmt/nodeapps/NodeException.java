// Stand-in for the older management library's unknown or unreadable node error.
package oracle.ops.mgmt.nodeapps;

public class NodeException extends Exception
{
  public NodeException(String message)
  {
    super(message);
  }

  public NodeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
