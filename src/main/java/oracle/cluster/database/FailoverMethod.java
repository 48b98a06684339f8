/*
 * Two failover methods whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * Failover method of a service. toString() is the value stored in the service resource.
 */
public enum FailoverMethod
{
  NONE, BASIC;

  /**
   * @return the constant named by the text (any case), or null for null or empty text
   */
  public static FailoverMethod getEnumMember(String value)
  {
    // Case is folded, so "basic" gives BASIC; other non-empty text throws
    // IllegalArgumentException.
    return (value == null || value.length() == 0) ? null : valueOf(value.toUpperCase());
  }
}
