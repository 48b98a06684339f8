/*
 * Represents one running instance of a database as a name and the node it runs on.
 * DatabaseImpl.instances builds these from the resource's running nodes. The database argument is
 * not stored.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.impl.common.ManageableEntityImpl;
import oracle.cluster.server.Node;

/**
 * An instance of a database on a node; getName() and getUserAssignedName() give the instance name.
 */
public class DatabaseInstanceImpl extends ManageableEntityImpl implements DatabaseInstance
{
    private Node m_node;

    public DatabaseInstanceImpl(Database database, String instanceName, Node node)
    {
        m_name = instanceName;
        m_displayName = instanceName;
        m_node = node;
    }

    public Node node()
    {
        return m_node;
    }
}
