/*
 * Builds and looks up ASM-related cluster objects (disk groups, the ASM instance and ASM cluster
 * file systems). It turns names into CRS resource attributes through the CRSFactoryImpl singleton
 * and wraps the results in DiskGroupImpl, ASMImpl or AsmClusterFileSystemImpl. A single lazily
 * created instance caches the CRS home, which feeds the ADVMUtil and USMDriverUtil command
 * wrappers used to check ACFS driver support, volume names, disk groups and canonical device
 * names. File system creation runs argument checks, then mount point checks, then those command
 * checks, then a duplicate lookup, and only then creates the resource. Lower-layer failures are
 * rewrapped into ASMException, AsmClusterFileSystemException or UpgradeException with message ids
 * and arguments.
 */
package oracle.cluster.impl.asm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.USMDriverUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceNames;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Instances only come from getInstance, since the constructor is private; every public method
 * besides getInstance and getParamPattern is an instance method.
 */
public class ASMFactoryImpl {

    // Singleton instance
    private static ASMFactoryImpl s_instance = null;
    /**
     * Static although written by the constructor: it is set when getInstance first builds the
     * singleton. Every ADVMUtil and USMDriverUtil in this class is built from it, including in the
     * two-argument getAsmClusterFileSystem, whose oracleHome argument only feeds the support
     * check.
     */
    private static String m_crsHome = null;

    /**
     * A failure to resolve the CRS home aborts construction, so s_instance stays null and the next
     * getInstance call tries again.
     */
    private ASMFactoryImpl() throws SoftwareModuleException {
        try {
            m_crsHome = new Util().getCRSHome();
        } catch (UtilException e) {
            throw new SoftwareModuleException(e);
        }
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances and write m_crsHome twice;
     * later calls return the cached object.
     */
    public static synchronized ASMFactoryImpl getInstance() throws SoftwareModuleException {
        if (null == s_instance) {
            s_instance = new ASMFactoryImpl();
        }
        return s_instance;
    }

    /**
     * Searches CRS for every resource whose TYPE attribute equals the disk group type name and
     * wraps each in DiskGroupImpl. Resources whose wrapper throws NotExistsException are skipped
     * silently, so the list can be shorter than the search result; for example, three matches
     * where one fails give a two-element list. The returned list is unmodifiable.
     */
    public List<DiskGroup> getDiskGroups() throws NotExistsException, ASMException  {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> resList =
                    crsFactory
                            .searchResources(crsFactory.create((ResourceLiterals.TYPE.name()),
                                    ResourceType.DiskGroup.NAME.toString()));

            if (resList.size() == 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceType.DiskGroup.NAME.toString());
                throw new NotExistsException(PrCaMsgID.DG_RES_NOT_EXIST, new Object[] { resList.toString() }) ;
            }

            List<DiskGroup> dgList = new ArrayList<DiskGroup>(resList.size());
            for (ResourceAttribute attr : resList) {
                try {
                    dgList.add(new DiskGroupImpl(attr));
                } catch (NotExistsException ne) {}
            }
            // This second emptiness check covers the case where the search found resources but
            // every one of them was skipped above.
            if (dgList.size() <= 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceType.DiskGroup.NAME.toString());
                throw new NotExistsException(PrCaMsgID.DG_RES_NOT_EXIST, new Object[] { resList.toString() }) ;
            }

            return Collections.unmodifiableList(dgList);
        } catch (CRSException e) {
            // Any CRS failure from creating the search attribute or from the search becomes an
            // ASMException naming the disk group type.
            throw new ASMException(PrCrMsgID.RES_LOOKUP_FAILED, e, new Object[] { ResourceType.DiskGroup.NAME.toString() });
        }
    }

    /**
     * Builds a DiskGroupImpl from an attribute pairing the disk group NAME attribute with the
     * resource name derived from dgName; no CRS search is made here. Only null is rejected, so
     * unlike startDiskGroupByName an empty or blank name reaches DiskGroupImpl.getResourceName.
     */
    public DiskGroup getDiskGroup(String dgName) throws NotExistsException, ASMException {
        if (null == dgName) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "dgName", dgName });
        }

        try {
            return new DiskGroupImpl(CRSFactoryImpl.getInstance().create(ResourceType.DiskGroup.NAME.name(),
                    DiskGroupImpl.getResourceName(dgName)), dgName);
        } catch (CRSException e) {
            throw new ASMException(PrCaMsgID.DG_NOT_EXIST, e, new Object[] { dgName });
        }
    }
    /**
     * Start the Disk group by dgName
     *
     * @param dgName
     * @param node
     * @throws ASMException
     */
    public void startDiskGroupByName(String dgName, Node node)
            throws ASMException {
        // Blank names are rejected too, since trim() reduces a name made only of spaces to length
        // 0.
        if ((null == dgName) || (0 == dgName.trim().length())) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] {
                    "dgName", dgName });
        }

        if (null == node) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] {
                    "node", node });
        }
        // Resolves the resource with the same NAME attribute scheme as getDiskGroup, then starts
        // it on the given node through CRSResourceImpl.
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            ResourceAttribute ra = crsFactory.create(
                    ResourceType.DiskGroup.NAME.name(),
                    DiskGroupImpl.getResourceName(dgName));

            // The cast requires getRegisteredOrNot to return a CRSResourceImpl; any other type
            // would surface as ClassCastException rather than ASMException.
            CRSResourceImpl dg = (CRSResourceImpl) crsFactory
                    .getRegisteredOrNot(ra);
            dg.start(node);
        } catch (CRSException ce) {
            // Each failure type is wrapped without a message id of its own, unlike the lookup
            // failures in the methods above.
            throw new ASMException(ce);
        } catch (AlreadyRunningException ar) {
            throw new ASMException(ar);
        } catch (NodeException ne) {
            throw new ASMException(ne);
        }
    }

    /**
     * Every createASM overload follows one pattern: validate the required arguments, build an
     * ASMImpl for the fixed ASM resource name, and hand the rest to the matching ASMImpl.create
     * overload. Here only the version is passed. AlreadyExistsException from create passes through
     * untouched; CRS failures become ASM_CREATE_FAILED carrying the version string.
     */
    public ASM createASM(Version version) throws AlreadyExistsException, ASMException {
        if (null == version) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "version", version });
        }

        try {
            ASMImpl asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ASM.NAME.name(),
                    ASMImpl.getResourceName()));
            asmImpl.create(version);
            return asmImpl;
        } catch (CRSException e) {
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, new Object[] { version.toString() });
        }
    }

    /**
     * spfile and diskString are not checked and may be null; the listener slot of create is filled
     * with null, so this behaves as the four-argument listener overload without a listener.
     */
    public ASM createASM(String spfile, String diskString, Version version) throws AlreadyExistsException, ASMException {
        if (null == version) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "version", version });
        }

        try {
            ASMImpl asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ASM.NAME.name(),
                    ASMImpl.getResourceName()));
            asmImpl.create(null, spfile, diskString, version);
            return asmImpl;
        } catch (CRSException e) {
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, new Object[] { version.toString() });
        }
    }

    /**
     * The listener is mandatory here, unlike the two overloads that omit it.
     */
    public ASM createASM(Listener listener, Version version) throws AlreadyExistsException, ASMException {
        if (null == listener) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "listener", listener });
        }
        if (null == version) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "version", version });
        }

        try {
            ASMImpl asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ASM.NAME.name(),
                    ASMImpl.getResourceName()));
            asmImpl.create(listener, version);
            return asmImpl;
        } catch (CRSException e) {
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, new Object[] { version.toString() });
        }
    }

    /**
     * Only listener and version are validated; spfile and diskString reach ASMImpl.create exactly
     * as given.
     */
    public ASM createASM(Listener listener, String spfile, String diskString, Version version) throws AlreadyExistsException,
            ASMException {
        if (null == listener) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "listener", listener });
        }
        if (null == version) {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "version", version });
        }

        try {
            ASMImpl asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ASM.NAME.name(),
                    ASMImpl.getResourceName()));
            asmImpl.create(listener, spfile, diskString, version);
            return asmImpl;
        } catch (CRSException e) {
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, new Object[] { version.toString() });
        }
    }

    /**
     * Apart from the crsResource probe no attributes are read, and CRS errors become a plain
     * ASMException without a message id.
     */
    public ASM getASM() throws NotExistsException, ASMException {
        try {
            ASMImpl asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ASM.NAME.name(),
                    ASMImpl.getResourceName()));
            // Get the resource underneath to ensure that the resource exists.
            // Currently we aren't interested in this resource.
            asmImpl.crsResource();
            return asmImpl;
        } catch (CRSException e) {
            throw new ASMException(e);
        }
    }

    /**
     * Overloads lacking a mount point or user delegate to the six-argument form with null for the
     * missing value, and that null makes it skip the mount point checks.
     */
    public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice, String volName, String dgName, Version version)
            throws AlreadyExistsException, AsmClusterFileSystemException {
        return createAsmClusterFileSystem(volDevice, volName, dgName, null, null, version);
    }

    /**
     * The mount point is mandatory in this overload, so a blank value is rejected before
     * delegating, whereas the six-argument form would treat the same blank value as absent.
     */
    public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice, String volName, String dgName, String mountPoint,
            Version version) throws AlreadyExistsException, AsmClusterFileSystemException {
        if ((null == mountPoint) || (0 == mountPoint.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "mountPoint", mountPoint });
        }
        return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint, null, version);
    }

    /**
     * Same as the mount point overload but for user; note that version comes before user in this
     * signature, unlike the six-argument form.
     */
    public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice, String volName, String dgName, Version version,
            String user) throws AlreadyExistsException, AsmClusterFileSystemException {
        if ((null == user) || (0 == user.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "user", user });
        }
        return createAsmClusterFileSystem(volDevice, volName, dgName, null, user, version);
    }

    /**
     * Order matters: cheap argument checks, then local mount point checks, then the external ACFS
     * driver and ADVM checks, then the duplicate lookup, so no resource is created unless every
     * check passes. mountPoint and user may be null here.
     */
    public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice, String volName, String dgName, String mountPoint,
            String user, Version version) throws AlreadyExistsException, AsmClusterFileSystemException {
        if ((null == volDevice) || (0 == volDevice.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "volDevice", volDevice });
        }
        if ((null == volName) || (0 == volName.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "volName", volName });
        }
        if ((null == dgName) || (0 == dgName.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "dgName", dgName });
        }
        if (null == version) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "version", version });
        }
        // An empty or blank mount point counts as none, so all path checks are skipped.
        if (mountPoint != null && mountPoint.trim().length() > 0) {
            // Relative paths are rejected on every platform, so a value such as mnt/acfs fails
            // here before any platform-specific check.
            File f = new File(mountPoint);
            if (!f.isAbsolute()) {
                throw new AsmClusterFileSystemException(PrCcMsgID.PATH_IS_NOT_ABSOLUTE, new Object[] { mountPoint });
            }
            NativeSystem nativeSystem = new SystemFactory().CreateSystem();
            // Existence and directory checks run only on Unix; on other systems the path is not
            // checked on disk.
            if (nativeSystem.isUnixSystem()) {
                Trace.out("Checking for existence of mount point");
                if (!f.exists()) {
                    throw new AsmClusterFileSystemException(PrCcMsgID.PATH_NOT_EXISTS, new Object[] { mountPoint });
                }
                if (!f.isDirectory()) {
                    throw new AsmClusterFileSystemException(PrCcMsgID.PATH_IS_NOT_DIR, new Object[] { mountPoint });
                }
            }
            // On non-Unix systems a mount point whose trimmed form starts with two backslash
            // characters, the UNC network path form, is rejected.
            if (!nativeSystem.isUnixSystem() && mountPoint.trim().startsWith("\\\\"))
                throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_MTPT_PATH_WINDOWS, new Object[] { mountPoint });
        }
        // The cached CRS home is used both to run the driver utility and as the home being
        // checked.
        if (!isACFSSupported(m_crsHome)) {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG, new Object[] {});
        }
        // ADVM must report that volDevice belongs to volName, compared case-insensitively after
        // trimming both.
        if (!isValidVolume(volDevice, volName)) {
            throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_VOLUME, new Object[] { volName, volDevice });
        }
        if (!isValidDiskGroup(volDevice, dgName)) {
            throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_DISKGROUP, new Object[] { dgName, volDevice });
        }
        // An existing file system on the same canonical device aborts creation. Only
        // NotExistsException from the lookup lets creation continue; the AlreadyExistsException
        // thrown inside the try escapes because it is not caught here.
        try {
            AsmClusterFileSystem fs = getAsmClusterFileSystem(volDevice);
            throw new AlreadyExistsException(PrCaMsgID.ACFS_ALREADY_EXISTS,
                    new Object[] { fs.getDiskGroup(), fs.getVolumeName() });
        } catch (NotExistsException ne) {
            // ignore the ne, continue with the creation of the ASM cluster filesystem
        }

        String resourceName = null;
        try {
            // The resource name is derived from the disk group and volume names, not from the
            // device path.
            resourceName = ResourceNames.getACFSResourceName(dgName, volName);
            Trace.out("resourceName = " + resourceName);
        } catch (CRSException rne) {
            throw new AsmClusterFileSystemException(rne);
        }
        try {
            Trace.out("Ready to create ASM Cluster filesystem");
            AsmClusterFileSystemImpl acfsImpl = new AsmClusterFileSystemImpl(CRSFactoryImpl.getInstance().create(
                    ResourceType.AsmClusterFileSystem.NAME.name(), resourceName));
            // mountPoint and user may still be null here and are passed on as they are.
            acfsImpl.create(volDevice, mountPoint, user, version);
            return acfsImpl;
        } catch (CRSException e) {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_CREATE_FAILED, e, new Object[] { resourceName, volDevice });
        }
    }

    /**
     * Resolves the CRS home afresh on each call rather than reading m_crsHome, then delegates to
     * the two-argument form.
     */
    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice) throws NotExistsException, AsmClusterFileSystemException {
        String crsHome = null;
        try {
            crsHome = new Util().getCRSHome();
        } catch (UtilException e) {
            throw new AsmClusterFileSystemException(e);
        }
        return getAsmClusterFileSystem(volDevice, crsHome);
    }

    /**
     * Converts volDevice to its canonical form with ADVM and scans every registered ACFS resource
     * for a case-insensitive match on its stored canonical device. If canonicalisation fails, the
     * raw volDevice is compared instead and the failure is kept. That failure is rethrown as
     * GET_ACFS_FAILED_CANONICAL_ERR only when nothing matches; otherwise a miss gives
     * NotExistsException.
     */
    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String oracleHome) throws NotExistsException,
            AsmClusterFileSystemException {
        if ((null == volDevice) || (0 == volDevice.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "volDevice", volDevice });
        }
        Trace.out("Getting Asm Cluster file system for volume device " + volDevice);
        if (!isACFSSupported(oracleHome)) {
            Trace.out("ACFS is not supported: oracleHome = " + oracleHome);
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG, new Object[] {});
        }
        try {
            ADVMUtil advmutil = new ADVMUtil(m_crsHome);
            CmdToolUtilException cmdExcp = null;
            String newVolDevice = volDevice;
            try {
                newVolDevice = advmutil.getCanonicalVolume(volDevice);
            } catch (CmdToolUtilException e) {
                cmdExcp = e;
            }
            Trace.out("new volume device = " + newVolDevice);
            // When the cluster has no ACFS resources at all, the NotExistsException from here
            // propagates directly with the cluster-wide message rather than the per-device one.
            List<AsmClusterFileSystem> fslist = getAsmClusterFileSystems();
            String canVolDevice = null;
            for (AsmClusterFileSystem fs : fslist) {
                canVolDevice = fs.getCanonicalVolumeDevice();
                Trace.out("canonical form of volume device = " + canVolDevice);
                if (newVolDevice.equalsIgnoreCase(canVolDevice)) {
                    Trace.out("Getting Asm Cluster file system for volume device, " + fs.getVolumeDevice()
                            + " disk group name, " + fs.getDiskGroup() + " volume name, " + fs.getVolumeName()
                            + " and resource name, " + fs.getName());
                    return fs;
                }
            }
            if (cmdExcp != null)
                throw new AsmClusterFileSystemException(PrCaMsgID.GET_ACFS_FAILED_CANONICAL_ERR, cmdExcp,
                        new Object[] { volDevice });
            throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST, new Object[] { volDevice });
        } catch (CmdToolUtilException e) {
            throw new AsmClusterFileSystemException(PrCaMsgID.GET_ACFS_FAILED, e, new Object[] { volDevice });
        }
    }

    /**
     * Uses the same search pattern as getDiskGroups, but nothing is skipped: any exception from
     * the AsmClusterFileSystemImpl constructor is not caught in the loop. An empty search raises
     * NotExistsException with no arguments, and the returned list is unmodifiable.
     */
    public List<AsmClusterFileSystem> getAsmClusterFileSystems() throws NotExistsException, AsmClusterFileSystemException {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> resList =
                    crsFactory
                            .searchResources(crsFactory.create((ResourceLiterals.TYPE.name()),
                                    ResourceType.AsmClusterFileSystem.NAME.toString()));

            if (resList.size() == 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());
                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER,
                        new Object[0]);
            }

            List<AsmClusterFileSystem> fsList = new ArrayList<AsmClusterFileSystem>(resList.size());
            for (ResourceAttribute attr : resList) {
                fsList.add(new AsmClusterFileSystemImpl(attr));
            }
            if (fsList.size() <= 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());
                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER, new Object[0]);
            }

            return Collections.unmodifiableList(fsList);
        } catch (CRSException e) {
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED, e, new Object[] { ResourceType.AsmClusterFileSystem.NAME.toString() });
        }
    }

    /**
     * Acts for one transition only: the destination is V11203, Version.isPre11203 holds for the
     * source, and the running software is itself V11203. Any other combination returns without
     * change. Otherwise the resource type is upgraded first, then each ACFS resource is updated
     * with the destination version, its canonical volume device and its internal mount point. Each
     * caught failure becomes ACFS_UPGRADE_FAILED naming both versions.
     */
    public void upgradeAsmClusterFileSystem(Version.VersionEnum sourceVersion, Version.VersionEnum destVersion) throws UpgradeException {
        try {
            Version.VersionEnum version = Version.VersionEnum.getEnumMember(new Version().toString());
            // The running version comes from a fresh Version converted to its enum member. For
            // example, a V11203 destination with a qualifying source still returns here unless
            // this software also reports V11203.
            if (destVersion != Version.VersionEnum.V11203 || !Version.isPre11203(sourceVersion.toVersion()) || version != Version.VersionEnum.V11203) return;

            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            // Upgrading the ResourceType to reflect the changes
            cf.upgradeType(ResourceType.AsmClusterFileSystem.class);

            List<AsmClusterFileSystem> acfsList = null;
            // Having no ACFS resources is not an error; the type upgrade above stays applied and
            // the method just ends.
            try {
                acfsList = this.getAsmClusterFileSystems();
            }
            catch(NotExistsException e){ //No ACFS resources found, so returning
                return;
            }

            if (acfsList != null && acfsList.size() > 0) {
                // One attribute array serves every resource. Slot 0 holds the destination version
                // for all of them, while slots 1 and 2 are overwritten in the loop before each
                // update, so each resource gets its own device and mount point.
                ResourceAttribute[] ral = new ResourceAttribute[3];
                ral[0] = cf.create(ResourceType.LocalResource.VERSION.name(), destVersion.toString());
                ral[1] = cf.create(ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), "");
                ral[2] = cf.create(ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name(), "");

                ADVMUtil advmutil = new ADVMUtil(m_crsHome);
                String canVolDevice = null;
                for (AsmClusterFileSystem acfs : acfsList) {
                    // A canonicalisation failure for any file system stops the loop, and resources
                    // already updated are not rolled back here.
                    canVolDevice = advmutil.getCanonicalVolume(acfs.getVolumeDevice());
                    Trace.out("Canonical form of the volume device = " + canVolDevice);

                    ral[1].setValue(canVolDevice);
                    ral[2].setValue(AsmClusterFileSystemImpl.getInternalMountPoint(acfs.getMountPoint()));
                    CRSResourceImpl crsResImpl = (CRSResourceImpl)acfs.crsResource();
                    crsResImpl.update(ral);
                }
            }
        } catch (AsmClusterFileSystemException e) {
            throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { sourceVersion.toString(), destVersion.toString() });
        } catch (CmdToolUtilException e) {
            throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { sourceVersion.toString(), destVersion.toString() });
        } catch (ConfigurationException e) {
            throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { sourceVersion.toString(), destVersion.toString() });
        } catch (CRSException e) {
            throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { sourceVersion.toString(), destVersion.toString() });
        } catch (NotExistsException e) {
            throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { sourceVersion.toString(), destVersion.toString() });
        }
    }

    /**
     * Asks the USM driver utility, built from the cached CRS home, whether ACFS is in the
     * SUPPORTED state for oraHome; a tool failure becomes AsmClusterFileSystemException rather
     * than false.
     */
    private boolean isACFSSupported(String oraHome) throws AsmClusterFileSystemException {
        Trace.out("Entry: oraHome=" + oraHome + ", m_crsHome=" + m_crsHome);
        try {
            Trace.out("Checking if ACFS now...");
            return (new USMDriverUtil(m_crsHome).checkACFSState(USMDriverUtil.ACFSDriverState.SUPPORTED,
                    oraHome));
        } catch (CmdToolUtilException e) {
            throw new AsmClusterFileSystemException(e);
        }
    }

    /**
     * Returns true only when ADVM reports that volDevice's disk group equals dgName, ignoring case
     * and surrounding whitespace; for example, a reported " DATA " matches "data". A tool failure
     * becomes DG_CHECK_FAILED instead of false.
     */
    private boolean isValidDiskGroup(String voldevice, String dgName) throws AsmClusterFileSystemException {
        if ((null == voldevice) || (0 == voldevice.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "voldevice", voldevice });
        }
        if ((null == dgName) || (0 == dgName.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "dgName", dgName });
        }
        try {
            ADVMUtil advmutil = new ADVMUtil(m_crsHome);
            String dname = advmutil.getDiskGroup(voldevice);
            Trace.out("dname = " + dname);
            Trace.out("dgname = " + dgName);
            if (!dgName.trim().equalsIgnoreCase(dname.trim())) {
                return false;
            }
        } catch (CmdToolUtilException e) {
            throw new AsmClusterFileSystemException(PrCaMsgID.DG_CHECK_FAILED, e, new Object[] { dgName, voldevice });
        }
        return true;
    }

    /**
     * Same comparison as isValidDiskGroup, but against the volume name ADVM reports for the
     * device; a tool failure becomes VOLUME_CHECK_FAILED.
     */
    private boolean isValidVolume(String voldevice, String volName) throws AsmClusterFileSystemException {
        if ((null == voldevice) || (0 == voldevice.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "voldevice", voldevice });
        }
        if ((null == volName) || (0 == volName.trim().length())) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] { "volName", volName });
        }
        try {
            ADVMUtil advmutil = new ADVMUtil(m_crsHome);
            String vol = advmutil.getVolume(voldevice);
            if (!volName.trim().equalsIgnoreCase(vol.trim())) {
                return false;
            }
        } catch (CmdToolUtilException e) {
            throw new AsmClusterFileSystemException(PrCaMsgID.VOLUME_CHECK_FAILED, e, new Object[] { volName, voldevice });
        }
        return true;
    }

    /**
     * Compiles a fresh pattern on each call that matches name=value pairs where the value is a
     * word, a double-quoted string or a single-quoted string. Groups 2, 5 and 9 hold the name with
     * any trailing spaces, and groups 3, 6 and 10 hold the value, with group 3 keeping leading
     * spaces. For example, key = "a b" fails the first alternative, whose value must start with a
     * word character, then matches the second with group 5 "key " and group 6 "a b".
     */
    public static Pattern getParamPattern() {
        //((\w+\s*)=(\s*\w+))|((\w+\s*)=\s*"(([^"])*)")|((\w+\s*)=\s*'(([^'])*)')
        return Pattern.compile("((\\w+\\s*)=(\\s*\\w+))|((\\w+\\s*)=\\s*\"(([^\"])*)\")|((\\w+\\s*)=\\s*'(([^'])*)')");
    }
}
