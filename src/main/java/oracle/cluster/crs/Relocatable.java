package oracle.cluster.crs;

/**
 * A cluster resource that can move between nodes.
 */
public interface Relocatable extends ClusterResource
{
}
