package oracle.cluster.database;

/**
 * A RAC database: one instance on each server of its server groups.
 */
public interface CardinalDatabase extends Database
{
}
