// Stand-in for the volume driver's driver-state tool; the driver exists iff setting stub.volumes names a volume table.
package oracle.cluster.cmdtools;

import java.io.File;

public class USMDriverUtil
{
  public static enum ACFSDriverState
  {
    SUPPORTED
  }

  private String m_crsHome;

  public USMDriverUtil(String crsHome)
  {
    m_crsHome = crsHome;
  }

  /**
   * True when the cluster file system driver is supported for oraHome: the volume table exists and
   * oraHome is a directory.
   */
  public boolean checkACFSState(ACFSDriverState state, String oraHome) throws CmdToolUtilException
  {
    File table = ADVMUtil.table();
    if (table == null || !table.isFile())
      return false;
    if (!table.canRead())
      throw new CmdToolUtilException("driver state tool in " + m_crsHome + " cannot read volume table " + table);
    return oraHome != null && new File(oraHome).isDirectory();
  }
}
