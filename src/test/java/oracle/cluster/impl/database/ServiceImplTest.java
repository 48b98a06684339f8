/*
 * Exercises the service operations of DatabaseFactoryImpl and ServiceImpl (create, look up, start
 * and stop, modify, TAF changes, enable and disable, remove) against the two-node cluster that the
 * stub.* system properties describe. setUp sets those properties, then builds network 1, a VIP on
 * each node and a listener. Each test builds server groups, databases and services through small
 * helpers that record everything they create. tearDown removes the modules newest first, then the
 * groups, then clears the properties. assertId checks both the exception class and the message id
 * prefix, and returns the exception so a test can inspect its cause.
 */
package oracle.cluster.impl.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.CLBGoal;
import oracle.cluster.database.DBRole;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.FailoverMethod;
import oracle.cluster.database.FailoverType;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.RLBGoal;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerPool;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * The service jobs of DatabaseFactoryImpl and ServiceImpl, in a cluster of this host and sn2 with network 1,
 * a VIP per node and a listener, unless a test switches to a single host.
 */
class ServiceImplTest
{
  /**
   * Every property a test sets. tearDown clears each one, so a value such as stub.maxServices=1
   * never carries into the next test.
   */
  private static final String[] PROPS = {"stub.cluster", "stub.nodes", "stub.crsHome", "stub.maxServices"};
  /**
   * Modules in creation order. Teardown reverses the list, so a service goes before its database
   * and the VIPs and listener go before network 1.
   */
  private final List<SoftwareModule> m_created = new ArrayList<SoftwareModule>();
  /**
   * Server groups in creation order. They are removed only after every module, and a child before
   * its parent.
   */
  private final List<ServerGroup> m_groups = new ArrayList<ServerGroup>();
  /**
   * One Version instance is passed to every create call in the class.
   */
  private final Version m_version = new Version();
  private DatabaseFactoryImpl m_dbf;
  private NodeAppsFactoryImpl m_naf;
  private Network m_net;
  private String m_host;
  /**
   * JUnit gives each test a fresh directory. It serves as the CRS home property and as the home of
   * every database created here.
   */
  @TempDir
  Path m_home;

  @BeforeEach
  void setUp() throws Exception
  {
    System.setProperty("stub.cluster", "true");
    // The real host name is read first because the node list must contain it alongside sn2.
    m_host = Cluster.getHostName();
    System.setProperty("stub.nodes", m_host + ",sn2");
    System.setProperty("stub.crsHome", m_home.toString());
    m_dbf = DatabaseFactoryImpl.getInstance();
    m_naf = NodeAppsFactoryImpl.getInstance();
    // Network 1 must exist before the VIPs and listener below, which all name network number 1 and
    // its subnet 10.1.0.0.
    m_net = network(1);
    keep(m_naf.createVIP(new VIPAddress("10.1.0.11"), null, m_host, 1, "10.1.0.0", DHCPServerType.STATIC, m_version));
    keep(m_naf.createVIP(new VIPAddress("10.1.0.12"), null, "sn2", 1, "10.1.0.0", DHCPServerType.STATIC, m_version));
    // With this listener and the VIPs, network 1 passes the checks that the network-93 test shows
    // failing: first a missing VIP resource type, then a bad network.
    keep(m_naf.createListener("LSNR_SV", null, 1, m_version, null, true));
  }

  @AfterEach
  void tearDown()
  {
    // Newest first, so nothing is removed while a module created after it still depends on it.
    Collections.reverse(m_created);
    for (SoftwareModule module : m_created)
    {
      // remove(true) removes a service even while it runs; remove(false) would refuse (see the
      // removal test). Exceptions are swallowed because a test may already have removed the
      // module.
      try
      {
        ((SoftwareModuleImpl) module).remove(true);
      }
      catch (Exception e)
      {
        // removed by the test
      }
    }
    // Reversed so a group made under another group is removed before its parent.
    Collections.reverse(m_groups);
    for (ServerGroup group : m_groups)
    {
      try
      {
        group.remove();
      }
      catch (Exception e)
      {
        // removed with its service
      }
    }
    // Cleared after all removals so the factories still see the test's cluster settings while
    // tearing down.
    for (String prop : PROPS)
      System.clearProperty(prop);
  }

  /**
   * Lets the lambdas given to assertId throw checked exceptions; call::run adapts it to JUnit's
   * executable.
   */
  interface Call
  {
    void run() throws Exception;
  }

  static <T extends Throwable> T assertId(String msgId, Class<T> type, Call call)
  {
    // Fails unless exactly this type, or a subtype, is thrown.
    T e = assertThrows(type, call::run);
    assertMsg(msgId, e);
    return e;
  }

  static void assertMsg(String msgId, Throwable e)
  {
    // Keeps only the text before " : " in msgId and requires the message to start with it; a msgId
    // "X-1 : text" makes the check startsWith("X-1"). A msgId without " : " makes substring throw,
    // and a null message fails with a NullPointerException. The full message is shown if the check
    // fails.
    assertTrue(e.getMessage().startsWith(msgId.substring(0, msgId.indexOf(" : "))), e.getMessage());
  }

  /**
   * Returns its argument so creation calls can be wrapped inline and still be removed at teardown.
   */
  private <T extends SoftwareModule> T keep(T module)
  {
    m_created.add(module);
    return module;
  }

  private Network network(int num) throws Exception
  {
    return keep(m_naf.createNetwork(String.valueOf(num), DHCPServerType.STATIC, "255.255.255.0", "10." + num + ".0.0",
                                    new String[] {"eth0"}, m_version));
  }

  private static Node node(String name) throws Exception
  {
    return ServerFactory.getInstance().getNode(name);
  }

  /**
   * A server pool (parent null) or an admin-managed group under parent, holding both nodes.
   */
  private ServerGroup group(String name, ServerGroup parent) throws Exception
  {
    // Empty for a top-level pool, otherwise just the given parent.
    List<ServerGroup> parents = new ArrayList<ServerGroup>();
    if (parent != null)
      parents.add(parent);
    // The first flag is true exactly when a parent was given, which selects the admin-managed
    // kind. Both cluster nodes are always the members.
    ServerGroup group = ServerFactory.getInstance().createServerGroup(parent != null, name, 0, -1, 1, "", parents,
        new Server[] {(Server) node(m_host), (Server) node("sn2")});
    // Recorded only after creation succeeds, so a failed create leaves nothing for teardown.
    m_groups.add(group);
    return group;
  }

  /**
   * A group named after the database under the legacy group, as the Server[] form of createDatabase makes.
   */
  private ServerGroup adminGroup(String name) throws Exception
  {
    ServerFactory sf = ServerFactory.getInstance();
    // The parent is the built-in legacy server group.
    return group(name, sf.getServerGroup(ServerFactory.BuiltinServerGroup.LEGACY_SERVER_GROUP.toString()));
  }

  private Database db(String name, DatabaseType type, ServerGroup group, ManagementPolicy policy) throws Exception
  {
    DatabaseOptionalArgs args = new DatabaseOptionalArgs();
    // A null policy is passed through unchanged, which leaves the factory's default in place.
    args.setMgmtPolicy(policy);
    // A null group becomes a null list, as the single-host test needs for its single-instance
    // database.
    List<ServerGroup> groups = group == null ? null : Arrays.asList(group);
    return keep(m_dbf.createDatabase(name, type, groups, m_home.toString(), args, m_version));
  }

  private static ServiceArgs args(ServerGroup group)
  {
    // Only the server group is set; every other field is left for the factory to fill or default.
    ServiceArgs args = new ServiceArgs();
    args.setServerGroup(group);
    return args;
  }

  private ServiceImpl create(String name, Database db, ServiceTAF taf, ServiceArgs args) throws Exception
  {
    // The cast holds for every service kind the tests create; each kind's class is checked
    // separately with instanceof.
    return (ServiceImpl) keep(m_dbf.createService(name, db, taf, args, m_version));
  }

  private static String attr(SoftwareModule module, String name) throws Exception
  {
    // Reads the current string value of a CRS attribute from the module's resource.
    return ((CRSResourceImpl) module.crsResource()).getAttribute(name).getValue();
  }

  private static boolean registered(String resName) throws Exception
  {
    return CRSFactoryImpl.getInstance().isRegistered(resName, CRSEntity.Type.Resource);
  }

  private static Set<String> running(ServiceImpl svc) throws Exception
  {
    // A set, because these checks ignore the order in which nodes report running.
    return new HashSet<String>(svc.crsResource().fetchRunningNodes());
  }

  private DatabaseInstance[] instances(Database db) throws Exception
  {
    // Instance names are the database name plus 1 on this host and plus 2 on sn2, for example
    // svst1 and svst2.
    return new DatabaseInstance[] {m_dbf.createDatabaseInstance(db, db.getUserAssignedName() + "1", m_host),
                                   m_dbf.createDatabaseInstance(db, db.getUserAssignedName() + "2", "sn2")};
  }

  /** A policy-managed RAC database with a service in its pool. */
  private ServiceImpl poolService(String dbName, String svcName) throws Exception
  {
    // The pool is named after the database plus "p": "svrd" gives "svrdp", which readsServicesBack
    // checks.
    ServerGroup pool = group(dbName + "p", null);
    return create(svcName, db(dbName, DatabaseType.RAC, pool, null), ServiceTAF.NONE, args(pool));
  }

  /** An admin-managed RAC database with a service in a group of its own under the database's group. */
  private ServiceImpl haService(String dbName, String svcName, ServiceTAF taf) throws Exception
  {
    // For ("svtaf", "hasvc") this builds group svtaf under the legacy group, database svtaf in it,
    // and service group hasvcg under svtaf.
    ServerGroup dbGroup = adminGroup(dbName);
    Database db = db(dbName, DatabaseType.RAC, dbGroup, null);
    return create(svcName, db, taf, args(group(svcName + "g", dbGroup)));
  }

  @Test
  void createsTheServiceOfEachDatabaseKind() throws Exception
  {
    ServerGroup pool = group("svpool", null);
    Database rac = db("svrac", DatabaseType.RAC, pool, null);
    ServiceArgs args = args(pool);
    // Only a pool is given; the factory writes the resolved network (1, the only one) and the
    // AUTOMATIC policy back into the same args object.
    Service sales = keep(m_dbf.createService("sales", rac, ServiceTAF.NONE, args, m_version));
    assertTrue(sales instanceof CardinalServiceImpl);
    // The resource name takes the form ora.<database>.<service>.svc.
    assertEquals("ora.svrac.sales.svc", sales.getName());
    assertEquals(1, args.getNetwork().getNumber());
    assertEquals(ManagementPolicy.AUTOMATIC, args.getMgmtPolicy());
    assertEquals("svpool", attr(sales, "SERVER_POOLS"));
    assertEquals(ServiceCardinality.UNIFORM.toString(), attr(sales, "CARDINALITY"));
    assertEquals("restore", attr(sales, "AUTO_START"));

    ServerGroup dbGroup = adminGroup("svha");
    Database ha = db("svha", DatabaseType.RAC, dbGroup, null);
    ServerGroup own = group("svhag", dbGroup);
    ServiceArgs haArgs = args(own);
    haArgs.setNetwork(m_net);
    // A PRECONNECT service also registers a companion resource, named by getResourceName with
    // true.
    Service pre = keep(m_dbf.createService("pre", ha, ServiceTAF.PRECONNECT, haArgs, m_version, false));
    assertEquals("1", attr(pre, "CARDINALITY"));
    assertTrue(registered(ServiceImpl.getResourceName("svha", "pre", true)));
    // The service's own group sits under the database's group without being added to the
    // database's group list.
    assertEquals(Arrays.asList(dbGroup), ha.serverGroups());

    ServerGroup r1pool = group("svr1p", null);
    Database r1 = db("svr1", DatabaseType.RACOneNode, r1pool, null);
    // Empty args: the RAC One Node service takes its pool from the database.
    Service r1svc = keep(m_dbf.createService("r1svc", r1, ServiceTAF.BASIC, new ServiceArgs(), m_version));
    assertTrue(r1svc instanceof RACOneNodeServiceImpl);
    assertEquals("svr1p", attr(r1svc, "SERVER_POOLS"));
    assertEquals("BASIC", attr(r1svc, "TAF_POLICY"));
  }

  @Test
  void createRefusesBadNamesTheLimitAndPolicies() throws Exception
  {
    ServerGroup pool = group("svepool", null);
    // NORESTART policy on the database drives both the AUTOMATIC refusal and the MANUAL default
    // checked below.
    Database rac = db("svera", DatabaseType.RAC, pool, ManagementPolicy.NORESTART);
    // A service named like its database, differing only in case, is refused as the default
    // service.
    assertId(PrCdMsgID.ERR_DB_DEFAULT_SVC, ServiceException.class,
             () -> create("SVERA", rac, ServiceTAF.NONE, args(pool)));
    assertId(PrCdMsgID.INVALID_SVC_NAME, ServiceException.class,
             () -> create("1sa-les", rac, ServiceTAF.NONE, args(pool)));
    ServiceArgs auto = args(pool);
    auto.setMgmtPolicy(ManagementPolicy.AUTOMATIC);
    assertId(PrCdMsgID.DB_SERV_MGMT_POLICY_ERR, ServiceException.class,
             () -> create("auto", rac, ServiceTAF.NONE, auto));
    // PRECONNECT is refused for a uniform pool service.
    assertId(PrCdMsgID.CARDINALITY_TAF_ERROR, ServiceException.class,
             () -> create("pre", rac, ServiceTAF.PRECONNECT, args(pool)));
    assertId(PrCdMsgID.MISSING_CLUST_SP_ARG, ServiceException.class,
             () -> m_dbf.createService("nogroup", rac, ServiceTAF.NONE, m_version));
    // The failed PRECONNECT create left no resource behind.
    assertFalse(registered("ora.svera.pre.svc"));

    ServiceImpl svc = create("svc1", rac, ServiceTAF.NONE, args(pool));
    // With no policy given, the service inherits MANUAL and CRS gets AUTO_START never.
    assertEquals(ManagementPolicy.MANUAL, svc.getArgs().getMgmtPolicy());
    assertEquals("never", attr(svc, "AUTO_START"));
    assertId(PrCdMsgID.SVC_ALREADY_EXISTS, AlreadyExistsException.class,
             () -> create("svc1", rac, ServiceTAF.NONE, args(pool)));
    // With one service already present, a limit of 1 makes the next create fail.
    System.setProperty("stub.maxServices", "1");
    assertId(PrCdMsgID.FAILED_ADD_SVC_MAX_LIMIT, ServiceException.class,
             () -> create("svc2", rac, ServiceTAF.NONE, args(pool)));
  }

  @Test
  void createNeedsTheVipTypesAndAListenerOnTheNetwork() throws Exception
  {
    ServerGroup pool = group("svnpool", null);
    Database rac = db("svnet", DatabaseType.RAC, pool, null);
    Network net93 = network(93);
    ServiceArgs args = args(pool);
    args.setNetwork(net93);
    // Network 93 has no VIP yet, so its resource type is reported missing.
    assertId(PrCrMsgID.RES_TYPE_NOT_EXISTS, ServiceException.class,
             () -> create("s93", rac, ServiceTAF.NONE, args));
    keep(m_naf.createVIP(new VIPAddress("10.93.0.11"), null, m_host, 93, "10.93.0.0", DHCPServerType.STATIC,
                         m_version));
    // With a VIP but no listener on network 93, the network check fails.
    assertId(PrCdMsgID.SERV_CHECK_BAD_NTWK, ServiceException.class,
             () -> create("s93", rac, ServiceTAF.NONE, args));
    // The six-argument form with false accepts the same args the five-argument form just refused.
    Service s93 = keep(m_dbf.createService("s93", rac, ServiceTAF.NONE, args, m_version, false));
    assertEquals("svnpool", attr(s93, "SERVER_POOLS"));
    // Now that two networks exist and none is named, the create cannot choose one.
    assertId(PrCnMsgID.MULTIPLE_NET_RES_EXIST, ServiceException.class,
             () -> create("s1", rac, ServiceTAF.NONE, args(pool)));
  }

  @Test
  void createChecksTheServiceAndDatabaseLayouts() throws Exception
  {
    ServiceImpl first = haService("svcdb", "first", ServiceTAF.NONE);
    Database ha = first.database();
    ServerGroup dbGroup = ha.serverGroups().get(0);
    ServerGroup pool = group("svcpool", null);
    // An admin-managed database refuses a service placed in a policy-managed pool.
    assertId(PrCdMsgID.SERVICE_DB_SERV_CENTRIC_CONFIG, ServiceException.class,
             () -> create("inpool", ha, ServiceTAF.NONE, args(pool)));
    ServerGroup other = group("svcoth", adminGroup("svcpar"));
    // The service group's parent must be the database's own group; svcoth hangs under svcpar
    // instead.
    assertId(PrCdMsgID.PARENT_GROUPS_DIFFERENCE, ServiceException.class,
             () -> create("other", ha, ServiceTAF.NONE, args(other)));
    // Reusing another service's group fails at resource add, with the layout error as the cause.
    ServiceException e = assertId(PrCrMsgID.RES_ADD_FAILED, ServiceException.class,
                                  () -> create("second", ha, ServiceTAF.NONE, args(first.serverGroup())));
    assertMsg(PrCdMsgID.EXISTING_DB_CENTRIC_CONFIG_SERV, e.getCause());
    // None of the refused creates changed the database's group list.
    assertEquals(Arrays.asList(dbGroup), ha.serverGroups());

    Database rac = db("svcrac", DatabaseType.RAC, pool, null);
    // A policy-managed database refuses a service in an admin group under its pool.
    assertId(PrCdMsgID.SERVICE_DB_DB_CENTRIC_CONFIG, ServiceException.class,
             () -> create("admin", rac, ServiceTAF.NONE, args(group("svcadm", pool))));
  }

  @Test
  void readsServicesBack() throws Exception
  {
    ServiceImpl sales = poolService("svrd", "sales");
    ServiceImpl hasvc = haService("svrdh", "hasvc", ServiceTAF.NONE);
    assertTrue(m_dbf.getService("svrd", "sales") instanceof CardinalServiceImpl);
    assertTrue(m_dbf.getService("svrdh", "hasvc") instanceof HAServiceImpl);
    ServerGroup pool = sales.serverGroup();
    assertEquals("svrdp", pool.getName());
    // The pool holds exactly the one service created in it; the HA service's group lookup finds
    // its own service.
    List<Service> inPool = m_dbf.getServices((ServerPool) pool);
    assertEquals(1, inPool.size());
    assertEquals(sales.getName(), inPool.get(0).getName());
    assertEquals(hasvc.getName(), m_dbf.getServices(hasvc.serverGroup()).get(0).getName());

    ServiceImpl read = (ServiceImpl) m_dbf.getService("svrd", "sales");
    Database db = read.database();
    assertEquals("ora.svrd.db", db.getName());
    assertTrue(read.isCardinal());
    ((DatabaseImpl) db).start(node("sn2"));
    List<DatabaseInstance> provider = read.getProviderInstances();
    assertEquals(1, provider.size());
    assertEquals("sn2", provider.get(0).node().getName());

    ServerGroup r1pool = group("svrd1p", null);
    create("r1svc", db("svrd1", DatabaseType.RACOneNode, r1pool, null), ServiceTAF.NONE, new ServiceArgs());
    assertTrue(m_dbf.getService("svrd1", "r1svc") instanceof RACOneNodeServiceImpl);

    // A missing service raises NotExistsException, while asking for the wrong kind is wrapped as
    // GET_SERVICE_FAILED.
    assertThrows(NotExistsException.class, () -> m_dbf.getService("svrd", "absent"));
    assertId(PrCdMsgID.GET_SERVICE_FAILED, ServiceException.class,
             () -> m_dbf.getRACOneNodeService("svrd", "sales"));
    assertId(PrCdMsgID.GET_SERVICE_FAILED, ServiceException.class,
             () -> m_dbf.getSingleInstanceService("svrd", "sales"));
  }

  @Test
  void startsAndStopsPerNode() throws Exception
  {
    ServiceImpl svc = poolService("svst", "sales");
    svc.start();
    // A plain start runs the service on both nodes, reported in the order this host then sn2.
    assertEquals(Arrays.asList(m_host, "sn2"), svc.crsResource().fetchRunningNodes());
    assertId(PrCcMsgID.ALREADY_RUNNING, AlreadyRunningException.class, () -> svc.start());
    svc.stop(new StopOptions[0], true);
    assertFalse(svc.isRunning());
    svc.start(new StartOptions[] {StartOptions.OPEN});
    svc.stop(new StopOptions[] {StopOptions.IMMEDIATE}, false);
    assertFalse(svc.isRunning());

    DatabaseInstance[] inst = instances(svc.database());
    List<DatabaseInstance> both = Arrays.asList(inst);
    // Starting through one instance runs the service only on that instance's node.
    svc.start(Arrays.asList(inst[1]), null);
    assertEquals(Collections.singleton("sn2"), running(svc));
    svc.start(both, new StartOptions[] {StartOptions.OPEN});
    assertEquals(new HashSet<String>(Arrays.asList(m_host, "sn2")), running(svc));
    // Stopping the sn2 instance leaves the service running on this host.
    svc.stop(Arrays.asList(inst[1]), null, false);
    assertEquals(Collections.singleton(m_host), running(svc));
    svc.stop(both, new StopOptions[] {StopOptions.ABORT}, true);
    assertFalse(svc.isRunning());
  }

  @Test
  void startAndStopReportBadOptionsAndInstances() throws Exception
  {
    ServiceImpl svc = poolService("svso", "sales");
    // MOUNT and NOMOUNT conflict; the cause names exactly those two, lower case and comma
    // separated.
    ServiceException e = assertId(PrCdMsgID.SERV_START_FAILED, ServiceException.class,
        () -> svc.start(new StartOptions[] {StartOptions.MOUNT, StartOptions.OPEN, StartOptions.NOMOUNT}));
    assertMsg(PrCdMsgID.SERV_BAD_STARTOPT, e.getCause());
    assertTrue(e.getCause().getMessage().contains("mount,nomount"), e.getCause().getMessage());
    // The refused start left the service stopped.
    assertFalse(svc.isRunning());
    ((DatabaseImpl) svc.database()).start(node(m_host));
    // With the database running on this host, a MOUNT start succeeds.
    svc.start(new StartOptions[] {StartOptions.MOUNT});
    assertTrue(svc.isRunning());

    // An instance whose node() throws, so per-instance start and stop fail while resolving the
    // node.
    DatabaseInstance broken = new DatabaseInstance()
    {
      public Node node() throws InstanceException
      {
        throw new InstanceException(PrCdMsgID.CREATE_DBINST_FAILED, "svso", "svso9");
      }
    };
    assertId(PrCdMsgID.SERV_START_FAILED, ServiceException.class,
             () -> svc.start(Arrays.asList(broken), null));
    assertId(PrCdMsgID.SERV_STOP_FAILED, ServiceException.class,
             () -> svc.stop(Arrays.asList(broken), null, false));
    // The failed per-instance start and stop left the running service untouched.
    assertTrue(svc.isRunning());
  }

  @Test
  void modifiesArgumentsAndReadsThemBack() throws Exception
  {
    ServiceImpl svc = poolService("svmo", "sales");
    ServiceArgs before = m_dbf.getArgs(svc);
    // Defaults of a pool service: uniform cardinality, its pool, primary role only, CLB goal LONG
    // and disconnect off.
    assertEquals(ServiceCardinality.UNIFORM, before.getServiceCardinality());
    assertEquals("svmop", before.getServerGroup().getName());
    assertArrayEquals(new DBRole[] {DBRole.PRIMARY}, before.getRoles());
    assertEquals(CLBGoal.LONG, before.getCLBGoal());
    assertFalse(before.getDisconnectOpt());

    ServiceArgs change = new ServiceArgs();
    change.setServiceCardinality(ServiceCardinality.SINGLETON);
    change.setMgmtPolicy(ManagementPolicy.MANUAL);
    change.setRoles(new DBRole[] {DBRole.PRIMARY, DBRole.PHYSICAL_STANDBY});
    change.setFailoverType(FailoverType.SELECT);
    change.setFailoverMethod(FailoverMethod.BASIC);
    change.setFailoverRetry(3);
    change.setFailoverDelay(5);
    change.setDTP(true);
    change.setDisconnectOpt(true);
    change.setCLBGoal(CLBGoal.SHORT);
    change.setRLBGoal(RLBGoal.THROUGHPUT);
    change.setEdition("ed2");
    ServerGroup pool2 = group("svmop2", null);
    change.setServerGroup(pool2);
    // Every field is changed in one modify call.
    m_dbf.modify(svc, change);

    // The service is fetched again, so the values come back from the stored configuration.
    ServiceArgs after = m_dbf.getArgs(m_dbf.getService("svmo", "sales"));
    assertEquals(ServiceCardinality.SINGLETON, after.getServiceCardinality());
    assertEquals(ManagementPolicy.MANUAL, after.getMgmtPolicy());
    assertArrayEquals(change.getRoles(), after.getRoles());
    assertEquals(FailoverType.SELECT, after.getFailoverType());
    assertEquals(FailoverMethod.BASIC, after.getFailoverMethod());
    assertEquals(Integer.valueOf(3), after.getFailoverRetry());
    assertEquals(Integer.valueOf(5), after.getFailoverDelay());
    assertTrue(after.getDTP());
    assertTrue(after.getDisconnectOpt());
    assertEquals(CLBGoal.SHORT, after.getCLBGoal());
    assertEquals(RLBGoal.THROUGHPUT, after.getRLBGoal());
    assertEquals(pool2, after.getServerGroup());
    assertEquals("never", attr(svc, "AUTO_START"));
    // After the change to SINGLETON, the start dependencies carry a dispersion clause on the
    // service type.
    assertTrue(attr(svc, "START_DEPENDENCIES").contains("dispersion(type:ora.service.type)"));
    assertEquals("ed2", svc.getEdition());
    // Moving the service to pool2 also replaced the database's group list with pool2.
    assertEquals(Arrays.asList(pool2), svc.database().serverGroups());
  }

  @Test
  void modifyRefusesWhatTheRulesForbid() throws Exception
  {
    ServiceImpl svc = poolService("svmr", "sales");
    ServiceArgs net = new ServiceArgs();
    net.setNetwork(m_net);
    // The network cannot be changed through modify.
    assertId(PrCdMsgID.SERV_MODIFY_BAD_ARG, ServiceException.class, () -> svc.modify(net));
    ServerGroup pool = svc.serverGroup();
    // A sub-pool of the current pool cannot become the service's group.
    assertId(PrCdMsgID.CANNOT_USE_SUBPOOL_FOR_MOD_SVC, ServiceException.class,
             () -> svc.modify(args(group("svmrsub", pool))));
    ServiceArgs single = new ServiceArgs();
    single.setServiceCardinality(ServiceCardinality.SINGLETON);
    // Running on both instances makes the change to SINGLETON fail, and the cardinality stays
    // UNIFORM.
    svc.start(Arrays.asList(instances(svc.database())), null);
    assertId(PrCdMsgID.SERVICE_MODIFY_CARD_FAILED, ServiceException.class, () -> svc.modify(single));
    assertEquals(ServiceCardinality.UNIFORM, svc.getArgs().getServiceCardinality());

    Database manual = db("svmrm", DatabaseType.RAC, group("svmrmp", null), ManagementPolicy.MANUAL);
    ServiceImpl msvc = create("msvc", manual, ServiceTAF.NONE, args(manual.serverGroups().get(0)));
    ServiceArgs auto = new ServiceArgs();
    auto.setMgmtPolicy(ManagementPolicy.AUTOMATIC);
    // A MANUAL database refuses an AUTOMATIC service, and the old policy stays.
    assertId(PrCdMsgID.DB_SERV_MGMT_POLICY_ERR, ServiceException.class, () -> msvc.modify(auto));
    assertEquals(ManagementPolicy.MANUAL, msvc.getArgs().getMgmtPolicy());
  }

  @Test
  void changesTafAutoStartAndEnabling() throws Exception
  {
    ServiceImpl svc = haService("svtaf", "hasvc", ServiceTAF.NONE);
    String companion = ServiceImpl.getResourceName("svtaf", "hasvc", true);
    assertEquals(ServiceTAF.NONE, svc.getTAF());
    // Switching to PRECONNECT registers the companion, and switching to BASIC unregisters it.
    svc.setTAF(ServiceTAF.PRECONNECT);
    assertEquals(ServiceTAF.PRECONNECT, svc.getTAF());
    assertTrue(registered(companion));
    svc.setTAF(ServiceTAF.BASIC);
    assertEquals(ServiceTAF.BASIC, svc.getTAF());
    assertFalse(registered(companion));
    ServiceImpl pooled = poolService("svtafp", "sales");
    // A pool service refuses PRECONNECT, with INVALID_SERVICE_TAF as the cause.
    ServiceException e = assertId(PrCdMsgID.SET_SERVICE_TAF_FAILED, ServiceException.class,
                                  () -> pooled.setTAF(ServiceTAF.PRECONNECT));
    assertMsg(PrCdMsgID.INVALID_SERVICE_TAF, e.getCause());

    // False maps to AUTO_START never and true to always.
    svc.setAutoStart(false);
    assertEquals("never", attr(svc, "AUTO_START"));
    svc.setAutoStart(true);
    assertEquals("always", attr(svc, "AUTO_START"));

    // Disabling works per node; the other node stays enabled.
    svc.disable(Arrays.asList(node("sn2")));
    assertFalse(svc.isEnabled(node("sn2")));
    assertTrue(svc.isEnabled(node(m_host)));
    svc.enable(Arrays.asList(node("sn2")));
    assertTrue(svc.isEnabled(node("sn2")));
  }

  // The companion's always-pullup stays on the main service through a modify that keeps the policy and a role change
  @Test
  void keepsTheCompanionPullupOnTheMainService() throws Exception
  {
    ServiceImpl svc = haService("svpu", "pre", ServiceTAF.PRECONNECT);
    CRSFactoryImpl fac = CRSFactoryImpl.getInstance();
    // The companion resource is looked up by the name getResourceName gives with true.
    CRSResourceImpl companion = (CRSResourceImpl) fac.get(fac.create("NAME", ServiceImpl.getResourceName("svpu", "pre", true)));
    String deps = companion.getAttribute("START_DEPENDENCIES").getValue();
    // The companion is pulled up by the main service.
    assertTrue(deps.contains("pullup:always(global:" + svc.getName() + ")"), deps);
    ServiceArgs auto = new ServiceArgs();
    auto.setMgmtPolicy(ManagementPolicy.AUTOMATIC);
    svc.modify(auto);
    // Neither the policy modify nor the standby-then-primary role round trip changed the
    // companion's dependencies.
    assertEquals(deps, companion.getAttribute("START_DEPENDENCIES").getValue());
    DatabaseOptionalArgs role = new DatabaseOptionalArgs();
    role.setRole(DBRole.PHYSICAL_STANDBY);
    m_dbf.modifyDatabase(svc.database(), role);
    role.setRole(DBRole.PRIMARY);
    m_dbf.modifyDatabase(svc.database(), role);
    assertEquals(deps, companion.getAttribute("START_DEPENDENCIES").getValue());
  }

  @Test
  void removesTheServiceWithItsCompanionAndGroup() throws Exception
  {
    ServiceImpl svc = haService("svrm", "pre", ServiceTAF.PRECONNECT);
    String group = svc.serverGroup().getName();
    svc.start();
    // A running service refuses remove(false) and stays registered, together with its companion.
    assertId(PrCrMsgID.RES_STILL_RUNNING, AlreadyRunningException.class, () -> svc.remove(false));
    assertTrue(registered(svc.getName()));
    assertTrue(registered(ServiceImpl.getResourceName("svrm", "pre", true)));
    // remove(true) drops the service, its companion and its own server group.
    svc.remove(true);
    assertFalse(registered(svc.getName()));
    assertFalse(registered(ServiceImpl.getResourceName("svrm", "pre", true)));
    assertThrows(NotExistsException.class, () -> ServerFactory.getInstance().getServerGroup(group));

    ServiceImpl pooled = poolService("svrmp", "sales");
    pooled.remove(false);
    assertFalse(registered(pooled.getName()));
    // A pool service's removal leaves its pool registered.
    assertTrue(CRSFactoryImpl.getInstance().getServerGroup("svrmpp").isRegistered());
  }

  // on a single host
  @Test
  void servesASingleInstanceDatabaseOnASingleHost() throws Exception
  {
    // Switched after setUp, so the cluster resources built there remain in place for teardown.
    System.setProperty("stub.cluster", "false");
    // A single-instance database with no server group.
    Database si = db("svsi", DatabaseType.SIDB, null, null);
    Service created = keep(m_dbf.createService("sales", si, ServiceTAF.NONE, m_version));
    assertTrue(created instanceof SingleInstanceServiceImpl);
    ServiceImpl svc = (ServiceImpl) m_dbf.getSingleInstanceService("svsi", "sales");
    assertEquals(created.getName(), svc.getName());
    ServiceArgs args = svc.getArgs();
    // Singleton cardinality and no server group, so isCardinal is false.
    assertEquals(ServiceCardinality.SINGLETON, args.getServiceCardinality());
    assertEquals(null, args.getServerGroup());
    assertFalse(svc.isCardinal());
    // The HA getter wraps GET_HA_SERVICE_FAILED inside GET_SERVICE_FAILED.
    ServiceException e = assertId(PrCdMsgID.GET_SERVICE_FAILED, ServiceException.class,
                                  () -> m_dbf.getHAService("svsi", "sales"));
    assertMsg(PrCdMsgID.GET_HA_SERVICE_FAILED, e.getCause());

    svc.start();
    assertTrue(svc.isRunning());
    svc.stop(new StopOptions[0], false);
    assertFalse(svc.isRunning());
    // Per-node enable and disable are refused for a single-instance database.
    assertId(PrCdMsgID.SERV_ENABLE_DISABLE_SIDB, SoftwareModuleException.class,
             () -> svc.disable(Arrays.asList(node(m_host))));
    assertId(PrCdMsgID.SERV_ENABLE_DISABLE_SIDB, SoftwareModuleException.class,
             () -> svc.enable(Arrays.asList(node(m_host))));
    // The service is already stopped, so remove(false) succeeds.
    svc.remove(false);
    assertFalse(registered(svc.getName()));
  }
}
