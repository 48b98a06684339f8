// Stand-in for the volume driver's tools: failure of a tool, with its error text.
package oracle.cluster.cmdtools;

public class CmdToolUtilException extends Exception
{
  public CmdToolUtilException(String message)
  {
    super(message);
  }

  public CmdToolUtilException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
