/*
 * Manages the cluster resource of the notification service. It attaches to the resource by name,
 * creates it with its local, remote and EM ports and its remote hosts, and switches its USE_EVM
 * setting in place. Inherited failures are narrowed to ONSException.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.ONS;
import oracle.cluster.nodeapps.ONSException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * The notification service resource "ora.ons".
 */
public class ONSImpl extends NodeAppImpl implements ONS {

    private static final String NAME = "ons";

    public ONSImpl(ResourceAttribute nameAttr) throws ONSException {
        try {
            init(nameAttr, NAME);
        } catch (CRSException e) {
            throw new ONSException(e);
        }
    }

    public static String getResourceName() {
        return "ora." + NAME;
    }

    /**
     * A null argument keeps the type's default.
     */
    public void create(String localPort, String remotePort, String[] remoteHosts, String emPort,
                       Version version) throws AlreadyExistsException, ONSException {
        try {
            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            put(attrs, ResourceType.ONS.LOCAL_PORT.name(), localPort);
            put(attrs, ResourceType.ONS.REMOTE_PORT.name(), remotePort);
            put(attrs, ResourceType.ONS.REMOTE_HOSTS.name(),
                CRSFactoryImpl.getInstance().convertArrToCRSAttrValue(remoteHosts));
            put(attrs, ResourceType.ONS.EM_PORT.name(), emPort);
            register(ResourceType.ONS.NAME.toString(), ResourceType.getAttributes(ResourceType.ONS.class),
                     version, attrs);
        } catch (CRSException e) {
            throw new ONSException(e);
        }
    }

    @Override
    public CRSResource crsResource() throws NotExistsException, ONSException {
        try {
            return super.crsResource();
        } catch (SoftwareModuleException e) {
            throw new ONSException(e);
        }
    }

    public void setUseEVM(boolean useEVM) throws ONSException {
        try {
            // Called only for its check, so a module without a resource fails here instead of on
            // the null m_crsResource below.
            crsResource();
            // Updates this single attribute in place to "true" or "false", without registering the
            // resource again.
            m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.ONS.USE_EVM.name(),
                                                                     Boolean.toString(useEVM)));
        } catch (NotExistsException | CRSException e) {
            throw new ONSException(e);
        }
    }
}
