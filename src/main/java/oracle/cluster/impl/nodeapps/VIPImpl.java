/*
 * Models one VIP resource, keyed by a resource name of the form ora.<name>.vip. The constructor
 * recovers the user name from the resource name and passes both to init of NodeAppImpl. Both
 * public create overloads reduce their input to a network number and an address string and funnel
 * into the private create, which registers the resource types it needs before the resource itself.
 * The readers address() and preferredNode() turn stored attribute text into an InetAddress and a
 * Node, and network() follows the dependency written at creation. Every CRS failure reaches the
 * caller as VIPException.
 */
package oracle.cluster.impl.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.nodeapps.VIP;
import oracle.cluster.nodeapps.VIPException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * A VIP resource, named "ora.<name>.vip", of the VIP type of its network.
 */
public class VIPImpl extends NodeAppImpl implements VIP {

    private static final String PREFIX = "ora.";
    private static final String SUFFIX = ".vip";

    public VIPImpl(ResourceAttribute nameAttr) throws VIPException {
        try {
            // A name attribute that does not have the ora.<name>.vip shape reaches init with null
            // as the user-assigned name; nothing in this constructor rejects it.
            init(nameAttr, getUserAssignedName(nameAttr.getValue()));
        } catch (CRSException e) {
            throw new VIPException(e);
        }
    }

    /**
     * getResourceName("node1") gives "ora.node1.vip", and getUserAssignedName turns that back into
     * "node1". Both must keep using the same two constants, or the constructor would stop
     * recovering names.
     */
    public static String getResourceName(String name) {
        return PREFIX + name + SUFFIX;
    }

    /**
     * The name between "ora." and ".vip" (it may hold dots), or null for another name.
     */
    public static String getUserAssignedName(String resName) {
        return between(resName, PREFIX, SUFFIX);
    }

    /**
     * The address is the VIP's host name, or its address when it has none. subnet and serverType
     * are not stored.
     */
    public void create(VIPAddress vipAddress, String prefNode, int netNum, String subnet,
                       DHCPServerType serverType, Version version) throws AlreadyExistsException,
                                                                          VIPException {
        // A VIPAddress with host name "vip1" stores "vip1"; one without a host name stores its
        // address text, and address() later resolves either form.
        String address = vipAddress.getVIPHostName();
        create(netNum, address != null ? address : vipAddress.getAddressAsString(), prefNode, version);
    }

    public void create(Network network, String vipName, String prefNode,
                       Version version) throws AlreadyExistsException, VIPException, NetworkException {
        create(network.getNumber(), vipName, prefNode, version);
    }

    /**
     * Registers the base VIP type and the VIP type of network netNum when missing, then the VIP of
     * the latter type, depending on that network.
     */
    private void create(int netNum, String address, String prefNode,
                        Version version) throws AlreadyExistsException, VIPException {
        try {
            registerType(ResourceType.ClusterVIP.NAME.toString(), ResourceType.getAttributes(ResourceType.ClusterVIP.class));
            // Each network number gets its own VIP type name, so VIPs on different networks are
            // registered under different types.
            String netType = ResourceType.ClusterVIP.getVIPNetTypeName(netNum);
            // The base attribute list is fetched again and only its NAME entry is set to the
            // per-network name, so the derived type carries the base type's attributes under its
            // own name.
            List<ResourceAttribute> typeAttrs = ResourceType.getAttributes(ResourceType.ClusterVIP.class);
            put(typeAttrs, ResourceType.ClusterVIP.NAME.name(), netType);

            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            put(attrs, ResourceType.ClusterVIP.USR_ORA_VIP.name(), address);
            put(attrs, ResourceType.ClusterVIP.PREFERRED_NODE.name(), prefNode);
            // dependedNetwork() follows this dependency when network() is called, so a VIP created
            // here reports network netNum.
            putNetworkDependencies(attrs, netNum);
            register(netType, typeAttrs, version, attrs);
        } catch (CRSException e) {
            throw new VIPException(e);
        }
    }

    public InetAddress address() throws VIPException {
        try {
            // A literal IP address parses without a lookup, while a host name goes through name
            // resolution; a failed resolution arrives as UnknownHostException and is wrapped.
            return InetAddress.getByName(attribute(ResourceType.ClusterVIP.USR_ORA_VIP.name()).getValue());
        } catch (UnknownHostException | NotExistsException | CRSException e) {
            throw new VIPException(e);
        }
    }

    public Node preferredNode() throws VIPException {
        try {
            // getNode declares NodeException; ServerFactoryImpl throws it for a name that is not
            // in the cluster's node list, and it is wrapped here.
            return ServerFactory.getInstance().getNode(attribute(ResourceType.ClusterVIP.PREFERRED_NODE.name()).getValue());
        } catch (NodeException | ServerException | NotExistsException | CRSException e) {
            throw new VIPException(e);
        }
    }

    public Network network() throws NetworkException {
        return dependedNetwork();
    }
}
