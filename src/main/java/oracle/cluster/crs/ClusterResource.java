package oracle.cluster.crs;

/**
 * A resource that may run on several nodes of the cluster.
 */
public interface ClusterResource extends CRSResource
{
}
