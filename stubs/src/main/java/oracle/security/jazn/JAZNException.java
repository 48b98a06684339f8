// Stand-in for the user-realm library's failure to load, find or save realm data.
package oracle.security.jazn;

public class JAZNException extends Exception
{
  public JAZNException(String message)
  {
    super(message);
  }

  public JAZNException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
