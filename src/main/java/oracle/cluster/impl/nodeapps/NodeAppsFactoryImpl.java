/*
 * Builds and looks up cluster node-application resources (networks, VIPs, ONS, EONS, GSD and
 * listeners) as wrappers around CRS resource attributes made by CRSFactoryImpl. Create methods
 * build a wrapper from a type and resource name, then call its own create to register it. Get
 * methods build the same wrapper and call crsResource() so a lookup failure is raised at once.
 * List methods search CRS by the TYPE attribute and map each hit back through a single-item getter
 * or straight into a wrapper. The class also runs the ONS/EONS upgrade phases, privilege and port
 * checks, and listener home-to-node mapping; its only shared state is the singleton.
 */
package oracle.cluster.impl.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.home.Home;
import oracle.cluster.home.HomeException;
import oracle.cluster.home.HomeFactory;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.install.InstallException;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.network.GlobalNetworkClassification;
import oracle.cluster.network.NetworkAdapter;
import oracle.cluster.nodeapps.EONS;
import oracle.cluster.nodeapps.EONSException;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.GSD;
import oracle.cluster.nodeapps.GSDException;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.nodeapps.ONS;
import oracle.cluster.nodeapps.ONSException;
import oracle.cluster.nodeapps.VIP;
import oracle.cluster.nodeapps.VIPException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.node.PortAvailableCommand;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeResult;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.nodeapps.VIPAddress;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.Utils;
import oracle.supercluster.common.SCDiscoveryMethod;

/**
 * Stateless apart from the singleton, so every public method can be called in any order.
 * Lower-level CRSException and similar failures are rewrapped as the exception type of the
 * component being handled.
 */
public class NodeAppsFactoryImpl {

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first callers still
     * share one instance.
     */
    private static NodeAppsFactoryImpl s_instance = null;

    private NodeAppsFactoryImpl() throws SoftwareModuleException {

    }

    /**
     * The synchronized check-then-create keeps two threads from each building an instance on the
     * first call; every later call returns the stored object.
     */
    public static synchronized NodeAppsFactoryImpl getInstance() throws SoftwareModuleException {

        if (null == s_instance) {
            s_instance = new NodeAppsFactoryImpl();
        }
        return s_instance;
    }

    /**
     * The resource name comes from netNum through NetworkImpl.getResourceName, and the subnet,
     * netmask and interface list are bundled into one classification object. Registration, and any
     * AlreadyExistsException, happens inside NetworkImpl.create.
     */
    public Network createNetwork(String netNum, DHCPServerType dhcpServerType,
                                 String netmask, String subnet,
                                 String[] ifList, Version version) throws AlreadyExistsException,
                                                                          NetworkException {

        try {
            // The factory call only builds the type/name attribute; nothing exists in CRS until
            // create on the next lines succeeds.
            NetworkImpl networkImpl = new NetworkImpl(CRSFactoryImpl.getInstance().create(ResourceType.Network.NAME.name(),
                                                                                          NetworkImpl.getResourceName(netNum)));
            // Subnet, netmask and adapter names travel together, so NetworkImpl.create sees them
            // as a single classification.
            GlobalNetworkClassificationImpl gnwcls = new GlobalNetworkClassificationImpl(subnet, netmask, ifList);
            networkImpl.create(dhcpServerType, gnwcls,version);
            return networkImpl;
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Builds the wrapper for the numbered network and forces a lookup before returning it. CRS and
     * software-module failures are both reported as NetworkException.
     */
    public Network getNetwork(String netNum) throws NotExistsException, NetworkException {
        try {
            NetworkImpl network = new NetworkImpl(CRSFactoryImpl.getInstance().create(ResourceType.Network.NAME.name(),
                                                                                      NetworkImpl.getResourceName(netNum)));
            // The returned resource is discarded; the call exists so that a missing or unreadable
            // network fails here instead of on first use of the returned object.
            network.crsResource();
            return network;
        } catch (CRSException e) {
            throw new NetworkException(e);
        } catch (SoftwareModuleException e) {
            throw new NetworkException(e);
        }

    }

    /**
     * Finds the network with number netNum and checks that its subnet and adapters agree with
     * gnwcls. Along the way, any network with a different number but the same subnet and adapters
     * is treated as a conflict. The loop stops at the numbered match, so the conflict check covers
     * only networks listed before it. Example: asking for network 2 while network 1 already has
     * the same subnet and adapters, and network 1 is listed first, throws NETWORK_CONFLICT_SUBNET.
     */
    public Network getNetwork(int netNum,
                              GlobalNetworkClassification gnwcls) throws NotExistsException,
                                                                         NetworkException {
        Network nw = null;

        Trace.out("gnwcls is " + gnwcls);
        List<Network> nwList;
        // No registered networks is not an error at this point; the null list skips the loop and
        // leads to NETWORK_NOT_EXIST below.
        try {
            nwList = this.getNetworks();
        } catch (NotExistsException e) {
            nwList = null;
        }
        if (nwList != null) {

            for (Network netw: nwList) {
                // A match on the number alone is not enough; both checks below must pass before it
                // is accepted.
                if (netw.getNumber() == netNum) {

                    //subnet info not matching, get out of it
                    if (!netw.compareSubnet(gnwcls.subNet())) {
                        // The name is tested before the mask, so when both differ only
                        // NETWORK_SUBNET_DIF is reported. If compareSubnet fails but both the name
                        // and the mask strings are equal, no exception is thrown here and the
                        // adapter check runs next.
                        if (!netw.subnet().getName().equals(gnwcls.subNet().getName()))
                            throw new NetworkException(PrCnMsgID.NETWORK_SUBNET_DIF,
                                                       netNum,
                                                       gnwcls.subNet().getName(),
                                                       netw.subnet().getName());
                        // Reached only when the subnet names agree, so the error isolates a
                        // netmask difference.
                        if (!netw.subnet().subnetMaskAsStr().equals(gnwcls.subNet().subnetMaskAsStr()))
                            throw new NetworkException(PrCnMsgID.NETWORK_NETMASK_DIF,
                                                       netNum,
                                                       gnwcls.subNet().subnetMaskAsStr(),
                                                       netw.subnet().subnetMaskAsStr());
                    }

                    //adapters not matching, get out of it
                    if (!netw.compareAdapters(gnwcls.networkAdapters())) {
                        Trace.out("Adapters are not the same.");
                        // Joins the requested adapter names with '|', for example eth0|eth1, so
                        // they can be shown in the error message.
                        StringBuffer interfaces1 = new StringBuffer();
                        List<NetworkAdapter> naList1 = gnwcls.networkAdapters();
                        boolean isFirst = true;
                        for (NetworkAdapter na1: naList1) {
                            if (isFirst)
                                isFirst = false;
                            else
                                interfaces1.append('|');
                            interfaces1.append(na1.getAdapterName());
                        }

                        // Network was not created with any interface
                        List<NetworkAdapter> naList2 = netw.networkAdapters();
                        // A registered network with no adapters gets its own message, which lists
                        // only the requested names.
                        if (naList2.size() == 0)
                            throw new NetworkException(PrCnMsgID.NETWORK_INTERFACE_NON,
                                                       netNum,
                                                       interfaces1.toString());

                        // The registered adapters are joined the same way, so both sides of
                        // NETWORK_INTERFACE_DIF read alike.
                        StringBuffer interfaces2 = new StringBuffer();
                        isFirst = true;
                        for (NetworkAdapter na2: naList2) {
                            if (isFirst)
                                isFirst = false;
                            else
                                interfaces2.append('|');
                            interfaces2.append(na2.getAdapterName());
                        }


                        throw new NetworkException(PrCnMsgID.NETWORK_INTERFACE_DIF,
                                                   netNum,
                                                   interfaces1.toString(),
                                                   interfaces2.toString());
                    }

                    //Both subnet and adapters are matching
                    nw = netw;
                    // The first network with the right number ends the scan, whether or not later
                    // entries would conflict.
                    break;
                } else {
                    // A network under another number that already covers the same subnet and
                    // adapters blocks this request.
                    if (netw.compareSubnet(gnwcls.subNet()) && netw.compareAdapters(gnwcls.networkAdapters())) {
                        // In this branch names are appended with no separator, so eth0 and eth1
                        // appear as eth0eth1 in the message.
                        StringBuffer interfaces1 = new StringBuffer();
                        List<NetworkAdapter> naList1 = gnwcls.networkAdapters();
                        for (NetworkAdapter na1: naList1) {
                            interfaces1.append(na1.getAdapterName());
                        }
                        StringBuffer interfaces2 = new StringBuffer();
                        List<NetworkAdapter> naList2 = netw.networkAdapters();
                        for (NetworkAdapter na2: naList2) {
                            interfaces2.append(na2.getAdapterName());
                        }
                        throw new NetworkException(PrCnMsgID.NETWORK_CONFLICT_SUBNET,
                                                   netNum,
                                                   gnwcls.subNet().getName(),
                                                   interfaces1.toString(),
                                                   netw.getNumber(),
                                                   netw.subnet().getName(),
                                                   interfaces2);
                    }


                }
            }
        }
        // Reached when no network carries netNum, including when no networks are registered at
        // all.
        if (nw == null) {
            throw new NotExistsException(PrCnMsgID.NETWORK_NOT_EXIST);
        }
        return nw;
    }


    /**
     * Matches on configuration only and ignores the network number. It returns the first network,
     * in getNetworks order, whose subnet and adapters both compare equal to gnwcls.
     */
    public Network getNetwork(GlobalNetworkClassification gnwcls) throws NotExistsException,
                                                                          NetworkException {
        Network nw = null;

        Trace.out("gnwcls is " + gnwcls);
        List<Network> nwList;
        try {
            // As in the numbered variant, an empty registry is turned into NETWORK_NOT_EXIST below
            // instead of failing here.
            nwList = this.getNetworks();

        } catch (NotExistsException e) {
            nwList = null;
        }
        if (nwList != null) {

            for (Network netw: nwList) {
                if (netw.compareSubnet(gnwcls.subNet()) && netw.compareAdapters(gnwcls.networkAdapters())) {
                    //Both subnet and adapters are matching
                    nw = netw;
                    break;
                }
            }
        }
        if (nw == null) {
            throw new NotExistsException(PrCnMsgID.NETWORK_NOT_EXIST);
        }
        return nw;
    }


    public VIP createVIP(VIPAddress vipAddress, String vipResIden, String prefNode, int netNum,
                         String subnet, DHCPServerType serverType,
                         Version version) throws AlreadyExistsException,
                                                 VIPException {
        try {
            String vipResName = null;

            if (vipResIden != null)
                vipResName = VIPImpl.getResourceName(vipResIden);
            else {

                // On the default network each node has its own VIP, so the node name alone
                // identifies it.
                if (netNum == getDefaultNetworkNumber())
                    vipResName = VIPImpl.getResourceName(prefNode);
                else {
                    if (vipAddress.getVIPHostName() != null) {
                        vipResName = VIPImpl.getResourceName(vipAddress.getVIPHostName());
                    } else {
                        vipResName =
                                VIPImpl.getResourceName(this.getIPAsResName(vipAddress.getAddressAsString()));
                    }
                }
            }
            // Only a name attribute is built here; registration and duplicate detection happen in
            // vipImpl.create.
            VIPImpl vipImpl = new VIPImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterVIP.NAME.name(),
                                                                              vipResName));
            vipImpl.create(vipAddress, prefNode, netNum, subnet, serverType, version);
            return vipImpl;


        } catch (CRSException e) {
            throw new VIPException(e);
        }
    }

    
    	/**
    	 * Same naming rules as the other createVIP, but the network comes as an object and the
    	 * name is taken from the InetAddress. Parameters are checked in the order shown, and the
    	 * first null is reported as INVALID_PARAM_VALUE.
    	 */
    	public VIP createVIP(Network network, InetAddress vipAddress,
						String prefNode, Version version)

					throws AlreadyExistsException, VIPException {
		
    			if (vipAddress == null) throw new VIPException(PrCcMsgID.INVALID_PARAM_VALUE, "vipAddress", vipAddress);
	    		if (prefNode == null) throw new VIPException(PrCcMsgID.INVALID_PARAM_VALUE, "prefNode", prefNode);
		    	if (network == null) throw new VIPException(PrCcMsgID.INVALID_PARAM_VALUE, "network", network);
			    if (version == null) throw new VIPException(PrCcMsgID.INVALID_PARAM_VALUE, "version", version);

        			try {                
			            String vipResName = null;
			
			            // The default network names the VIP after its preferred node, as in the
			            // other overload.
			            if (network.getNumber() == getDefaultNetworkNumber())
			                vipResName = VIPImpl.getResourceName(prefNode);
			            else {
			                // getHostName returns the address text itself when no host name can be
			                // resolved, so equality with getHostAddress means that no name is
			                // available.
			                String vhostname = vipAddress.getHostName();
			                if (vhostname.equals(vipAddress.getHostAddress())) {
			                    vipResName =
			                            VIPImpl.getResourceName(this.getIPAsResName(vhostname));
			                }
			                else {
			                    vipResName = VIPImpl.getResourceName(vipAddress.getHostName());
			                }
			            }
			
			            VIPImpl vipImpl = new VIPImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterVIP.NAME.name(),
			                                                                              vipResName));
			            // The host name, or the address text when unresolved, is what gets stored
			            // as the VIP address.
			            vipImpl.create(network, vipAddress.getHostName(), prefNode, version);
			            return vipImpl;

        			} 
        			catch (CRSException e) {throw new VIPException(e);}
			        catch (NetworkException e) {throw new VIPException(e);}
		}


    /**
     * Resolves a node name, VIP name, resource name or address through getVIPs(null, name) and
     * requires exactly one hit. No hit gives NotExistsException with the derived resource name.
     * Two or more are traced one by one and then rejected with MULTIPLE_VIPS_FOR_NAME.
     */
    public VIP getVIP(String nodeOrVipName) throws NotExistsException,
                                                   VIPException {

        try {

            List<VIP> vipList = this.getVIPs(null, nodeOrVipName);
            int vipSize = vipList.size();
            if (vipSize == 0) {
                throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS,
                                             VIPImpl.getResourceName(nodeOrVipName));
            } else if (vipSize > 1) {
                // Each candidate is logged with its resource name, assigned name and address, so
                // the ambiguity can be diagnosed from the trace.
                Trace.out("Find multiple VIPs for name (" + nodeOrVipName + "): ");
                for (VIP vip: vipList) {
                    Trace.out("Resource name: " + vip.getName() + ", UserAssignedName: " +
                              vip.getUserAssignedName() + ", Address name: " +
                              vip.address().getHostName());
                }
                throw new VIPException(PrCnMsgID.MULTIPLE_VIPS_FOR_NAME, vipList.size(),
                                       nodeOrVipName);
            } else {
                return vipList.get(0);
            }

        } catch (SoftwareModuleException e) {
            throw new VIPException(e);
        }
    }

    /**
     * Validates a requested VIP against what is registered. An existing VIP of that name must
     * belong to nodeName and netNum, otherwise VIP_CONFLICT_VIPNAME is thrown. When no such VIP
     * exists, the node must not already own a VIP on netNum, otherwise VIP_CONFLICT_NETNUM_OR_NODE
     * is thrown. With no conflict the original NotExistsException is rethrown, so callers treat it
     * as the free-to-create case.
     */
    public VIP getVIP(String nodeName, String vipName,
                      int netNum) throws NotExistsException, VIPException, NodeException, NetworkException {
        VIP vip = null;
        try {
            vip = getVIP(vipName);
            // The node name is compared ignoring case, as below, and the network number must also
            // match.
            if (!nodeName.equalsIgnoreCase(vip.preferredNode().getName()) ||
                (vip.network().getNumber() != netNum))
                throw new VIPException(PrCnMsgID.VIP_CONFLICT_VIPNAME, nodeName, vipName, netNum,
                                       vip.preferredNode().getName(),
                                       vip.getUserAssignedName(), vip.network().getNumber());
            return vip;
        } catch (NotExistsException nee) {
            // Example: node n1 already has a VIP on network 1 and a new name is asked for on
            // network 1; the loop finds n1 and raises the conflict.
            List<VIP> vipList = getVIPs(netNum);
            if (vipList != null) {
                for (VIP vip_i : vipList) {
                    if (vip_i.preferredNode().getName().equalsIgnoreCase(nodeName))
                        throw new VIPException(PrCnMsgID.VIP_CONFLICT_NETNUM_OR_NODE, nodeName,
                                               vipName, netNum, vip_i.preferredNode().getName(),
                                               vip_i.getUserAssignedName(), netNum);
                }
            }
            // Rethrowing the same exception keeps the lookup's original message for the caller.
            throw nee;
        }
    }

    /**
     * The resource name takes no argument, so every call addresses the same single ONS resource;
     * ports, remote hosts and the EM port are applied by ONSImpl.create.
     */
    public ONS createONS(String localPort, String remotePort, String[] remoteHosts, String emPort,
                         Version version) throws AlreadyExistsException, ONSException {
        try {
            ONSImpl onsImpl = new ONSImpl(CRSFactoryImpl.getInstance().create(ResourceType.ONS.NAME.name(),
                                                                              ONSImpl.getResourceName()));

            onsImpl.create(localPort, remotePort, remoteHosts, emPort, version);
            return onsImpl;
        } catch (CRSException e) {
            throw new ONSException(e);
        }
    }

    /**
     * Builds the fixed-name ONS wrapper and forces a lookup so that a missing resource fails here.
     */
    public ONS getONS() throws NotExistsException, ONSException {
        try {
            ONSImpl onsImpl = new ONSImpl(CRSFactoryImpl.getInstance().create(ResourceType.ONS.NAME.name(),
                                                                              ONSImpl.getResourceName()));
            onsImpl.crsResource();
            return onsImpl;
        } catch (CRSException e) {
            throw new ONSException(e);
        } catch (SoftwareModuleException e) {
            throw new ONSException(e);
        }
    }

    /**
     * Like ONS, EONS lives under one fixed resource name; the discovery method, multicast
     * settings, member map and properties are all handed to EONSImpl.create.
     */
    public EONS createEONS(SCDiscoveryMethod discoveryMethod, String port,
                           InetAddress mcastAddress, String mcastPort,
                           Map<String, Integer> mbrMap, Map<String, String> props,
                           Version version) throws AlreadyExistsException,
                                                   EONSException {
        try {
            EONSImpl eonsImpl = new EONSImpl(CRSFactoryImpl.getInstance().create(ResourceType.EONS.NAME.name(),
                                                                                 EONSImpl.getResourceName()));

            eonsImpl.create(discoveryMethod, port, mcastAddress, mcastPort, mbrMap, props, version);
            return eonsImpl;
        } catch (CRSException e) {
            throw new EONSException(e);
        }
    }

    /**
     * Same existence-forcing pattern as getONS, with failures wrapped as EONSException.
     */
    public EONS getEONS() throws NotExistsException, EONSException {
        try {
            EONSImpl eonsImpl = new EONSImpl(CRSFactoryImpl.getInstance().create(ResourceType.EONS.NAME.name(),
                                                                                 EONSImpl.getResourceName()));
            eonsImpl.crsResource();
            return eonsImpl;
        } catch (CRSException e) {
            throw new EONSException(e);
        } catch (SoftwareModuleException e) {
            throw new EONSException(e);
        }
    }

    /**
     * The GSD resource is registered and then disabled straight away, so a new GSD starts
     * disabled. An AlreadyDisabledException from that step is not ignored; it is wrapped like any
     * other failure.
     */
    public GSD createGSD(Version version) throws AlreadyExistsException, GSDException {
        try {
            GSDImpl gsdImpl = new GSDImpl(CRSFactoryImpl.getInstance().create(ResourceType.GSD.NAME.name(),
                                                                              GSDImpl.getResourceName()));

            gsdImpl.create(version);
            gsdImpl.disable();

            return gsdImpl;
        } catch (CRSException e) {
            throw new GSDException(e);
        } catch (AlreadyDisabledException e) {
            throw new GSDException(e);
        } catch (SoftwareModuleException e) {
            throw new GSDException(e);
        }
    }

    public GSD getGSD() throws NotExistsException, GSDException {
        try {
            GSDImpl gsdImpl = new GSDImpl(CRSFactoryImpl.getInstance().create(ResourceType.GSD.NAME.name(),
                                                                              GSDImpl.getResourceName()));
            gsdImpl.crsResource();
            return gsdImpl;
        } catch (CRSException e) {
            throw new GSDException(e);
        } catch (SoftwareModuleException e) {
            throw new GSDException(e);
        }
    }

    /**
     * When an explicit home is given (not null and not the literal %CRS_HOME%), that home's
     * version must equal the requested version exactly, or SRVM_LISTENER_VERSION_MISMATCH is
     * raised. After that the name must be unused, and null endpoints are replaced by a default
     * EndpointsImpl.
     */
    public Listener createListener(String lsnrName, String oracleHome, int netNum, Version version,
                                   Endpoints endpoints,
                                   boolean skipportscheck) throws AlreadyExistsException,
                                                                  ListenerException {
        if (!(oracleHome == null || oracleHome.equals("%CRS_HOME%"))) {
            try {
                HomeFactory hf = HomeFactory.getInstance();
                Home home = hf.getHome(oracleHome);
                Version srvmversion = home.getVersion(oracleHome);
                // This ListenerException is not a HomeException, so it passes through the catch
                // below unchanged.
                if (!srvmversion.equals(version))
                    throw new ListenerException(PrCnMsgID.SRVM_LISTENER_VERSION_MISMATCH,
                                                version.toString(),
                                                srvmversion.toString());
            } catch (HomeException e) {
                Trace.out("Exception caught while retriving version of srvm");
                throw new ListenerException(PrCnMsgID.LSNR_CREATE_FAILED, e, lsnrName);
            }

        }

        try {
            Listener lsnr = null;
            try {
                Trace.out("Test whether listener already exists");
                // A NotExistsException is the expected outcome here. A SCAN listener of the same
                // name makes getListener throw ListenerException, which aborts creation.
                lsnr = this.getListener(lsnrName);
            } catch (NotExistsException e) {
                Trace.out("Expected exception: listener " + lsnrName + " is not registered yet.");
            }
            if (lsnr != null) {
                throw new AlreadyExistsException(PrCnMsgID.LISTENER_ALREADY_CREATED,
                                                 lsnr.getUserAssignedName());
            }
            ListenerImpl lsnrImpl = new ListenerImpl(CRSFactoryImpl.getInstance().create(ResourceType.Listener.NAME.name(),
                                                                                         ListenerImpl.getResourceName(lsnrName)));
            Endpoints ep = endpoints;
            // A default endpoints object is created only when the caller passes none.
            if (endpoints == null) {
                ep = this.createEndpoints();
            }
            lsnrImpl.create(oracleHome, netNum, version, ep, skipportscheck);
            return lsnrImpl;
        } catch (CRSException e) {
            throw new ListenerException(e);
        }
    }

    /**
     * Same version and duplicate checks as the overload above, but the network number is worked
     * out here. A non-cluster setup creates the listener without one. A cluster needs exactly one
     * network resource and uses its number.
     */
    public Listener createListener(String lsnrName, String oracleHome, Version version,
                                   Endpoints endpoints,
                                   boolean skipportscheck) throws AlreadyExistsException,
                                                                  NetworkException,
                                                                  ListenerException {

        if (!(oracleHome == null || oracleHome.equals("%CRS_HOME%"))) {
            try {
                HomeFactory hf = HomeFactory.getInstance();
                Home home = hf.getHome(oracleHome);
                Version srvmversion = home.getVersion(oracleHome);
                if (!srvmversion.equals(version))
                    throw new ListenerException(PrCnMsgID.SRVM_LISTENER_VERSION_MISMATCH,
                                                version.toString(),
                                                srvmversion.toString());
            } catch (HomeException e) {
                Trace.out("Exception caught while retriving version of srvm");
                throw new ListenerException(PrCnMsgID.LSNR_CREATE_FAILED, e, lsnrName);
            }

        }

        try {
            Endpoints ep = endpoints;
            if (endpoints == null) {
                ep = this.createEndpoints();
            }
            Listener lsnr = null;
            try {
                Trace.out("Test whether listener already exists");
                lsnr = this.getListener(lsnrName);
            } catch (NotExistsException e) {
                Trace.out("Expected exception: listener " + lsnrName + " is not registered yet.");
            }
            if (lsnr != null) {
                throw new AlreadyExistsException(PrCnMsgID.LISTENER_ALREADY_CREATED,
                                                 lsnr.getUserAssignedName());
            }
            // Held in a local because it is needed both for the search and for building the search
            // attribute.
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            ListenerImpl lsnrImpl = new ListenerImpl(CRSFactoryImpl.getInstance().create(ResourceType.Listener.NAME.name(),
                                                                                         ListenerImpl.getResourceName(lsnrName)));

            // Outside a cluster no network resource is consulted at all.
            if (!Cluster.isCluster()) {
                lsnrImpl.create(oracleHome, version, ep, skipportscheck);
            } else {
                // Use the number of the only network resource
                List<ResourceAttribute> list =
                    crsFactory.searchResources(crsFactory.create(ResourceLiterals.TYPE.name(),
                                                                 ResourceType.Network.NAME.toString()));
                int netNum;
                // Zero networks and several networks fail differently; only a single network gives
                // an unambiguous number.
                if (list.size() != 1) {
                    if (list.size() == 0) {
                        throw new ListenerException(PrCnMsgID.NO_NET_RES_EXIST);
                    }

                    // The argument is only an initial capacity; the names are joined with commas,
                    // such as netA,netB, for MULTIPLE_NET_RES_EXIST.
                    StringBuilder sb = new StringBuilder(list.size());
                    for (ResourceAttribute attr: list) {
                        if (sb.length() > 0) {
                            sb.append("," + attr.getValue());
                        } else {
                            sb.append(attr.getValue());
                        }
                    }
                    throw new ListenerException(PrCnMsgID.MULTIPLE_NET_RES_EXIST, sb.toString());
                } else {
                    // The attribute value is a network resource name; NetworkImpl.getNumber
                    // extracts its number text, which is parsed to an int, for example "2" to 2.
                    netNum =
                            Integer.parseInt(NetworkImpl.getNumber(list.get(0).getValue()));
                    lsnrImpl.create(oracleHome, netNum, version, ep, skipportscheck);
                }
            }
            return lsnrImpl;
        } catch (CRSException e) {
            throw new ListenerException(e);
        }
    }

    /**
     * Fetches the listener and accepts it only if its TYPE attribute is exactly the plain Listener
     * type. A SCAN listener stored under that name gives SCAN_LSNR_TYPE, and any other type gives
     * RES_LOOKUP_FAILED. The cast assumes crsResource() returns a CRSResourceImpl.
     */
    public Listener getListener(String lsnrName) throws NotExistsException, ListenerException {
        try {
            ListenerImpl lsnrImpl = new ListenerImpl(CRSFactoryImpl.getInstance().create(ResourceType.Listener.NAME.name(),
                                                                                         ListenerImpl.getResourceName(lsnrName)));
            CRSResource crsRes = lsnrImpl.crsResource();
            ResourceAttribute attr =
                ((CRSResourceImpl)crsRes).getAttribute(ResourceLiterals.TYPE.name());
            Trace.out("Resource type is " + attr.getValue());
            if (!attr.getValue().equals(ResourceType.Listener.NAME.toString())) {
                if (attr.getValue().equals(ResourceType.ScanListener.NAME.toString()))
                    throw new ListenerException(PrCnMsgID.SCAN_LSNR_TYPE, lsnrName);
                else {
                    Trace.out("Found a resource of type '" + attr.getValue() +
                              "'. Should never come here");
                    throw new ListenerException(PrCrMsgID.RES_LOOKUP_FAILED, lsnrName,
                                                ResourceType.Listener.NAME.toString());
                }
            }
            return lsnrImpl;
        } catch (CRSException e) {
            throw new ListenerException(e);
        } catch (SoftwareModuleException e) {
            throw new ListenerException(e);
        }
    }

    /**
     * Searches CRS for every resource of the Listener type and re-fetches each by its
     * user-assigned name. Listeners that vanish between the search and the fetch are skipped, but
     * the last such NotExistsException is kept. Example: two found and one removed gives a list of
     * one. Two found and both removed rethrows the kept exception, and none found throws a new
     * LSNR_NOT_EXIST.
     */
    public List<Listener> getListeners() throws NotExistsException, ListenerException {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> resList =
                crsFactory.searchResources(crsFactory.create(ResourceLiterals.TYPE.name(),
                                                             ResourceType.Listener.NAME.toString()));

            // Generate the list of listeners
            List<Listener> lsnrList = new ArrayList<Listener>(resList.size());
            NotExistsException ne = null;
            for (ResourceAttribute attr: resList) {
                try {
                    // Re-fetching through getListener also applies its type check to every entry.
                    lsnrList.add(getListener(ListenerImpl.getUserAssignedName(attr.getValue())));
                } catch (NotExistsException e) {
                    // Just in case someone removes the listener in between..
                    Trace.out("Some one just removed listener resource=" + attr.getValue());
                    ne = e;
                }
            }

            if (lsnrList.size() == 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" +
                          ResourceType.Listener.NAME.toString());

                // This would happen if all are removed.
                if (ne == null) {
                    ne = new NotExistsException(PrCnMsgID.LSNR_NOT_EXIST);
                }

                throw ne;
            }

            return Collections.unmodifiableList(lsnrList);

        } catch (CRSException e) {
            // A search failure names no particular listener, hence the empty string argument.
            throw new ListenerException(PrCrMsgID.RES_LOOKUP_FAILED, e, "",
                                        ResourceType.Listener.NAME.toString());
        }
    }

    /**
     * Filters getListeners by network number. Having no listeners at all is treated as an empty
     * result rather than an error. The returned list is a new read-only list.
     */
    public List<Listener> getListeners(Network network) throws ListenerException {

        // Populate the methods return with a "fresh" list of listeners.
        List<Listener> resultList = new ArrayList<Listener>();
        List<Listener> lsnrList = null;

        try {
            lsnrList = getListeners();
            int networkNumber = network.getNumber();
            Trace.out(String.format("checking if there is listener defined for network %d",
                                    networkNumber));

            for (Listener listener: lsnrList) {
                // Looking up a listener's network may fail with NetworkException, which is
                // rewrapped below.
                int listenerNetworkNumber = listener.network().getNumber();
                Trace.out(String.format("Listener network %d", listenerNetworkNumber));
                if (listenerNetworkNumber == networkNumber)
                    resultList.add(listener);
            }
        } catch (NotExistsException ne) {
            // no listeners: return the empty list
        } catch (NetworkException e) {
            throw new ListenerException(e);
        }

        return Collections.unmodifiableList(resultList);

    }

    /**
     * Registers a network whose resource name is built from netNum. The subnet and adapters come
     * from gnwcls, which is passed whole to NetworkImpl.create.
     */
    public Network createNetwork(GlobalNetworkClassification gnwcls, int netNum,
                                 DHCPServerType serverType,
                                 Version version) throws AlreadyExistsException, NetworkException {
        Trace.out("Calling createNetwork");
        try {
            ResourceAttribute netAttr =
                CRSFactoryImpl.getInstance().create(ResourceType.Network.NAME.name(),
                                                    NetworkImpl.getResourceName(String.valueOf(netNum)));
            Trace.out("Created netAttr");
            NetworkImpl nwImpl = new NetworkImpl(netAttr);
            Trace.out("Before getting adapters");
            List<NetworkAdapter> adapters = gnwcls.networkAdapters();
            Trace.out("Got adapters: " + adapters);
            String[] interfaces;
            if (adapters == null)
                interfaces = null;
            else {
                int i = 0;
                interfaces = new String[adapters.size()];

                // Copies each adapter name into the array in list order.
                for (NetworkAdapter adapter: adapters) {
                    interfaces[i++] = adapter.getAdapterName();
                }
            }
            Trace.out("Calling NetworkImpl.create()");
            // The classification, not the name array, carries subnet and adapter data into the
            // resource definition.
            nwImpl.create(serverType, gnwcls, version);
            return nwImpl;
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Derives the network a resource hangs off from its hard start dependencies, without checking
     * that the network exists. The first pass takes a dependency whose resource name ends in the
     * NETWORK literal. The second pass asks ClusterVIP.getNetworkNumber for a number from each
     * dependency's type name. The first hit in either pass wins.
     */
    public Network getNetwork(CRSResourceImpl crsResource) throws NetworkException {
        try {
            ResourceAttribute attr =
                crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
            String[] depNames = ResourceDependency.getResourceNames(attr, ResourceDependency.DepType.HARD_DEP);
            for (String res: depNames) {
                if (res.endsWith(ResourceLiterals.NETWORK.toString())) {
                    return new NetworkImpl(CRSFactoryImpl.getInstance().create(ResourceType.Network.NAME.name(),
                                                                               res));
                }
            }

            // depNames is reused, so the error below lists the dependency type names from this
            // second pass.
            depNames = ResourceDependency.getResourceTypeNames(attr, ResourceDependency.DepType.HARD_DEP);
            for (String res: depNames) {
                String netNum = ResourceType.ClusterVIP.getNetworkNumber(res);
                if (netNum != null) {
                    return new NetworkImpl(CRSFactoryImpl.getInstance().create(ResourceType.Network.NAME.name(),
                                                                               NetworkImpl.getResourceName(netNum)));
                }

            }

            // Neither pass found a network, so the resource name and its dependency types are
            // reported, joined by commas.
            throw new NetworkException(PrCnMsgID.DEP_RES_NOT_FOUND,
                                       ResourceLiterals.NETWORK.toString(),
                                       crsResource.getName(),
                                       Utils.getString(depNames, String.valueOf(",")));
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Same rules as getListeners: networks removed mid-scan are skipped, an empty result throws,
     * and the list is read-only.
     */
    public List<Network> getNetworks() throws NotExistsException, NetworkException {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> resList =
                crsFactory.searchResources(crsFactory.create(ResourceLiterals.TYPE.name(),
                                                             ResourceType.Network.NAME.toString()));

            // Generate the list of networks
            List<Network> networkList = new ArrayList<Network>(resList.size());
            NotExistsException ne = null;
            for (ResourceAttribute attr: resList) {
                try {
                    // The resource name is reduced to its number text and resolved through
                    // getNetwork(String), which confirms existence.
                    networkList.add(getNetwork(NetworkImpl.getNumber(attr.getValue())));
                } catch (NotExistsException e) {
                    // Just in case someone removes the network in between..
                    Trace.out("Some one just removed network resource=" + attr.getValue());
                    ne = e;
                }
            }

            if (networkList.size() == 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" +
                          ResourceType.Network.NAME.toString());

                // This would happen if all are removed.
                if (ne == null) {
                    ne = new NotExistsException(PrCnMsgID.NETWORK_NOT_EXIST);
                }

                throw ne;
            }

            return Collections.unmodifiableList(networkList);

        } catch (CRSException e) {
            // A failed search is reported against the Network type instead of any single network.
            throw new NetworkException(PrCrMsgID.RES_LOOKUP_FAILED, e,
                                       ResourceType.Network.NAME.toString());
        }
    }

    /**
     * Lists the VIPs on one network by searching for its per-network VIP type name. Unlike
     * getNetworks and getListeners, an empty result is returned as is, and VIPs removed during the
     * scan are dropped without trace of an exception. Each hit goes through getVIP by its
     * user-assigned name, which runs a full VIP scan of its own and can fail if that name is
     * ambiguous.
     */
    public List<VIP> getVIPs(int netNumber) throws VIPException {
        String vipNetType = ResourceType.ClusterVIP.getVIPNetTypeName(netNumber);
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> resList =
                crsFactory.searchResources(crsFactory.create(ResourceLiterals.TYPE.name(),
                                                             vipNetType));
            Trace.out("Found " + resList.size() + " resource of " + ResourceLiterals.TYPE.name() +
                      "=" + vipNetType + " for netNumber " + netNumber);

            // Generate the list of VIPs
            List<VIP> vipList = new ArrayList<VIP>(resList.size());
            for (ResourceAttribute attr: resList) {
                try {
                    vipList.add(getVIP(VIPImpl.getUserAssignedName(attr.getValue())));
                } catch (NotExistsException e) {
                    // Just in case someone removes the VIP in between..
                    Trace.out("Some one just removed VIP resource=" + attr.getValue());
                }
            }

            return Collections.unmodifiableList(vipList);

        } catch (CRSException e) {
            throw new VIPException(PrCrMsgID.RESTYPE_LOOKUP_FAILED, e, vipNetType);
        }
    }


  /**
   * Matches VIP resources by node and by name. nodeName, when given, must equal the VIP's
   * preferred node ignoring case. vipName, when given, can match the derived resource name or the
   * user-assigned name, or, if it is not a node name, any shared resolved address. A null vipName
   * matches every VIP that passes the node filter. The result is read-only.
   */
  public List<VIP> getVIPs(String nodeName, String vipName)
                     throws VIPException {


    boolean vipIsNodeName = true;
    InetAddress vipNameAddrs[] = null;

    // A vipName that the server factory recognises as a node is never resolved through DNS, so
    // only name matches apply to it.
    if (vipName != null)
    {
      try {
        ServerFactory sf = ServerFactory.getInstance();
       sf.getNode(vipName);
      } catch (NodeException ne) {
       vipIsNodeName = false;
      } catch (ServerException se) {
       vipIsNodeName = false;
      } 
    }
    else {
       vipIsNodeName = false;
    }

    if (!vipIsNodeName && vipName != null)
    {
      try {
       // An unresolvable name leaves vipNameAddrs null, which turns off the address-matching case
       // below.
       vipNameAddrs = InetAddress.getAllByName(vipName);
      } catch (UnknownHostException e)
      {
        Trace.out("No IP address for host %s could be found", vipName);
        vipNameAddrs = null;
      }
    } 

    try {
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      // These are the same prefix and suffix strings that getRunningVIPs applies with STARTS_WITH
      // and ENDS_WITH filters.
      List<ResourceAttribute> resList =
          crsFactory.searchResources(CRSEntity.Type.Resource,
                                     ResourceLiterals.TYPE.name(),
                                     "ora." + ResourceLiterals.CLUSTER_VIP.toString() +
                                     '_' + ResourceLiterals.NET.toString(),
                                     '.' + ResourceLiterals.TYPE.toString());

      // Generate the list of VIPs
      List<VIP> vipList = new ArrayList<VIP>(resList.size());
      for (ResourceAttribute attr: resList) {
      String  vipn = attr.getValue();
      // Only values beginning with "ora." are wrapped as VIPs; anything else returned by the
      // search is ignored.
      if (vipn.indexOf("ora.")==0)
      {
        VIP vipr = new VIPImpl(attr);
        Trace.out("Check VIP resource " + vipr.getName());
        boolean match = false;
        // Name matching is attempted only after the node filter passes; a null nodeName lets every
        // VIP through.
        if (nodeName == null || vipr.preferredNode().getName().equalsIgnoreCase(nodeName))
        {
          if(vipName == null)
          {
             Trace.out("Match case 1: vipName is null");
             match = true;
          }
          else if (vipr.getName().equalsIgnoreCase(VIPImpl.getResourceName(vipName))) {
              Trace.out("Match case 2: vipr.getName() is "+vipr.getName()+".VIPImpl.getResourceName(vipName) is "+ VIPImpl.getResourceName(vipName));
              match = true;
          }
          else if (vipr.getUserAssignedName().equalsIgnoreCase(vipName)) {
              Trace.out("Match case 3: vipr.getUserAssignedName() is "+vipr.getUserAssignedName()+". vipName is "+ vipName);
              match = true;
          }
          else if (vipNameAddrs != null)
          {

            // Address matching resolves the VIP's assigned name and compares host-address strings
            // pairwise with those of vipName.
            InetAddress vipResAddrs[] = null;

            try {
               vipResAddrs = InetAddress.getAllByName(vipr.getUserAssignedName());
            } catch (UnknownHostException e)
            {
                Trace.out("No IP address for host %s could be found", vipr.getUserAssignedName());
                // A VIP whose assigned name cannot be resolved is skipped entirely rather than
                // failing the whole search.
                continue;
            }
            for (InetAddress resAddr : vipResAddrs){
              for (InetAddress nameAddr: vipNameAddrs){
                  Trace.out("resAddr's host address is "+resAddr.getHostAddress()+". nameAddr's host address is "+ nameAddr.getHostAddress());
                  if(resAddr.getHostAddress().equals(nameAddr.getHostAddress()))
                  {
                    Trace.out("Match case 4: resAddr's host address is "+resAddr.getHostAddress()+". nameAddr's host address is "+ nameAddr.getHostAddress());
                    match = true;
                    break;
                  }
                  if (match)
                    break; 
                }
             }
          }
        }
        if (match) {
          vipList.add(vipr);
        }
      }
     }
     return Collections.unmodifiableList(vipList);
    } catch (CRSException e) {
     Trace.out("Failed to get vip of vipName "+vipName+ " on node "+ nodeName);
     // The message names the node when one was given, otherwise the VIP name.
     throw new VIPException(PrCrMsgID.RES_LOOKUP_FAILED, e,
                           nodeName != null? nodeName:vipName,
                           ResourceType.ClusterVIP.NAME.toString());
    } catch (NodeException e) {
     // Raised by preferredNode() while checking the node filter.
     throw new VIPException(e);
    }
   } 

    /**
     * A null name with a non-negative number lists every VIP on that network. Otherwise the VIP is
     * looked up by name and kept only if netnum is negative, meaning any network, or equals its
     * network number. A name that does not exist yields an empty list, not an exception.
     */
    public List<VIP> getVIPs(String vipName, int netnum) throws VIPException {

        List<VIP> vipList;

        if (vipName == null && netnum >= 0) {
            vipList = this.getVIPs(netnum);
        } else {
            try {
                VIP vip = this.getVIP(vipName);
                vipList = new ArrayList<VIP>(1);
                if (netnum < 0 || vip.network().getNumber() == netnum) {
                    vipList.add(vip);
                }
            } catch (NotExistsException e) {
                vipList = new ArrayList<VIP>(0);
            } catch (NetworkException ne) {
                throw new VIPException(ne);
            }
        }

        return Collections.unmodifiableList(vipList);

    }


    /**
     * Returns VIP instances last placed on nodeName whose state is ONLINE or INTERMEDIATE. Blank
     * or whitespace-only node names are rejected up front.
     */
    public List<VIP> getRunningVIPs(String nodeName) throws VIPException {
        if (nodeName == null || nodeName.trim().length() == 0)
          throw new VIPException(PrCcMsgID.INVALID_PARAM_VALUE, "nodeName");

          try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // The filter variables are reused; each value is folded into finalFilter before it is
            // overwritten.
            Filter filter1 = crsFactory.getFilter(Filter.Comparator.STARTS_WITH,
                                                   ResourceLiterals.TYPE.name(), "ora." +
                                                   ResourceLiterals.CLUSTER_VIP.toString() +
                                                   '_' +
                                                   ResourceLiterals.NET.toString());

            Filter filter2 = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                                                 ResourceLiterals.TYPE.name(),
                                                 '.' + ResourceLiterals.TYPE.toString());

            // Together these two filters select the per-network VIP resource types by name prefix
            // and suffix.
            Filter finalFilter = crsFactory.getFilter(Filter.Operator.AND, filter1, filter2);


            // CRS_LAST_SERVER ties each instance to the node it last ran on.
            filter1 = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.CRS_LAST_SERVER.toString(),
                                            nodeName);

            finalFilter = crsFactory.getFilter(Filter.Operator.AND, finalFilter, filter1);


            filter1 = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.STATE_ATTR_NAME.toString(),
                    "ONLINE");
            filter2 = crsFactory.getFilter(Filter.Comparator.EQ,
                                                 ResourceLiterals.STATE_ATTR_NAME.toString(),
                                                 "INTERMEDIATE");
            // Either state counts as running, so instances that are starting or degraded are
            // included.
            Filter stateFilter = crsFactory.getFilter(Filter.Operator.OR, filter1, filter2);

            finalFilter = crsFactory.getFilter(Filter.Operator.AND, finalFilter, stateFilter);

            // Instances are searched rather than resources, because state and last server are
            // per-instance values.
            List<ResourceAttribute> resList =
                crsFactory
                          .searchResources(CRSEntity.Type.ResourceInstance, finalFilter);

            List<VIP> vipList = new ArrayList<VIP>(resList.size());
            for (ResourceAttribute attr: resList) {
                String resName = attr.getValue();
                // Wrappers are built straight from the search attribute, with no existence
                // re-check, for values beginning with "ora.".
                if (resName.startsWith("ora.")) {
                    vipList.add(new VIPImpl(attr));
                }
            }

            return Collections.unmodifiableList(vipList);
          }catch (CRSException e)
          {
            Trace.out("Failed to get vips on node " + nodeName);
            throw new VIPException(PrCrMsgID.RES_LOOKUP_FAILED, e, nodeName, 
                               ResourceType.ClusterVIP.NAME.toString());
          }
    }

    /**
     * Parsing of pStr by separator is done by EndpointsImpl, which may reject it with
     * ListenerException.
     */
    public Endpoints createEndpoints(String pStr, String separator) throws ListenerException {
        return new EndpointsImpl(pStr, separator);
    }

    /**
     * Default endpoints, used by both createListener overloads when the caller passes null.
     */
    public Endpoints createEndpoints() {
        return new EndpointsImpl();
    }

	/**
	 * Only delegates to the CRS factory; no state is kept here.
	 */
	public void setUpgradeModeFlags() throws CRSException {
		// delegate
		CRSFactoryImpl.getInstance().setUpgradeModeFlags();
	}
	
	
	
	/**
	 * Redefines ONS and retires EONS over two phases. Work happens only when destVersion is not
	 * pre-V11202, sourceVersion is V11201, and the running software is not pre-V11202; every other
	 * combination returns at once. FIRST keeps a non-default EM port from EONS, redefines the ONS
	 * type and turns EVM use off. LAST turns EVM back on, stops and removes EONS, and unregisters
	 * the EONS type.
	 */
	public void upgradeONS(UpgradePhase phase, Version.VersionEnum sourceVersion, Version.VersionEnum destVersion)
					        throws UpgradeException {

		EONS eons = null;
		ONS ons = null;
		// Collects the attribute changes sent to ONS in a single update during the FIRST phase.
		List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>(3);
        try {
            /*
			 * Do not update the resource type during 11.2.0.2 upgrade.
			 */
			Version.VersionEnum version = Version.VersionEnum.getEnumMember(new Version().toString());

			// Each return below is a silent no-op, so callers cannot tell a skipped upgrade from a
			// completed one.
			if (Version.isPre11202(destVersion.toVersion())) {
				// pre-11.2.0.2 upgrade
				// don't need to redefine the ONS/EONS resource type
				return;
			} else if ( (sourceVersion != Version.VersionEnum.V11201) || (Version.isPre11202(version.toVersion()))) {
				// Others, including pre 11.2.0.1, 11.2.0.2, and higher versions
				return;
			}

			CRSFactoryImpl cf = CRSFactoryImpl.getInstance();

			try {
				// EONS is optional; its absence only means there is no EM port to carry over and
				// nothing to remove later.
				eons = getEONS();
				Trace.out("Get EONS resource");
			} catch (NotExistsException e) {
				Trace.out("Upgrade nodeapps. EONS does not exist.");
			} catch (EONSException e) {
				Trace.out("Upgrade nodeapps. Got EONSException: " + e.getMessage());
				throw new UpgradeException(e);
			}

			try {
				ons = getONS();
				Trace.out("Get ONS resource");
			} catch (NotExistsException e) {
				Trace.out("Upgrade nodeapps. ONS does not exist.");
				// In a cluster a missing ONS aborts the upgrade, while a standalone setup carries
				// on without it.
				if (Cluster.isCluster()) {
					throw new UpgradeException(e);
				} else {
					Trace.out("Upgrade ONS. ONS does not exist.");
				}
			} catch (ONSException e) {
				Trace.out("Upgrade nodeapps. Got ONSException: " + e.getMessage());
				throw new UpgradeException(e);
			}

			// Processing in the first phase
			if (phase.equals(UpgradePhase.FIRST)) {
				// get EM port from EONS attr if EONS exists
				int emport = 0;
				// emport stays 0 when there is no EONS, and the EM_PORT check below then adds
				// nothing.
				if (eons != null) {
					try {
						emport = ((EONSImpl)eons).getPort();
						Trace.out("Get EMPORT: " + emport);
					} catch (EONSException e) {
						Trace.out("Upgrade nodeapps. Got EONSException: " + e.getMessage());
						throw new UpgradeException(PrCnMsgID.FAILED_GET_EM_PORT_IN_UPGRADE, e);
					}
				}

				// Redefine ONS resource type
				cf.upgradeType(ResourceType.ONS.class);
				// Update version attr
				attrList.add(cf.create(ResourceType.LocalResource.VERSION.name(),
									   version.toString()));

				if (ons != null) {
					// Add back EM_PORT if it is different from the default.
					if (emport > 0 && emport != Integer.parseInt(ResourceLiterals.ONS_EM_PORT.toString())){
						attrList.add(cf.create(ResourceType.ONS.EM_PORT.name(),
											   Integer.toString(emport)));
					}
					// Set ONS not to use EVM
					attrList.add(cf.create(ResourceType.ONS.USE_EVM.name(),
										   Boolean.toString(false)));
					attrList.add(cf.create(ResourceType.LocalResource.VERSION.name(),
										   version.toString()));
					
					// Send the change request to CRS
					CRSResourceImpl onsRes = (CRSResourceImpl)ons.crsResource();
					// All changes go to CRS in one update call, only when an ONS resource exists.
					onsRes.update(attrList.toArray(new ResourceAttribute[attrList.size()]));
				}
			} else if (phase.equals(UpgradePhase.LAST)) {
				// Processing in the last phase
				if (ons != null) {
					// Restores EVM use on ONS, which the FIRST phase turned off.
					ons.setUseEVM(true);
				}

				if (eons != null) {
					// stop and remove EONS
					try {
						// Stop failures are logged and ignored; only the removal below decides
						// whether the upgrade fails.
						eons.stop(true);
					} catch (AlreadyStoppedException e) {
						// ignored
						Trace.out("EONS is already stopped. Not an error.");
					} catch (SoftwareModuleException e) {
						// Just ignore the exception. Continue with the upgrade.
						Trace.out("Stopping EONS. Got SoftwareModuleException: " + e.getMessage());
					}

					try {
						// A forced remove that still finds EONS running, or fails in any other
						// way, aborts the upgrade.
						eons.remove(true);
					} catch (AlreadyRunningException e) {
						Trace.out("EONS is still running when it is removed in upgrade.");
						throw new UpgradeException(PrCnMsgID.FAILED_REMOVE_EONS_IN_UPGRADE, e);
					} catch (EONSException e) {
						Trace.out("Stopping EONS. Got EONSException: " + e.getMessage());
						throw new UpgradeException(PrCnMsgID.FAILED_REMOVE_EONS_IN_UPGRADE, e);
					}
				}

				/*
				 * Unregister the EONS resource type in the last phase.
				 */
				try {
					// The EONS type is removed even when no EONS resource existed.
					EONSImpl.removeResType(true);
				} catch (EONSException e) {
					throw new UpgradeException(PrCnMsgID.FAILED_REMOVE_EONS_IN_UPGRADE, e);
				}
			}
		} catch (CRSException e) {
			throw new UpgradeException(e);
		} catch (ONSException e) {
			throw new UpgradeException(e);
		} catch (ConfigurationException e) {
			throw new UpgradeException(e);
		} catch (NotExistsException e) {
			throw new UpgradeException(e);
		}
	}

    /**
     * Requires HA privilege unless the srvm.vip.no_root_check system property is "true", which
     * Boolean.getBoolean reads case-insensitively. A user without privilege gets NOT_PRIV_USER
     * with the current user name.
     */
    public void assertRoot() throws SoftwareModuleException {

        boolean checkRoot =
            !(Boolean.getBoolean("srvm.vip.no_root_check"));
        Util utl = null;
        if (checkRoot) {
            try {
                utl = new Util();
                if (!utl.hasHAPrivilege()) {
                    throw new SoftwareModuleException(PrCnMsgID.NOT_PRIV_USER,
                                                      utl.getCurrentUser());
                }

            } catch (UtilException e) {
                throw new SoftwareModuleException(e);
            } finally {
                // Util is released on every path; a failure to release is only traced, so it
                // cannot mask the privilege error.
                if (null != utl) {
                    try {
                        utl.destroy();
                    } catch (UtilException e) {
                        Trace.out(e);
                    }
                }
            }

        }
    }

    /**
     * Checks ports on the given nodes or addresses; note the helper takes the ports first.
     */
    public void checkPorts(String[] ipOrNodeList,
                           int[] portList) throws CompositeOperationException {
        checkPortHelper(portList, ipOrNodeList);
    }

    /**
     * With no node list, the helper builds local-only port commands.
     */
    public void checkPorts(int[] portList) throws CompositeOperationException {
        checkPortHelper(portList);
    }

    /**
     * Builds one port-availability command per port, for the listed nodes or for the local node
     * when none are given, and runs them. Each port's NativeResult is stored under its port number
     * as a string. If any port is unavailable, CompositeOperationException carries that map and
     * the failed ports, for example ports 5000 and 5001 with 5001 busy gives "5001". A port listed
     * twice keeps only its last result in the map.
     */
    private void checkPortHelper(int[] portList,
                               String... ipOrNodeList) throws CompositeOperationException {
        StringBuilder sb = new StringBuilder();
        // A raw map keyed by the port's decimal string, holding each port's NativeResult.
        Map resultMap = new HashMap(portList.length);
        boolean compositeResult = true;
        StringBuilder nodesb = new StringBuilder();
        for (String node: ipOrNodeList) {
            if (nodesb.length() > 0) {
                nodesb.append("," + node);
            } else {
                nodesb.append(node);
            }
        }

        // The "local node" text is used only in the trace output.
        if (nodesb.length() == 0) {
            nodesb.append("local node");
        }
        oracle.ops.mgmt.command.node.PortAvailableCommand[] cmdArray =
            new oracle.ops.mgmt.command.node.PortAvailableCommand[portList.length];
        for (int i = 0; i < portList.length; i++) {
            if (ipOrNodeList.length > 0) {
                cmdArray[i] =
                        new oracle.ops.mgmt.command.node.PortAvailableCommand(ipOrNodeList, portList[i]);

            } else {
                cmdArray[i] =
                        new oracle.ops.mgmt.command.node.PortAvailableCommand(portList[i]);
            }
        }
        
        // A single command is executed directly, several are submitted together
        
        if (cmdArray.length == 1)
            cmdArray[0].execute();
        else
        {
	        // Several commands are submitted together; if the submit fails with ClusterException,
	        // each is executed on its own.
	        ClusterCmd clusterCmd = new ClusterCmd();
            try{
				clusterCmd.submit(cmdArray);
            }
            catch (ClusterException e)
            {
	        	// if the submit call fails, execute each command separately
            	for (PortAvailableCommand cmd: cmdArray)
	            	cmd.execute();
            }
        }
        // Results are read after execution in port-list order, whichever path ran the commands.
        for (PortAvailableCommand cmd: cmdArray) {
            NativeResult nativeResult = cmd.getCommandResult();
            int port = cmd.getPort();
            resultMap.put(String.valueOf(port), nativeResult);
            Trace.out("port=" + port + " availability status=" +
                      nativeResult.getStatus() + " across nodeList=" + nodesb.toString());
            if (!nativeResult.getStatus()) {
                compositeResult = false;
                if (sb.length() > 0) {
                    sb.append("," + String.valueOf(port));
                } else {
                    sb.append(String.valueOf(port));
                }
            }
        }
        // On success the map is cleared, as nothing outside this method holds it.
        if (compositeResult) {
            // will be soon marked for garbage collection
            resultMap.clear();
            resultMap = null;
        } else {
            throw new CompositeOperationException(PrCnMsgID.PORTS_NOT_AVAILABLE, resultMap,
                                                  sb.toString());
        }
    }

    /**
     * Network 1 is the default; createVIP names VIPs on it after their preferred node.
     */
    public int getDefaultNetworkNumber() {
        return 1;
    }

    // return value key: home, value: node list
    public TreeMap <String, String> getListenerHomeNodesMap(Listener lsnr) throws ListenerException {
    		// TreeMap keeps the homes sorted, so callers iterate them in a stable order.
    		TreeMap <String, String> treemap = new TreeMap <String, String>();
            boolean isCluster = Cluster.isCluster();
        // Outside a cluster there is one entry: the listener home on the local host mapped to the
        // local host name.
        if (!isCluster) {
                String localNodeName;
                try {
                    localNodeName = Cluster.getHostName();
                } catch (ClusterException e) {
                    throw new ListenerException(PrCtMsgID.FAILED_TO_GET_LOCAL_NODE_NAME, e);
                }
                treemap.put(((ListenerImpl)lsnr).getOracleHome(localNodeName, isCluster), localNodeName);
            } else {
                    List<String> nodenames;
                    try {
                            // Only nodes that clusterware reports as active, looked up from the
                            // CRS home, are included.
                            nodenames = new ClusterwareInfo().getActiveClusterNodes(new Util().getCRSHome());
                    } catch (UtilException e) {
                            throw new ListenerException(e);
                    } catch (InstallException e) {
                            throw new ListenerException(e);
                    }
                    for (String nodename : nodenames) {
                            String tmphome;
                            tmphome = ((ListenerImpl)lsnr).getOracleHome(nodename, isCluster);
                            Trace.out("For %s, listener home is %s", nodename, tmphome);
                            // A node with no listener home is left out of the map.
                            if (tmphome == null) {
                                    continue;
                            }
                            StringBuilder nodes = new StringBuilder(nodename);
                            String tmpnode;
                            // Nodes sharing a home are merged, newest first: n1 then n2 on the
                            // same home gives "n2,n1".
                            if ((tmpnode = treemap.get(tmphome)) != null) {
                                    nodes.append("," + tmpnode);
                                    treemap.put(tmphome, nodes.toString());
                            } else {
                                    treemap.put(tmphome, nodename);
                            }
                    }
            }
            return treemap;
    }
    /**
     * Passes a null node name and the cluster flag, leaving the choice of node to
     * ListenerImpl.getOracleHome.
     */
    public String getListenerLocalHome(Listener lsnr) throws ListenerException {
            return ((ListenerImpl)lsnr).getOracleHome(null, Cluster.isCluster());
    }


    private String getIPAsResName(String ipAddressStr) {
        return ipAddressStr.replace('.', '_');

    }
}
