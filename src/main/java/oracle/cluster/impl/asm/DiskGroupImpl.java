/*
 * Wraps a registered disk group resource whose name has the form ora.<dg>.dg. The constructor
 * first checks the name attribute, then keeps the full resource name and takes the middle part as
 * the user-assigned name, and last fetches the matching CRS resource. getResourceName builds a
 * name in the same form, so its output passes the constructor's check.
 */
package oracle.cluster.impl.asm;

import java.util.regex.Pattern;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.NotExistsException;

/**
 * A registered disk group resource, ora.<DG>.dg.
 */
public class DiskGroupImpl extends SoftwareModuleImpl implements DiskGroup
{
    private static final String RES_PREFIX = "ora";
    private static final String RES_SUFFIX = "dg";

    /**
     * @throws NotExistsException when the disk group resource is not registered
     */
    DiskGroupImpl(ResourceAttribute nameAttr) throws NotExistsException, ASMException, CRSException
    {
        if (!nameAttr.getName().equalsIgnoreCase(ResourceType.DiskGroup.NAME.name()))
            throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                    new Object[] { ResourceType.DiskGroup.NAME.name(), nameAttr.getName() });

        // The name must be ora.<dg>.dg
        String values[] = nameAttr.getValue().split(Pattern.quote("."));
        // Exactly three parts are needed. "ora.DATA.dg" gives ["ora","DATA","dg"], while a dotted
        // disk group name such as "ora.my.data.dg" gives four parts and is refused.
        if (values.length != 3 || !RES_PREFIX.equalsIgnoreCase(values[0]) || !RES_SUFFIX.equalsIgnoreCase(values[2]))
            throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                    new Object[] { ResourceType.DiskGroup.NAME.name(), nameAttr.getValue() });

        m_name = nameAttr.getValue();
        m_displayName = values[1];
        m_crsResource = (CRSResourceImpl) CRSFactoryImpl.getInstance().get(nameAttr);
    }

    DiskGroupImpl(ResourceAttribute nameAttr, String dgName) throws NotExistsException, ASMException, CRSException
    {
        this(nameAttr);
        // The caller's spelling replaces the middle part taken from the resource name, after the
        // full name has passed validation.
        m_displayName = dgName;
    }

    /**
     * The resource name of disk group dgName; the name is upper-cased, as disk group names are
     * compared ignoring case.
     */
    static String getResourceName(String dgName)
    {
        // For "data" this gives "ora.DATA.dg".
        return RES_PREFIX + "." + dgName.toUpperCase() + "." + RES_SUFFIX;
    }
}
