package oracle.cluster.database;

/**
 * A service of an admin-managed (db-centric) RAC database.
 */
public interface HAService extends Service
{
}
