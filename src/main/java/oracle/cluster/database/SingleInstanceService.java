package oracle.cluster.database;

/**
 * A service of a single instance database.
 */
public interface SingleInstanceService extends Service
{
}
