package oracle.cluster.impl.database;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.CardinalDatabase;
import oracle.cluster.database.CardinalService;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.FailedOmotionNotExistException;
import oracle.cluster.database.HAService;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.OmotionAlreadyActiveException;
import oracle.cluster.database.OmotionAlreadyFailedException;
import oracle.cluster.database.OmotionArgs;
import oracle.cluster.database.RACOneNodeDatabase;
import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.SingleInstanceDatabase;
import oracle.cluster.database.SingleInstanceService;
import oracle.cluster.home.Home;
import oracle.cluster.home.HomeException;
import oracle.cluster.home.HomeFactory;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NetworkImpl;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerPool;
import oracle.cluster.util.AlreadyDowngradedException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyUpgradedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.DowngradeException;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.cluster.Version11201;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.database.ParallelServer;
import oracle.ops.mgmt.database.ParallelServerConfig;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class DatabaseFactoryImpl
{
    private static DatabaseFactoryImpl s_instance = null;

    //Length of the unique name prefix that must not clash with existing databases
    private static int DB_UNIQUE_NAME_LEN = 8;

    private DatabaseFactoryImpl() throws SoftwareModuleException
    {

    }

    /**
     * Lazily creates the single shared factory. synchronized stops two threads from building
     * separate instances.
     */
    public synchronized static DatabaseFactoryImpl getInstance() throws SoftwareModuleException
    {
        if (null == s_instance)
            s_instance = new DatabaseFactoryImpl();

        return s_instance;
    }

    /**
     * This method will create a new database resource in CRS with a default
     * resource name.  If isClusterDatabase is true, the new database will be
     * a cluster database.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param isClusterDB If this parameter is true, it will create a cluster
     *                    database
     * @param serverGroupList A list of server group where the new database will be
     *                       hosted.  On a cluster this parameter must not be
     *                       null or empty.
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param version the version of oracle database.
     * @return the new database resource
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   boolean isClusterDB,
                                   List<ServerGroup> serverGroupList,
                                   String oracleHome,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {
        return createDatabase(dbUniqueName, isClusterDB, serverGroupList, oracleHome, null, version);

    }

    /**
     * This method will create a new database resource in CRS with a default
     * resource name.  If isClusterDatabase is true, the new database will be
     * a cluster database.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param isClusterDB If this parameter is true, it will create a cluster
     *                    database
     * @param serverGroupList A list of server group where the new database will be
     *                       hosted.  On a cluster this parameter must not be
     *                       null or empty.
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param databaseOptions optional arguments for creating database resource.
     * @param version the version of oracle database.
     * @return the new database resource
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   boolean isClusterDB,
                                   List<ServerGroup> serverGroupList,
                                   String oracleHome,
                                   DatabaseOptionalArgs databaseOptions,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {

        // This overload maps false to SIDB only, so a RAC One Node database cannot be created
        // through it.
        DatabaseType dbType = (isClusterDB == true) ? DatabaseType.RAC : DatabaseType.SIDB;

        return createDatabase(dbUniqueName, dbType, serverGroupList, oracleHome, databaseOptions, version);
    }

    /**
     * This method will create a new database resource in CRS with a default
     * resource name.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param dbType       The type of database you want to create.
     * @param serverGroupList A list of server group where the new database will be
     *                       hosted.  On a cluster this parameter must not be
     *                       null or empty.
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param databaseOptions optional arguments for creating database resource.
     * @param version the version of oracle database.
     * @return the new database resource
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   DatabaseType dbType,
                                   List<ServerGroup> serverGroupList,
                                   String oracleHome,
                                   DatabaseOptionalArgs databaseOptions,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {

        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

         if (oracleHome == null || oracleHome.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"oracleHome"});

         if (version == null)
	    throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"version"});

         if (dbType == null)
	    throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbType"});

        try {
            HomeFactory hf = HomeFactory.getInstance();
            Home home = hf.getHome(oracleHome);
            // The version recorded for the home must equal the caller's version exactly. A
            // mismatch stops the create before any CRS resource is built.
            Version srvmversion = home.getVersion(oracleHome);
            if (!srvmversion.equals(version)) {
                throw new DatabaseException(PrCdMsgID.SRVM_DB_VERSION_MISMATCH,
                                         new Object[]{version.toString(),
                                                      srvmversion.toString()});
            }
        } catch (HomeException e) {
            Trace.out("Exception caught while retriving version of srvm");
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, e, new Object[]{dbUniqueName});
        }

        try {
            // Checks the Oracle home owner against the current user. A UtilException here fails
            // the create before any cluster state is touched.
            new Util().checkOracleUser(oracleHome, new SystemFactory().CreateSystem().isUnixSystem());
        } catch (UtilException e) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, e, new Object[]{dbUniqueName});
        }

        boolean isCluster = Cluster.isCluster();
        // On a cluster a database must be placed in at least one server group. A null group from
        // the single-group or server pool overloads ends up here.
        if (isCluster && (serverGroupList == null || serverGroupList.size() == 0))
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serverPoolList"});

        // Off a cluster only single instance databases may be created. RAC and RAC One Node are
        // refused.
        if (!isCluster && dbType != DatabaseType.SIDB)
            throw new DatabaseException(PrCdMsgID.CREATE_CLUSTDB_ON_NON_CLUSTER, new Object[]{dbUniqueName});

        /* Check that the first DB_UNIQUE_NAME_LEN characters of the unique name
           do not conflict with those of an existing database */
        if (null != dbUniqueName && dbUniqueName.length() >= DB_UNIQUE_NAME_LEN) {
            // On a cluster this list also holds the pre 11.2 database names, so the prefix rule
            // covers those as well. A failure to read that repository aborts the create.
            List<String> dbNameList = getDatabaseNames();
            String uniqueName = dbUniqueName.toLowerCase().substring(0, DB_UNIQUE_NAME_LEN);

            for (String name : dbNameList) {
                if (name.length() < DB_UNIQUE_NAME_LEN)
                    continue;

                if (uniqueName.equals(name.toLowerCase().substring(0, DB_UNIQUE_NAME_LEN))) {
                    throw new DatabaseException(PrCdMsgID.
                              DBUNIQUE_NAME_UNIQUENESS_FAILED, new Object[]{dbUniqueName, name});
                }
            }
        }

        String resourceName = DatabaseImpl.getResourceName(dbUniqueName);

        try {
            // RAC and RAC One Node get their own implementations. Every other type falls through
            // to the single instance implementation.
            if (dbType == DatabaseType.RAC) {
                CardinalDatabaseImpl clustdb = new CardinalDatabaseImpl(
				CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(), resourceName));
                clustdb.create(dbUniqueName, serverGroupList, dbType, oracleHome, databaseOptions, version);

                return clustdb;
            } else if (dbType == DatabaseType.RACOneNode) {
                RACOneNodeDatabaseImpl rac1NodeDB = new RACOneNodeDatabaseImpl(
                CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(), resourceName));
                rac1NodeDB.create(dbUniqueName, serverGroupList, dbType, oracleHome, databaseOptions, version);

                return rac1NodeDB;
            } else {
                SingleInstanceDatabaseImpl singledb = new SingleInstanceDatabaseImpl(
				CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(), resourceName));
                singledb.create(dbUniqueName, serverGroupList, dbType, oracleHome, databaseOptions, version);

                return singledb;
            }

        } catch (CRSException e) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, e, new Object[]{dbUniqueName});
        }
    }

    /**
     * This method will create a new database resource in CRS with a default
     * resource name.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param serverGroup a server group from which the new database will
     *                   be hosted.
     * @param isClusterDB If this parameter is true, it will create a cluster
     *                    database
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param databaseOptions optional arguments for creating database resource.
     * @param version the version of oracle database.
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   ServerGroup serverGroup,
                                   boolean isClusterDB,
                                   String oracleHome,
                                   DatabaseOptionalArgs databaseOptions,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {
        // A null server group is passed on as a null list. That is accepted off a cluster but
        // rejected on one.
        List<ServerGroup> sgList = null;

        if (serverGroup != null) {
            sgList = new ArrayList<ServerGroup>(1);
            sgList.add(serverGroup);
        }

        return createDatabase(dbUniqueName, isClusterDB, sgList, oracleHome, databaseOptions, version);
    }

    /**
     * This method will create a new database resource in CRS with a default
     * resource name.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param dbType       The type of database you want to create.
     * @param serverPool   The server pool from which the new database will be
     *                     hosted.
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param databaseOptions optional arguments for creating database resource.
     * @param version the version of oracle database.
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   DatabaseType dbType,
                                   ServerPool serverPool,
                                   String oracleHome,
                                   DatabaseOptionalArgs databaseOptions,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {
        try {
            List<ServerGroup> sgList = null;

            if (serverPool != null) {
                sgList = new ArrayList<ServerGroup>(1);
                // The pool is looked up as the server group of the same name. A missing group is
                // reported as CREATE_DB_FAILED.
                sgList.add(ServerFactory.getInstance().getServerGroup(serverPool.getName()));
            }

            return createDatabase(dbUniqueName, dbType, sgList, oracleHome, databaseOptions, version);
        } catch (NotExistsException se) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, se, new Object[]{dbUniqueName});
        } catch (ServerException se) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, se, new Object[]{dbUniqueName});
        }
    }

    /**
     * The method will create a database using an array of servers that will
     * host the database.  A server group named after the database is created
     * under the legacy server group; it is removed again if the database
     * cannot be created.
     *
     * @param dbUniqueName A user assigned database name.  It should follow the
     *                     rules specified in the interface documentation.
     * @param dbType The type of the new database.
     * @param serverList Servers on which the database will be hosted.  All servers
     *                   must be connected to a share storage.
     * @param oracleHome   The Oracle home of the database; must not be empty.
     * @param databaseOptions optional arguments for creating database resource.
     * @param version the version of oracle database.
     * @throws AlreadyExistsException
     * @throws DatabaseException
     */
    public Database createDatabase(String dbUniqueName,
                                   DatabaseType dbType,
                                   Server[] serverList,
                                   String oracleHome,
                                   DatabaseOptionalArgs databaseOptions,
                                   Version version) throws AlreadyExistsException, DatabaseException
    {

        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        Exception exp = null;
        List<ServerGroup> sgList =new ArrayList<ServerGroup>(1);
        try {
            try {
                ServerFactory sf = ServerFactory.getInstance();
                List<ServerGroup> parentSgList = new ArrayList<ServerGroup>(1);
                parentSgList.add(sf.getServerGroup(
                        ServerFactory.BuiltinServerGroup.LEGACY_SERVER_GROUP.toString()));
                // The group takes the database unique name and is parented under the built-in
                // legacy server group. Only the listed servers are placed in it.
                sgList.add(sf.createServerGroup(true, dbUniqueName,
                                                               0, -1, 1, "",
                                                               parentSgList, serverList));

                // Returns from inside the try on success. The code below runs only after
                // createDatabase threw AlreadyExistsException or DatabaseException, so exp is set
                // whenever it is reached.
                return createDatabase(dbUniqueName, dbType, sgList, oracleHome, databaseOptions, version);
            } catch (AlreadyExistsException e) {
                exp = e;
            } catch (DatabaseException e) {
                exp = e;
            }

            // Removes the server group made above so that a failed create leaves no orphan group.
            // If createServerGroup itself threw, the list is still empty and nothing is removed.
            if (exp != null && sgList.size() == 1)
                sgList.get(0).remove();

            // Rewraps the create failure. A ServerException or CompositeOperationException raised
            // while removing the group skips this line and is reported by the outer catches as
            // CREATE_DB_FAILED instead.
            throw new DatabaseException(exp);
        } catch (NotExistsException se) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, se, new Object[]{dbUniqueName});
        } catch (CompositeOperationException se) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, se, new Object[]{dbUniqueName});
        } catch (ServerException se) {
            throw new DatabaseException(PrCdMsgID.CREATE_DB_FAILED, se, new Object[]{dbUniqueName});
        }
    }

    /**
     * To get the version of oracle database.
     * @param dbUniqueName the name of database
     * @return the version of oracle database
     */
    public Version getDatabaseVersion(String dbUniqueName) throws NotExistsException, DatabaseException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceLiterals.TYPE.name(),
                                                     ResourceType.Database.NAME.toString());

            Filter nameFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceType.Database.NAME.name(),
                                                     DatabaseImpl.getResourceName(dbUniqueName));
            Filter dbFilter = crsFactory.getFilter(Filter.Operator.AND, nameFilter, typeFilter);
            Map<String, Map<String, String>> resultData = crsFactory.searchEntities(
                                   CRSEntity.Type.Resource,
                                   false, dbFilter, ResourceType.ClusterResource.VERSION.name());
            // Exactly one resource must match. Zero matches and several matches are both reported
            // as the database not existing.
            if (resultData.size() != 1)
                throw new NotExistsException(PrCdMsgID.DB_RES_NOT_EXIST, new Object[]{dbUniqueName});

            String attrValue = "";
	    // Only the first entry is read. The size check above guarantees there is just one.
	    for (String riID : resultData.keySet()) {
                Map<String, String> valueMap = resultData.get(riID);
                attrValue = valueMap.get(ResourceType.ClusterResource.VERSION.name());
                break;
	    }
            Trace.out("version ="+ attrValue);
	    // Throws ConfigurationException when the stored version string cannot be parsed, and that
	    // is reported as GET_DBVERSION_FAILED.
	    return Version.getVersion(attrValue);

        } catch (CRSException e) {
            throw new DatabaseException(PrCdMsgID.GET_DBVERSION_FAILED, e, new Object[]{dbUniqueName});
        } catch (ConfigurationException e) {
            throw new DatabaseException(PrCdMsgID.GET_DBVERSION_FAILED, e, new Object[]{dbUniqueName});
        }
    }

    /**
     * Get a Database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public Database getDatabase(String dbUniqueName) throws NotExistsException, DatabaseException
    {
        return getDatabase(dbUniqueName, new Version());
    }

    /**
     * Get a Database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @param version the version of oracle database.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public Database getDatabase(String dbUniqueName, Version version) throws NotExistsException, DatabaseException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        Database db = null;

        try {
            String resName = DatabaseImpl.getResourceName(dbUniqueName);

            List<String> list = new ArrayList<String>();
            list.add(ResourceType.ClusterResource.VERSION.name());
            list.add(ResourceType.Database.ORACLE_HOME.name());

            if (!Version.isPre11202(version))
                list.add(ResourceType.Database.DATABASE_TYPE.name());

            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceLiterals.TYPE.name(),
                                                     ResourceType.Database.NAME.toString());

            Filter nameFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceType.Database.NAME.name(),
                                                     resName);
            Filter dbFilter = crsFactory.getFilter(Filter.Operator.AND, nameFilter, typeFilter);
            String[] attrList = new String[list.size()];
            list.toArray(attrList);
            Map<String, Map<String, String>> resultData = crsFactory.searchEntities(
                                   CRSEntity.Type.Resource,
                                   false, dbFilter, attrList);
            // When CRS has no single match, the pre 11.2 repository is consulted. A configured old
            // database still ends in NotExistsException; only a failure to load its configuration
            // changes the error to GET_DB_FAILED.
            if (resultData.size() != 1) {
    	      /* check in pre 11.2 repository as well */
	      Trace.out("Checking for pre database");
	      if (Cluster.isParallelServerConfigured(dbUniqueName)) {
	        try {
  	          Cluster.getParallelServer(dbUniqueName, null, version).getConfiguration();
                } catch (ConfigurationException ce) {
                  throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, ce, new Object[]{dbUniqueName});
                }
              }
	      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, new Object[]{resName});
            }
	    String dbTypeStr = null;
	    for (String riID : resultData.keySet()) {
	      Trace.out("Checking for version mismatch");
              Map<String, String> valueMap = resultData.get(riID);
              String dbVersion = valueMap.get(ResourceType.ClusterResource.VERSION.name());
	      //4 digit version
	      int index = dbVersion.lastIndexOf('.');
	      String dbVersion4 = dbVersion.substring(0, index);
	      Trace.out("dbVersion4 = " + dbVersion4);
              String oracleHome = valueMap.get(ResourceType.Database.ORACLE_HOME.name());
	      dbTypeStr = valueMap.get(ResourceType.Database.DATABASE_TYPE.name());
	      //verify the versions match
	      if (!version.toString4().equals(dbVersion4)) {
	         throw new DatabaseException(PrCdMsgID.VERSION_MISMATCH,
		       new Object[]{dbUniqueName, dbVersion, version.toString(), oracleHome});
    	      }
              break;
	    }

            if (Version.get11201Version().equals(version)) {
                db = new DatabaseImpl(CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(),
                                                                   DatabaseImpl.getResourceName(dbUniqueName)), version);
                db.crsResource();
            } else {
	        Trace.out("db type "+ dbTypeStr);
                // The type string picks the concrete class. An unknown value raises
                // EnumConstNotFoundException, which is reported as GET_DB_FAILED.
                DatabaseType dbType = DatabaseType.getEnumMember(dbTypeStr);
		if (dbType == DatabaseType.RAC) {
		    db = getCardinalDatabase(dbUniqueName, version);
		} else if (dbType == DatabaseType.RACOneNode) {
		    // Unlike the other two branches, the RAC One Node lookup takes no version.
		    db = getRACOneNodeDatabase(dbUniqueName);
		} else if (dbType == DatabaseType.SIDB) {
		    db = getSingleInstanceDatabase(dbUniqueName, version);
		} else {
		    throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, new Object[]{dbUniqueName});
		}
            }
	} catch (DatabaseException e) {
            // Every DatabaseException from this method, including a version mismatch or unknown
            // type, is rewrapped once more under GET_DB_FAILED.
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (CRSException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
	} catch (EnumConstNotFoundException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (NotExistsException e) {
            // NotExistsException is rewrapped as DB_RES_NOT_EXIST, so the RES_NOT_EXISTS thrown
            // above reaches the caller as its cause.
            throw new NotExistsException(PrCdMsgID.DB_RES_NOT_EXIST, e, new Object[]{dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        }
        return db;
    }

    //get a map of resourceID to sub-property map
    private Map<String, Map<String, String>> fetchDatabases(String... attrList)
        throws DatabaseException
    {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter dbTypeFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                         ResourceLiterals.TYPE.name(),
                                                         ResourceType.Database.NAME.toString());

            return crsFactory.searchEntities(CRSEntity.Type.Resource, false, dbTypeFilter, attrList);
        } catch (CRSException e) {
            throw new DatabaseException(PrCrMsgID.RESTYPE_LOOKUP_FAILED,
                                              e, new Object[]{ResourceLiterals.DATABASE.toString()});
        }
    }

    /**
     * Returns all databases defined in CRS without regards to which server
     * they belong in the cluster.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public List<Database> getDatabases()
        throws NotExistsException, DatabaseException
    {
        Map<String, Map<String, String>> resultData =
            fetchDatabases(ResourceType.Database.DB_UNIQUE_NAME.name(),
                                                  ResourceType.ClusterResource.VERSION.name());
        List<Database> dbList = new ArrayList<Database>(resultData.size());

        // Each name triggers a further CRS lookup through getDatabase, so the cost grows with the
        // number of databases.
        for (String riID : resultData.keySet()) {
            Map<String, String> valueMap = resultData.get(riID);
            String dbUniqueName = valueMap.get(ResourceType.Database.DB_UNIQUE_NAME.name());
            String version = valueMap.get(ResourceType.ClusterResource.VERSION.name());
            
            Trace.out("dbUniqueName=%s, version=%s", new Object[]{dbUniqueName, version});
            try {
                // A database dropped between the two queries, or one whose version this home
                // cannot parse, is skipped rather than failing the whole list.
                dbList.add(getDatabase(dbUniqueName, Version.getVersion(version)));
            } catch (NotExistsException e) {
                //some one just removed the database while the list of resources were fetched
                Trace.out("Some one just dropped database " + dbUniqueName + " msg=" + e.getMessage());
            } catch (ConfigurationException e) {
                //this version of home cann't understand the version of database
                Trace.out("Database " + dbUniqueName 
                          + " does not have a version understandable by this home, msg: " + e.getMessage());
            }
        } 

        // Never returns an empty list. Having no usable database is reported as DB_NOT_EXIST, even
        // when resources exist but were all skipped.
        if (dbList.size() == 0) {
            Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name()
                                 + "=" + ResourceType.Database.NAME.toString());
            throw new NotExistsException(PrCdMsgID.DB_NOT_EXIST, new Object[0]);
        }

        return Collections.unmodifiableList(dbList);
    }

    /**
     * Returns the list of database names registered in CRS, followed by the
     * names of the pre 11.2 databases on a cluster.
     *
     * @throws DatabaseException
     */
    public List<String> getDatabaseNames()
        throws DatabaseException
    {
	try {
            Map<String, Map<String, String>> resultData =
                fetchDatabases(ResourceType.Database.DB_UNIQUE_NAME.name());

            List<String> dbList = new ArrayList<String>();

            for (String riID : resultData.keySet()) {
                Map<String, String> valueMap = resultData.get(riID);
		for (String attrName: valueMap.keySet()) {
                   String attrValue = valueMap.get(attrName);
                   // Attribute names are matched ignoring case, so any spelling of the
                   // DB_UNIQUE_NAME key is taken.
                   if (attrName.equalsIgnoreCase(ResourceType.Database.DB_UNIQUE_NAME.name())) {
                       dbList.add(attrValue);
                   }
    		}
            }

	    String[] prevDBNames = null;
	    // The pre 11.2 repository is read only on a cluster.
	    if (Cluster.isCluster() == true) {
	      //get DB names from pre 11.2 repository
 	      prevDBNames = Cluster.listParallelServers();
	    }

            List<String> dbNamesList = new ArrayList<String>(dbList.size()+(prevDBNames != null ? prevDBNames.length : 0));
	    for (String dbname: dbList) {
	        Trace.out("Adding database name, " + dbname);
		dbNamesList.add(dbname);
	    }
	    if (prevDBNames != null) {
	       for (String name: prevDBNames) {
	          Trace.out("Adding all preTB database, " + name);
		  dbNamesList.add(name);
	       }
	    }
            return Collections.unmodifiableList(dbNamesList);

	} catch (ConfigurationException e) {
            throw new DatabaseException(PrCdMsgID.QUERY_PRE_TB_DB_FAILED, e, new Object[0]);
        }
    }


    /**
     * Returns the map storing detail information on database resources registered in the
     * CRS configuration.
     *
     * @throws DatabaseException
     */
    public Map<String, LinkedList> getDatabaseInfos()
        throws DatabaseException
    {
        try {
            Map<String, Map<String, String>> resultData =
                fetchDatabases(ResourceType.Database.DB_UNIQUE_NAME.name(),
                               ResourceType.Database.ORACLE_HOME.name(),
                               ResourceType.ClusterResource.VERSION.name());

            // LinkedHashMap keeps CRS databases in search order, followed by the pre 11.2 ones.
            Map<String, LinkedList> dbInfos = new LinkedHashMap<String, LinkedList>();

            for (String riID : resultData.keySet()){
                Map<String, String> valueMap = resultData.get(riID);
                String dbUniqueName = valueMap.get(ResourceType.Database.DB_UNIQUE_NAME.name());
                String oracleHome = valueMap.get(ResourceType.Database.ORACLE_HOME.name());
                String version = valueMap.get(ResourceType.ClusterResource.VERSION.name());

                Trace.out("dbUniqueName=%s, oracleHome=%s, version=%s",
                          new Object[]{dbUniqueName, oracleHome, version});
                try {
                        /*
                         * Need to populate the Map with db unique name as
                         * the key, and detail db info as the attributes
                         */
                   LinkedList details = new LinkedList();
                   // Each entry's list holds exactly two items: the Oracle home at index 0 and the
                   // parsed Version at index 1.
                   details.add(oracleHome);
                   details.add(Version.getVersion(version));
                   dbInfos.put(dbUniqueName, details);
                } catch (ConfigurationException e) {
                    //This version of home cann't understand the version of database
                    Trace.out("Database " + dbUniqueName
                          + " does not have a version understandable by this home, msg: " + e.getMessage());
                }

            }

            String[] prevDBNames = null;
            if (Cluster.isCluster() == true) {
                    //get DB names from pre 11.2 repository
                prevDBNames = Cluster.listParallelServers();
            }
	    if (prevDBNames != null) {
	       for (String name: prevDBNames) {
                 // Unlike the CRS loop, a ConfigurationException for any pre 11.2 database aborts
                 // the whole call.
                 ParallelServer ops = Cluster.getParallelServer(name);
                 ParallelServerConfig opsConfig = ops.getConfiguration();
                 String opsOH = opsConfig.getOracleHome();
                 Version opsVer = Cluster.getParallelServerVersion(name);
		 Trace.out("Adding preTB database name=%s, OH=%s, version=%s",
		           new Object[]{name, opsOH, opsVer.toString()});
                 LinkedList details = new LinkedList();
                 details.add(opsOH);
                 details.add(opsVer);
                 // A pre 11.2 database with the same name as a CRS database replaces the CRS
                 // entry, because put overwrites it.
                 dbInfos.put(name, details);
	       }
	    }

            return dbInfos;

        } catch (ConfigurationException e) {
           throw new DatabaseException(PrCrMsgID.RESTYPE_LOOKUP_FAILED,
                                              e, new Object[]{ResourceLiterals.DATABASE.toString()});
	}
    }


    /**
     * Get all databases whose server pools include the given server pool.
     *
     * @param serverPool A server pool resource
     * @throws DatabaseException
     */
    public List<Database> getDatabases(ServerPool serverPool) throws DatabaseException
    {
        return getDatabases(serverPool.getName());
    }

    /**
     * Get all databases whose server pools include the given server group.
     *
     * @param serverGroup a server group.
     * @throws DatabaseException
     */
    public List<Database> getDatabases(ServerGroup serverGroup) throws DatabaseException
    {
        return getDatabases(serverGroup.getName());

    }

    /**
     * Shared by the ServerPool and ServerGroup overloads, which match only on the name. Selects
     * database resources whose SERVER_POOLS attribute contains groupName.
     */
    private List<Database> getDatabases(String groupName) throws DatabaseException
    {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter =  crsFactory.getFilter(Filter.Comparator.EQ,
                                                      ResourceLiterals.TYPE.name(),
                                                      ResourceType.Database.NAME.toString());
            Filter spFilter = crsFactory.getFilter(
                                     Filter.Comparator.CONTAINS,
                                     ResourceType.ClusterResource.SERVER_POOLS.name(),
                                     groupName);
            Filter dbFilter = crsFactory.getFilter(Filter.Operator.AND, typeFilter, spFilter);
            List<ResourceAttribute> resList =
                crsFactory.searchResources(CRSEntity.Type.Resource, dbFilter);

            List<Database> dbList = new ArrayList<Database>(resList.size());

            // With no matching resources an empty, modifiable list is returned rather than an
            // error.
            if (resList.size() == 0) {
                Trace.out("No database was found hosted by server pool =" + groupName);
                return dbList;
            }

            NotExistsException ne = null;

            for (ResourceAttribute attr : resList) {
                try {
                    // Converts the CRS resource name back to the user-assigned unique name before
                    // the full lookup at the database's stored version.
                    String dbUniqueName = DatabaseImpl.getUserAssignedName(attr.getValue());
                    dbList.add(getDatabase(dbUniqueName, getDatabaseVersion(dbUniqueName)));
                } catch (NotExistsException e) {
                    //some one just removed the resource
                    Trace.out("Some one just dropped database resource" + attr.getValue()
                                         + " msg=" + e.getMessage());
                    ne = e;
                }
            }

            // Resources were found but all vanished before they could be read. The last
            // NotExistsException is kept as the cause.
            if (dbList.size() == 0) {
                throw new DatabaseException(PrCrMsgID.RES_LOOKUP_FAILED,
                                                  ne, new Object[]{ResourceType.Database.NAME.toString(),
                                                                   groupName});
            }

            return Collections.unmodifiableList(dbList);

        } catch (CRSException e) {
            throw new DatabaseException(PrCrMsgID.RES_LOOKUP_FAILED,
                                              e, new Object[]{ResourceType.Database.NAME.toString(),
                                                              groupName});
        }
    }

    /**
     * Get all databases that use the specified disk group, that is, whose
     * start dependencies contain the disk group resource.
     *
     * @param dg A disk group resource.
     * @throws DatabaseException
     */
    public List<Database> getDatabases(DiskGroup dg) throws DatabaseException
    {
        if (dg == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dg"});

	String dgResName = dg.getName();

	Trace.out("disk group resource name = " + dgResName);
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceLiterals.TYPE.name(),
                                                     ResourceType.Database.NAME.toString());
            // Matches databases whose START_DEPENDENCIES contain the disk group resource name.
            Filter dgFilter = crsFactory.getFilter(
                                 Filter.Comparator.CONTAINS,
                                 ResourceType.LocalResource.START_DEPENDENCIES.name(),dgResName);
            Filter dbFilter = crsFactory.getFilter(Filter.Operator.AND, typeFilter, dgFilter);
            List<ResourceAttribute> resList =
                crsFactory.searchResources(CRSEntity.Type.Resource, dbFilter);

            List<Database> dbList = new ArrayList<Database>(resList.size());

            // No dependent database is not an error; an empty list is returned.
            if (resList.size() == 0) {
                Trace.out("Could not find any database depending upon the disk group " +
                               dgResName);
                return dbList;
            }
            NotExistsException ne = null;

            for (ResourceAttribute attr : resList) {
                try {
                    String dbUniqueName = DatabaseImpl.getUserAssignedName(attr.getValue());
                    dbList.add(getDatabase(dbUniqueName, getDatabaseVersion(dbUniqueName)));
                } catch (NotExistsException e) {
                     //some one has already removed the resource
                    Trace.out("Some one just dropped database resource" + attr.getValue()
                                         + " msg=" + e.getMessage());
                    ne = e;

                }
            }

            // Matches were found but every one was dropped meanwhile, so this is reported as a
            // lookup failure.
            if (dbList.size() == 0) {
                throw new DatabaseException(PrCrMsgID.RES_LOOKUP_FAILED,
                                                  ne,
                                               new Object[]{ResourceType.Database.NAME.toString(),
                                                            dgResName});
            }

            return Collections.unmodifiableList(dbList);

        } catch (CRSException e) {
            throw new DatabaseException(PrCrMsgID.RESTYPE_LOOKUP_FAILED,
                                              e, new Object[]{ResourceLiterals.DATABASE.toString(),
                                                                   dgResName});
        }
    }

    /**
     * Get a single instance database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public SingleInstanceDatabase getSingleInstanceDatabase(String dbUniqueName)
        throws NotExistsException, DatabaseException
    {
        return getSingleInstanceDatabase(dbUniqueName, new Version());
    }

    /**
     * Get a single instance database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @param version the version of oracle database.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public SingleInstanceDatabase getSingleInstanceDatabase(String dbUniqueName,
                                     Version version)
        throws NotExistsException, DatabaseException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        // Pre 11.2 databases have no CRS resource of this kind and are refused here, before any
        // CRS access.
        if (Version.isPre112(version))
	    throw new DatabaseException(PrCcMsgID.INVALID_VERSION,
		  new Object[]{version.toString(), new Version11201().toString4()});

	Trace.out("Getting single instance database for " + dbUniqueName);
        try {
            SingleInstanceDatabaseImpl singledb = new SingleInstanceDatabaseImpl(
            CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(),
                                                DatabaseImpl.getResourceName(dbUniqueName)), version);
            singledb.crsResource();

            if (Version.get11201Version().equals(version)) {
                if (singledb.isClusterDatabase()) {
                    //for 11.2.0.1 the cluster flag is checked instead of the database type
                    throw new DatabaseException(PrCdMsgID.NOT_SINGLE_INST_DB,
                                          new Object[]{dbUniqueName, dbUniqueName});
                }
            } else if (DatabaseType.SIDB != singledb.databaseType()) {
                throw new DatabaseException(PrCdMsgID.NOT_SINGLE_INST_DB,
                                      new Object[]{dbUniqueName});
            }

            return singledb;
        } catch (CRSException e) {
	    Trace.out("CRSException encountered when trying to get single instance database");
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (NotExistsException e) {
            throw new NotExistsException(PrCdMsgID.DB_RES_NOT_EXIST, e, new Object[]{dbUniqueName});
        } catch (SoftwareModuleException e) {
	    Trace.out("SoftwareModuleException encountered when trying to get single instance database");
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        }
    }

    /**
     * Get a cardinal (RAC) database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public CardinalDatabase getCardinalDatabase(String dbUniqueName)
        throws NotExistsException, DatabaseException
    {
        return getCardinalDatabase(dbUniqueName, new Version());
    }

    /**
     * Get a cardinal (RAC) database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @param version the version of oracle database.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public CardinalDatabase getCardinalDatabase(String dbUniqueName,
                                                Version version)
        throws NotExistsException, DatabaseException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        // Same version gate as for single instance databases.
        if (Version.isPre112(version))
	    throw new DatabaseException(PrCcMsgID.INVALID_VERSION,
		  new Object[]{version.toString(), new Version11201().toString4()});

	Trace.out("Getting cardinal database for " + dbUniqueName);
        try {
            CardinalDatabaseImpl clustdb = new CardinalDatabaseImpl(
            CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(),
                                              DatabaseImpl.getResourceName(dbUniqueName)), version);
            clustdb.crsResource();
            // A resource that exists but is not a cluster database is refused with NOT_CLUSTER_DB.
            if (!clustdb.isClusterDatabase())
                throw new DatabaseException(PrCdMsgID.NOT_CLUSTER_DB, new Object[]{dbUniqueName});

            return clustdb;
	} catch (DatabaseException e) {
	    /* check in pre 11.2 repository as well */
	    if (Cluster.isParallelServerConfigured(dbUniqueName)) {
                try {
                    Cluster.getParallelServer(dbUniqueName, null, version).getConfiguration();
                } catch (ConfigurationException ce) {
                    throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, ce, new Object[]{dbUniqueName});
                }
            }
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (CRSException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (NotExistsException e) {
            throw new NotExistsException(PrCdMsgID.DB_RES_NOT_EXIST, e, new Object[]{dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        }
    }

    /**
     * Get a RAC On One Node database object based on a database unique name.
     *
     * @param dbUniqueName A user assigned database name.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public RACOneNodeDatabase getRACOneNodeDatabase(String dbUniqueName)
        throws NotExistsException, DatabaseException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        // No version check here; the resource's database type alone decides whether it is RAC One
        // Node.
        try {
            RACOneNodeDatabaseImpl rac1DB = new RACOneNodeDatabaseImpl(
            CRSFactoryImpl.getInstance().create(ResourceType.Database.NAME.name(),
                                              DatabaseImpl.getResourceName(dbUniqueName)));
            rac1DB.crsResource();
            if (DatabaseType.RACOneNode != rac1DB.databaseType()) {
                throw new DatabaseException(PrCdMsgID.DB_NOT_RACONE, new Object[]{dbUniqueName});
            }

            return rac1DB;
        } catch (DatabaseException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (CRSException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        } catch (NotExistsException e) {
            throw new NotExistsException(PrCdMsgID.DB_RES_NOT_EXIST, e, new Object[]{dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new DatabaseException(PrCdMsgID.GET_DB_FAILED, e, new Object[]{dbUniqueName});
        }
    }

    /**
     * Get a RAC On One Node Service based on database and service names.
     *
     * @param dbUniqueName A user assigned database name.
     * @param serviceName A user assigned service name.
     * @throws NotExistsException
     * @throws ServiceException
     */
    public RACOneNodeService getRACOneNodeService(String dbUniqueName, String serviceName)
        throws NotExistsException, ServiceException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE,
                                             new Object[]{"dbUniqueName",dbUniqueName});

        if (serviceName == null || serviceName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE,
                                             new Object[]{"serviceName", serviceName});

        // The database is looked up only to validate it, and the result is discarded. A
        // non-RAC-One-Node database fails here before the service is read.
        try {
	    //need to get the database first to see if it is valid
	    getRACOneNodeDatabase(dbUniqueName);

	    RACOneNodeServiceImpl service = new RACOneNodeServiceImpl(
	    CRSFactoryImpl.getInstance().create(ResourceType.Service.NAME.name(),
                              ServiceImpl.getResourceName(dbUniqueName, serviceName, false)));
            service.crsResource();

            return service;

        } catch (CRSException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        }

    }

    /**
     * Changes the servers of a RAC One Node database. racOneDB must be a RACOneNodeDatabaseImpl,
     * since it is cast to that class.
     */
    public void modifyDatabase(RACOneNodeDatabase racOneDB, List<Server> serverList)
        throws NotExistsException, DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});

        RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
        dbImpl.modifyDatabase(serverList);

    }

    /**
     * Converts an RAC OneNode database to a full RAC database
     *
     * @param racOneDB a RAC OneNode Database.
     * @param dbArgs a DatabaseOptionalArgs.
     * @return the CardinalDatabase object.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public CardinalDatabase convertDatabase(RACOneNodeDatabase racOneDB, DatabaseOptionalArgs dbArgs)
        throws NotExistsException, DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});

	// Checks the type before casting, so a RAC or single instance object is refused with
	// DB_NOT_RACONE.
	if (racOneDB.databaseType() != DatabaseType.RACOneNode) {
            throw new DatabaseException(PrCdMsgID.DB_NOT_RACONE,
				new Object[]{racOneDB.getUserAssignedName()});
        }


	RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
        return dbImpl.convertToRAC(dbArgs);

    }

    /**
     * Converts a full RAC database to a RAC OneNode database
     *
     * @param racDB a full RAC Database.
     * @param serverPool the server pool to place the converted database in; null leaves it where it is.
     * @param dbArgs a DatabaseOptionalArgs.
     * @return the RACOneNodeDatabase object.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public RACOneNodeDatabase convertDatabase(CardinalDatabase racDB, ServerPool serverPool, DatabaseOptionalArgs dbArgs)
        throws NotExistsException, DatabaseException
    {
        if (racDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racDB", racDB});

	// Only full RAC databases may be converted to RAC One Node.
	if (racDB.databaseType() != DatabaseType.RAC) {
            throw new DatabaseException(PrCdMsgID.NOT_CLUSTER_DB,
				new Object[]{racDB.getUserAssignedName()});
        }


	CardinalDatabaseImpl dbImpl = (CardinalDatabaseImpl)racDB;
        RACOneNodeDatabase racOneDB = dbImpl.convertToRACOneNodeDB(dbArgs);
        if (serverPool != null)
            modifyDatabase(racOneDB, serverPool);
        return racOneDB;

    }

    /**
     * Converts a full RAC database to a RAC OneNode database
     *
     * @param racDB a full RAC Database.
     * @param dbArgs a DatabaseOptionalArgs.
     * @return the RACOneNodeDatabase object.
     * @throws NotExistsException
     * @throws DatabaseException
     */
    public RACOneNodeDatabase convertDatabase(CardinalDatabase racDB, DatabaseOptionalArgs dbArgs)
        throws NotExistsException, DatabaseException
    {
        if (racDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racDB", racDB});

	// Only full RAC databases may be converted to RAC One Node.
	if (racDB.databaseType() != DatabaseType.RAC) {
            throw new DatabaseException(PrCdMsgID.NOT_CLUSTER_DB,
				new Object[]{racDB.getUserAssignedName()});
        }


	CardinalDatabaseImpl dbImpl = (CardinalDatabaseImpl)racDB;
        return dbImpl.convertToRACOneNodeDB(dbArgs);

    }

    /**
     * Create a new service object with default optional service arguments
     *
     * @param serviceName A user assigned service name.  It is used to generate
     *                    part of the service resource name in CRS.
     * @param database A valid database defined in CRS or a predefined database
     *                 resource.
     * @param tafPolicy TAF policy to be includeed with this service.
     * @param version the version of oracle database.
     * @throws AlreadyExistsException
     * @throws ServiceException
     * @throws NetworkException
     */
    public Service createService(String serviceName,
                                 Database database,
                                 ServiceTAF tafPolicy,
                                 Version version)
        throws AlreadyExistsException, NetworkException, ServiceException
    {
        // Uses a fresh, empty ServiceArgs, so on a cluster the network is chosen automatically and
        // a RAC database is refused for having no server group.
        return createService(serviceName, database, tafPolicy, new ServiceArgs(), version);
    }

    /**
     * Create a new service object with optional service arguments.
     *
     * @param serviceName A user assigned service name.  It is used to generate
     *                    part of the service resource name in CRS.
     * @param database A valid database defined in CRS or a predefined database
     *                 resource.
     * @param tafPolicy TAF policy for the service.
     * @param serviceArgs Optional service arguments.
     * @param version the version of oracle database.
     * @throws AlreadyExistsException
     * @throws ServiceException
     * @throws NetworkException
     */
    public Service createService(String serviceName,
                                 Database database,
                                 ServiceTAF tafPolicy,
                                 ServiceArgs serviceArgs,
				 Version version)
        throws AlreadyExistsException, NetworkException, ServiceException
    {
	// Defaults checkListener to true.
	return createService(serviceName, database, tafPolicy, serviceArgs, version, true);
    }

    /**
     * Create a new service object with optional service arguments.
     *
     * @param serviceName A user assigned service name.  It is used to generate
     *                    part of the service resource name in CRS.
     * @param database A valid database defined in CRS or a predefined database
     *                 resource.
     * @param tafPolicy TAF policy for the service.
     * @param serviceArgs Optional service arguments.
     * @param version the version of oracle database.
     * @param checkListener passed on to the creation of the service resource.
     * @throws AlreadyExistsException
     * @throws ServiceException
     * @throws NetworkException
     */
    public Service createService(String serviceName,
                                 Database database,
                                 ServiceTAF tafPolicy,
                                 ServiceArgs serviceArgs,
				 Version version,
				 boolean checkListener)
        throws AlreadyExistsException, NetworkException, ServiceException
    {
        if (serviceName == null || serviceName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serviceName"});
        if (database == null)
            throw new ServiceException(PrCcMsgID.PARAM_CANNOT_BE_NULL, new Object[]{"database"});

	// Checks the Oracle home owner before anything else. A failure to read the home is reported as
	// CREATE_SERVICE_FAILED.
	try {
	    String oracleHome = database.getOracleHome();
            new Util().checkOracleUser(oracleHome, new SystemFactory().CreateSystem().isUnixSystem());
        } catch (DatabaseException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                new Object[]{serviceName, database.getUserAssignedName()});
        } catch (UtilException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                new Object[]{serviceName, database.getUserAssignedName()});
        }

        try {
            boolean isCluster = Cluster.isCluster();
            // On a cluster the arguments are required, because the server group and network are
            // read from them below.
            if (isCluster && serviceArgs == null) {
                throw new ServiceException(PrCcMsgID.PARAM_CANNOT_BE_NULL,
                                                 new Object[]{"serviceArgs"});
            }

            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            DatabaseType dbType = database.databaseType();

            if (isCluster ) {
                // A RAC service needs an explicit server group. RAC One Node and single instance
                // services may omit it.
                if (serviceArgs.getServerGroup() == null && dbType == DatabaseType.RAC) {
                    throw new ServiceException(PrCdMsgID.MISSING_CLUST_SP_ARG,
                                                     new Object[]{serviceName, 
                                                                  database.getUserAssignedName()});
                }

                // With no network given, exactly one network resource must exist and is chosen.
                // None or several is an error.
                if (serviceArgs.getNetwork() == null) { 
                    //use the only network resource when none is given
                    List<ResourceAttribute> list = crsFactory.searchResources(
                            crsFactory.create(ResourceLiterals.TYPE.name(), 
                                              ResourceType.Network.NAME.toString()));

                    if (list.size() != 1) {
                        if (list.size() == 0) {
                            throw new ServiceException(PrCnMsgID.NETWORK_NOT_EXIST, new Object[0]);
                        } else {
                            // Builds a comma-separated list of the network resource names. For
                            // example, three networks A, B and C give "A,B,C".
                            StringBuilder sb = new StringBuilder(list.size());

                            for(ResourceAttribute attr : list) {
                                if (sb.length() > 0) {
                                    sb.append("," + attr.getValue());
                                } else {
                                    sb.append(attr.getValue());
                                }
                            }

                            throw new ServiceException(PrCnMsgID.MULTIPLE_NET_RES_EXIST,
                                         new Object[]{sb.toString()});
                        }
                    }

                    // The network number is derived from the single network resource name.
                    Network network = NodeAppsFactoryImpl.getInstance()
                                          .getNetwork(NetworkImpl.getNumber(list.get(0).getValue()));

                    if (serviceArgs == null) {
                        serviceArgs = new ServiceArgs();
                    }

                    // Writes the chosen network into the caller's ServiceArgs object.
                    serviceArgs.setNetwork(network);
                }
            }
            String resourceName = ServiceImpl.getResourceName(database.getUserAssignedName(),
                                                                   serviceName, false);

            // RAC and RAC One Node get their own service classes. Every other type, including a
            // null type, is created as a single instance service.
            if (dbType == DatabaseType.RAC) {
		Trace.out("Creating cardinal service");
                CardinalServiceImpl clustsvc = new CardinalServiceImpl(
                    crsFactory.create(ResourceType.Service.NAME.name(), resourceName), serviceName);
                clustsvc.create(database, tafPolicy, serviceArgs, version, checkListener);

                return clustsvc;
            } else if (dbType == DatabaseType.RACOneNode) {
		Trace.out("Creating RACOneNode service");
                RACOneNodeServiceImpl rac1svcImpl = new RACOneNodeServiceImpl(
                    crsFactory.create(ResourceType.Service.NAME.name(), resourceName), serviceName);
                rac1svcImpl.create(database, tafPolicy, serviceArgs, version, checkListener);
                return rac1svcImpl;
            } else {
		Trace.out("Creating single instance service");
                SingleInstanceServiceImpl singlesvc = new SingleInstanceServiceImpl(
                    crsFactory.create(ResourceType.Service.NAME.name(), resourceName), serviceName);
                singlesvc.create(database, tafPolicy, serviceArgs, version, checkListener);

                return singlesvc;
            }
        } catch (CRSException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                 new Object[]{serviceName, database.getUserAssignedName()});
        } catch (DatabaseException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                 new Object[]{serviceName, database.getUserAssignedName()});
        } catch (NotExistsException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                 new Object[]{serviceName, database.getUserAssignedName()});
        } catch (ServiceException e) {
            // Rethrown unchanged, so the specific messages above (missing server group, network
            // problems) are not hidden behind CREATE_SERVICE_FAILED.
            throw e;
        } catch (SoftwareModuleException e) {
            throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED, e,
                                 new Object[]{serviceName, database.getUserAssignedName()});
        }
    }

    /**
     * Get a service object with a user assigned service name hosted on the specified database.
     *
     * @param dbUniqueName A user assigned database name.
     * @param serviceName A user assigned service name.
     * @throws NotExistsException
     * @throws ServiceException
     */
    public Service getService(String dbUniqueName, String serviceName)
        throws NotExistsException, ServiceException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        if (serviceName == null || serviceName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serviceName"});

        // Costs up to three CRS queries: the version, the type, and for RAC the database itself.
        try {
	//11.2.0.1 databases have no database type, so their services are fetched generically
        if (!getDatabaseVersion(dbUniqueName).equals(Version.get11201Version())) {
	    DatabaseType dbType = getDatabaseType(dbUniqueName);
	    if (dbType == DatabaseType.RAC) {
                DatabaseImpl dbImpl = (DatabaseImpl)getDatabase(dbUniqueName);
		// A database-centric RAC database holds HA services rather than cardinal ones.
		if (dbImpl.isDBCentric()) {
		    return getHAService(dbUniqueName, serviceName);
		}
		else {
	    	    return getCardinalService(dbUniqueName, serviceName);
		}
	    } else if (dbType == DatabaseType.RACOneNode) {
                return getRACOneNodeService(dbUniqueName, serviceName);
	    } else if (dbType == DatabaseType.SIDB) {
	    	return getSingleInstanceService(dbUniqueName, serviceName);
	    } else {
		throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, 
			new Object[]{serviceName, dbUniqueName});
	    }
        }
        return getService(
                CRSFactoryImpl.getInstance().create(ResourceType.Service.NAME.name(),
                                                    ServiceImpl.getResourceName(
                                                    dbUniqueName, serviceName, false)));

        } catch (CRSException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        }

    }

    /**
     * Loads the service resource before returning it. A missing resource surfaces as
     * NotExistsException.
     */
    private Service getService(ResourceAttribute svcNameAttr)
        throws NotExistsException, ServiceException
    {

        ServiceImpl service = new ServiceImpl(svcNameAttr);
        service.crsResource();

	return service;
    }

    /**
     * Get a cardinal service object with a user assigned service name hosted on the specified database.
     *
     * @param dbUniqueName A user assigned database name.
     * @param serviceName A user assigned service name.
     * @throws NotExistsException
     * @throws ServiceException
     */
    public CardinalService getCardinalService(String dbUniqueName, String serviceName)
        throws NotExistsException, ServiceException
    {
        if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        if (serviceName == null || serviceName.trim().length() == 0)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serviceName"});

        // The database is looked up only to validate it as a cluster database; the cast result is
        // not used further.
        try {
            //need to get the database first to see if it is valid
	    CardinalDatabaseImpl cdbImpl = 
		(CardinalDatabaseImpl)getCardinalDatabase(dbUniqueName);

	    CardinalServiceImpl service = new CardinalServiceImpl(
	    CRSFactoryImpl.getInstance().create(ResourceType.Service.NAME.name(),
                              ServiceImpl.getResourceName(dbUniqueName, serviceName, false)));
            service.crsResource();

            return service;

        } catch (CRSException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        } catch (SoftwareModuleException e) {
            throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
                                             new Object[]{serviceName, dbUniqueName});
        }

    }

    /**
     * Get a HA service object with a user assigned service name hosted on the specified database.
     *
     * @param dbUniqueName A user assigned database name.
     * @param serviceName A user assigned service name.
     * @throws NotExistsException
     * @throws ServiceException
     */
    public HAService getHAService(String dbUniqueName, String serviceName)
        throws NotExistsException, ServiceException
    {
	 if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
	    throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        if (serviceName == null || serviceName.trim().length() == 0)
	    throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serviceName"});

        try {
	    //need to get the database first to see if it is valid
	    DatabaseImpl dbImpl = (DatabaseImpl)getDatabase(dbUniqueName);
	    /*
		Cluster DB can have HA services added. In which case it 
		would execute this code path.
	    */
	    if (!dbImpl.isClusterDatabase() && !Cluster.isCluster()) {
	    	throw new ServiceException(PrCdMsgID.GET_HA_SERVICE_FAILED,
	        		     new Object[]{serviceName, dbUniqueName});
    	    }

	    HAServiceImpl service = new HAServiceImpl(
	    CRSFactoryImpl.getInstance().create(ResourceType.Service.NAME.name(),
	    		      ServiceImpl.getResourceName(dbUniqueName, serviceName, false)));
	    service.crsResource();

	    return service;

	} catch (CRSException e) {
	    throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
					     new Object[]{serviceName, dbUniqueName});
    	} catch (SoftwareModuleException e) {
	    throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
					     new Object[]{serviceName, dbUniqueName});
    	}

    }

    /**
     * Get a single instance service object with a user assigned service name hosted on the specified database.
     *
     * @param dbUniqueName A user assigned database name.
     * @param serviceName A user assigned service name.
     * @throws NotExistsException
     * @throws ServiceException
     */
    public SingleInstanceService getSingleInstanceService(String dbUniqueName, String serviceName)
        throws NotExistsException, ServiceException
    {
	 if (dbUniqueName == null || dbUniqueName.trim().length() == 0)
	    throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"dbUniqueName"});

        if (serviceName == null || serviceName.trim().length() == 0)
	    throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"serviceName"});

        // Validation only. A non single instance database fails here before the service is read.
        try {
	    //need to get the database first to see if it is valid
	    getSingleInstanceDatabase(dbUniqueName);


	    SingleInstanceServiceImpl service = new SingleInstanceServiceImpl(
	    CRSFactoryImpl.getInstance().create(ResourceType.Service.NAME.name(),
	    		      ServiceImpl.getResourceName(dbUniqueName, serviceName, false)));
	    service.crsResource();

	    return service;

	} catch (CRSException e) {
	    throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
					     new Object[]{serviceName, dbUniqueName});
    	} catch (SoftwareModuleException e) {
	    throw new ServiceException(PrCdMsgID.GET_SERVICE_FAILED, e,
					     new Object[]{serviceName, dbUniqueName});
    	}

    }
    /**
     * Get a list of services hosted by the specified server pool.
     *
     * @param serverPool The server pool object.
     * @throws ServiceException
     */
    public List<Service> getServices(ServerPool serverPool) throws ServiceException
    {
        return getServices(serverPool.getName());

    }

    /**
     * Get a list of services hosted by the specified server group.
     *
     * @param serverGroup a server group.
     * @throws ServiceException
     */
    public List<Service> getServices(ServerGroup serverGroup) throws ServiceException
    {
        return getServices(serverGroup.getName());
    }

    /**
     * Selects service resources whose SERVER_POOLS attribute contains groupName. An empty match
     * returns an empty list; if all matches vanish, an exception is thrown.
     */
    private List<Service> getServices(String groupName)
        throws ServiceException
    {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter =  crsFactory.getFilter(Filter.Comparator.EQ,
                                                      ResourceLiterals.TYPE.name(),
                                                      ResourceType.Service.NAME.toString());
            Filter spFilter = crsFactory.getFilter(
                                     Filter.Comparator.CONTAINS,
                                     ResourceType.ClusterResource.SERVER_POOLS.name(),
                                     groupName);
            Filter svcFilter = crsFactory.getFilter(Filter.Operator.AND, typeFilter, spFilter);
            List<ResourceAttribute> resList =
                crsFactory.searchResources(CRSEntity.Type.Resource, svcFilter);

            List<Service> srvList = new ArrayList<Service>(resList.size());

            if (resList.size() == 0) {
                Trace.out("No service was found hosted by server pool =" + groupName);
                return srvList;
            }

            NotExistsException ne = null;

            for (ResourceAttribute nameAttr : resList) {
                try {
                    srvList.add(getService(nameAttr));
                } catch (NotExistsException e) {
                    //some one just removed the resource
                    Trace.out("Some one just dropped service resource" + nameAttr.getValue()
                                         + " msg=" + e.getMessage());
                    ne = e;
                }
            }

            if (srvList.size() == 0) {
                throw new ServiceException(PrCrMsgID.RES_LOOKUP_FAILED,
                                                 ne, new Object[]{ResourceType.Service.NAME.toString(),
                                                                  groupName});
            }

            return Collections.unmodifiableList(srvList);

        } catch (CRSException e) {
            throw new ServiceException(PrCrMsgID.RES_LOOKUP_FAILED, e,
                                       new Object[]{ResourceType.Service.NAME.toString(),
                                                    groupName});
        }
    }

    /**
     * Create a database instance object on the local node.  The node name is
     * the local host name up to its first dot.
     *
     * @param database a valid database resource defined in CRS.
     * @param instanceName a valid instance name.
     * @throws InstanceException
     */
    public DatabaseInstance createDatabaseInstance(Database database,
                                                   String instanceName)
        throws InstanceException
    {
        try {
            String hostname = InetAddress.getLocalHost().getHostName();
            Trace.out("hostname = " + hostname);
            // The node name is the host name up to its first dot. For example, "host01.x.y" gives
            // "host01", and a name with no dot is used whole.
            int index = hostname.indexOf('.');
            String nodename = null;

            if ( index == -1) {
                nodename = hostname;
            } else {
                nodename = hostname.substring(0, index);
            }
            Trace.out("nodename = " + nodename);

            return createDatabaseInstance(database,
                                          instanceName,
                                          nodename);
        } catch (UnknownHostException e) {
            throw new InstanceException(PrCdMsgID.CREATE_DBINST_FAILED, e,
                                        new Object[]{database.getUserAssignedName(), instanceName});
        }
    }

    /**
     * Returns a database instance object.
     *
     * @param database a valid database resource defined in CRS.
     * @param instanceName a valid instance name.
     * @param nodeName host name on which the instance is running.
     * @throws InstanceException
     */
    public DatabaseInstance createDatabaseInstance(Database database,
                                                   String instanceName,
                                                   String nodeName)
        throws InstanceException
    {
        if (nodeName == null || nodeName.trim().length() == 0)
            throw new InstanceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"nodeName"});

        return createDatabaseInstance0(database,
                                       instanceName,
                                       nodeName,
                                       null);
    }

    /**
     * Returns a database instance object.
     *
     * @param database a valid database resource defined in CRS.
     * @param instanceName a valid instance name.
     * @param node a resource defined in CRS
     * @throws InstanceException
     */
    public DatabaseInstance createDatabaseInstance(Database database,
                                                   String instanceName,
                                                   Node node)
        throws InstanceException
    {

         if (node == null)
            throw new InstanceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"node"});

         return createDatabaseInstance0(database,
                                       instanceName,
                                       null,
                                       node);
    }

    /**
     * Exactly one of nodeName and node is expected. When node is null, it is looked up by
     * nodeName.
     */
    private DatabaseInstance createDatabaseInstance0(Database database,
                                                   String instanceName,
                                                   String nodeName,
                                                   Node node)
        throws InstanceException
    {
        Exception ex = null;

        if (database == null)
             throw new InstanceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"database"});
        if (instanceName == null || instanceName.trim().length() == 0)
            throw new InstanceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"instanceName"});

        try {
            if (node == null) {
                node = ServerFactory.getInstance().getNode(nodeName);
            }

            return new DatabaseInstanceImpl(database,
                                    instanceName,
                                    node);
        } catch (NodeException e) {
            ex = e;
        } catch (ServerException e) {
            ex = e;
        }

        // Only a failed lookup or construction reaches here. nodeName is filled in from node so
        // the message names the node.
        try {
            if (nodeName == null) {
                // If getName fails, nodeName stays null and the message is built without it.
                nodeName = node.getName();
            }
        } catch (NodeException ne) {
            //shouldn't happen
        }

        throw new InstanceException(PrCdMsgID.CREATE_DBINST_FAILED_NODE, ex,
                                    new Object[]{instanceName,
                                                 database.getUserAssignedName(),
                                                 nodeName});

    }

    /**
     * Get the service arguments for the specified service resource.
     *
     * @param service a service resource.
     * @throws ServiceException
     */
    public ServiceArgs getArgs(Service service) throws ServiceException
    {
        if (service == null)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"service"});

        // The argument must be a ServiceImpl; other Service implementations fail the cast.
        ServiceImpl sImp = (ServiceImpl)service;

        return sImp.getArgs();
    }

    /**
     * Modify the arguments for a service resource.  At least one of the service arguments
     * should be set.
     *
     * @param service a service resource.
     * @param args a service arguments.
     * @throws ServiceException
     */
    public void modify(Service service, ServiceArgs args) throws ServiceException
    {
        if (service == null)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"service"});
        if (args == null)
            throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"args"});

        // The argument must be a ServiceImpl; other Service implementations fail the cast.
        ServiceImpl sImp = (ServiceImpl)service;
        sImp.modify(args);
    }

    /**
     * Modify the server pool resource where a database instance is running or will run.
     *
     * @param db a database instance that already defined in CRS.
     * @param sp a server pool resource.
     * @throws DatabaseException
     */
    public void modifyDatabase(Database db, ServerPool sp) throws DatabaseException
    {
        if (db == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"db"});
        if (sp == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"sp"});

        // The argument must be a DatabaseImpl; other Database implementations fail the cast.
        DatabaseImpl dbImp = (DatabaseImpl)db;
        dbImp.modifyDatabase(sp);

    }

    /**
     * Modify the arguments associated with a database resource.
     *
     * @param db a database instance that already defined in CRS.
     * @param args a database argument with at least one that is set.
     * @throws DatabaseException
     */
    public void modifyDatabase(Database db, DatabaseOptionalArgs args) throws DatabaseException
    {
        if (db == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"db"});
        if (args == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"args"});

        DatabaseImpl dbImp = (DatabaseImpl)db;
        dbImp.modifyDatabase(args);
    }

    /**
     * Modify the arguments associated with a database resource.
     *
     * @param db a database instance that already defined in CRS.
     * @param args a database argument with at least one that is set.
     * @param oracleHome the Oracle home of the database.
     * @throws DatabaseException
     */
    public void modifyDatabase(Database db,
                               DatabaseOptionalArgs args,
                               String oracleHome) throws DatabaseException
    {
        if (db == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"db"});
        if (args == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"args"});
        // The new home must not be blank. Only null and whitespace are rejected here.
        if (oracleHome == null || oracleHome.trim().length() == 0)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"oracleHome"});

        DatabaseImpl dbImp = (DatabaseImpl)db;
        dbImp.modifyDatabase(args, oracleHome);
    }

    /**
     * Starts O-Motion on RAC OneNode Database
     *
     * @param  racOneDB A RAC OneNode Database.
     * @throws OmotionAlreadyActiveException
     * @throws OmotionAlreadyFailedException
     * @throws DatabaseException
     */
    public void omotionDatabase(RACOneNodeDatabase racOneDB)
        throws OmotionAlreadyActiveException, OmotionAlreadyFailedException, DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});

	RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
	// A null argument is passed on to the implementation when no O-Motion arguments are given.
	dbImpl.omotionDatabase(null);

    }

    /**
     * Starts O-Motion on RAC OneNode Database
     *
     * @param  racOneDB A RAC OneNode Database.
     * @param  omotionArgs Instance Name arguments.
     * @throws OmotionAlreadyActiveException
     * @throws OmotionAlreadyFailedException
     * @throws DatabaseException
     */
    public void omotionDatabase(RACOneNodeDatabase racOneDB, OmotionArgs omotionArgs)
        throws OmotionAlreadyActiveException, OmotionAlreadyFailedException,
               DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});
	if (omotionArgs == null)
	    throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"omotionArgs"});

	RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
	dbImpl.omotionDatabase(omotionArgs);

    }

    /**
     * Abort O-Motion on RAC OneNode Database
     *
     * @param  racOneDB A RAC OneNode Database.
     * @param  omotionArgs Instance Name arguments.
     * @throws FailedOmotionNotExistException
     * @throws DatabaseException
     */
    public void abortOmotion(RACOneNodeDatabase racOneDB, OmotionArgs omotionArgs)
        throws FailedOmotionNotExistException, DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});
        if (omotionArgs == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"omotionArgs"});

	RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
	dbImpl.abortOmotion(omotionArgs);

    }

    /**
     * Returns O-Motion Status on RAC OneNode Database
     *
     * @param  racOneDB A RAC OneNode Database.
     * @throws DatabaseException
     * @return RACOneNodeDatabase.OmotionStatus
     */
    public RACOneNodeDatabase.OmotionStatus getOmotionStatus(RACOneNodeDatabase racOneDB)
        throws DatabaseException
    {
        if (racOneDB == null)
            throw new DatabaseException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[]{"racOneDB"});

	RACOneNodeDatabaseImpl dbImpl = (RACOneNodeDatabaseImpl)racOneDB;
	return dbImpl.getOmotionStatus();
    }

    /**
     * Returns the DATABASE_TYPE attribute of the single matching resource. No match or several
     * matches give NotExistsException. A CRS failure or an unknown type string becomes
     * GET_DB_TYPE_FAILED without the underlying exception attached.
     */
    private DatabaseType getDatabaseType(String dbUniqueName) throws NotExistsException, DatabaseException
    {
	try {
	    String resName = DatabaseImpl.getResourceName(dbUniqueName);
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Filter typeFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceLiterals.TYPE.name(),
                                                     ResourceType.Database.NAME.toString());

            Filter nameFilter = crsFactory.getFilter(Filter.Comparator.EQ,
                                                     ResourceType.Database.NAME.name(),
                                                     resName);
            Filter dbFilter = crsFactory.getFilter(Filter.Operator.AND, nameFilter, typeFilter);
            Map<String, Map<String, String>> resultData = crsFactory.searchEntities(
                                   CRSEntity.Type.Resource,
                                   false, dbFilter, ResourceType.Database.DATABASE_TYPE.name());
            if (resultData.size() != 1)
		throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, new Object[]{resName});

            String attrValue = "";
	    for (String riID : resultData.keySet()) {
                Map<String, String> valueMap = resultData.get(riID);
                attrValue = valueMap.get(ResourceType.Database.DATABASE_TYPE.name());
                break;
	    }
            Trace.out("attrValue ="+ attrValue);
	    return DatabaseType.getEnumMember(attrValue);

	} catch (CRSException e) {
	    throw new DatabaseException(PrCdMsgID.GET_DB_TYPE_FAILED, new Object[]{dbUniqueName});
    	} catch (EnumConstNotFoundException e) {
	    throw new DatabaseException(PrCdMsgID.GET_DB_TYPE_FAILED, new Object[]{dbUniqueName});
    	}
    }

    /**
     * Upgrades a database to use the current version of database.
     *
     * @param  dbUniqueName name of the database
     * @param  oracleHome home of the resource to be upgraded to
     * @throws UpgradeException Upgrade exception encountered 
     * @throws AlreadyUpgradedException Already upgraded 
     * @throws CompositeOperationException Composite exception encountered
     */

    public void upgradeDatabase(String dbUniqueName, String oracleHome)
	throws UpgradeException, AlreadyUpgradedException, CompositeOperationException {
	// All upgrade work and its exceptions come from UpgradeDatabaseConfig. Arguments are passed
	// through unchecked.
	UpgradeDatabaseConfig upgradeDB = new UpgradeDatabaseConfig(dbUniqueName, oracleHome);
	upgradeDB.upgrade();
	return;
    }

    /**
     * Downgrades a database to use the previous patch level of database.
     *
     * @param  dbUniqueName name of the database
     * @param  oracleHome home of the resource to be downgraded to
     * @param  version the previous version of oracle database to be downgraded to.
     * @throws DowngradeException Downgrade exception encountered
     * @throws AlreadyDowngradedException Already downgraded
     * @throws CompositeOperationException Composite exception encountered
     */

    public void downgradeDatabase(String dbUniqueName, String oracleHome, String version)
	throws AlreadyDowngradedException, CompositeOperationException, DowngradeException {
	// All downgrade work and its exceptions come from DowngradeDatabaseConfig. Arguments are
	// passed through unchecked.
	DowngradeDatabaseConfig downgradeDB = new DowngradeDatabaseConfig(dbUniqueName, oracleHome, version);
	downgradeDB.downgrade();
	return;
    }
}
