/*
 * Role of a database, with helpers that write a role list as one string and read it back.
 */
package oracle.cluster.database;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCdMsgID;

/**
 * Data Guard role of a database. A list of roles is stored as the names joined by single spaces.
 */
public enum DBRole
{
    PRIMARY, PHYSICAL_STANDBY, LOGICAL_STANDBY, SNAPSHOT_STANDBY;

    public static String toString(DBRole[] roles)
    {
        return Utils.getEnumString(roles, " ");
    }

    /**
     * Reads a list written by toString(DBRole[]). Null or blank text gives an
     * empty array, an unknown name DatabaseException.
     */
    public static DBRole[] decode(String value) throws DatabaseException
    {
        List<DBRole> roles = new ArrayList<DBRole>();
        if (value != null)
        {
            // Trimming first and splitting on runs of whitespace lets "  PRIMARY   LOGICAL_STANDBY
            // " yield two roles. Blank text splits into a single empty string, which is skipped
            // below, so it gives an empty array.
            for (String name : value.trim().split("\\s+"))
            {
                if (name.length() == 0)
                    continue;
                try
                {
                    // Names must match exactly, so "primary" fails; duplicates are kept in their
                    // order.
                    roles.add(valueOf(name));
                }
                catch (IllegalArgumentException e)
                {
                    throw new DatabaseException(PrCdMsgID.INVALID_DB_ROLE, name);
                }
            }
        }
        return roles.toArray(new DBRole[roles.size()]);
    }
}
