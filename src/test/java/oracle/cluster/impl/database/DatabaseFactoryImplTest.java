/*
 * Drives DatabaseFactoryImpl through database creation, lookups, modification, conversion between
 * RAC and RAC One Node, instance creation, O-Motion, version upgrade and downgrade, and the pullup
 * dependencies services take on a database's role. Tests switch on a cluster view with cluster,
 * which sets stub.cluster and a node list. They build pools with pool and nodes with node, then
 * check both the typed objects and the CRS resources read back. setUp points stub.crsHome at the
 * system temporary directory. tearDown clears the properties and removes the ora.G2DATA.dg
 * resource if a test registered it, because the registry outlives each test.
 */
package oracle.cluster.impl.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.database.CardinalDatabase;
import oracle.cluster.database.DBRole;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.FailedOmotionNotExistException;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.OmotionAlreadyActiveException;
import oracle.cluster.database.OmotionAlreadyFailedException;
import oracle.cluster.database.OmotionArgs;
import oracle.cluster.database.RACOneNodeDatabase;
import oracle.cluster.database.RACOneNodeDatabase.OmotionStatus;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.SingleInstanceDatabase;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerPool;
import oracle.cluster.util.AlreadyDowngradedException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyUpgradedException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.cluster.Version11201;

/**
 * The database jobs through DatabaseFactoryImpl. Names are unique per test and shorter than 8 characters
 * (the prefix rule only looks at longer names), because the CRS stand-in is shared by every test of the JVM.
 */
public class DatabaseFactoryImplTest
{
    /**
     * These are the properties tests set, cleared after every test so a cluster view from one test
     * does not reach the next.
     */
    private static final String[] s_props = {"stub.cluster", "stub.nodes", "stub.crsHome"};
    /**
     * diskGroup registers this resource and tearDown removes it; diskGroup looks up the group
     * G2DATA named inside it.
     */
    private static final String s_dgResName = "ora.G2DATA.dg";

    @TempDir
    File m_tmp;

    private String m_home;
    private DatabaseFactoryImpl m_dfi;
    /**
     * Every createDatabase here passes this default Version, and lookups or downgrades at other
     * versions are compared against it.
     */
    private final Version m_version = new Version();

    @BeforeEach
    void setUp() throws Exception
    {
        m_home = m_tmp.getPath();
        // The ASM factory keeps the first CRS home it reads, so every test class gives the same one.
        System.setProperty("stub.crsHome", System.getProperty("java.io.tmpdir"));
        m_dfi = DatabaseFactoryImpl.getInstance();
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // Every property a test may have set is cleared, including stub.crsHome from setUp.
        for (String prop : s_props)
            System.clearProperty(prop);
        // Other test classes expect no disk group.
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
        // The resource is found through a NAME attribute built by create(name, value), resolved
        // with get and then removed.
        if (cf.isRegistered(s_dgResName, CRSEntity.Type.Resource))
            cf.get(cf.create(ResourceType.DiskGroup.NAME.name(), s_dgResName)).remove(true);
    }

    private void cluster(String nodes)
    {
        // The two properties together give the factory a cluster made of the comma-separated
        // nodes, for example n1,n2.
        System.setProperty("stub.cluster", "true");
        System.setProperty("stub.nodes", nodes);
    }

    private static Node node(String name) throws Exception
    {
        return ServerFactory.getInstance().getNode(name);
    }

    private static ServerGroup pool(String name) throws Exception
    {
        // Every pool is built with the same settings and no servers, so tests differ only in the
        // pool's name.
        return ServerFactory.getInstance().createServerGroup(false, name, 0, -1, 1, "",
                                                             new ArrayList<ServerGroup>(), new Server[0]);
    }

    private static DatabaseImpl impl(Database db)
    {
        return (DatabaseImpl)db;
    }

    private static List<String> running(Database db) throws Exception
    {
        // Running nodes are read from the database's CRS resource, so O-Motion results are checked
        // at the resource level.
        return ((CRSResourceImpl)db.crsResource()).fetchRunningNodes();
    }

    private static List<String> names(List<Database> dbs)
    {
        List<String> names = new ArrayList<String>();
        for (Database db : dbs)
            names.add(db.getName());
        return names;
    }

    /**
     * Registers the disk group resource as the storage host would.
     */
    private static DiskGroup diskGroup() throws Exception
    {
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
        // The type and the resource are each registered only when missing, so the several calls in
        // readDatabases reuse one registration.
        if (!cf.isRegistered(ResourceType.DiskGroup.NAME.toString(), CRSEntity.Type.ResourceType))
            cf.create(CRSEntity.Type.ResourceType, ResourceType.getAttributes(ResourceType.DiskGroup.class));
        if (!cf.isRegistered(s_dgResName, CRSEntity.Type.Resource))
            cf.create(CRSEntity.Type.Resource, new ArrayList<ResourceAttribute>(Arrays.asList(
                cf.create(ResourceType.DiskGroup.NAME.name(), s_dgResName),
                cf.create(ResourceLiterals.TYPE.name(), ResourceType.DiskGroup.NAME.toString()))));
        // The group is looked up as G2DATA, the name between ora. and .dg in s_dgResName.
        return ASMFactoryImpl.getInstance().getDiskGroup("G2DATA");
    }

    private static String msg(String id, Object... args)
    {
        // The same MessageFormat call that builds the factory's messages is used here, so the
        // expected text matches exactly.
        return java.text.MessageFormat.format(id, args);
    }

    private RACOneNodeDatabase racOne(String name, String... nodes) throws Exception
    {
        // Each named node is looked up and cast to Server for the Server[] form of createDatabase,
        // so the database is placed on those servers directly.
        Server[] servers = new Server[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            servers[i] = (Server)node(nodes[i]);
        return (RACOneNodeDatabase)m_dfi.createDatabase(name, DatabaseType.RACOneNode, servers, m_home, null,
                                                        m_version);
    }

    // The create forms, each giving the typed object and the resource read back.
    @Test
    void createDatabaseForms() throws Exception
    {
        // The short form, with false and no pools, yields a single-instance database whose
        // resource name is ora.<name>.db. With no options it is automatically managed and primary.
        Database si = m_dfi.createDatabase("c1si", false, null, m_home, m_version);
        assertTrue(si instanceof SingleInstanceDatabase);
        assertEquals("ora.c1si.db", si.getName());
        assertEquals(DatabaseType.SIDB, si.databaseType());
        assertFalse(si.isClusterDatabase());
        assertEquals(m_home, si.getOracleHome());
        assertEquals(ManagementPolicy.AUTOMATIC, si.getMgmtPolicy());
        assertEquals(DBRole.PRIMARY, si.getDBRole());

        cluster("n1,n2");
        ServerGroup sp = pool("c1pool");
        DatabaseOptionalArgs opts = new DatabaseOptionalArgs();
        opts.setDomain("example.com");
        opts.setMgmtPolicy(ManagementPolicy.MANUAL);
        // The mixed-case C1Rac is lowercased in the resource name ora.c1rac.db, while
        // getUserAssignedName keeps the original case. The options override the automatic policy.
        Database rac = m_dfi.createDatabase("C1Rac", true, Collections.singletonList(sp), m_home, opts, m_version);
        assertTrue(rac instanceof CardinalDatabase);
        assertEquals("ora.c1rac.db", rac.getName());
        assertEquals("C1Rac", m_dfi.getDatabase("c1rac").getUserAssignedName());
        assertEquals("example.com", rac.getDomain());
        assertEquals(ManagementPolicy.MANUAL, rac.getMgmtPolicy());
        assertEquals(Arrays.asList(sp), rac.serverGroups());

        // The remaining forms take a single group with the cluster flag, a DatabaseType with a
        // list of groups, and a DatabaseType with one ServerPool.
        assertTrue(m_dfi.createDatabase("c1rac3", sp, true, m_home, null, m_version) instanceof CardinalDatabase);
        Database one = m_dfi.createDatabase("c1one", DatabaseType.RACOneNode, Collections.singletonList(sp),
                                            m_home, null, m_version);
        assertTrue(one instanceof RACOneNodeDatabase);
        assertTrue(one.isClusterDatabase());
        // A database placed in a pool is not DB-centric; the Server[] form below gives one that
        // is.
        assertFalse(((DatabaseImpl)one).isDBCentric());
        assertTrue(m_dfi.createDatabase("c1rac4", DatabaseType.RAC, (ServerPool)sp, m_home, null, m_version)
                   instanceof CardinalDatabase);

        // The Server[] form places the database in a new admin-managed group named after it.
        DatabaseImpl admin = (DatabaseImpl)racOne("c1adm", "n1", "n2");
        assertEquals("c1adm", admin.serverGroup().getName());
        assertTrue(admin.isDBCentric());
    }

    // Refusals, in the order createDatabase checks them.
    @Test
    void createDatabaseRefusals() throws Exception
    {
        // Each call fails at a different check: a blank name, an empty home, a version other than
        // m_version, and a cluster type without a cluster view.
        DatabaseException e = assertThrows(DatabaseException.class,
            () -> m_dfi.createDatabase(" ", false, null, m_home, m_version));
        assertEquals(msg(PrCcMsgID.INVALID_PARAM_VALUE, "dbUniqueName"), e.getMessage());
        e = assertThrows(DatabaseException.class, () -> m_dfi.createDatabase("r1", false, null, "", m_version));
        assertEquals(msg(PrCcMsgID.INVALID_PARAM_VALUE, "oracleHome"), e.getMessage());
        Version other = Version.getVersion("11.2.0.2.0");
        e = assertThrows(DatabaseException.class, () -> m_dfi.createDatabase("r1", false, null, m_home, other));
        // The mismatch message gives the requested version first and m_version second.
        assertEquals(msg(PrCdMsgID.SRVM_DB_VERSION_MISMATCH, other, m_version), e.getMessage());
        e = assertThrows(DatabaseException.class, () -> m_dfi.createDatabase("r1", DatabaseType.RAC,
                                                   (List<ServerGroup>)null, m_home, null, m_version));
        assertEquals(msg(PrCdMsgID.CREATE_CLUSTDB_ON_NON_CLUSTER, "r1"), e.getMessage());

        // REFUSAL1x starts with refusal1 apart from case and is refused as not unique, with a
        // message naming both. R1 clashes with r1 exactly apart from case and gives
        // AlreadyExistsException instead.
        m_dfi.createDatabase("refusal1", false, null, m_home, m_version);
        e = assertThrows(DatabaseException.class,
            () -> m_dfi.createDatabase("REFUSAL1x", false, null, m_home, m_version));
        assertEquals(msg(PrCdMsgID.DBUNIQUE_NAME_UNIQUENESS_FAILED, "REFUSAL1x", "refusal1"), e.getMessage());
        m_dfi.createDatabase("r1", false, null, m_home, m_version);
        assertThrows(AlreadyExistsException.class, () -> m_dfi.createDatabase("R1", false, null, m_home, m_version));

        cluster("n1,n2");
        e = assertThrows(DatabaseException.class,
            () -> m_dfi.createDatabase("r2", (ServerGroup)null, true, m_home, null, m_version));
        assertEquals(msg(PrCcMsgID.INVALID_PARAM_VALUE, "serverPoolList"), e.getMessage());
        // The Server[] form removes the group it made when the database cannot be created.
        e = assertThrows(DatabaseException.class, () -> racOne("r1", "n1"));
        assertTrue(e.getCause() instanceof AlreadyExistsException);
        assertThrows(NotExistsException.class, () -> ServerFactory.getInstance().getServerGroup("r1"));
    }

    // Every lookup, each typed one refusing the other types.
    @Test
    void readDatabases() throws Exception
    {
        cluster("n1,n2");
        ServerGroup sp = pool("g2pool");
        Database rac = m_dfi.createDatabase("g2rac", DatabaseType.RAC, Collections.singletonList(sp), m_home,
                                            null, m_version);
        Database one = m_dfi.createDatabase("g2one", DatabaseType.RACOneNode, Collections.singletonList(sp),
                                            m_home, null, m_version);
        // The cluster view is switched off before g2si is created, while g2rac and g2one stay
        // registered.
        System.clearProperty("stub.cluster");
        DatabaseOptionalArgs opts = new DatabaseOptionalArgs();
        // Only g2si is tied to the G2DATA disk group, so the disk group lookup below finds it
        // alone.
        opts.setDiskGroups(Arrays.asList(diskGroup()));
        Database si = m_dfi.createDatabase("g2si", false, null, m_home, opts, m_version);

        // Lookup by name ignores case, as G2RAC shows, and each getter returns the subclass
        // matching the stored type.
        assertTrue(m_dfi.getDatabase("G2RAC") instanceof CardinalDatabase);
        assertTrue(m_dfi.getDatabase("g2one", m_version) instanceof RACOneNodeDatabase);
        assertTrue(m_dfi.getDatabase("g2si") instanceof SingleInstanceDatabase);
        List<String> names = names(m_dfi.getDatabases());
        assertTrue(names.containsAll(Arrays.asList(rac.getName(), one.getName(), si.getName())));
        assertTrue(m_dfi.getDatabaseNames().containsAll(Arrays.asList("g2rac", "g2one", "g2si")));
        // getDatabaseInfos maps each short name to a list of its home and its version.
        assertEquals(Arrays.asList(m_home, m_version), m_dfi.getDatabaseInfos().get("g2si"));

        // The pool lookup returns the two pooled databases and not the single-instance one, and an
        // unused pool gives an empty list.
        List<String> inPool = names(m_dfi.getDatabases((ServerPool)sp));
        assertEquals(2, inPool.size());
        assertTrue(inPool.containsAll(Arrays.asList(rac.getName(), one.getName())));
        assertTrue(m_dfi.getDatabases(pool("g2none")).isEmpty());

        assertEquals(Arrays.asList(si.getName()), names(m_dfi.getDatabases(diskGroup())));
        // Each typed getter wraps the type refusal as the cause of a DatabaseException, so the
        // expected text is read from getCause.
        assertEquals(msg(PrCdMsgID.NOT_SINGLE_INST_DB, "g2rac"), assertThrows(DatabaseException.class,
            () -> m_dfi.getSingleInstanceDatabase("g2rac")).getCause().getMessage());
        assertEquals(msg(PrCdMsgID.NOT_CLUSTER_DB, "g2si"), assertThrows(DatabaseException.class,
            () -> m_dfi.getCardinalDatabase("g2si")).getCause().getMessage());
        assertEquals(msg(PrCdMsgID.DB_NOT_RACONE, "g2rac"), assertThrows(DatabaseException.class,
            () -> m_dfi.getRACOneNodeDatabase("g2rac")).getCause().getMessage());

        // Each database is read at its own version.
        m_dfi.downgradeDatabase("g2rac", m_home, "11.2.0.2");
        m_dfi.downgradeDatabase("g2si", m_home, "11.2.0.2");
        assertEquals(2, m_dfi.getDatabases(sp).size());
        assertEquals(Arrays.asList(si.getName()), names(m_dfi.getDatabases(diskGroup())));
    }

    // Lookups of missing databases and of databases of another version.
    @Test
    void lookupFailures() throws Exception
    {
        // The message for a missing database uses the short name nodb, not ora.nodb.db.
        NotExistsException ne = assertThrows(NotExistsException.class, () -> m_dfi.getDatabase("nodb"));
        assertEquals(msg(PrCdMsgID.DB_RES_NOT_EXIST, "nodb"), ne.getMessage());
        assertThrows(NotExistsException.class, () -> m_dfi.getDatabaseVersion("nodb"));
        assertThrows(NotExistsException.class, () -> m_dfi.getRACOneNodeDatabase("nodb"));

        m_dfi.createDatabase("lf1", false, null, m_home, m_version);
        // Asking for lf1 at another version fails. The outer message reports the failed get, and
        // the cause names the stored version, the requested 11.2.0.2.0 and the home.
        DatabaseException e = assertThrows(DatabaseException.class,
            () -> m_dfi.getDatabase("lf1", Version.getVersion("11.2.0.2.0")));
        assertEquals(msg(PrCdMsgID.GET_DB_FAILED, "lf1"), e.getMessage());
        assertEquals(msg(PrCdMsgID.VERSION_MISMATCH, "lf1", m_version, "11.2.0.2.0", m_home),
                     e.getCause().getMessage());
    }

    // The three modifyDatabase forms, and a RAC One Node database's candidate servers steering O-Motion.
    @Test
    void modifyDatabase() throws Exception
    {
        cluster("n1,n2,n3");
        ServerGroup sp1 = pool("m3pool1");
        ServerGroup sp2 = pool("m3pool2");
        Database db = m_dfi.createDatabase("m3rac", DatabaseType.RAC, Collections.singletonList(sp1), m_home,
                                           null, m_version);
        // The ServerPool form replaces the pool list, leaving sp2 alone.
        m_dfi.modifyDatabase(db, (ServerPool)sp2);
        assertEquals(Arrays.asList(sp2), m_dfi.getDatabase("m3rac").serverGroups());

        DatabaseOptionalArgs args = new DatabaseOptionalArgs();
        args.setDomain("m3.example");
        args.setMgmtPolicy(ManagementPolicy.NORESTART);
        // Domain and policy change, while the role, which args does not set, stays PRIMARY.
        m_dfi.modifyDatabase(db, args);
        Database read = m_dfi.getDatabase("m3rac");
        assertEquals("m3.example", read.getDomain());
        assertEquals(ManagementPolicy.NORESTART, read.getMgmtPolicy());
        assertEquals(DBRole.PRIMARY, read.getDBRole());

        String home2 = new File(m_tmp, "home2").getPath();
        DatabaseOptionalArgs role = new DatabaseOptionalArgs();
        role.setRole(DBRole.PHYSICAL_STANDBY);
        // The third form also moves the home. The role changes, the domain set before is kept, and
        // the held db object reflects both. A blank home is refused.
        m_dfi.modifyDatabase(db, role, home2);
        assertEquals(home2, m_dfi.getDatabase("m3rac").getOracleHome());
        assertEquals(DBRole.PHYSICAL_STANDBY, db.getDBRole());
        assertEquals("m3.example", db.getDomain());
        assertThrows(DatabaseException.class, () -> m_dfi.modifyDatabase(db, role, " "));

        RACOneNodeDatabase one = racOne("m3one", "n1", "n2", "n3");
        // With the database running on n1 and its candidates narrowed to n3, O-Motion on a fresh
        // lookup moves it to n3, the only candidate left.
        impl(one).start(node("n1"));
        m_dfi.modifyDatabase(one, Arrays.asList((Server)node("n3")));
        m_dfi.omotionDatabase(m_dfi.getRACOneNodeDatabase("m3one"));
        assertEquals(Arrays.asList("n3"), running(one));
    }

    // RAC One Node to RAC and back through all three convertDatabase forms; the wrong type is refused.
    @Test
    void convertDatabase() throws Exception
    {
        cluster("n1,n2");
        RACOneNodeDatabase one = racOne("v4one", "n1", "n2");
        // Conversion changes the stored type, so converting the same RAC One Node object again is
        // refused with DB_NOT_RACONE.
        CardinalDatabase rac = m_dfi.convertDatabase(one, null);
        assertEquals(DatabaseType.RAC, m_dfi.getDatabase("v4one").databaseType());
        assertEquals(msg(PrCdMsgID.DB_NOT_RACONE, "v4one"),
                     assertThrows(DatabaseException.class, () -> m_dfi.convertDatabase(one, null)).getMessage());

        DatabaseOptionalArgs args = new DatabaseOptionalArgs();
        args.setMgmtPolicy(ManagementPolicy.MANUAL);
        // The conversion back to RAC One Node applies the options it is given, here the MANUAL
        // policy.
        RACOneNodeDatabase back = m_dfi.convertDatabase(rac, args);
        assertEquals(DatabaseType.RACOneNode, back.databaseType());
        assertEquals(ManagementPolicy.MANUAL, back.getMgmtPolicy());
        // rac is stale because its resource is RAC One Node again, so the pool form refuses it
        // with NOT_CLUSTER_DB.
        assertEquals(msg(PrCdMsgID.NOT_CLUSTER_DB, "v4one"), assertThrows(DatabaseException.class,
            () -> m_dfi.convertDatabase(rac, (ServerPool)pool("v4pool"), null)).getMessage());

        CardinalDatabase rac2 = m_dfi.convertDatabase(back, null);
        // With instances on n1 and n2, conversion to RAC One Node is refused and the message lists
        // n1,n2. After n2 is stopped, the pool form succeeds and the database is found in sp2.
        impl(rac2).start(Arrays.asList(node("n1"), node("n2")));
        DatabaseException e = assertThrows(DatabaseException.class, () -> m_dfi.convertDatabase(rac2, null));
        assertEquals(msg(PrCdMsgID.CONVERT_DB_MULTIPLE_INSTANCES, "v4one", "n1,n2"), e.getMessage());
        impl(rac2).stop(node("n2"), false);
        ServerGroup sp2 = pool("v4pool2");
        m_dfi.convertDatabase(rac2, (ServerPool)sp2, null);
        assertEquals(Arrays.asList(rac2.getName()), names(m_dfi.getDatabases(sp2)));
    }

    // The three createDatabaseInstance forms; an unknown node is refused; instances() of a running database.
    @Test
    void databaseInstances() throws Exception
    {
        // The local host is made a cluster node, so the two-argument form, which names no node,
        // puts the instance there.
        String host = Cluster.getHostName();
        cluster(host + ",n2");
        Database db = m_dfi.createDatabase("i5rac", DatabaseType.RAC, Collections.singletonList(pool("i5pool")),
                                           m_home, null, m_version);
        assertEquals(host, m_dfi.createDatabaseInstance(db, "i5rac_1").node().getName());
        DatabaseInstance inst = m_dfi.createDatabaseInstance(db, "i5rac_2", "n2");
        assertEquals("n2", inst.node().getName());
        // Creating i5rac_2 again on n2 through the Node form does not fail and returns an instance
        // on n2.
        assertEquals("n2", m_dfi.createDatabaseInstance(db, "i5rac_2", node("n2")).node().getName());
        // A node outside the list in stub.nodes is refused with a message naming instance,
        // database and node, and a null Node is refused too.
        InstanceException e = assertThrows(InstanceException.class,
            () -> m_dfi.createDatabaseInstance(db, "i5rac_3", "nx"));
        assertEquals(msg(PrCdMsgID.CREATE_DBINST_FAILED_NODE, "i5rac_3", "i5rac", "nx"), e.getMessage());
        assertThrows(InstanceException.class, () -> m_dfi.createDatabaseInstance(db, "i5rac_3", (Node)null));

        impl(db).start(node("n2"));
        // instances() lists only the instance running on n2, under the user-assigned name i5rac_2
        // given earlier.
        List<DatabaseInstance> insts = db.instances();
        assertEquals(1, insts.size());
        assertEquals("n2", insts.get(0).node().getName());
        assertEquals("i5rac_2", ((DatabaseInstanceImpl)insts.get(0)).getUserAssignedName());
    }

    // O-Motion moves the running instance; a failed one blocks the next until aborted; an active one is refused.
    @Test
    void omotion() throws Exception
    {
        cluster("n1,n2");
        RACOneNodeDatabase one = racOne("o6one", "n1", "n2");
        // Before the database is started, O-Motion fails with OMOTION_NOT_RUNNING.
        DatabaseException e = assertThrows(DatabaseException.class, () -> m_dfi.omotionDatabase(one));
        assertEquals(msg(PrCdMsgID.OMOTION_NOT_RUNNING, "o6one", ""), e.getMessage());
        impl(one).start(node("n1"));
        // Without args, O-Motion moves the database from n1 to the other candidate, n2. With args
        // it goes back to n1 under the new name o6one_2, and the status returns to INACTIVE.
        m_dfi.omotionDatabase(one);
        assertEquals(Arrays.asList("n2"), running(one));
        OmotionArgs args = new OmotionArgs();
        args.setTargetNode("n1");
        args.setInstanceName("o6one_2");
        m_dfi.omotionDatabase(one, args);
        assertEquals(Arrays.asList("n1"), running(one));
        assertEquals("o6one_2", ((DatabaseInstanceImpl)one.instances().get(0)).getUserAssignedName());
        assertEquals(OmotionStatus.INACTIVE, m_dfi.getOmotionStatus(one));

        // With n2 disabled the next O-Motion fails, which leaves FAILED in the resource and the
        // database still on n1.
        impl(one).disable(Arrays.asList(node("n2")));
        assertThrows(DatabaseException.class, () -> m_dfi.omotionDatabase(one));
        RACOneNodeDatabase later = m_dfi.getRACOneNodeDatabase("o6one");
        assertEquals(OmotionStatus.FAILED, m_dfi.getOmotionStatus(later));
        assertEquals(Arrays.asList("n1"), running(later));
        // A failed O-Motion blocks the next one until abortOmotion resets the status to INACTIVE;
        // aborting again with nothing failed throws FailedOmotionNotExistException.
        assertThrows(OmotionAlreadyFailedException.class, () -> m_dfi.omotionDatabase(later, args));
        m_dfi.abortOmotion(later, args);
        assertEquals(OmotionStatus.INACTIVE, m_dfi.getOmotionStatus(one));
        assertThrows(FailedOmotionNotExistException.class, () -> m_dfi.abortOmotion(one, args));

        // Another process relocating the database leaves ACTIVE in the resource.
        ((CRSResourceImpl)one.crsResource()).update(
            new ResourceAttribute(ResourceType.Database.OMOTION_STATUS.name(), OmotionStatus.ACTIVE.toString()));
        // one and later share the resource, so the ACTIVE written through one makes O-Motion
        // through later throw OmotionAlreadyActiveException.
        assertThrows(OmotionAlreadyActiveException.class, () -> m_dfi.omotionDatabase(later));
    }

    // Downgrade and upgrade change the stored version and home; a repeat gives the "already" error.
    @Test
    void upgradeAndDowngrade() throws Exception
    {
        m_dfi.createDatabase("u7si", false, null, m_home, m_version);
        String home2 = new File(m_tmp, "old").getPath();
        m_dfi.downgradeDatabase("u7si", home2, "11.2.0.2");
        Version old = Version.getVersion("11.2.0.2.0");
        assertEquals(old, m_dfi.getDatabaseVersion("u7si"));
        assertEquals(home2, m_dfi.getDatabase("u7si", old).getOracleHome());
        assertThrows(AlreadyDowngradedException.class, () -> m_dfi.downgradeDatabase("u7si", home2, "11.2.0.2.0"));

        // The upgrade restores m_version and the given home. Repeating it gives
        // AlreadyUpgradedException, and an unregistered name gives UpgradeException.
        m_dfi.upgradeDatabase("u7si", m_home);
        assertEquals(m_version, m_dfi.getDatabaseVersion("u7si"));
        assertEquals(m_home, m_dfi.getDatabase("u7si").getOracleHome());
        assertThrows(AlreadyUpgradedException.class, () -> m_dfi.upgradeDatabase("u7si", m_home));
        assertThrows(UpgradeException.class, () -> m_dfi.upgradeDatabase("u7none", m_home));
    }

    // An 11.2.0.1 database has no usable DATABASE_TYPE: it is read as a plain database typed by its cluster flag.
    @Test
    void database11201() throws Exception
    {
        cluster("n1,n2");
        m_dfi.createDatabase("e1rac", DatabaseType.RAC, Collections.singletonList(pool("e1pool")), m_home, null,
                             m_version);
        // Read at Version11201, the database comes back as a plain DatabaseImpl rather than a
        // typed subclass.
        m_dfi.downgradeDatabase("e1rac", m_home, "11.2.0.1");
        Database db = m_dfi.getDatabase("e1rac", new Version11201());
        assertEquals(DatabaseImpl.class, db.getClass());
        ((CRSResourceImpl)db.crsResource()).update(
            new ResourceAttribute(ResourceType.Database.DATABASE_TYPE.name(), ""));
        // With DATABASE_TYPE blanked in the resource, databaseType still answers RAC for this
        // cluster database.
        assertEquals(DatabaseType.RAC, db.databaseType());
    }

    // A role change reaches the services: the always-pullup on the database follows whether the role is theirs.
    @Test
    void roleChangeUpdatesServicePullup() throws Exception
    {
        Database db = m_dfi.createDatabase("h8si", false, null, m_home, m_version);
        ServiceArgs args = new ServiceArgs();
        args.setRoles(new DBRole[] {DBRole.PRIMARY});
        // The service lists PRIMARY among its roles, so while the database is primary the
        // service's start dependencies include an always-pullup on the database.
        Service svc = m_dfi.createService("h8svc", db, ServiceTAF.NONE, args, m_version);
        CRSResourceImpl res = (CRSResourceImpl)svc.crsResource();
        ResourceAttribute dbAttr = new ResourceAttribute(ResourceType.Database.NAME.name(), db.getName());
        String startDeps = ResourceType.LocalResource.START_DEPENDENCIES.name();
        assertTrue(ResourceDependency.hasDependency(res.getAttribute(startDeps), dbAttr,
                                                    ResourceDependency.DepType.PULLUP_ALWAYS_DEP));

        DatabaseOptionalArgs standby = new DatabaseOptionalArgs();
        standby.setRole(DBRole.PHYSICAL_STANDBY);
        // Switching to PHYSICAL_STANDBY, a role the service does not list, removes the pullup from
        // the service resource, and switching back to PRIMARY restores it.
        m_dfi.modifyDatabase(db, standby);
        assertFalse(ResourceDependency.hasDependency(res.getAttribute(startDeps), dbAttr,
                                                     ResourceDependency.DepType.PULLUP_ALWAYS_DEP));
        DatabaseOptionalArgs primary = new DatabaseOptionalArgs();
        primary.setRole(DBRole.PRIMARY);
        m_dfi.modifyDatabase(db, primary);
        assertTrue(ResourceDependency.hasDependency(res.getAttribute(startDeps), dbAttr,
                                                    ResourceDependency.DepType.PULLUP_ALWAYS_DEP));
    }
}
