/*
 * Manages a numbered network resource. It converts between network numbers and resource names, and
 * registers the subnet, netmask, interfaces and DHCP type from a GlobalNetworkClassification. It
 * also reads these values back for comparison: subnets by their name and mask text, adapters by
 * sets of names. CRS and missing-resource failures become NetworkException, except in subnet(),
 * which lets NotExistsException through.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.network.GlobalNetworkClassification;
import oracle.cluster.network.NetworkAdapter;
import oracle.cluster.network.Subnet;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * A network resource, named "ora.net<number>.network".
 */
public class NetworkImpl extends NodeAppImpl implements Network {

    private static final String PREFIX = "ora." + ResourceLiterals.NET.toString();
    private static final String SUFFIX = '.' + ResourceLiterals.NETWORK.toString();

    public NetworkImpl(ResourceAttribute nameAttr) throws NetworkException {
        try {
            // The display name is the number taken from the resource name, or null when the name
            // has another form.
            init(nameAttr, getNumber(nameAttr.getValue()));
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    public static String getResourceName(String netNum) {
        // For example "1" gives the name of network 1, and getNumber() on that name returns "1"
        // again.
        return PREFIX + netNum + SUFFIX;
    }

    /**
     * The network number in a network resource name, or null for another name.
     */
    public static String getNumber(String resName) {
        return between(resName, PREFIX, SUFFIX);
    }

    public void create(DHCPServerType type, GlobalNetworkClassification gnwcls,
                       Version version) throws AlreadyExistsException, NetworkException {
        try {
            // Copies the adapter names into an array, in list order, to be packed into one CRS
            // list value.
            List<NetworkAdapter> adapters = gnwcls.networkAdapters();
            String[] ifNames = new String[adapters.size()];
            for (int i = 0; i < ifNames.length; i++) {
                ifNames[i] = adapters.get(i).getAdapterName();
            }
            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            put(attrs, ResourceType.Network.USR_ORA_SUBNET.name(), gnwcls.subNet().getName());
            put(attrs, ResourceType.Network.USR_ORA_NETMASK.name(), gnwcls.subNet().subnetMaskAsStr());
            put(attrs, ResourceType.Network.USR_ORA_IF.name(),
                CRSFactoryImpl.getInstance().convertArrToCRSAttrValue(ifNames));
            // The DHCP server type is stored under its enum constant name.
            put(attrs, ResourceType.Network.USR_ORA_AUTO.name(), type.name());
            register(ResourceType.Network.NAME.toString(), ResourceType.getAttributes(ResourceType.Network.class),
                     version, attrs);
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    public int getNumber() throws NetworkException {
        // Parses the number out of this resource's own name, so "1" becomes 1.
        return Integer.parseInt(getNumber(getName()));
    }

    public Subnet subnet() throws NotExistsException, NetworkException {
        try {
            return new Subnet(attribute(ResourceType.Network.USR_ORA_SUBNET.name()).getValue(),
                              attribute(ResourceType.Network.USR_ORA_NETMASK.name()).getValue());
        } catch (CRSException e) {
            throw new NetworkException(e);
        }
    }

    public boolean compareSubnet(Subnet subnet) throws NetworkException {
        try {
            Subnet own = subnet();
            // Both the subnet name and the mask text must match exactly.
            return own.getName().equals(subnet.getName()) &&
                own.subnetMaskAsStr().equals(subnet.subnetMaskAsStr());
        } catch (NotExistsException e) {
            throw new NetworkException(e);
        }
    }

    public List<NetworkAdapter> networkAdapters() throws NetworkException {
        try {
            List<NetworkAdapter> adapters = new ArrayList<NetworkAdapter>();
            // Splits the stored interface value into names with the factory's list conversion, one
            // adapter per name.
            for (String ifName: CRSFactoryImpl.getInstance().convertCRSAttrValueToArr(attribute(ResourceType.Network.USR_ORA_IF.name()))) {
                adapters.add(new NetworkAdapter(ifName));
            }
            return adapters;
        } catch (NotExistsException | CRSException e) {
            throw new NetworkException(e);
        }
    }

    public boolean compareAdapters(List<NetworkAdapter> adapters) throws NetworkException {
        // Order and duplicates are ignored: stored [eth0, eth1] equals a given [eth1, eth0, eth0],
        // and a null list counts as empty.
        return adapterNames(networkAdapters()).equals(adapterNames(adapters));
    }

    private static Set<String> adapterNames(List<NetworkAdapter> adapters) {
        Set<String> names = new HashSet<String>();
        if (adapters != null) {
            for (NetworkAdapter adapter: adapters) {
                names.add(adapter.getAdapterName());
            }
        }
        return names;
    }
}
