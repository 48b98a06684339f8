// Stand-in for the cluster wallet's "no such alias in the wallet" error.
package oracle.cluster.wallet;

public class CLSWAliasNotExistException extends Exception
{
  public CLSWAliasNotExistException(String message)
  {
    super(message);
  }
}
