package oracle.cluster.database;

/**
 * A database with a single instance that does not move between nodes.
 */
public interface SingleInstanceDatabase extends Database
{
}
