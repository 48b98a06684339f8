/*
 * Builds the CRS resource name for an ACFS volume from a disk group name and a volume name. Each
 * part is rejected when null, blank or dotted, since dots separate the parts. E.g. ("data",
 * "vol1") gives "ora.DATA.VOL1.acfs".
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;

/**
 * Builds resource names from the names users give.
 */
public class ResourceNames
{
  /**
   * ora.DG.VOL.acfs, with the disk group and volume names upper-cased.
   */
  public static String getACFSResourceName(String dgName, String volName) throws CRSException
  {
    return "ora." + namePart("dgName", dgName) + "." + namePart("volName", volName) + "."
      + ResourceLiterals.ACFS;
  }

  private static String namePart(String param, String value) throws CRSException
  {
    if (value == null || value.trim().length() == 0 || value.indexOf('.') >= 0)
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, param, value);
    }
    return value.toUpperCase();
  }
}
