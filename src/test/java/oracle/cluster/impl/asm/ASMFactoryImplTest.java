/*
 * Tests ASMFactoryImpl against the stubbed CRS and volume tool. setUp builds a temporary tree of
 * device files, a symlink to the first device, two mount folders and a volume table, and points
 * stub.volumes at the table. Tests register disk groups, the ASM resource, listeners and file
 * systems through the factories, then compare resource attributes and the exact messages of thrown
 * exceptions, which are built with MessageFormat from the same message ids. Creating a file system
 * needs prepareAcfs first, because creation checks for both the disk group and ASM. tearDown
 * removes every file system, every name in m_registered and the ASM resource, then clears PROPS.
 */
package oracle.cluster.impl.asm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;

public class ASMFactoryImplTest
{
    private static final String DG = "ASMT_DATA";
    /**
     * Every property the tests set; tearDown clears them all, and
     * clusterFileSystemCreateChecksInOrder also clears stub.volumes itself partway through.
     */
    private static final String[] PROPS = { "stub.crsHome", "stub.volumes", "srvm.vip.no_root_check" };

    @TempDir
    Path m_tmp;
    /**
     * Only m_dev1 exists on disk; m_dev2 and m_dev3 are bare paths listed in the table, and
     * m_alias1 is a symlink whose canonical path is m_dev1.
     */
    private String m_dev1, m_alias1, m_dev2, m_dev3, m_mnt1, m_mnt2;
    private ASMFactoryImpl m_af;
    /**
     * Names of the resources a test registered, kept so that tearDown can remove each one that is
     * still registered.
     */
    private final List<String> m_registered = new ArrayList<String>();

    @BeforeEach
    void setUp() throws Exception
    {
        // The factory keeps the first CRS home it reads, so it must outlive every test.
        System.setProperty("stub.crsHome", System.getProperty("java.io.tmpdir"));
        System.setProperty("srvm.vip.no_root_check", "true");
        Path dev = Files.createDirectories(m_tmp.resolve("dev/asm"));
        m_dev1 = Files.createFile(dev.resolve("vol1-101")).toString();
        m_alias1 = Files.createSymbolicLink(m_tmp.resolve("alias1"), dev.resolve("vol1-101")).toString();
        m_dev2 = dev.resolve("vol2-102").toString();
        m_dev3 = dev.resolve("vol3-103").toString();
        m_mnt1 = Files.createDirectories(m_tmp.resolve("acfs/vol1")).toString();
        m_mnt2 = Files.createDirectories(m_tmp.resolve("acfs/vol2")).toString();
        // Columns follow the header line: m_dev1 is mounted at m_mnt1 and not registered, m_dev2
        // is registered at m_mnt2 and not mounted, and m_dev3 belongs to ASMT_NODG with no mount
        // data. A dash fills an empty column.
        Path table = Files.write(m_tmp.resolve("volumes"), Arrays.asList(
                "# device diskgroup volume mounted-at registered-at",
                m_dev1 + " " + DG + " VOL1 " + m_mnt1 + " -",
                m_dev2 + " " + DG + " VOL2 - " + m_mnt2,
                m_dev3 + " ASMT_NODG VOL3"));
        System.setProperty("stub.volumes", table.toString());
        m_af = ASMFactoryImpl.getInstance();
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // getAsmClusterFileSystems throws NotExistsException when no file system exists, which
        // here only means there is nothing to remove.
        try
        {
            for (AsmClusterFileSystem fs : m_af.getAsmClusterFileSystems())
                ((SoftwareModuleImpl) fs).remove(true);
        }
        catch (NotExistsException e)
        {
        }
        // Added on every run, so an ASM resource made by any test is removed even though no helper
        // records it.
        m_registered.add(ASMImpl.getResourceName());
        for (String name : m_registered)
        {
            CRSResourceImpl res = resource(name);
            // remove(true) forces the removal; remove(false) on a running resource throws
            // AlreadyRunningException, as the clusterFileSystem test shows.
            if (res.isRegistered())
                res.remove(true);
        }
        for (String p : PROPS)
            System.clearProperty(p);
    }

    // ---- one test per job ----

    @Test
    void diskGroups() throws Exception
    {
        // With no disk group registered, the lookup throws instead of returning an empty list.
        assertThrows(NotExistsException.class, () -> m_af.getDiskGroups());
        registerDiskGroup(DG);
        assertTrue(m_af.getDiskGroups().stream().anyMatch(d -> d.getName().equals("ora.ASMT_DATA.dg")));

        // The lookup upper-cases the name, so asmt_data resolves to the resource ora.ASMT_DATA.dg.
        DiskGroup dg = m_af.getDiskGroup("asmt_data");
        assertEquals("ora.ASMT_DATA.dg", dg.getName());

        String host = Cluster.getHostName();
        // Starting the group by name on this host's node leaves its resource running there.
        m_af.startDiskGroupByName("asmt_data", node(host));
        assertTrue(resource("ora.ASMT_DATA.dg").isRunning(host));
    }

    @Test
    void asm() throws Exception
    {
        Version v = new Version();
        ASM asm = m_af.createASM(v);
        assertEquals("ora.asm", m_af.getASM().getName());
        assertEquals(v.toString(), attr(asm.getName(), ResourceType.LocalResource.VERSION.name()));
        // Only one ora.asm can exist, so each form is removed before the next is created, and
        // tearDown removes the last one.
        assertThrows(AlreadyExistsException.class, () -> m_af.createASM(v));
        ((SoftwareModuleImpl) asm).remove(true);

        asm = m_af.createASM("+DATA/spfile.ora", "/dev/asmt*", v);
        assertEquals("+DATA/spfile.ora", attr(asm.getName(), ResourceType.ASM.SPFILE.name()));
        assertEquals("/dev/asmt*", attr(asm.getName(), ResourceType.ASM.ASM_DISKSTRING.name()));
        ((SoftwareModuleImpl) asm).remove(true);

        Listener lsnr = listener();
        asm = m_af.createASM(lsnr, v);
        // Passing a listener adds a weak start dependency on its resource, ora.ASMT_LSNR.lsnr.
        assertEquals("weak(ora.ASMT_LSNR.lsnr)", attr(asm.getName(), ResourceType.LocalResource.START_DEPENDENCIES.name()));
        ((SoftwareModuleImpl) asm).remove(true);

        asm = m_af.createASM(lsnr, "+DATA/spfile.ora", "/dev/asmt*", v);
        assertEquals("/dev/asmt*", attr(asm.getName(), ResourceType.ASM.ASM_DISKSTRING.name()));
        assertEquals("weak(ora.ASMT_LSNR.lsnr)", attr(asm.getName(), ResourceType.LocalResource.START_DEPENDENCIES.name()));
    }

    @Test
    void clusterFileSystem() throws Exception
    {
        prepareAcfs();
        Version v = new Version();
        // Lower-case volume and disk group names still yield ora.ASMT_DATA.VOL1.acfs;
        // getMountPoint keeps the trailing slash, but INTERNAL_MOUNTPOINT_PATH drops it.
        AsmClusterFileSystem fs = m_af.createAsmClusterFileSystem(m_dev1, "vol1", "asmt_data", m_mnt1 + "/", v);
        String name = fs.getName();
        assertEquals("ora.ASMT_DATA.VOL1.acfs", name);
        assertEquals(m_dev1, fs.getVolumeDevice());
        assertEquals(new File(m_dev1).getCanonicalPath(), fs.getCanonicalVolumeDevice());
        assertEquals(m_mnt1 + "/", fs.getMountPoint());
        assertEquals(m_mnt1, attr(name, ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name()));
        assertEquals(v.toString(), attr(name, ResourceType.LocalResource.VERSION.name()));
        // The start dependencies name ora.asm and the disk group, while the stop dependency names
        // only the disk group.
        assertEquals("pullup:always(ora.asm) hard(ora.ASMT_DATA.dg) pullup(ora.ASMT_DATA.dg)",
                attr(name, ResourceType.LocalResource.START_DEPENDENCIES.name()));
        assertEquals("hard(intermediate:ora.ASMT_DATA.dg)", attr(name, ResourceType.LocalResource.STOP_DEPENDENCIES.name()));

        // Looking up through the symlink finds the same file system, so devices are matched by
        // their canonical path.
        assertEquals(fs, m_af.getAsmClusterFileSystem(m_alias1));
        assertEquals(Arrays.asList(fs), m_af.getAsmClusterFileSystems());
        // getUserAssignedNames splits the resource name back into disk group and volume, and
        // getResourceName rebuilds the same name from them.
        assertArrayEquals(new String[] { "ASMT_DATA", "VOL1" }, AsmClusterFileSystemImpl.getUserAssignedNames(name));
        assertEquals(name, AsmClusterFileSystemImpl.getResourceName(fs.getDiskGroup(), fs.getVolumeName()));

        ((AsmClusterFileSystemImpl) fs).setUser("asmt_user2");
        // After setUser, asmt_user2 is the only permitted user.
        assertEquals(Arrays.asList("asmt_user2"), resource(name).getPermissions().getUsers());

        resource(name).start();
        assertThrows(AlreadyRunningException.class, () -> ((SoftwareModuleImpl) fs).remove(false));
        ((SoftwareModuleImpl) fs).remove(true);
        assertThrows(NotExistsException.class, () -> m_af.getAsmClusterFileSystems());
    }

    @Test
    void clusterFileSystemForms() throws Exception
    {
        prepareAcfs();
        Version v = new Version();
        String user = System.getProperty("user.name");
        AsmClusterFileSystem fs = m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v);
        // Without a mount point argument, the table's mounted-at column supplies m_mnt1, with no
        // trailing slash.
        assertEquals(m_mnt1, fs.getMountPoint());
        ((SoftwareModuleImpl) fs).remove(true);

        fs = m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v, user);
        assertEquals(Arrays.asList(user), resource(fs.getName()).getPermissions().getUsers());
        ((SoftwareModuleImpl) fs).remove(true);

        // a blank user counts as none
        fs = m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, null, " ", v);
        assertTrue(resource(fs.getName()).getPermissions().getUsers().isEmpty());
    }

    @Test
    void upgrade() throws Exception
    {
        prepareAcfs();
        AsmClusterFileSystem fs = m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, m_mnt1 + "/", new Version());
        String name = fs.getName();
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
        // Rolls the resource back to old values: an earlier version string, the alias as the
        // canonical device, and a dummy internal mount point.
        resource(name).update(cf.create(ResourceType.LocalResource.VERSION.name(), "11.2.0.1.0"),
                cf.create(ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), m_alias1),
                cf.create(ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name(), "old"));

        // Equal from and to versions change nothing, so the dummy mount point stays.
        m_af.upgradeAsmClusterFileSystem(Version.VersionEnum.V11203, Version.VersionEnum.V11203);
        assertEquals("old", attr(name, ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name()));

        // Upgrading from V11201 rewrites VERSION, resolves the canonical device from the alias to
        // m_dev1's real path, and restores the internal mount point without its trailing slash.
        m_af.upgradeAsmClusterFileSystem(Version.VersionEnum.V11201, Version.VersionEnum.V11203);
        assertEquals(Version.VersionEnum.V11203.toString(), attr(name, ResourceType.LocalResource.VERSION.name()));
        assertEquals(new File(m_dev1).getCanonicalPath(), fs.getCanonicalVolumeDevice());
        assertEquals(m_mnt1, attr(name, ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name()));

        // a file system whose device the volume tool no longer knows fails the upgrade
        resource(name).update(cf.create(ResourceType.AsmClusterFileSystem.VOLUME_DEVICE.name(), m_tmp + "/gone"));
        UpgradeException e = assertThrows(UpgradeException.class,
                () -> m_af.upgradeAsmClusterFileSystem(Version.VersionEnum.V11201, Version.VersionEnum.V11203));
        // The expected text is formatted from the enum arguments through their toString.
        assertEquals(msg(PrCaMsgID.ACFS_UPGRADE_FAILED, Version.VersionEnum.V11201, Version.VersionEnum.V11203), e.getMessage());
    }

    @Test
    void paramPattern()
    {
        // Each find matches one key and value: an unquoted pair keeps its surrounding spaces in
        // groups 2 and 3, a double-quoted pair fills groups 5 and 6, and a single-quoted pair
        // fills groups 9 and 10, with the quotes stripped.
        Matcher m = ASMFactoryImpl.getParamPattern().matcher("owner = grid path=\"/a b\" note='x y'");
        assertTrue(m.find());
        assertEquals("owner ", m.group(2));
        assertEquals(" grid", m.group(3));
        assertTrue(m.find());
        assertEquals("path", m.group(5));
        assertEquals("/a b", m.group(6));
        assertTrue(m.find());
        assertEquals("note", m.group(9));
        assertEquals("x y", m.group(10));
    }

    // ---- rules and error paths ----

    @Test
    void diskGroupErrors() throws Exception
    {
        // A null or blank argument is named in INVALID_PARAM_VALUE, and a null value is formatted
        // as the word null.
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", null), () -> m_af.getDiskGroup(null));
        expect(NotExistsException.class, msg(PrCrMsgID.RES_NOT_EXISTS, "ora.ASMT_NONE.dg"), () -> m_af.getDiskGroup("asmt_none"));
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", " "),
                () -> m_af.startDiskGroupByName(" ", node(Cluster.getHostName())));
        // A null node is rejected even though no disk group is registered, so the node check comes
        // before the disk group lookup.
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "node", null), () -> m_af.startDiskGroupByName(DG, null));
        // an unregistered disk group fails inside start
        expect(ASMException.class, msg(PrCrMsgID.RES_NOT_EXISTS, "ora.ASMT_NONE.dg"),
                () -> m_af.startDiskGroupByName("asmt_none", node(Cluster.getHostName())));
    }

    @Test
    void asmErrors() throws Exception
    {
        Version v = new Version();
        Listener lsnr = listener();
        // Every invalid createASM call fails before registering anything, as the final
        // isRegistered check confirms.
        expect(NotExistsException.class, msg(PrCrMsgID.RES_NOT_EXISTS, "ora.asm"), () -> m_af.getASM());
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "version", null), () -> m_af.createASM(null));
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "version", null), () -> m_af.createASM("sp", "ds", null));
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "listener", null), () -> m_af.createASM(null, v));
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "listener", null), () -> m_af.createASM(null, "sp", "ds", v));
        expect(ASMException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "version", null), () -> m_af.createASM(lsnr, "sp", "ds", null));
        assertFalse(resource(ASMImpl.getResourceName()).isRegistered());
    }

    @Test
    void clusterFileSystemCreateChecksInOrder() throws Exception
    {
        Version v = new Version();
        // rel is a relative path and file is a regular file, so each one fails a different path
        // check.
        String rel = "acfs/vol1";
        String file = m_dev1;
        // Each call passes every earlier check, so the messages show the order: argument checks
        // first, then the mount point must be absolute, must exist and must be a folder, then the
        // volume tool must know the device under the given volume name and disk group.
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "volDevice", " "),
                () -> m_af.createAsmClusterFileSystem(" ", "VOL1", DG, rel, "u", null));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "version", null),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, rel, "u", null));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "mountPoint", ""),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, "", v));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "user", null),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v, null));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.PATH_IS_NOT_ABSOLUTE, rel),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, rel, v));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.PATH_NOT_EXISTS, m_tmp + "/none"),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, m_tmp + "/none", v));
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.PATH_IS_NOT_DIR, file),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, file, v));
        expect(AsmClusterFileSystemException.class, msg(PrCaMsgID.INVALID_VOLUME, "VOL2", m_dev1),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL2", DG, v));
        expect(AsmClusterFileSystemException.class, msg(PrCaMsgID.VOLUME_CHECK_FAILED, "VOL1", m_tmp + "/none"),
                () -> m_af.createAsmClusterFileSystem(m_tmp + "/none", "VOL1", DG, v));
        expect(AsmClusterFileSystemException.class, msg(PrCaMsgID.INVALID_DISKGROUP, "OTHER", m_dev1),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", "OTHER", v));

        // the file system checks come after the table checks: here no disk group and no ASM exist
        AsmClusterFileSystemException e = assertThrows(AsmClusterFileSystemException.class,
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v));
        // This failure comes wrapped, and its cause names the disk group that was not found.
        assertEquals(msg(PrCaMsgID.CHECK_DG_EXIST_FOR_FS_FAILED, DG, m_dev1), e.getCause().getMessage());
        prepareAcfs();
        // The table lists m_dev2 as registered already, so the add fails, and its cause is the
        // registration conflict.
        e = assertThrows(AsmClusterFileSystemException.class, () -> m_af.createAsmClusterFileSystem(m_dev2, "VOL2", DG, v));
        assertEquals(msg(PrCaMsgID.ACFS_RES_ADD_FAILED, "ora.ASMT_DATA.VOL2.acfs", DG, "VOL2"), e.getMessage());
        assertEquals(msg(PrCaMsgID.FILESYSTEM_IN_ACFS_REG, m_dev2), e.getCause().getMessage());
        e = assertThrows(AsmClusterFileSystemException.class,
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v, "asmt_no_such_user"));
        // An unknown user also makes the add fail, and the user error is reported as the cause.
        assertEquals(msg(PrCaMsgID.INVALID_USER, "asmt_no_such_user"), e.getCause().getMessage());

        m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v);
        // Creating again through the alias reaches the same file system, so the duplicate is
        // caught by its canonical device.
        expect(AlreadyExistsException.class, msg(PrCaMsgID.ACFS_ALREADY_EXISTS, DG, "VOL1"),
                () -> m_af.createAsmClusterFileSystem(m_alias1, "VOL1", DG, v));

        // without a volume table there is no volume driver
        System.clearProperty("stub.volumes");
        // Both create and lookup report the missing volume driver before any other check.
        expect(AsmClusterFileSystemException.class, msg(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG),
                () -> m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, v));
        expect(AsmClusterFileSystemException.class, msg(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG), () -> m_af.getAsmClusterFileSystem(m_dev1));
    }

    @Test
    void clusterFileSystemLookupErrors() throws Exception
    {
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "volDevice", " "),
                () -> m_af.getAsmClusterFileSystem(" "));
        // With no file system at all, the cluster-wide message is used; once one exists, a device
        // that matches none gets the per-device message.
        expect(NotExistsException.class, msg(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER), () -> m_af.getAsmClusterFileSystem(m_dev1));
        prepareAcfs();
        m_af.createAsmClusterFileSystem(m_dev1, "VOL1", DG, new Version());
        expect(NotExistsException.class, msg(PrCaMsgID.ACFS_RES_NOT_EXIST, m_dev2), () -> m_af.getAsmClusterFileSystem(m_dev2));
        // A path that does not exist cannot be made canonical, so it gets its own error.
        AsmClusterFileSystemException e = assertThrows(AsmClusterFileSystemException.class,
                () -> m_af.getAsmClusterFileSystem(m_tmp + "/none"));
        assertEquals(msg(PrCaMsgID.GET_ACFS_FAILED_CANONICAL_ERR, m_tmp + "/none"), e.getMessage());
    }

    @Test
    void clusterFileSystemNames() throws Exception
    {
        // A blank name fails the parameter check before any parsing.
        expect(AsmClusterFileSystemException.class, msg(PrCcMsgID.INVALID_PARAM_VALUE, "dgResName"),
                () -> AsmClusterFileSystemImpl.getUserAssignedNames(" "));
        // Rejected here: a five-part name, a wrong prefix and a disk group suffix, each reported
        // as an invalid NAME value.
        for (String bad : new String[] { "ora.DATA.VOL.1.acfs", "xyz.DATA.VOL1.acfs", "ora.DATA.VOL1.dg" })
            expect(AsmClusterFileSystemException.class, msg(PrCrMsgID.RES_ATTR_VALUE_INVALID, "NAME", bad),
                    () -> AsmClusterFileSystemImpl.getUserAssignedNames(bad));
    }

    // ---- helpers ----

    private void prepareAcfs() throws Exception
    {
        // The disk group is registered first, then ASM is created, because file system creation
        // checks for both.
        registerDiskGroup(DG);
        m_af.createASM(new Version());
    }

    private void registerDiskGroup(String dg) throws Exception
    {
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
        // The resource type is registered once and never removed, so later tests reuse it.
        if (!cf.isRegistered(ResourceType.DiskGroup.NAME.toString(), CRSEntity.Type.ResourceType))
            cf.create(CRSEntity.Type.ResourceType, ResourceType.getAttributes(ResourceType.DiskGroup.class));
        String name = DiskGroupImpl.getResourceName(dg);
        // Recorded before the create, so tearDown removes the resource even if a later step fails.
        m_registered.add(name);
        cf.create(CRSEntity.Type.Resource, new ArrayList<ResourceAttribute>(Arrays.asList(
                cf.create(ResourceType.DiskGroup.NAME.name(), name),
                cf.create("TYPE", ResourceType.DiskGroup.NAME.toString()))));
    }

    private CRSResourceImpl resource(String name) throws Exception
    {
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
        // getRegisteredOrNot returns a handle for any name, registered or not, and callers check
        // it with isRegistered.
        return (CRSResourceImpl) cf.getRegisteredOrNot(cf.create(ResourceType.LocalResource.NAME.name(), name));
    }

    private String attr(String resName, String attrName) throws Exception
    {
        return resource(resName).getAttribute(attrName).getValue();
    }

    private static String msg(String id, Object... args)
    {
        // Uses the same MessageFormat call as the exception constructors in oracle.cluster.util,
        // so expected and actual messages can be compared as plain strings.
        return MessageFormat.format(id, args);
    }

    private static void expect(Class<? extends Exception> type, String message, Executable call)
    {
        // Checks both the type of the exception and its exact message.
        assertEquals(message, assertThrows(type, call).getMessage());
    }

    private static Node node(String name) throws Exception
    {
        // Node handle from ServerFactory; NodeException follows if the host is not a node of the
        // cluster.
        return ServerFactory.getInstance().getNode(name);
    }

    private Listener listener() throws Exception
    {
        // Recorded before creation so that tearDown removes the listener resource.
        m_registered.add("ora.ASMT_LSNR.lsnr");
        return NodeAppsFactoryImpl.getInstance().createListener("ASMT_LSNR", null, new Version(), null, true);
    }
}
