/*
 * Holds the PRCA message texts as String constants. Each text starts with its code and a colon,
 * and the {n} placeholders take arguments by position, so callers pass them in that numbered
 * order. Codes run from 1001 to 1025 without gaps, and each code keeps one meaning.
 */
package oracle.cluster.resources;

/**
 * Message templates of the ASM and cluster file system area.
 */
public interface PrCaMsgID
{
  /**
   * {0} is the group of resources that was searched, passed in whatever text form the caller
   * builds.
   */
  String DG_RES_NOT_EXIST = "PRCA-1001 : No disk group resource found among {0}";
  String DG_NOT_EXIST = "PRCA-1002 : Failed to look up disk group {0}";
  String ASM_CREATE_FAILED = "PRCA-1003 : Failed to create the ASM resource of version {0}";
  String INVALID_MTPT_PATH_WINDOWS = "PRCA-1004 : Mount point {0} is a network (UNC) path";
  String ACFS_NOT_SUPPORTED_MSG = "PRCA-1005 : ASM cluster file systems are not supported on this host";
  /**
   * Takes the volume name first and the volume device second; 1016 uses the same order.
   */
  String INVALID_VOLUME = "PRCA-1006 : Volume {0} does not match volume device {1}";
  /**
   * Takes the disk group first and the volume device second; 1015 uses the same pair in that
   * order.
   */
  String INVALID_DISKGROUP = "PRCA-1007 : Disk group {0} does not hold volume device {1}";
  /**
   * Takes the disk group as {0} and the volume as {1}, the order shared by 1020 to 1025.
   */
  String ACFS_ALREADY_EXISTS = "PRCA-1008 : An ASM cluster file system already exists on disk group {0}, volume {1}";
  /**
   * Takes the resource name first and the volume device second.
   */
  String ACFS_CREATE_FAILED = "PRCA-1009 : Failed to create ASM cluster file system resource {0} for volume device {1}";
  String GET_ACFS_FAILED_CANONICAL_ERR = "PRCA-1010 : Failed to find the ASM cluster file system of volume device {0}: its canonical form could not be obtained";
  String ACFS_RES_NOT_EXIST = "PRCA-1011 : No ASM cluster file system resource exists for volume device {0}";
  String GET_ACFS_FAILED = "PRCA-1012 : Failed to find the ASM cluster file system of volume device {0}";
  String ACFS_RES_NOT_EXIST_CLUSTER = "PRCA-1013 : No ASM cluster file system resource exists in the cluster";
  /**
   * Takes the current version as {0} and the target version as {1}.
   */
  String ACFS_UPGRADE_FAILED = "PRCA-1014 : Failed to upgrade the ASM cluster file systems from version {0} to version {1}";
  String DG_CHECK_FAILED = "PRCA-1015 : Failed to check that disk group {0} holds volume device {1}";
  String VOLUME_CHECK_FAILED = "PRCA-1016 : Failed to check that volume {0} matches volume device {1}";
  /**
   * Takes only the volume device; it is the one registry-conflict message here.
   */
  String FILESYSTEM_IN_ACFS_REG = "PRCA-1017 : Volume device {0} is already in the ASM cluster file system registry";
  /**
   * Lists the disk group before the device, which is the reverse of the order the words "device of
   * group" suggest.
   */
  String CHECK_DG_EXIST_FOR_FS_FAILED = "PRCA-1018 : Disk group {0} of volume device {1} could not be found";
  String INVALID_USER = "PRCA-1019 : User {0} does not exist";
  /**
   * Takes three arguments: resource name, disk group and volume, in that order.
   */
  String ACFS_RES_ADD_FAILED = "PRCA-1020 : Failed to add resource {0} for disk group {1}, volume {2}";
  /**
   * This and the following four messages share the disk group {0} and volume {1} argument pair, so
   * one argument array serves all of them.
   */
  String GET_VOLUME_DEVICE_FAILED = "PRCA-1021 : Failed to read the volume device of the ASM cluster file system on disk group {0}, volume {1}";
  String GET_CANONICAL_VOL_DEVICE_FAILED = "PRCA-1022 : Failed to read the canonical volume device of the ASM cluster file system on disk group {0}, volume {1}";
  String GET_MOUNTPOINT_FAILED = "PRCA-1023 : Failed to read the mount point of the ASM cluster file system on disk group {0}, volume {1}";
  String SET_ACFS_USER_FAILED = "PRCA-1024 : Failed to set the user of the ASM cluster file system on disk group {0}, volume {1}";
  String ACFS_REMOVE_FAILED = "PRCA-1025 : Failed to remove the ASM cluster file system on disk group {0}, volume {1}";
}
