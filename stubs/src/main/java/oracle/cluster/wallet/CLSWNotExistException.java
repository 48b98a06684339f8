// Stand-in for the cluster wallet's "no such wallet" error.
package oracle.cluster.wallet;

public class CLSWNotExistException extends Exception
{
  public CLSWNotExistException(String message)
  {
    super(message);
  }
}
