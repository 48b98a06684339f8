package oracle.cluster.impl.crs;

import oracle.cluster.crs.VendorCluster;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.NotExistsException;

/**
 * Third-party clusterware. Nothing on these hosts detects any, so no handle is ever given.
 */
public class VendorClusterImpl implements VendorCluster
{
  private static final String VENDOR_CLUSTER = "vendor cluster";

  public static VendorCluster getInstance() throws NotExistsException
  {
    throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, VENDOR_CLUSTER);
  }

  public static VendorCluster getInstance(String nodeName) throws NotExistsException
  {
    throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, VENDOR_CLUSTER);
  }
}
