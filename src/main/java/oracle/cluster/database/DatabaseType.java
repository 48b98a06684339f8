/*
 * Database kinds, with a lookup from the stored text.
 */
package oracle.cluster.database;

import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.util.EnumConstNotFoundException;

/**
 * Kind of a database. toString() is the value stored in the DATABASE_TYPE attribute.
 */
public enum DatabaseType
{
    RAC, RACOneNode, SIDB;

    public static DatabaseType getEnumMember(String value) throws EnumConstNotFoundException
    {
        for (DatabaseType type : values())
        {
            // The match is exact and case-sensitive on toString(), which is the constant name. So
            // "rac" or null ends at the throw, and the EnumConstNotFoundException carries that
            // text.
            if (type.toString().equals(value))
                return type;
        }
        throw new EnumConstNotFoundException(PrCdMsgID.INVALID_DB_TYPE, value);
    }
}
