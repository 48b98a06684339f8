/*
 * Upgrades one database's cluster configuration in a single call. It first upgrades the database
 * and service resource types, then records the running version and the given home on the database
 * resource. A failure from either the cluster layer or the database layer becomes an
 * UpgradeException that names the database.
 */
package oracle.cluster.impl.database;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.util.AlreadyUpgradedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Brings a database resource, and the resource types of databases and services, to the running version and the
 * database to the given Oracle home.
 */
public class UpgradeDatabaseConfig
{
    private String m_dbUniqueName;
    private String m_oracleHome;

    public UpgradeDatabaseConfig(String dbUniqueName, String oracleHome)
    {
        m_dbUniqueName = dbUniqueName;
        m_oracleHome = oracleHome;
    }

    public void upgrade() throws UpgradeException, AlreadyUpgradedException, CompositeOperationException
    {
        // The target version is the one this code runs with, in its string form.
        String version = new Version().toString();
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            crsFactory.upgradeType(ResourceType.Database.class);
            crsFactory.upgradeType(ResourceType.Service.class);
            // A false result is reported as already upgraded, with the name, version and home; the
            // two type upgrades above have run even in that case.
            if (!DatabaseImpl.setVersionAndHome(m_dbUniqueName, version, m_oracleHome))
                throw new AlreadyUpgradedException(PrCdMsgID.DB_ALREADY_UPGRADED, m_dbUniqueName, version,
                                                   m_oracleHome);
        }
        catch (CRSException e)
        {
            throw new UpgradeException(PrCdMsgID.UPGRADE_DB_FAILED, e, m_dbUniqueName);
        }
        catch (DatabaseException e)
        {
            throw new UpgradeException(PrCdMsgID.UPGRADE_DB_FAILED, e, m_dbUniqueName);
        }
    }
}
