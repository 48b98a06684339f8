/*
 * TAF policies whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * Transparent application failover policy of a service. toString() is the value stored in TAF_POLICY. A PRECONNECT
 * service has a companion resource that holds the pre-established connections.
 */
public enum ServiceTAF
{
  NONE, BASIC, PRECONNECT;

  public static ServiceTAF getEnumMember(String value)
  {
    // Unlike the other getEnumMember methods, null or empty text does not give null here: null
    // throws NullPointerException and "" throws IllegalArgumentException.
    return valueOf(value.toUpperCase());
  }
}
