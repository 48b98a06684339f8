/*
 * Read side of a database resource, plus replacing its server groups. Every accessor may fail with
 * DatabaseException, and instances() links the database to the nodes it runs on.
 */
package oracle.cluster.database;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.server.ServerGroup;

/**
 * A database registered in CRS. getName() is the resource name ora.&lt;db&gt;.db, getUserAssignedName() the
 * database unique name.
 */
public interface Database extends SoftwareModule
{
    String getOracleHome() throws DatabaseException;

    String getDomain() throws DatabaseException;

    DatabaseType databaseType() throws DatabaseException;

    boolean isClusterDatabase() throws DatabaseException;

    ManagementPolicy getMgmtPolicy() throws DatabaseException;

    DBRole getDBRole() throws DatabaseException;

    /**
     * @return a modifiable list of the server groups hosting the database
     */
    List<ServerGroup> serverGroups() throws DatabaseException;

    void setServerGroups(List<ServerGroup> serverGroups) throws DatabaseException;

    /**
     * @return one instance per node the database runs on
     */
    List<DatabaseInstance> instances() throws DatabaseException;
}
