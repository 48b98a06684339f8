/*
 * Manages a listener's cluster resource. It maps between resource names and listener names, and
 * creates the resource after an optional port check, with its home, endpoints and any network
 * dependencies. It also resolves the home for a node, turning the stored placeholder back into the
 * clusterware home on read. Errors from the port check, cluster lookups and CRS are rethrown as
 * ListenerException.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.impl.crs.CRSAttributeNotFoundException;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.install.InstallException;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * A listener resource, named "ora.<name>.lsnr". Its home "%CRS_HOME%" stands for the clusterware
 * home.
 */
public class ListenerImpl extends NodeAppImpl implements Listener {

    private static final String PREFIX = "ora.";
    private static final String SUFFIX = ".lsnr";
    /**
     * Stored when create() gets a null home; getOracleHome() replaces it with the clusterware home
     * that Util reports.
     */
    private static final String CRS_HOME = "%CRS_HOME%";

    public ListenerImpl(ResourceAttribute nameAttr) throws ListenerException {
        try {
            // The display name is the listener name inside the resource name, or null when the
            // name lacks the "ora.<name>.lsnr" form.
            init(nameAttr, getUserAssignedName(nameAttr.getValue()));
        } catch (CRSException e) {
            throw new ListenerException(e);
        }
    }

    public static String getResourceName(String lsnrName) {
        // For example "LISTENER" gives "ora.LISTENER.lsnr".
        return PREFIX + lsnrName + SUFFIX;
    }

    /**
     * The name between "ora." and ".lsnr" (it may hold dots), or null for another name.
     */
    public static String getUserAssignedName(String resName) {
        return between(resName, PREFIX, SUFFIX);
    }

    /**
     * Creates a listener on network netNum.
     */
    public void create(String oracleHome, int netNum, Version version, Endpoints endpoints,
                       boolean skipPortsCheck) throws AlreadyExistsException, ListenerException {
        // Boxing the number selects the private overload, where a non-null netNum adds the network
        // dependencies.
        create(oracleHome, Integer.valueOf(netNum), version, endpoints, skipPortsCheck);
    }

    /**
     * Creates a listener without a network, as on a single host.
     */
    public void create(String oracleHome, Version version, Endpoints endpoints,
                       boolean skipPortsCheck) throws AlreadyExistsException, ListenerException {
        // Passing null for the network means no start or stop dependency is recorded.
        create(oracleHome, null, version, endpoints, skipPortsCheck);
    }

    /**
     * Unless skipPortsCheck is set, the endpoint ports must be free on the local node, or on the
     * active nodes of a cluster.
     */
    private void create(String oracleHome, Integer netNum, Version version, Endpoints endpoints,
                        boolean skipPortsCheck) throws AlreadyExistsException, ListenerException {
        try {
            if (!skipPortsCheck) {
                NodeAppsFactoryImpl factory = NodeAppsFactoryImpl.getInstance();
                if (Cluster.isCluster()) {
                    // Active nodes are taken from the clusterware home, and all endpoint ports go
                    // to the port check together with those node names.
                    List<String> nodes = new ClusterwareInfo().getActiveClusterNodes(new Util().getCRSHome());
                    factory.checkPorts(nodes.toArray(new String[nodes.size()]), endpoints.getPorts());
                } else {
                    factory.checkPorts(endpoints.getPorts());
                }
            }
            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            // A null home is stored as the placeholder rather than left out, so the home attribute
            // always gets a value here.
            put(attrs, ResourceType.Listener.ORACLE_HOME.name(), oracleHome != null ? oracleHome : CRS_HOME);
            // Stored as endpoints.toString(); for EndpointsImpl that is a '/'-joined form such as
            // "TCP:1521/IPC:1522".
            put(attrs, ResourceType.Listener.ENDPOINTS.name(), endpoints.toString());
            if (netNum != null) {
                putNetworkDependencies(attrs, netNum);
            }
            register(ResourceType.Listener.NAME.toString(), ResourceType.getAttributes(ResourceType.Listener.class),
                     version, attrs);
        } catch (CompositeOperationException | UtilException | InstallException | CRSException e) {
            throw new ListenerException(e);
        } catch (SoftwareModuleException e) {
            throw new ListenerException(e);
        }
    }

    /**
     * The listener's home on nodeName (the local node when null): in a cluster the node's own home
     * if it has one, else the listener's home. Null when no home is set.
     */
    public String getOracleHome(String nodeName, boolean isCluster) throws ListenerException {
        try {
            String homeAttr = ResourceType.Listener.ORACLE_HOME.name();
            ResourceAttribute attr = null;
            if (isCluster) {
                // A null node means the local host name; a failed lookup of that name becomes the
                // FAILED_TO_GET_LOCAL_NODE_NAME error below.
                String node = nodeName != null ? nodeName : Cluster.getHostName();
                try {
                    // A node-specific home attribute takes priority; when that attribute is not
                    // found, the shared home attribute is read instead.
                    attr = attribute(ResourceType.getPerXName(homeAttr, node));
                } catch (CRSAttributeNotFoundException e) {
                    attr = attribute(homeAttr);
                }
            } else {
                attr = attribute(homeAttr);
            }
            String home = attr.getValue();
            // Resolves the placeholder that create() writes for a null home, so callers receive
            // the clusterware home.
            if (home.equals(CRS_HOME)) {
                home = new Util().getCRSHome();
            }
            // An empty stored value is reported as null rather than as an empty string.
            return home.length() > 0 ? home : null;
        } catch (ClusterException e) {
            throw new ListenerException(PrCtMsgID.FAILED_TO_GET_LOCAL_NODE_NAME, e);
        } catch (NotExistsException | CRSException | UtilException e) {
            throw new ListenerException(e);
        }
    }

    public Network network() throws NetworkException {
        // Lookup failures, including a resource that is not registered, reach the caller as
        // NetworkException through dependedNetwork().
        return dependedNetwork();
    }
}
