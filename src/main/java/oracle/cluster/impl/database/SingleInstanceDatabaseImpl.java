/*
 * Gives a single instance database the SingleInstanceDatabase type over DatabaseImpl; both
 * constructors only forward the name attribute, and the version when given, to DatabaseImpl, which
 * raises any DatabaseException.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.SingleInstanceDatabase;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.ops.mgmt.cluster.Version;

public class SingleInstanceDatabaseImpl extends DatabaseImpl implements SingleInstanceDatabase
{
    public SingleInstanceDatabaseImpl(ResourceAttribute nameAttr) throws DatabaseException
    {
        super(nameAttr);
    }

    public SingleInstanceDatabaseImpl(ResourceAttribute nameAttr, Version version) throws DatabaseException
    {
        super(nameAttr, version);
    }
}
