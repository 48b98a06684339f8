/*
 * Three failover types whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * Failover type of a service. toString() is the value stored in the service resource.
 */
public enum FailoverType
{
  NONE, SESSION, SELECT;

  /**
   * @return the constant named by the text (any case), or null for null or empty text
   */
  public static FailoverType getEnumMember(String value)
  {
    // Case is folded, so "session" gives SESSION; unknown non-empty text throws
    // IllegalArgumentException.
    return (value == null || value.length() == 0) ? null : valueOf(value.toUpperCase());
  }
}
