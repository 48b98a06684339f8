/*
 * Gives each node application module the shared steps for attaching to, creating and reading its
 * CRS resource. A subclass constructor calls init() with the resource name. Create methods build
 * an attribute list with put(), then call register(), which makes sure the type exists before the
 * resource is created and keeps the new resource in m_crsResource. attribute() and
 * dependedNetwork() read from that resource, so they fail until it is attached.
 */
package oracle.cluster.impl.nodeapps;

import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

/**
 * Common part of the node application modules: each one is a CRS resource of its own type, and
 * registers that type on first creation.
 */
abstract class NodeAppImpl extends SoftwareModuleImpl {

    /**
     * Sets the resource and user-assigned names, and attaches the resource when it is registered.
     * Otherwise m_crsResource stays null, so crsResource() reports the module as missing.
     */
    protected void init(ResourceAttribute nameAttr, String displayName) throws CRSException {
        m_name = nameAttr.getValue();
        m_displayName = displayName;
        try {
            // A missing resource is only traced, which leaves the module usable for a later
            // create().
            m_crsResource = (CRSResourceImpl) CRSFactoryImpl.getInstance().get(nameAttr);
        } catch (NotExistsException e) {
            Trace.out("Resource " + m_name + " is not registered");
        }
    }

    /**
     * Registers the resource type typeName from typeAttrs when it is missing, then this resource
     * from the type's profile with VERSION and attrs (which override the profile's values).
     */
    protected void register(String typeName, List<ResourceAttribute> typeAttrs, Version version,
                            List<ResourceAttribute> attrs) throws AlreadyExistsException,
                                                                  CRSException {
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        // The type must exist before the resource, and its attributes supply the profile this
        // resource starts from.
        List<ResourceAttribute> list = ResourceType.getProfile(registerType(typeName, typeAttrs));
        // NAME and VERSION are set with put(), so they replace any profile entries of the same
        // name.
        put(list, ResourceType.LocalResource.NAME.name(), m_name);
        put(list, ResourceType.LocalResource.VERSION.name(), version.toString());
        // The caller's attributes are appended after the profile entries.
        list.addAll(attrs);
        // Keeping the new resource lets attribute() work on this object right after creation.
        m_crsResource = (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, list);
    }

    /**
     * Returns the attributes of the registered type typeName, registering it from typeAttrs first
     * when it is missing.
     */
    protected static List<ResourceAttribute> registerType(String typeName,
                                                          List<ResourceAttribute> typeAttrs) throws AlreadyExistsException,
                                                                                                   CRSException {
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        // An already registered type is left unchanged, and its own attributes are returned
        // instead of typeAttrs.
        if (crsFactory.isRegistered(typeName, CRSEntity.Type.ResourceType)) {
            return crsFactory.getResourceTypeEntity(crsFactory.create(ResourceType.LocalResource.NAME.name(),
                                                                      typeName)).getAttributes();
        }
        Trace.out("Registering resource type " + typeName);
        // A new type is registered from typeAttrs, and that same list is returned as the source of
        // the profile.
        crsFactory.create(CRSEntity.Type.ResourceType, typeAttrs);
        return typeAttrs;
    }

    /**
     * Sets the value of the attribute name in list, or appends it. A null value leaves the list
     * unchanged.
     */
    protected static void put(List<ResourceAttribute> list, String name, String value) throws CRSException {
        // Skipping null lets callers pass optional arguments directly and keeps any profile value
        // in place.
        if (value == null) {
            return;
        }
        // Only the first attribute with a matching name is updated: PORT=0 with value "2016"
        // becomes PORT=2016, while an unknown name is appended.
        for (ResourceAttribute attr: list) {
            if (attr.getName().equals(name)) {
                attr.setValue(value);
                return;
            }
        }
        list.add(CRSFactoryImpl.getInstance().create(name, value));
    }

    /**
     * Adds hard start and stop dependencies on network netNum.
     */
    protected static void putNetworkDependencies(List<ResourceAttribute> list, int netNum) throws CRSException {
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        // For example netNum 2 makes the dependency target NetworkImpl.getResourceName("2").
        ResourceAttribute netAttr = crsFactory.create(ResourceType.Network.NAME.name(),
                                                      NetworkImpl.getResourceName(String.valueOf(netNum)));
        String dep = ResourceDependency.toString(crsFactory.createResourceDependency(netAttr,
                                                                                     ResourceDependency.DepType.HARD_DEP));
        // The same hard dependency text goes into both start and stop dependencies, replacing any
        // values already in the list.
        put(list, ResourceType.LocalResource.START_DEPENDENCIES.name(), dep);
        put(list, ResourceType.LocalResource.STOP_DEPENDENCIES.name(), dep);
    }

    /**
     * The text of resName between prefix and suffix, or null when resName has another form.
     */
    protected static String between(String resName, String prefix, String suffix) {
        // The length check requires at least one character between prefix and suffix and stops
        // them overlapping: with "ora." and ".lsnr", "ora.X.lsnr" gives "X", but "ora.lsnr" and
        // "ora..lsnr" give null.
        if (resName.startsWith(prefix) && resName.endsWith(suffix) &&
            resName.length() > prefix.length() + suffix.length()) {
            return resName.substring(prefix.length(), resName.length() - suffix.length());
        }
        return null;
    }

    protected ResourceAttribute attribute(String name) throws NotExistsException, CRSException {
        // A module whose resource is not attached reports the resource as missing, by name,
        // instead of failing on null.
        if (m_crsResource == null) {
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, m_name);
        }
        return m_crsResource.getAttribute(name);
    }

    /**
     * The network this resource depends on.
     */
    protected Network dependedNetwork() throws NetworkException {
        try {
            // Both a missing resource and a failed lookup reach callers as NetworkException.
            return NodeAppsFactoryImpl.getInstance().getNetwork((CRSResourceImpl) crsResource());
        } catch (NotExistsException | SoftwareModuleException e) {
            throw new NetworkException(e);
        }
    }
}
