/*
 * Shutdown modes; toString() lowercases the constant name, so IMMEDIATE prints "immediate".
 */
package oracle.cluster.database;

/**
 * Shutdown modes for stopping a service. toString() is the text sent in USR_ORA_STOP_MODE.
 */
public enum StopOptions
{
  NORMAL, TRANSACTIONAL, IMMEDIATE, ABORT;

  @Override
  public String toString()
  {
    return name().toLowerCase();
  }
}
