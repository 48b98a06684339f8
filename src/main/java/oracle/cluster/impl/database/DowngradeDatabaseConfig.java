/*
 * Rolls a registered database resource back to a given version and home, with both values fixed at
 * construction. downgrade normalises the version and hands the work to
 * DatabaseImpl.setVersionAndHome. It maps an unchanged resource to AlreadyDowngradedException and
 * wraps parse or database failures as DowngradeException.
 */
package oracle.cluster.impl.database;

import oracle.cluster.database.DatabaseException;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.util.AlreadyDowngradedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.DowngradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;

/**
 * Brings a database resource back to the given earlier version and Oracle home.
 */
public class DowngradeDatabaseConfig
{
    private String m_dbUniqueName;
    private String m_oracleHome;
    private String m_version;

    public DowngradeDatabaseConfig(String dbUniqueName, String oracleHome, String version)
    {
        m_dbUniqueName = dbUniqueName;
        m_oracleHome = oracleHome;
        m_version = version;
    }

    public void downgrade() throws AlreadyDowngradedException, CompositeOperationException, DowngradeException
    {
        try
        {
            // The version string is parsed and rendered again, so the comparison in
            // setVersionAndHome uses the normalised form. An unparsable string raises
            // ConfigurationException.
            String version = Version.getVersion(m_version).toString();
            // A false result means VERSION and ORACLE_HOME already held these values. Failures in
            // updating services pass through as CompositeOperationException.
            if (!DatabaseImpl.setVersionAndHome(m_dbUniqueName, version, m_oracleHome))
                throw new AlreadyDowngradedException(PrCdMsgID.DB_ALREADY_DOWNGRADED, m_dbUniqueName, version,
                                                     m_oracleHome);
        }
        catch (ConfigurationException e)
        {
            throw new DowngradeException(PrCdMsgID.DOWNGRADE_DB_FAILED, e, m_dbUniqueName, m_version);
        }
        catch (DatabaseException e)
        {
            throw new DowngradeException(PrCdMsgID.DOWNGRADE_DB_FAILED, e, m_dbUniqueName, m_version);
        }
    }
}
