/*
 * Wraps one database's cluster resource, named ora.<lower-case unique name>.db, and reads and
 * writes its profile attributes. A constructor validates the resource name and binds to the
 * registered resource when there is one; create registers it from the resource type's profile plus
 * fixed defaults and caller options. Every getter goes through resource() and getAttrValue, so
 * reads fail with DatabaseException until the resource exists. Every change goes through update,
 * which sends all attributes in one call and wraps CRS failures with a caller-chosen message.
 * Services are found by searching for service resources whose names start with the database's own
 * prefix. Role changes and version changes are then pushed to those services.
 */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.DBRole;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.ServiceException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSAttributeNotFoundException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.server.ServerPool;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * A database kept as the CRS resource ora.&lt;lower-case unique name&gt;.db of type ora.database.type.
 */
public class DatabaseImpl extends SoftwareModuleImpl implements Database
{
    /**
     * PREFIX and SUFFIX wrap the lower-cased unique name, so MyDb becomes ora.mydb.db.
     * getUserAssignedName strips exactly these lengths again.
     */
    private static final String PREFIX = "ora.";
    private static final String SUFFIX = ".db";

    /**
     * This is kept so that a view of another type can be built for the same resource, as
     * convertToRAC does.
     */
    protected ResourceAttribute m_nameAttr;

    public DatabaseImpl(ResourceAttribute nameAttr) throws DatabaseException
    {
        // A null version means the VERSION attribute is read from the resource, if it is
        // registered.
        this(nameAttr, null);
    }

    /**
     * Accepts only a NAME attribute of the form ora.&lt;db&gt;.db. A missing resource is not an error: the object is
     * then used to create it, and crsResource() reports it missing. With no version given, the resource's VERSION is
     * taken.
     */
    public DatabaseImpl(ResourceAttribute nameAttr, Version version) throws DatabaseException
    {
        // The attribute name is compared without regard to case. The value is checked separately
        // below.
        if (!nameAttr.getName().equalsIgnoreCase(ResourceType.Database.NAME.name()))
            throw new DatabaseException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                        nameAttr.getName(), ResourceType.Database.NAME.name());
        String value = nameAttr.getValue();
        // The length test requires at least one character between prefix and suffix. For example,
        // ora..db (7 characters, which is 4+3) is rejected, while ora.x.db (8) passes. This keeps
        // the substring in getUserAssignedName non-empty.
        if (value == null || value.length() <= PREFIX.length() + SUFFIX.length()
            || !value.startsWith(PREFIX) || !value.endsWith(SUFFIX))
            throw new DatabaseException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                        ResourceType.Database.NAME.name(), value);
        m_nameAttr = nameAttr;
        m_name = value;
        // The display name starts as the lower-case name cut from the resource name. This leaves
        // it defined even when the resource is not registered.
        m_displayName = getUserAssignedName(value);
        m_version = version;
        try
        {
            // When the resource does not exist, NotExistsException leaves m_crsResource unset. The
            // display name and version then stay as set above.
            m_crsResource = (CRSResourceImpl)CRSFactoryImpl.getInstance().get(nameAttr);
            // DB_UNIQUE_NAME replaces the lower-cased display name, so the user's original case is
            // kept, e.g. MyDb rather than mydb.
            m_displayName = m_crsResource.getAttribute(ResourceType.Database.DB_UNIQUE_NAME.name()).getValue();
            if (m_version == null)
                m_version = m_crsResource.version();
        }
        catch (NotExistsException e)
        {
            Trace.out("Database resource " + value + " is not registered yet");
        }
        catch (CRSException e)
        {
            throw new DatabaseException(e);
        }
    }

    public static String getResourceName(String dbUniqueName)
    {
        // Only the unique name is lower-cased; nothing else is checked. For example, ORCL gives
        // ora.orcl.db.
        return PREFIX + dbUniqueName.toLowerCase() + SUFFIX;
    }

    /**
     * The inverse of getResourceName, in its lower case.
     */
    public static String getUserAssignedName(String resourceName)
    {
        // The caller must pass a name that has the prefix and suffix; nothing is checked here. For
        // example, ora.mydb.db gives mydb.
        return resourceName.substring(PREFIX.length(), resourceName.length() - SUFFIX.length());
    }

    /**
     * Joins group names with the separator, placing it only between entries. For example, groups A
     * and B with " " give "A B", and an empty list gives "". userAssigned chooses between display
     * names and internal names.
     */
    public static String getServerGroupString(List<ServerGroup> groups, String separator, boolean userAssigned)
    {
        StringBuilder sb = new StringBuilder();
        for (ServerGroup group : groups)
        {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(userAssigned ? group.getUserAssignedName() : group.getName());
        }
        return sb.toString();
    }

    /**
     * Registers ora.database.type when missing, then the resource with every attribute the getters read back.
     */
    void create(String dbUniqueName, List<ServerGroup> serverGroups, DatabaseType type, String oracleHome,
                DatabaseOptionalArgs options, Version version) throws AlreadyExistsException, CRSException
    {
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        ResourceAttribute typeAttr = crsFactory.create(ResourceType.Database.NAME.name(),
                                                       ResourceType.Database.NAME.toString());
        List<ResourceAttribute> baseAttrList;
        // The resource type is registered only on first use. Otherwise the attributes are read
        // from the type already registered, so the profile follows its current definition.
        if (!crsFactory.isRegistered(typeAttr.getValue(), CRSEntity.Type.ResourceType))
        {
            Trace.out("ora.database.type does not exist, create it");
            baseAttrList = ResourceType.getAttributes(ResourceType.Database.class);
            crsFactory.create(CRSEntity.Type.ResourceType, baseAttrList);
        }
        else
        {
            baseAttrList = crsFactory.getResourceTypeEntity(typeAttr).getAttributes();
        }

        // The profile holds NAME and TYPE; the values appended below override its defaults.
        List<ResourceAttribute> attrList = ResourceType.getProfile(baseAttrList);
        // Only NAME is filled in. The other profile entries keep the type's defaults.
        for (ResourceAttribute attr : attrList)
        {
            if (attr.getName().equalsIgnoreCase(ResourceType.Database.NAME.name()))
                attr.setValue(getResourceName(dbUniqueName));
        }
        attrList.add(crsFactory.create(ResourceType.Database.DB_UNIQUE_NAME.name(), dbUniqueName));
        attrList.add(crsFactory.create(ResourceType.Database.ORACLE_HOME.name(), oracleHome));
        attrList.add(crsFactory.create(ResourceType.ClusterResource.VERSION.name(), version.toString()));
        attrList.add(crsFactory.create(ResourceType.Database.DATABASE_TYPE.name(), type.toString()));
        // Every type except SIDB is marked as a cluster database, so RAC and RAC One Node both get
        // true.
        attrList.add(crsFactory.create(ResourceType.Database.CLUSTER_DATABASE.name(),
                                       String.valueOf(type != DatabaseType.SIDB)));
        // These fixed defaults are appended before the option attributes. A domain, policy or role
        // given in options therefore comes after the default of the same name in the list.
        attrList.add(crsFactory.create(ResourceType.Database.MANAGEMENT_POLICY.name(),
                                       ManagementPolicy.AUTOMATIC.toString()));
        attrList.add(crsFactory.create(ResourceType.Database.ROLE.name(), DBRole.PRIMARY.toString()));
        attrList.add(crsFactory.create(ResourceType.Database.USR_ORA_DOMAIN.name(), ""));
        // With null server groups no SERVER_POOLS attribute is added. This differs from an empty
        // list, which adds an empty value.
        if (serverGroups != null)
            attrList.add(crsFactory.create(ResourceType.ClusterResource.SERVER_POOLS.name(),
                                           getServerGroupString(serverGroups, " ", false)));
        if (options != null)
            attrList.addAll(getOptionAttrs(options));
        // A non-cluster (single-node HA) setup also gets the resource ACL attribute from the
        // factory.
        if (!Cluster.isCluster())
            attrList.add(crsFactory.createSIHAResourceACL());

        // The fields are set only after registration succeeds. A failed create leaves this object
        // as unregistered as before.
        m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource, attrList);
        m_displayName = dbUniqueName;
        m_version = version;
    }

    /**
     * The attributes for the options that are set; disk groups become hard start dependencies.
     */
    private static List<ResourceAttribute> getOptionAttrs(DatabaseOptionalArgs options) throws CRSException
    {
        // Only options that are non-null produce attributes. A caller can therefore pass sparse
        // options to modify without resetting the others.
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        if (options.getDomain() != null)
            attrList.add(crsFactory.create(ResourceType.Database.USR_ORA_DOMAIN.name(), options.getDomain()));
        if (options.getMgmtPolicy() != null)
            attrList.add(crsFactory.create(ResourceType.Database.MANAGEMENT_POLICY.name(),
                                           options.getMgmtPolicy().toString()));
        if (options.getRole() != null)
            attrList.add(crsFactory.create(ResourceType.Database.ROLE.name(), options.getRole().toString()));
        if (options.getDiskGroups() != null)
        {
            // Each disk group becomes a hard dependency. All of them are joined into the single
            // START_DEPENDENCIES value, which replaces any earlier value rather than adding to it.
            List<ResourceDependency> deps = new ArrayList<ResourceDependency>();
            for (DiskGroup dg : options.getDiskGroups())
            {
                deps.add(crsFactory.createResourceDependency(
                             crsFactory.create(ResourceType.DiskGroup.NAME.name(), dg.getName()),
                             ResourceDependency.DepType.HARD_DEP));
            }
            attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                                           ResourceDependency.toString(
                                               deps.toArray(new ResourceDependency[deps.size()]))));
        }
        return attrList;
    }

    /**
     * The registered resource; a missing one is reported as DatabaseException.
     */
    CRSResourceImpl resource() throws DatabaseException
    {
        // Every attribute read and update goes through here. An object built for an unregistered
        // resource therefore fails on first use, with the missing resource wrapped as
        // DatabaseException.
        try
        {
            return (CRSResourceImpl)crsResource();
        }
        catch (NotExistsException e)
        {
            throw new DatabaseException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new DatabaseException(e);
        }
    }

    String getAttrValue(String attrName) throws DatabaseException
    {
        try
        {
            // Returns the raw string stored in the profile. Callers parse it themselves.
            return resource().getAttribute(attrName).getValue();
        }
        catch (CRSException e)
        {
            throw new DatabaseException(e);
        }
    }

    void update(String msgId, ResourceAttribute... attrs) throws DatabaseException
    {
        try
        {
            // All attributes are sent in one update. msgId lets each caller report its own
            // operation, with the database name as argument.
            resource().update(attrs);
        }
        catch (CRSException e)
        {
            throw new DatabaseException(msgId, e, getUserAssignedName());
        }
    }

    public String getOracleHome() throws DatabaseException
    {
        return getAttrValue(ResourceType.Database.ORACLE_HOME.name());
    }

    public String getDomain() throws DatabaseException
    {
        return getAttrValue(ResourceType.Database.USR_ORA_DOMAIN.name());
    }

    /**
     * An 11.2.0.1 resource has no DATABASE_TYPE; its type follows from the cluster flag.
     */
    public DatabaseType databaseType() throws DatabaseException
    {
        // m_version may be null when the resource was unregistered at construction and no version
        // was given. That case falls through to reading DATABASE_TYPE.
        if (Version.get11201Version().equals(m_version))
            return isClusterDatabase() ? DatabaseType.RAC : DatabaseType.SIDB;
        try
        {
            return DatabaseType.getEnumMember(getAttrValue(ResourceType.Database.DATABASE_TYPE.name()));
        }
        catch (EnumConstNotFoundException e)
        {
            throw new DatabaseException(PrCdMsgID.GET_DB_TYPE_FAILED, e, getUserAssignedName());
        }
    }

    public boolean isClusterDatabase() throws DatabaseException
    {
        // Boolean.parseBoolean treats everything except a case-insensitive "true" as false,
        // including null.
        return Boolean.parseBoolean(getAttrValue(ResourceType.Database.CLUSTER_DATABASE.name()));
    }

    public ManagementPolicy getMgmtPolicy() throws DatabaseException
    {
        return ManagementPolicy.getEnumMember(getAttrValue(ResourceType.Database.MANAGEMENT_POLICY.name()));
    }

    public DBRole getDBRole() throws DatabaseException
    {
        // valueOf needs the exact constant name. Any other ROLE value throws
        // IllegalArgumentException rather than DatabaseException.
        return DBRole.valueOf(getAttrValue(ResourceType.Database.ROLE.name()));
    }

    public List<ServerGroup> serverGroups() throws DatabaseException
    {
        try
        {
            // The SERVER_POOLS value is split into names, and each name is resolved through
            // ServerFactory in stored order. Any name that fails to resolve fails the whole call.
            List<String> names = CRSFactoryImpl.getInstance().convertCRSAttrValueToArr(
                resource().getAttribute(ResourceType.ClusterResource.SERVER_POOLS.name()));
            List<ServerGroup> groups = new ArrayList<ServerGroup>();
            for (String name : names)
                groups.add(ServerFactory.getInstance().getServerGroup(name));
            return groups;
        }
        catch (CRSException e)
        {
            throw new DatabaseException(e);
        }
        catch (NotExistsException e)
        {
            throw new DatabaseException(e);
        }
        catch (ServerException e)
        {
            throw new DatabaseException(e);
        }
    }

    public void setServerGroups(List<ServerGroup> serverGroups) throws DatabaseException
    {
        // Groups are stored by internal name with a space separator, the same format create
        // writes.
        update(PrCdMsgID.MODIFY_DB_FAILED, new ResourceAttribute(ResourceType.ClusterResource.SERVER_POOLS.name(),
                                                                 getServerGroupString(serverGroups, " ", false)));
    }

    /**
     * The single server group of a single instance or RAC One Node database.
     */
    public ServerGroup serverGroup() throws DatabaseException
    {
        // At least one server group is required; an empty SERVER_POOLS makes get(0) throw
        // IndexOutOfBoundsException.
        return serverGroups().get(0);
    }

    /**
     * True when the database is placed in server groups that are not server pools (administrator-managed).
     */
    public boolean isDBCentric() throws DatabaseException
    {
        // The first group that is a server pool decides the answer as false. For example, [poolA,
        // B] gives false, [B, C] with neither a pool gives true, and [] gives false.
        List<ServerGroup> groups = serverGroups();
        try
        {
            for (ServerGroup group : groups)
            {
                if (group.isServerPool())
                    return false;
            }
        }
        catch (ServerGroupException e)
        {
            throw new DatabaseException(e);
        }
        return !groups.isEmpty();
    }

    public boolean isCardinal() throws DatabaseException
    {
        try
        {
            // This reads the stored VERSION attribute rather than m_version. The database must be
            // a cluster database and not older than 11i.
            return isClusterDatabase() && !Version.isPre11i(
                Version.getVersion(getAttrValue(ResourceType.ClusterResource.VERSION.name())));
        }
        catch (ConfigurationException e)
        {
            throw new DatabaseException(e);
        }
    }

    /**
     * The NAME attributes of this database's service resources, without the preconnect companions when
     * excludeInternal is set.
     */
    public List<ResourceAttribute> getServiceNameAttrList(boolean excludeInternal) throws DatabaseException
    {
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // The search needs both filters: the service resource type, and a NAME that starts
            // with this database's prefix.
            Filter typeFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                                                     ResourceType.Service.NAME.toString());
            // The trailing dot keeps other databases out. For database mydb the prefix is
            // ora.mydb., so ora.mydb2.svc does not match.
            Filter nameFilter = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceType.Service.NAME.name(),
                                                     PREFIX + getUserAssignedName(getName()) + ".");
            List<ResourceAttribute> list = crsFactory.searchResources(
                CRSEntity.Type.Resource, crsFactory.getFilter(Filter.Operator.AND, typeFilter, nameFilter));
            return excludeInternal ? ServiceImpl.filterOutInternalServiceNames(list) : list;
        }
        catch (CRSException e)
        {
            throw new DatabaseException(PrCrMsgID.RES_LOOKUP_FAILED, e, ResourceType.Service.NAME.toString(),
                                        getUserAssignedName());
        }
    }

    /**
     * One instance per node the database runs on. The instance name is the node's generated instance name; without
     * one it is the database name, followed by _&lt;n&gt; for a cluster database, n being the node's place among the
     * cluster's nodes.
     */
    public List<DatabaseInstance> instances() throws DatabaseException
    {
        try
        {
            // Only nodes where the resource is currently running produce instances. A stopped
            // database returns an empty list.
            CRSResourceImpl res = resource();
            List<String> nodes = res.fetchRunningNodes();
            List<String> clusterNodes = Arrays.asList(Cluster.getNodeNames());
            boolean cluster = isClusterDatabase();
            List<DatabaseInstance> list = new ArrayList<DatabaseInstance>(nodes.size());
            for (int i = 0; i < nodes.size(); i++)
            {
                // The default name uses the node's 1-based position in the cluster node list. For
                // example, with nodes [n1, n2, n3] and mydb running on n3, the result is mydb_3. A
                // single-instance database just uses its name.
                String instName = cluster ? getUserAssignedName() + "_" + (clusterNodes.indexOf(nodes.get(i)) + 1)
                                          : getUserAssignedName();
                try
                {
                    // A per-node GEN_USR_ORA_INST_NAME attribute, when present, overrides the
                    // default computed above.
                    instName = res.getAttribute(ResourceType.getPerXName(
                        ResourceType.Database.GEN_USR_ORA_INST_NAME.name(), nodes.get(i))).getValue();
                }
                catch (CRSAttributeNotFoundException e)
                {
                    Trace.out("No generated instance name on node " + nodes.get(i));
                }
                list.add(new DatabaseInstanceImpl(this, instName, ServerFactory.getInstance().getNode(nodes.get(i))));
            }
            return list;
        }
        catch (CRSException e)
        {
            throw new DatabaseException(e);
        }
        catch (NodeException e)
        {
            throw new DatabaseException(e);
        }
        catch (ServerException e)
        {
            throw new DatabaseException(e);
        }
        catch (ClusterException e)
        {
            throw new DatabaseException(e);
        }
    }

    public void modifyDatabase(ServerPool sp) throws DatabaseException
    {
        // The pool's name replaces the whole SERVER_POOLS value, leaving the database in exactly
        // that one pool.
        update(PrCdMsgID.MODIFY_DB_FAILED,
               new ResourceAttribute(ResourceType.ClusterResource.SERVER_POOLS.name(), sp.getName()));
    }

    public void modifyDatabase(DatabaseOptionalArgs args) throws DatabaseException
    {
        // Starts from an empty list, so only the set options are written.
        modify(args, new ArrayList<ResourceAttribute>());
    }

    public void modifyDatabase(DatabaseOptionalArgs args, String oracleHome) throws DatabaseException
    {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        attrList.add(new ResourceAttribute(ResourceType.Database.ORACLE_HOME.name(), oracleHome));
        modify(args, attrList);
    }

    /**
     * Updates attrList plus the set options in one go. After a role change the pullup dependencies of the
     * database's services are recomputed.
     */
    void modify(DatabaseOptionalArgs args, List<ResourceAttribute> attrList) throws DatabaseException
    {
        // The current role must be read before the update below overwrites it. Afterwards the two
        // values would always match and services would never be updated.
        boolean roleChanged = args.getRole() != null && args.getRole() != getDBRole();
        try
        {
            attrList.addAll(getOptionAttrs(args));
        }
        catch (CRSException e)
        {
            throw new DatabaseException(PrCdMsgID.MODIFY_DB_FAILED, e, getUserAssignedName());
        }
        // When neither attrList nor the options add anything, no update call is made.
        if (!attrList.isEmpty())
            update(PrCdMsgID.MODIFY_DB_FAILED, attrList.toArray(new ResourceAttribute[attrList.size()]));
        if (!roleChanged)
            return;
        try
        {
            // Internal preconnect service names are skipped. Each remaining service recomputes its
            // dependencies against the new role, and the first ServiceException stops the loop.
            for (ResourceAttribute svcNameAttr : getServiceNameAttrList(true))
                new ServiceImpl(svcNameAttr).handleDbChanges(this, ResourceType.Database.ROLE);
        }
        catch (ServiceException e)
        {
            throw new DatabaseException(PrCdMsgID.MODIFY_DB_FAILED, e, getUserAssignedName());
        }
    }

    /**
     * Sets DATABASE_TYPE to type, together with the given arguments.
     */
    void convert(DatabaseType type, DatabaseOptionalArgs args) throws DatabaseException
    {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        attrList.add(new ResourceAttribute(ResourceType.Database.DATABASE_TYPE.name(), type.toString()));
        // Null args is replaced by empty options because modify reads args.getRole()
        // unconditionally.
        modify(args != null ? args : new DatabaseOptionalArgs(), attrList);
    }

    /**
     * Sets VERSION and ORACLE_HOME of the database resource and VERSION of its services. Services that cannot be
     * updated are reported together, after the others are done.
     *
     * @return false when the database already had both values
     */
    static boolean setVersionAndHome(String dbUniqueName, String version, String oracleHome)
        throws DatabaseException, CompositeOperationException
    {
        DatabaseImpl db = new DatabaseImpl(new ResourceAttribute(ResourceType.Database.NAME.name(),
                                                                 getResourceName(dbUniqueName)));
        // VERSION is compared as a string against the given version. Both it and the home must
        // match for the early false.
        if (version.equals(db.getAttrValue(ResourceType.ClusterResource.VERSION.name()))
            && oracleHome.equals(db.getOracleHome()))
            return false;
        // The database is updated before any service. If this update fails, DatabaseException is
        // thrown and no service is touched.
        db.update(PrCdMsgID.MODIFY_DB_FAILED,
                  new ResourceAttribute(ResourceType.ClusterResource.VERSION.name(), version),
                  new ResourceAttribute(ResourceType.Database.ORACLE_HOME.name(), oracleHome));
        // Failures are keyed by service resource name. LinkedHashMap keeps the order in which the
        // search returned them.
        Map<String, Exception> failures = new LinkedHashMap<String, Exception>();
        // Internal services are included here, and each gets only its VERSION changed, not a home.
        for (ResourceAttribute svcNameAttr : db.getServiceNameAttrList(false))
        {
            try
            {
                ((CRSResourceImpl)CRSFactoryImpl.getInstance().get(svcNameAttr)).update(
                    new ResourceAttribute(ResourceType.ClusterResource.VERSION.name(), version));
            }
            catch (NotExistsException e)
            {
                failures.put(svcNameAttr.getValue(), e);
            }
            catch (CRSException e)
            {
                failures.put(svcNameAttr.getValue(), e);
            }
        }
        // The composite error is thrown only after every service has been tried. Services that
        // succeeded keep the new version.
        if (!failures.isEmpty())
            throw new CompositeOperationException(PrCdMsgID.UPDATE_DB_SERVICES_FAILED, failures, dbUniqueName);
        return true;
    }
}
