/*
 * Builds the ASM instance resource ora.asm and registers it with the resource manager. The
 * constructor takes the resource's NAME attribute, derives the display name, and attaches the CRS
 * resource if one is already registered. The create() overloads register the ASM resource type
 * when it is missing, then the resource itself, and keep the result. crsResource() rewraps module
 * failures as ASMException.
 */
package oracle.cluster.impl.asm;

import java.util.List;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

/**
 * The ASM instance resource, ora.asm.
 */
public class ASMImpl extends SoftwareModuleImpl implements ASM
{
    /**
     * getResourceName() appends "asm" to this prefix, and the constructor strips it off to get the
     * display name.
     */
    private static final String RES_PREFIX = "ora.";

    ASMImpl(ResourceAttribute nameAttr) throws ASMException, CRSException
    {
        // The attribute must be the ASM type's NAME attribute, compared case-insensitively; the
        // message arguments are the expected name, then the name actually given.
        if (!nameAttr.getName().equalsIgnoreCase(ResourceType.ASM.NAME.name()))
            throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                    new Object[] { ResourceType.ASM.NAME.name(), nameAttr.getName() });

        m_name = nameAttr.getValue();
        // Drops the first four characters, the length of "ora.", so "ora.asm" becomes "asm".
        m_displayName = m_name.substring(RES_PREFIX.length());

        // The resource need not be registered yet: create() attaches it.
        try
        {
            // A NotExistsException is only traced, leaving m_crsResource unassigned here so that a
            // later create() can set it.
            m_crsResource = (CRSResourceImpl) CRSFactoryImpl.getInstance().get(nameAttr);
        }
        catch (NotExistsException ne)
        {
            Trace.out("Resource " + m_name + " is not registered");
        }
    }

    static String getResourceName()
    {
        return RES_PREFIX + "asm";
    }

    /**
     * Both short overloads pass null for what they omit, so the spfile and disk string are left
     * out, and so is the listener dependency in this first one.
     */
    void create(Version version) throws AlreadyExistsException, ASMException, CRSException
    {
        create(null, null, null, version);
    }

    void create(Listener listener, Version version) throws AlreadyExistsException, ASMException, CRSException
    {
        create(listener, null, null, version);
    }

    /**
     * Registers the ASM type when missing, then the resource; spfile, diskString and the weak
     * start dependency on listener are set only when given.
     */
    void create(Listener listener, String spfile, String diskString, Version version)
            throws AlreadyExistsException, ASMException, CRSException
    {
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        ResourceAttribute asmTypeAttr = crsFactory.create(ResourceType.ASM.NAME.name(), ResourceType.ASM.NAME.toString());
        List<ResourceAttribute> attrList;
        // When the ASM type is missing, the LocalResource type is registered first if it is
        // missing too. The ASM type is then created from its class definition, and that attribute
        // list seeds the profile.
        if (!crsFactory.isRegistered(asmTypeAttr.getValue(), CRSEntity.Type.ResourceType))
        {
            if (!crsFactory.isRegistered(ResourceType.LocalResource.NAME.toString(), CRSEntity.Type.ResourceType))
                crsFactory.create(CRSEntity.Type.ResourceType, ResourceType.getAttributes(ResourceType.LocalResource.class));
            Trace.out(asmTypeAttr.getValue() + " does not exist, create it");
            attrList = ResourceType.getAttributes(ResourceType.ASM.class);
            crsFactory.create(CRSEntity.Type.ResourceType, attrList);
        }
        else
        {
            // For a type that is already registered, the attributes come from CRS, so the profile
            // follows what is registered.
            attrList = crsFactory.getResourceTypeEntity(asmTypeAttr).getAttributes();
        }

        // The list returned by getProfile is what gets registered; the loop below puts this
        // resource's name into its NAME entry.
        attrList = ResourceType.getProfile(attrList);
        for (ResourceAttribute attr : attrList)
        {
            if (attr.getName().equalsIgnoreCase(ResourceType.ASM.NAME.name()))
                attr.setValue(m_name);
        }
        if (spfile != null)
            attrList.add(crsFactory.create(ResourceType.ASM.SPFILE.name(), spfile));
        if (diskString != null)
            attrList.add(crsFactory.create(ResourceType.ASM.ASM_DISKSTRING.name(), diskString));
        // VERSION is always added from version.toString(), so a null version throws
        // NullPointerException here.
        attrList.add(crsFactory.create(ResourceType.LocalResource.VERSION.name(), version.toString()));

        if (listener != null)
        {
            // The listener is referenced by its resource name and added as a weak start
            // dependency, written as text by ResourceDependency.toString().
            ResourceDependency weakDep = crsFactory.createResourceDependency(
                    crsFactory.create(ResourceType.Listener.NAME.name(), listener.getName()),
                    ResourceDependency.DepType.WEAK_DEP);
            attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                    ResourceDependency.toString(weakDep)));
        }

        // The registered resource replaces m_crsResource, so this object holds it even when the
        // constructor found none registered.
        m_crsResource = (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, attrList);
        Trace.out("Created ASM resource " + m_name);
    }

    public CRSResource crsResource() throws NotExistsException, ASMException
    {
        try
        {
            // NotExistsException passes through as declared. Any SoftwareModuleException,
            // including an ASMException, is wrapped in a new ASMException that takes its message
            // from the cause.
            return super.crsResource();
        }
        catch (SoftwareModuleException sme)
        {
            throw new ASMException(sme);
        }
    }
}
