/*
 * Two goals whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * Connection load balancing goal of a service. toString() is the value stored in the service resource.
 */
public enum CLBGoal
{
  SHORT, LONG;

  /**
   * @return the constant named by the text (any case), or null for null or empty text
   */
  public static CLBGoal getEnumMember(String value)
  {
    // Case is folded before valueOf, so "long" gives LONG; any other non-empty text throws
    // IllegalArgumentException.
    return (value == null || value.length() == 0) ? null : valueOf(value.toUpperCase());
  }
}
