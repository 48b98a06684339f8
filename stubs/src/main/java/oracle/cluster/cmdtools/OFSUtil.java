// Stand-in for the volume driver's file-system tool; answers from the volume table named by setting stub.volumes.
package oracle.cluster.cmdtools;

public class OFSUtil
{
  public OFSUtil()
  {
  }

  /**
   * binDir is where the tool runs from; the table answers the same wherever that is.
   */
  public OFSUtil(String binDir)
  {
  }

  /**
   * Where the device is mounted now, or null when it is not mounted.
   */
  public String getMtPtFromVolDev(String volDevice, String crsHome) throws CmdToolUtilException
  {
    return ADVMUtil.volume(volDevice)[3];
  }

  /**
   * The mount point the file-system registry holds for the device, or null when it holds none.
   */
  public String getMountPointFromVolDevice(String volDevice) throws CmdToolUtilException
  {
    return ADVMUtil.volume(volDevice)[4];
  }
}
