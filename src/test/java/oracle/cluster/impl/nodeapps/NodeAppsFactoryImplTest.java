/*
 * Drives NodeAppsFactoryImpl through networks, VIPs, ONS, EONS, GSD, listeners, endpoints, ONS
 * upgrade, privilege and port checks, and then the shared module base through one VIP. setUp
 * describes a two-node cluster through the stub.* system properties and takes the factory
 * singleton. Every module a test creates goes through keep, so tearDown can force-remove them
 * newest first and then clear every property any test may have set. Several tests create the same
 * names, such as network 71, so each test relies on that cleanup to start from an empty
 * configuration. assertId and assertAlready check errors by message id rather than by full text,
 * except where the full text is the point.
 */
package oracle.cluster.impl.nodeapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.NoVersionAvailableException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.network.NetworkAdapter;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.nodeapps.ONS;
import oracle.cluster.nodeapps.VIP;
import oracle.cluster.nodeapps.VIPException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.cluster.Version.VersionEnum;
import oracle.ops.mgmt.nodeapps.VIPAddress;
import oracle.supercluster.common.SCDiscoveryMethod;

/**
 * The jobs of NodeAppsFactoryImpl and of the module base, in a two-node cluster (nodea, nodeb) unless a
 * test says otherwise.
 */
class NodeAppsFactoryImplTest {

    /**
     * Every property any test sets, including ones set only mid-test such as stub.homeVersion.
     * tearDown clears all of them, so a value like stub.cluster=false cannot leak into the next
     * test.
     */
    private static final String[] PROPS = {"stub.cluster", "stub.nodes", "stub.crsHome", "stub.homeVersion",
                                           "stub.haPrivilege", "srvm.vip.no_root_check"};
    /**
     * Modules in creation order. tearDown reverses the list so a VIP or listener is removed before
     * the network it was created on.
     */
    private final List<SoftwareModule> m_created = new ArrayList<SoftwareModule>();
    /**
     * A default Version passed to every create call; moduleKeepsEnvironmentAndVersion expects a
     * module to report this same value back.
     */
    private final Version m_version = new Version();
    private NodeAppsFactoryImpl m_naf;
    /**
     * A new directory per test, used as the CRS home and as a listener's Oracle home.
     */
    @TempDir
    Path m_home;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("stub.cluster", "true");
        System.setProperty("stub.nodes", "nodea,nodeb");
        // The CRS home points at the per-test directory, so listeners created without a home
        // resolve to m_home.
        System.setProperty("stub.crsHome", m_home.toString());
        m_naf = NodeAppsFactoryImpl.getInstance();
    }

    @AfterEach
    void tearDown() {
        Collections.reverse(m_created);
        for (SoftwareModule module: m_created) {
            // remove(true) forces removal even of a running module, because remove(false) fails on
            // a running VIP (see moduleIsRemovedOnlyWhenStoppedOrForced).
            try {
                ((SoftwareModuleImpl) module).remove(true);
            } catch (Exception e) {
                // already removed by the test
            }
        }
        // Cleared whether or not the test set it; clearing an unset property has no effect.
        for (String prop: PROPS) {
            System.clearProperty(prop);
        }
    }

    /**
     * Returns its argument unchanged so creation calls can be wrapped inline while still being
     * registered for cleanup.
     */
    private <T extends SoftwareModule> T keep(T module) {
        m_created.add(module);
        return module;
    }

    /**
     * A message id is a format string whose text starts with a code followed by " : ". Only the
     * part before " : " is compared with the start of the thrown message, so arguments substituted
     * later do not matter. An id without " : " makes substring(0, -1) throw instead of asserting.
     */
    static <T extends Throwable> T assertId(String msgId, Class<T> type, ThrowingRunnable run) {
        T e = assertThrows(type, run::run);
        assertTrue(e.getMessage().startsWith(msgId.substring(0, msgId.indexOf(" : "))), e.getMessage());
        return e;
    }

    /**
     * Lets test lambdas throw checked exceptions. assertId adapts it to JUnit's Executable through
     * run::run.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private Network network(int num, String subnet, String... ifs) throws Exception {
        return keep(m_naf.createNetwork(String.valueOf(num), DHCPServerType.STATIC, "255.255.255.0", subnet, ifs,
                                        m_version));
    }

    private static GlobalNetworkClassificationImpl gnw(String subnet, String mask, String... ifs) {
        return new GlobalNetworkClassificationImpl(subnet, mask, ifs);
    }

    /**
     * Sorted, so comparisons do not depend on the order in which the factory returns modules.
     */
    private static List<String> names(List<? extends SoftwareModule> modules) {
        List<String> names = new ArrayList<String>();
        for (SoftwareModule module: modules) {
            names.add(module.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Reads a raw CRS attribute value; the module's resource must be a CRSResourceImpl or the cast
     * fails.
     */
    private static String attr(SoftwareModule module, String name) throws Exception {
        return ((CRSResourceImpl) module.crsResource()).getAttribute(name).getValue();
    }

    @Test
    void networksAreCreatedAndFound() throws Exception {
        network(71, "10.71.0.0", "eth0", "eth1");
        keep(m_naf.createNetwork(gnw("10.72.0.0", "255.255.0.0"), 72, DHCPServerType.DHCP, m_version));
        Network n71 = m_naf.getNetwork("71");
        assertEquals(71, n71.getNumber());
        assertEquals("10.71.0.0", n71.subnet().getName());
        List<String> ifs = new ArrayList<String>();
        for (NetworkAdapter adapter: n71.networkAdapters()) {
            ifs.add(adapter.getAdapterName());
        }
        assertEquals(Arrays.asList("eth0", "eth1"), ifs);
        assertEquals("255.255.0.0", m_naf.getNetwork("72").subnet().subnetMaskAsStr());
        assertTrue(m_naf.getNetwork("72").networkAdapters().isEmpty());
        assertEquals(72, m_naf.getNetwork(72, gnw("10.72.0.0", "255.255.0.0")).getNumber());
        // A lookup by classification alone matches the interface set regardless of order:
        // eth1,eth0 still finds network 71, which was created with eth0,eth1.
        assertEquals(71, m_naf.getNetwork(gnw("10.71.0.0", "255.255.255.0", "eth1", "eth0")).getNumber());
        // Network resources are named ora.net<number>.network.
        assertTrue(names(m_naf.getNetworks()).containsAll(Arrays.asList("ora.net71.network", "ora.net72.network")));
        // The number alone decides duplication; network 71 is refused again even though this call
        // lists no interfaces.
        assertThrows(AlreadyExistsException.class, () -> network(71, "10.71.0.0"));
    }

    @Test
    void networkLookupReportsTheFirstMismatch() throws Exception {
        network(71, "10.71.0.0", "eth0", "eth1");
        network(72, "10.72.0.0");
        // Each of the following calls differs from the stored network in exactly one respect, and
        // each expects the matching id. This one differs only in subnet.
        assertId(PrCnMsgID.NETWORK_SUBNET_DIF, NetworkException.class,
                 () -> m_naf.getNetwork(71, gnw("10.99.0.0", "255.255.255.0", "eth0", "eth1")));
        assertId(PrCnMsgID.NETWORK_NETMASK_DIF, NetworkException.class,
                 () -> m_naf.getNetwork(71, gnw("10.71.0.0", "255.255.0.0", "eth0", "eth1")));
        // Network 72 has no interfaces at all, so asking for eth0 yields the "none" id rather than
        // the "different" one.
        assertId(PrCnMsgID.NETWORK_INTERFACE_NON, NetworkException.class,
                 () -> m_naf.getNetwork(72, gnw("10.72.0.0", "255.255.255.0", "eth0")));
        NetworkException e = assertId(PrCnMsgID.NETWORK_INTERFACE_DIF, NetworkException.class,
                                      () -> m_naf.getNetwork(71, gnw("10.71.0.0", "255.255.255.0", "eth0")));
        // The message lists the stored interfaces joined with "|".
        assertTrue(e.getMessage().contains("eth0|eth1"), e.getMessage());
        // Network 73 does not exist, but its subnet and interfaces belong to network 71, so the
        // result is a conflict rather than "not exist".
        assertId(PrCnMsgID.NETWORK_CONFLICT_SUBNET, NetworkException.class,
                 () -> m_naf.getNetwork(73, gnw("10.71.0.0", "255.255.255.0", "eth1", "eth0")));
        assertId(PrCnMsgID.NETWORK_NOT_EXIST, NotExistsException.class,
                 () -> m_naf.getNetwork(73, gnw("10.73.0.0", "255.255.255.0")));
        // Without a number the interfaces must match too: network 71 has eth0 and eth1, this
        // classification has none, so nothing is found.
        assertId(PrCnMsgID.NETWORK_NOT_EXIST, NotExistsException.class,
                 () -> m_naf.getNetwork(gnw("10.71.0.0", "255.255.255.0")));
        assertThrows(NotExistsException.class, () -> m_naf.getNetwork("73"));
    }

    @Test
    void networkOfAResourceComesFromItsDependencies() throws Exception {
        SoftwareModule gsd = keep(m_naf.createGSD(m_version));
        CRSResourceImpl res = (CRSResourceImpl) gsd.crsResource();
        // A fresh GSD has no start dependency on a network type, so its network cannot be
        // resolved.
        assertId(PrCnMsgID.DEP_RES_NOT_FOUND, NetworkException.class, () -> m_naf.getNetwork(res));
        res.update(new ResourceAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                                         "hard(type:" + ResourceType.ClusterVIP.getVIPNetTypeName(74) + ")"));
        // The number comes from the type name in the hard start dependency alone, since network 74
        // was never created.
        assertEquals(74, m_naf.getNetwork(res).getNumber());
    }

    @Test
    void vipsAreNamedCreatedAndFound() throws Exception {
        Network n1 = network(1, "10.1.0.0");
        Network n2 = network(2, "10.2.0.0");
        VIP a = keep(m_naf.createVIP(new VIPAddress("10.1.0.10"), null, "nodea", 1, "10.1.0.0",
                                     DHCPServerType.STATIC, m_version));
        VIP b = keep(m_naf.createVIP(new VIPAddress("10.2.0.11"), null, "nodeb", 2, null, null, m_version));
        VIP c = keep(m_naf.createVIP(new VIPAddress("10.2.0.12"), "named", "nodeb", 2, null, null, m_version));
        // getByAddress with an explicit host name sets the host to "localhost" without a name
        // lookup.
        InetAddress localhost = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        VIP d = keep(m_naf.createVIP(n2, localhost, "nodea", m_version));
        VIP e = keep(m_naf.createVIP(n1, localhost, "nodeb", m_version));
        assertEquals(Arrays.asList("ora.10_2_0_11.vip", "ora.localhost.vip", "ora.named.vip", "ora.nodea.vip",
                                   "ora.nodeb.vip"), names(Arrays.asList(a, b, c, d, e)));
        assertEquals("10.2.0.11", b.address().getHostAddress());
        assertEquals("nodeb", b.preferredNode().getName());
        assertEquals(2, b.network().getNumber());
        assertEquals("ora.named.vip", m_naf.getVIP("named").getName());
        assertEquals("ora.named.vip", m_naf.getVIP("nodeb", "named", 2).getName());
        assertEquals(names(Arrays.asList(b, c, d)), names(m_naf.getVIPs(2)));
        // Node names are matched without regard to case: NODEB finds the three VIPs preferred on
        // nodeb.
        assertEquals(names(Arrays.asList(b, c, e)), names(m_naf.getVIPs("NODEB", null)));
        assertEquals(names(Arrays.asList(d)), names(m_naf.getVIPs(null, "127.0.0.1")));
        assertEquals(names(Arrays.asList(c)), names(m_naf.getVIPs("named", 2)));
        // A name that exists on another network, or an unknown name with network -1, gives an
        // empty list rather than an error.
        assertTrue(m_naf.getVIPs("named", 1).isEmpty());
        assertTrue(m_naf.getVIPs("absent", -1).isEmpty());
        ((VIPImpl) d).start(d.preferredNode());
        assertEquals(names(Arrays.asList(d)), names(m_naf.getRunningVIPs("nodea")));
        assertTrue(m_naf.getRunningVIPs("nodeb").isEmpty());
    }

    @Test
    void vipErrors() throws Exception {
        Network n2 = network(2, "10.2.0.0");
        keep(m_naf.createVIP(new VIPAddress("10.2.0.12"), "named", "nodeb", 2, null, null, m_version));
        InetAddress addr = InetAddress.getByName("10.2.0.13");
        // Each of the next four calls passes null for exactly one argument, and each is rejected
        // with the same parameter id.
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, VIPException.class, () -> m_naf.createVIP(n2, null, "nodea", m_version));
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, VIPException.class, () -> m_naf.createVIP(n2, addr, null, m_version));
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, VIPException.class, () -> m_naf.createVIP(null, addr, "nodea", m_version));
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, VIPException.class, () -> m_naf.createVIP(n2, addr, "nodea", null));
        assertThrows(AlreadyExistsException.class,
                     () -> m_naf.createVIP(new VIPAddress("10.2.0.12"), "named", "nodeb", 2, null, null, m_version));
        assertThrows(NotExistsException.class, () -> m_naf.getVIP("absent"));
        // The name exists, but with another node here and another network next, so both report a
        // name conflict.
        assertId(PrCnMsgID.VIP_CONFLICT_VIPNAME, VIPException.class, () -> m_naf.getVIP("nodea", "named", 2));
        assertId(PrCnMsgID.VIP_CONFLICT_VIPNAME, VIPException.class, () -> m_naf.getVIP("nodeb", "named", 1));
        // NODEB on network 2 already holds "named" (case ignored), so a different name there is a
        // node/network conflict.
        assertId(PrCnMsgID.VIP_CONFLICT_NETNUM_OR_NODE, VIPException.class, () -> m_naf.getVIP("NODEB", "other", 2));
        // Nodea has no VIP on network 2, so there is no conflict, only absence.
        assertThrows(NotExistsException.class, () -> m_naf.getVIP("nodea", "other", 2));
        // Creating "NAMED" is accepted beside "named", but the lookup by name then ignores case
        // and finds two.
        keep(m_naf.createVIP(new VIPAddress("10.2.0.14"), "NAMED", "nodea", 2, null, null, m_version));
        assertId(PrCnMsgID.MULTIPLE_VIPS_FOR_NAME, VIPException.class, () -> m_naf.getVIP("named"));
        // A blank node name is rejected, not treated as "no node".
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, VIPException.class, () -> m_naf.getRunningVIPs(" "));
    }

    @Test
    void onsEonsAndGsdAreCreatedAndFound() throws Exception {
        // All three lookups fail before anything is created.
        assertThrows(NotExistsException.class, m_naf::getONS);
        assertThrows(NotExistsException.class, m_naf::getEONS);
        assertThrows(NotExistsException.class, m_naf::getGSD);
        keep(m_naf.createONS("6100", null, new String[] {"h1", "h2"}, null, m_version));
        ONS ons = m_naf.getONS();
        assertEquals("ora.ons", ons.getName());
        // Remote hosts are stored joined by a single space.
        assertEquals("h1 h2", attr(ons, ResourceType.ONS.REMOTE_HOSTS.name()));
        // With no EM port given, the attribute holds whatever EM_PORT's toString returns.
        assertEquals(ResourceType.ONS.EM_PORT.toString(), attr(ons, ResourceType.ONS.EM_PORT.name()));
        Map<String, Integer> members = Collections.singletonMap("h1", 2016);
        keep(m_naf.createEONS(SCDiscoveryMethod.STATIC, "2016", null, null, members, null, m_version));
        // Members are stored as host:port.
        assertEquals("h1:2016", attr(m_naf.getEONS(), ResourceType.EONS.MEMBERS.name()));
        keep(m_naf.createGSD(m_version));
        // A new GSD is created disabled.
        assertFalse(((GSDImpl) m_naf.getGSD()).isEnabled());
        assertThrows(AlreadyExistsException.class, () -> m_naf.createGSD(m_version));
    }

    @Test
    void listenersAreCreatedAndFound() throws Exception {
        Network n71 = network(71, "10.71.0.0");
        // Created on network 71 explicitly.
        Listener a = keep(m_naf.createListener("LSNR_A", null, 71, m_version, null, true));
        Endpoints ep = m_naf.createEndpoints("TCP:1600", "/");
        Listener b = keep(m_naf.createListener("LSNR.B", m_home.toString(), m_version, ep, true));
        assertEquals("LSNR.B", m_naf.getListener("LSNR.B").getUserAssignedName());
        assertEquals(71, b.network().getNumber());
        assertEquals("TCP:1600", attr(b, ResourceType.Listener.ENDPOINTS.name()));
        assertTrue(names(m_naf.getListeners()).containsAll(Arrays.asList("ora.LSNR.B.lsnr", "ora.LSNR_A.lsnr")));
        assertEquals(2, m_naf.getListeners(n71).size());
        String crsHome = m_home.toString();
        // With one home for every node, the map has that home as its only key and the exact node
        // string "nodeb,nodea" as its value.
        assertEquals(Collections.singletonMap(crsHome, "nodeb,nodea"), m_naf.getListenerHomeNodesMap(a));
        ((CRSResourceImpl) a.crsResource()).update(
            new ResourceAttribute(ResourceType.getPerXName(ResourceType.Listener.ORACLE_HOME.name(), "nodeb"), "/h2"));
        // A per-node ORACLE_HOME for nodeb splits the map into two homes, each with its own node.
        TreeMap<String, String> homes = m_naf.getListenerHomeNodesMap(a);
        assertEquals("nodea", homes.get(crsHome));
        assertEquals("nodeb", homes.get("/h2"));
        // The local home remains the CRS home after nodeb's override.
        assertEquals(crsHome, m_naf.getListenerLocalHome(a));
        assertTrue(m_naf.getListeners(network(72, "10.72.0.0")).isEmpty());
        // From here the cluster is reported as absent. The home map then collapses to this host's
        // name, and a listener can be created with no network at all.
        System.setProperty("stub.cluster", "false");
        assertEquals(Collections.singletonMap(crsHome, Cluster.getHostName()), m_naf.getListenerHomeNodesMap(a));
        Listener c = keep(m_naf.createListener("LSNR_C", null, m_version, null, true));
        // That network-less listener cannot name its network because it has no dependency to read
        // one from.
        assertId(PrCnMsgID.DEP_RES_NOT_FOUND, NetworkException.class, c::network);
    }

    @Test
    void listenerCreationChecks() throws Exception {
        // With no network resource, creation without a number is refused.
        assertId(PrCnMsgID.NO_NET_RES_EXIST, ListenerException.class,
                 () -> m_naf.createListener("LSNR_X", null, m_version, null, true));
        network(71, "10.71.0.0");
        keep(m_naf.createListener("LSNR_A", null, 71, m_version, null, true));
        // A duplicate name is reported before any network choice is made.
        assertId(PrCnMsgID.LISTENER_ALREADY_CREATED, AlreadyExistsException.class,
                 () -> m_naf.createListener("LSNR_A", null, m_version, null, true));
        // A home that does not exist fails creation.
        assertId(PrCnMsgID.LSNR_CREATE_FAILED, ListenerException.class,
                 () -> m_naf.createListener("LSNR_X", m_home.resolve("absent").toString(), 71, m_version, null, true));
        // The home now reports an older version, which refuses creation in the given home. The
        // property stays set for the rest of this test.
        System.setProperty("stub.homeVersion", "11.2.0.1.0");
        assertId(PrCnMsgID.SRVM_LISTENER_VERSION_MISMATCH, ListenerException.class,
                 () -> m_naf.createListener("LSNR_X", m_home.toString(), m_version, null, true));
        network(72, "10.72.0.0");
        // No home is given this time. Two networks with no number chosen is ambiguous.
        assertId(PrCnMsgID.MULTIPLE_NET_RES_EXIST, ListenerException.class,
                 () -> m_naf.createListener("LSNR_X", null, m_version, null, true));
        // None of the failed attempts left a listener behind.
        assertThrows(NotExistsException.class, () -> m_naf.getListener("LSNR_X"));
        // The socket keeps its ephemeral port bound during the call, so an endpoint on that port
        // is in use locally.
        try (ServerSocket held = new ServerSocket(0)) {
            Endpoints ep = m_naf.createEndpoints(String.valueOf(held.getLocalPort()), "/");
            assertId(PrCnMsgID.PORTS_NOT_AVAILABLE, ListenerException.class,
                     () -> m_naf.createListener("LSNR_X", null, 71, m_version, ep, false));
        }
        CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
        List<ResourceAttribute> scanType = ResourceType.getAttributes(ResourceType.ScanListener.class);
        // Registers the SCAN listener type and builds a profile for it, named as ListenerImpl
        // would name a listener called SCAN1.
        List<ResourceAttribute> profile =
            ResourceType.getProfile(NodeAppImpl.registerType(ResourceType.ScanListener.NAME.toString(), scanType));
        NodeAppImpl.put(profile, ResourceType.ScanListener.NAME.name(), ListenerImpl.getResourceName("SCAN1"));
        CRSResourceImpl scan = (CRSResourceImpl) crs.create(CRSEntity.Type.Resource, profile);
        try {
            // A resource of SCAN type under a listener name is refused both by lookup and by
            // creation.
            assertId(PrCnMsgID.SCAN_LSNR_TYPE, ListenerException.class, () -> m_naf.getListener("SCAN1"));
            assertId(PrCnMsgID.SCAN_LSNR_TYPE, ListenerException.class,
                     () -> m_naf.createListener("SCAN1", null, 71, m_version, null, true));
        } finally {
            // Not a SoftwareModule in m_created, so it is removed here even when an assertion
            // fails.
            scan.remove(true);
        }
    }

    @Test
    void endpointsAreParsed() throws Exception {
        // With no arguments the default is TCP:1521.
        assertEquals("TCP:1521", m_naf.createEndpoints().toString());
        // Entries are split on the given separator, a bare port gets TCP, and toString joins
        // entries with "/": "TCPS:2484;1600" becomes TCPS:2484/TCP:1600.
        assertEquals("TCPS:2484/TCP:1600", m_naf.createEndpoints("TCPS:2484;1600", ";").toString());
        // A non-numeric port is rejected.
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, ListenerException.class, () -> m_naf.createEndpoints("TCP:x", ";"));
    }

    @Test
    void onsIsUpgradedFrom11201() throws Exception {
        Version v11201 = VersionEnum.V11201.toVersion();
        ONS ons = keep(m_naf.createONS("6100", "6200", null, null, v11201));
        keep(m_naf.createEONS(SCDiscoveryMethod.MULTICAST, "2016", InetAddress.getByName("239.1.1.1"), "2017",
                              null, null, v11201));
        CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
        // The ONS type's TYPE_VERSION is forced to "0.9" so the upgrade below has a type version
        // to refresh.
        ResourceAttribute onsType = crs.create(ResourceType.ONS.NAME.name(), ResourceType.ONS.NAME.toString());
        String typeVersion = ResourceType.ONS.TYPE_VERSION.name();
        crs.getResourceTypeEntity(onsType).update(crs.create(typeVersion, "0.9"));
        // From and to are the same release here, and USE_EVM is expected to end up true.
        m_naf.upgradeONS(UpgradePhase.FIRST, VersionEnum.V11203, VersionEnum.V11203);
        assertEquals("true", attr(ons, ResourceType.ONS.USE_EVM.name()));

        m_naf.upgradeONS(UpgradePhase.FIRST, VersionEnum.V11201, VersionEnum.V11203);
        assertEquals(ResourceType.ONS.TYPE_VERSION.toString(),
                     crs.getResourceTypeEntity(onsType).getAttributes(typeVersion).get(0).getValue());
        assertEquals(VersionEnum.V11203.toString(), attr(ons, ResourceType.LocalResource.VERSION.name()));
        assertEquals("2016", attr(ons, ResourceType.ONS.EM_PORT.name()));
        assertEquals("false", attr(ons, ResourceType.ONS.USE_EVM.name()));

        // The last phase turns USE_EVM back on, removes the EONS resource and unregisters its
        // type.
        m_naf.upgradeONS(UpgradePhase.LAST, VersionEnum.V11201, VersionEnum.V11203);
        assertEquals("true", attr(ons, ResourceType.ONS.USE_EVM.name()));
        assertThrows(NotExistsException.class, m_naf::getEONS);
        assertFalse(crs.isRegistered(ResourceType.EONS.NAME.toString(), CRSEntity.Type.ResourceType));
    }

    @Test
    void onsUpgradeFailures() throws Exception {
        // In a cluster with no ONS the first phase fails.
        assertThrows(UpgradeException.class,
                     () -> m_naf.upgradeONS(UpgradePhase.FIRST, VersionEnum.V11201, VersionEnum.V11203));
        System.setProperty("stub.cluster", "false");
        // Without a cluster, the last phase with nothing to upgrade returns quietly.
        m_naf.upgradeONS(UpgradePhase.LAST, VersionEnum.V11201, VersionEnum.V11203);
        keep(m_naf.createEONS(SCDiscoveryMethod.STATIC, "x", null, null, null, null, m_version));
        // An EONS whose port is "x" cannot supply the EM port, so the first phase fails with that
        // id.
        assertId(PrCnMsgID.FAILED_GET_EM_PORT_IN_UPGRADE, UpgradeException.class,
                 () -> m_naf.upgradeONS(UpgradePhase.FIRST, VersionEnum.V11201, VersionEnum.V11203));
    }

    @Test
    void rootCheckAndPortChecks() throws Exception {
        System.setProperty("stub.haPrivilege", "true");
        m_naf.assertRoot();
        System.setProperty("stub.haPrivilege", "false");
        assertId(PrCnMsgID.NOT_PRIV_USER, SoftwareModuleException.class, m_naf::assertRoot);
        System.setProperty("srvm.vip.no_root_check", "true");
        m_naf.assertRoot();
        int free;
        // Binding port 0 and closing the socket yields a port that is free at the time of the
        // calls below.
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        m_naf.checkPorts(new int[] {free});
        try (ServerSocket held = new ServerSocket(0)) {
            int port = held.getLocalPort();
            // Checking the free port on both nodes passes.
            m_naf.checkPorts(new String[] {"nodea", "nodeb"}, new int[] {free});
            CompositeOperationException e =
                assertId(PrCnMsgID.PORTS_NOT_AVAILABLE, CompositeOperationException.class,
                         () -> m_naf.checkPorts(new String[] {"nodea"}, new int[] {free, port}));
            // The composite error names the busy port and not the free one checked alongside it.
            assertTrue(e.getMessage().contains(String.valueOf(port)) &&
                       !e.getMessage().contains(String.valueOf(free)), e.getMessage());
            assertId(PrCnMsgID.PORTS_NOT_AVAILABLE, CompositeOperationException.class,
                     () -> m_naf.checkPorts(new int[] {port}));
        }
    }

    // The module base (SoftwareModuleImpl) through a VIP preferred on nodea.

    private VIPImpl moduleVip() throws Exception {
        network(81, "10.81.0.0");
        return keep((VIPImpl) m_naf.createVIP(new VIPAddress("10.81.0.1"), "mvip", "nodea", 81, null, null,
                                              m_version));
    }

    private static Node node(String name) throws Exception {
        return ServerFactory.getInstance().getNode(name);
    }

    /** The module's own "already" error, naming the module and its nodes. */
    private static void assertAlready(String msgId, Class<? extends Exception> type, ThrowingRunnable run,
                                      Object... args) {
        // The whole message must equal the id formatted with args: the user-assigned name ("mvip",
        // not the resource name) and, for per-node errors, the node names joined by commas.
        assertEquals(MessageFormat.format(msgId, args), assertId(msgId, type, run).getMessage());
    }

    @Test
    void moduleReportsItsState() throws Exception {
        VIPImpl vip = moduleVip();
        assertTrue(vip.isConfigured());
        // A module built only from the NAME of a resource that was never created reports not
        // configured rather than throwing.
        assertFalse(new VIPImpl(new ResourceAttribute("NAME", VIPImpl.getResourceName("absent"))).isConfigured());
        assertTrue(vip.isEnabled());
    }

    @Test
    void moduleIsEnabledAndDisabled() throws Exception {
        VIPImpl vip = moduleVip();
        List<Node> b = Arrays.asList(node("nodeb"));
        vip.disable();
        assertFalse(vip.isEnabled());
        // A whole-module disable also reads as disabled on each node.
        assertFalse(vip.isEnabled(node("nodea")));
        assertAlready(PrCcMsgID.ALREADY_DISABLED, AlreadyDisabledException.class, vip::disable, "mvip");
        vip.enable();
        assertAlready(PrCcMsgID.ALREADY_ENABLED, AlreadyEnabledException.class, vip::enable, "mvip");
        // A per-node disable touches only nodeb; nodea stays enabled.
        vip.disable(b);
        assertFalse(vip.isEnabled(node("nodeb")));
        assertTrue(vip.isEnabled(node("nodea")));
        assertAlready(PrCcMsgID.ALREADY_DISABLED_PERX, AlreadyDisabledException.class, () -> vip.disable(b), "mvip",
                      "nodeb");
        vip.enable(b);
        assertTrue(vip.isEnabled(node("nodeb")));
        // Both nodes are already enabled, so both names appear in the message, joined by a comma.
        assertAlready(PrCcMsgID.ALREADY_ENABLED_PERX, AlreadyEnabledException.class,
                      () -> vip.enable(Arrays.asList(node("nodea"), node("nodeb"))), "mvip", "nodea,nodeb");
    }

    @Test
    void moduleIsStartedAndStopped() throws Exception {
        VIPImpl vip = moduleVip();
        // With no node given, the VIP starts on its preferred node, nodea.
        vip.start();
        assertTrue(vip.isRunning(node("nodea")));
        assertAlready(PrCcMsgID.ALREADY_RUNNING, AlreadyRunningException.class, vip::start, "mvip");
        vip.stop(false);
        // The no-argument form is false once the VIP runs nowhere.
        assertFalse(vip.isRunning());
        assertAlready(PrCcMsgID.ALREADY_STOPPED, AlreadyStoppedException.class, () -> vip.stop(false), "mvip");
        vip.start(Arrays.asList(node("nodea"), node("nodeb")));
        // Starting one node where it already runs gives the per-node error naming that node.
        assertAlready(PrCcMsgID.ALREADY_RUNNING_PERX, AlreadyRunningException.class, () -> vip.start(node("nodeb")),
                      "mvip", "nodeb");
        // Stopping nodeb leaves nodea running.
        vip.stop(node("nodeb"), false);
        assertFalse(vip.isRunning(node("nodeb")));
        assertTrue(vip.isRunning(node("nodea")));
        assertAlready(PrCcMsgID.ALREADY_STOPPED_PERX, AlreadyStoppedException.class,
                      () -> vip.stop(node("nodeb"), false), "mvip", "nodeb");
        vip.stop(Arrays.asList(node("nodea")), false);
        assertFalse(vip.isRunning());
    }

    @Test
    void moduleKeepsEnvironmentAndVersion() throws Exception {
        VIPImpl vip = moduleVip();
        Map<String, String> env = new LinkedHashMap<String, String>();
        env.put("A", "1");
        env.put("B", "x y");
        // The insertion order and a value containing a space both survive, and getEnv() equals the
        // map that was set.
        vip.setEnv(env);
        assertEquals("x y", vip.getEnv("B"));
        assertEquals(env, vip.getEnv());
        // A blank variable name is rejected.
        assertId(PrCcMsgID.INVALID_PARAM_VALUE, SoftwareModuleException.class, () -> vip.getEnv(" "));
        // null clears the whole environment.
        vip.setEnv(null);
        assertTrue(vip.getEnv().isEmpty());
        assertEquals(m_version, vip.version());
        VIPImpl absent = new VIPImpl(new ResourceAttribute("NAME", VIPImpl.getResourceName("absent")));
        // A module with no resource has no version, and starting it reports that the resource does
        // not exist.
        assertThrows(NoVersionAvailableException.class, absent::version);
        assertId(PrCrMsgID.RES_NOT_EXISTS, SoftwareModuleException.class, absent::start);
    }

    @Test
    void moduleIsRemovedOnlyWhenStoppedOrForced() throws Exception {
        VIPImpl vip = moduleVip();
        vip.check();
        vip.start(node("nodea"));
        // A running module is not removed without force, and the error type is
        // AlreadyRunningException.
        assertId(PrCrMsgID.RES_STILL_RUNNING, AlreadyRunningException.class, () -> vip.remove(false));
        vip.remove(true);
        assertFalse(vip.isConfigured());
        // After removal the resource lookup and check both fail. tearDown's second removal then
        // throws, and that exception is swallowed.
        assertThrows(NotExistsException.class, vip::crsResource);
        assertThrows(SoftwareModuleException.class, vip::check);
    }
}
