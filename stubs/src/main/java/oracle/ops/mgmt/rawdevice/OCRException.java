// Stand-in for the cluster registry's access failure.
package oracle.ops.mgmt.rawdevice;

public class OCRException extends Exception
{
  public OCRException(String message)
  {
    super(message);
  }

  public OCRException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
