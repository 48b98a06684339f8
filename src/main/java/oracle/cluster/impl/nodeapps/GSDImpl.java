/*
 * Manages the cluster resource of the global services daemon. The constructor attaches to the
 * resource by name when it exists, and create() registers the resource, and its type when missing,
 * with only the type's defaults, its name and the version. CRS failures come back wrapped in
 * GSDException.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.GSD;
import oracle.cluster.nodeapps.GSDException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * The global services daemon resource "ora.gsd".
 */
public class GSDImpl extends NodeAppImpl implements GSD {

    private static final String NAME = "gsd";

    public GSDImpl(ResourceAttribute nameAttr) throws GSDException {
        try {
            init(nameAttr, NAME);
        } catch (CRSException e) {
            throw new GSDException(e);
        }
    }

    public static String getResourceName() {
        return "ora." + NAME;
    }

    public void create(Version version) throws AlreadyExistsException, GSDException {
        try {
            // The empty list means no attribute is set beyond the profile, NAME and VERSION.
            register(ResourceType.GSD.NAME.toString(), ResourceType.getAttributes(ResourceType.GSD.class),
                     version, new ArrayList<ResourceAttribute>());
        } catch (CRSException e) {
            throw new GSDException(e);
        }
    }
}
