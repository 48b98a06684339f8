/*
 * Describes an ACFS resource by its disk group, volume name, volume device, canonical device and
 * mount point. The device, mount point and crsResource() getters narrow the SoftwareModule
 * exception to AsmClusterFileSystemException.
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.util.NotExistsException;

/**
 * An ASM cluster file system resource, ora.<DG>.<VOL>.acfs.
 */
public interface AsmClusterFileSystem extends SoftwareModule
{
    String getDiskGroup();

    String getVolumeName();

    String getVolumeDevice() throws AsmClusterFileSystemException;

    String getCanonicalVolumeDevice() throws AsmClusterFileSystemException;

    String getMountPoint() throws AsmClusterFileSystemException;

    CRSResource crsResource() throws NotExistsException, AsmClusterFileSystemException;
}
