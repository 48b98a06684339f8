/*
 * Converts a database resource into a RAC One Node database. It first asks the resource on which
 * nodes the database runs and refuses when more than one is listed. It then changes the type
 * through convert with the caller's arguments and returns a new RAC One Node handle built on the
 * same name attribute.
 */
package oracle.cluster.impl.database;

import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.CardinalDatabase;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.RACOneNodeDatabase;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

public class CardinalDatabaseImpl extends DatabaseImpl implements CardinalDatabase
{
    public CardinalDatabaseImpl(ResourceAttribute nameAttr) throws DatabaseException
    {
        super(nameAttr);
    }

    public CardinalDatabaseImpl(ResourceAttribute nameAttr, Version version) throws DatabaseException
    {
        super(nameAttr, version);
    }

    /**
     * Refused while the database runs on more than one node. The type becomes RAC One Node and the given
     * arguments are applied.
     */
    public RACOneNodeDatabase convertToRACOneNodeDB(DatabaseOptionalArgs args)
        throws NotExistsException, DatabaseException
    {
        try
        {
            // Only this query sits inside the try, so a CRSException from it becomes
            // CONVERT_DB_FAILED, while errors from convert propagate unchanged.
            List<String> nodes = resource().fetchRunningNodes();
            // Zero or one running node passes; e.g. running nodes [n1, n2] fail with a message
            // listing "n1,n2".
            if (nodes.size() > 1)
                throw new DatabaseException(PrCdMsgID.CONVERT_DB_MULTIPLE_INSTANCES, getUserAssignedName(),
                                            String.join(",", nodes));
        }
        catch (CRSException e)
        {
            throw new DatabaseException(PrCdMsgID.CONVERT_DB_FAILED, e, getUserAssignedName());
        }
        convert(DatabaseType.RACOneNode, args);
        // The new handle receives the same name attribute object, so it names the same resource;
        // this object itself stays a CardinalDatabaseImpl.
        return new RACOneNodeDatabaseImpl(m_nameAttr);
    }
}
