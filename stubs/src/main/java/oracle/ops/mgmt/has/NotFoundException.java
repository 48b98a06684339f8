// Stand-in for the older management library's "required item not found" error.
package oracle.ops.mgmt.has;

public class NotFoundException extends UtilException
{
  public NotFoundException(String message)
  {
    super(message);
  }

  public NotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
