// Stand-in for the volume driver's volume tool; answers from the volume table named by setting stub.volumes.
package oracle.cluster.cmdtools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ADVMUtil
{
  /**
   * Needs a readable volume table; each line of it is
   * {@code <device> <diskgroup> <volume> [<mounted-at> [<registered-at>]]}, "-" for none, '#' starts a comment.
   */
  public ADVMUtil(String crsHome) throws CmdToolUtilException
  {
    File table = table();
    if (table == null || !table.isFile() || !table.canRead())
      throw new CmdToolUtilException("cannot run the volume tool: no readable volume table (setting stub.volumes)");
  }

  public String getCanonicalVolume(String volDevice) throws CmdToolUtilException
  {
    return volume(volDevice)[0];
  }

  public String getDiskGroup(String volDevice) throws CmdToolUtilException
  {
    return volume(volDevice)[1];
  }

  public String getVolume(String volDevice) throws CmdToolUtilException
  {
    return volume(volDevice)[2];
  }

  /**
   * The volume table named by setting stub.volumes, or null when it is not set.
   */
  static File table()
  {
    String path = System.getProperty("stub.volumes");
    return (path == null || path.trim().isEmpty()) ? null : new File(path.trim());
  }

  /**
   * The table row of volDevice, with the canonical device path in place of the device and null for a
   * missing or "-" field; devices match when their canonical paths are equal.
   */
  static String[] volume(String volDevice) throws CmdToolUtilException
  {
    File table = table();
    if (table == null)
      throw new CmdToolUtilException("no volume driver: setting stub.volumes is not set");
    String device = canonical(volDevice);
    try (BufferedReader in = new BufferedReader(new FileReader(table)))
    {
      String line;
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
          continue;
        String[] fields = line.split("\\s+");
        if (fields.length < 3)
          throw new CmdToolUtilException(table + ": expected device, disk group and volume in: " + line);
        if (!canonical(fields[0]).equals(device))
          continue;
        String[] row = new String[5];
        row[0] = device;
        for (int i = 1; i < row.length && i < fields.length; i++)
          row[i] = fields[i].equals("-") ? null : fields[i];
        return row;
      }
    }
    catch (IOException e)
    {
      throw new CmdToolUtilException("cannot read volume table " + table, e);
    }
    throw new CmdToolUtilException(volDevice + " is not a volume device");
  }

  private static String canonical(String path) throws CmdToolUtilException
  {
    try
    {
      return new File(path.trim()).getCanonicalPath();
    }
    catch (IOException e)
    {
      throw new CmdToolUtilException("cannot resolve path " + path, e);
    }
  }
}
