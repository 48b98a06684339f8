package oracle.cluster.crs;

/**
 * The cluster as run by third-party clusterware.
 */
public interface VendorCluster
{
}
