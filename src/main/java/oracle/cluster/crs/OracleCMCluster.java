package oracle.cluster.crs;

/**
 * The cluster as run by this product's own cluster manager.
 */
public interface OracleCMCluster
{
}
