package oracle.cluster.database;

/**
 * A service of a RAC database placed by server pool or cardinality.
 */
public interface CardinalService extends Service
{
}
