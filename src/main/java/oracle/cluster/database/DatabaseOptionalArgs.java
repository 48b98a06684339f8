/*
 * Plain holder of optional database settings: domain, management policy, role and disk groups.
 * Every value starts null, and each setter stores exactly what it is given.
 */
package oracle.cluster.database;

import java.util.List;

import oracle.cluster.asm.DiskGroup;

/**
 * Optional settings of a database; a null value means "not given".
 */
public class DatabaseOptionalArgs
{
    private String m_domain;
    private ManagementPolicy m_mgmtPolicy;
    private DBRole m_role;
    /**
     * The list is kept by reference and not copied, so later changes made through the caller's
     * list show through getDiskGroups().
     */
    private List<DiskGroup> m_diskGroups;

    public String getDomain()
    {
        return m_domain;
    }

    public void setDomain(String domain)
    {
        m_domain = domain;
    }

    public ManagementPolicy getMgmtPolicy()
    {
        return m_mgmtPolicy;
    }

    public void setMgmtPolicy(ManagementPolicy mgmtPolicy)
    {
        m_mgmtPolicy = mgmtPolicy;
    }

    public DBRole getRole()
    {
        return m_role;
    }

    public void setRole(DBRole role)
    {
        m_role = role;
    }

    /**
     * @return the disk groups the database starts after
     */
    public List<DiskGroup> getDiskGroups()
    {
        return m_diskGroups;
    }

    public void setDiskGroups(List<DiskGroup> diskGroups)
    {
        m_diskGroups = diskGroups;
    }
}
