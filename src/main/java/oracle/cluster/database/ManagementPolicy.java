/*
 * Policies whose constant names are the stored text.
 */
package oracle.cluster.database;

/**
 * How CRS starts a database or service. toString() is the value stored in MANAGEMENT_POLICY.
 */
public enum ManagementPolicy
{
    AUTOMATIC, MANUAL, NORESTART;

    public static ManagementPolicy getEnumMember(String value)
    {
        // Uses exact-case valueOf, so "manual" throws IllegalArgumentException and null throws
        // NullPointerException.
        return valueOf(value);
    }
}
