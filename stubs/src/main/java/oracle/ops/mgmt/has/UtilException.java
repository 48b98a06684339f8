// Stand-in for the older management library's host-query failure.
package oracle.ops.mgmt.has;

public class UtilException extends Exception
{
  public UtilException(String message)
  {
    super(message);
  }

  public UtilException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
