/*
 * Manages the event notification service resource. The constructor attaches to it by name,
 * create() registers it with discovery, port, multicast, member and property settings, and
 * getPort() reads the port back. The resource, or its whole type, can also be removed. CRS
 * failures come back wrapped in EONSException.
 */
package oracle.cluster.impl.nodeapps;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceTypeEntity;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.EONS;
import oracle.cluster.nodeapps.EONSException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.supercluster.common.SCDiscoveryMethod;

/**
 * The event notification service resource "ora.eons".
 */
public class EONSImpl extends NodeAppImpl implements EONS {

    private static final String NAME = "eons";

    /**
     * A resource that is not registered is not an error here, but later attribute reads then fail
     * with NotExistsException.
     */
    public EONSImpl(ResourceAttribute nameAttr) throws EONSException {
        try {
            init(nameAttr, NAME);
        } catch (CRSException e) {
            throw new EONSException(e);
        }
    }

    public static String getResourceName() {
        return "ora." + NAME;
    }

    /**
     * The members are stored as "host:port" and the properties as "name=value", each a space
     * list. A null argument keeps the type's default.
     */
    public void create(SCDiscoveryMethod discoveryMethod, String port, InetAddress mcastAddress,
                       String mcastPort, Map<String, Integer> mbrMap, Map<String, String> props,
                       Version version) throws AlreadyExistsException, EONSException {
        try {
            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            // Each put skips a null value, so only the arguments given override the type's
            // defaults; the multicast address is stored in the numeric text form returned by
            // getHostAddress().
            put(attrs, ResourceType.EONS.DISCOVERY_METHOD.name(),
                discoveryMethod != null ? discoveryMethod.name() : null);
            put(attrs, ResourceType.EONS.PORT.name(), port);
            put(attrs, ResourceType.EONS.MULTICAST_ADDRESS.name(),
                mcastAddress != null ? mcastAddress.getHostAddress() : null);
            put(attrs, ResourceType.EONS.MULTICAST_PORT.name(), mcastPort);
            put(attrs, ResourceType.EONS.MEMBERS.name(), join(mbrMap, ':'));
            put(attrs, ResourceType.EONS.PROPERTIES.name(), join(props, '='));
            // Registers the EONS type first when it is missing, then this resource with these
            // attributes and the given version.
            register(ResourceType.EONS.NAME.toString(), ResourceType.getAttributes(ResourceType.EONS.class),
                     version, attrs);
        } catch (CRSException e) {
            throw new EONSException(e);
        }
    }

    /**
     * Each entry becomes key, separator, value, so {node1=2016} with ':' gives "node1:2016". The
     * items are then packed into one CRS list value in the map's iteration order. A null map gives
     * null, so the caller's put leaves the attribute out.
     */
    private static String join(Map<String, ?> map, char separator) throws CRSException {
        if (map == null) {
            return null;
        }
        List<String> items = new ArrayList<String>(map.size());
        for (Map.Entry<String, ?> entry: map.entrySet()) {
            items.add(entry.getKey() + separator + entry.getValue());
        }
        return CRSFactoryImpl.getInstance().convertArrToCRSAttrValue(items.toArray(new String[items.size()]));
    }

    /**
     * The port given at creation; 0 when none is set.
     */
    public int getPort() throws EONSException {
        String portAttr = ResourceType.EONS.PORT.name();
        // Declared outside the try so the NumberFormatException handler can report the raw value
        // that failed to parse.
        String port = null;
        try {
            port = attribute(portAttr).getValue();
            return port.length() == 0 ? 0 : Integer.parseInt(port);
        } catch (NumberFormatException e) {
            // A value such as "abc" ends here and is reported with the attribute name and that
            // value.
            throw new EONSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, e, portAttr, port);
        } catch (NotExistsException | CRSException e) {
            throw new EONSException(e);
        }
    }

    /**
     * Unregisters the EONS resource type; nothing happens when it is not registered.
     */
    public static void removeResType(boolean force) throws EONSException {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // The type is looked up through a name attribute built from the EONS type name, so
            // this static method needs no EONS instance.
            CRSResourceTypeEntity type =
                crsFactory.getResourceTypeEntity(crsFactory.create(ResourceType.EONS.NAME.name(),
                                                                   ResourceType.EONS.NAME.toString()));
            if (type.isRegistered()) {
                type.remove(force);
            }
        } catch (CRSException e) {
            throw new EONSException(e);
        }
    }

    @Override
    public void remove(boolean force) throws AlreadyRunningException, EONSException {
        try {
            super.remove(force);
        } catch (SoftwareModuleException e) {
            throw new EONSException(e);
        }
    }
}
