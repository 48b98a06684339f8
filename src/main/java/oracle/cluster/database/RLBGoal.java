/*
 * Run-time load balancing goals whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * Run-time load balancing goal of a service. toString() is the value stored in the service resource.
 */
public enum RLBGoal
{
  NONE, SERVICE_TIME, THROUGHPUT;

  /**
   * @return the constant named by the text (any case), or null for null or empty text
   */
  public static RLBGoal getEnumMember(String value)
  {
    // Case is folded, so "throughput" gives THROUGHPUT; unknown non-empty text throws
    // IllegalArgumentException.
    return (value == null || value.length() == 0) ? null : valueOf(value.toUpperCase());
  }
}
