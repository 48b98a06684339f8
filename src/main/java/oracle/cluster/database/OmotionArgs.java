/*
 * Mutable holder of the optional online relocation inputs, the target node and the name of the
 * instance to run there; both start null.
 */
package oracle.cluster.database;

/**
 * Optional arguments of an online relocation; a null value means "not given".
 */
public class OmotionArgs
{
    private String m_targetNode;
    private String m_instanceName;

    /**
     * @return the node to relocate to; when null, another candidate server is chosen
     */
    public String getTargetNode()
    {
        return m_targetNode;
    }

    public void setTargetNode(String targetNode)
    {
        m_targetNode = targetNode;
    }

    /**
     * @return the name of the instance on the target node
     */
    public String getInstanceName()
    {
        return m_instanceName;
    }

    /**
     * The instance name is stored independently of the target node, and nothing here checks that
     * the two are set together.
     */
    public void setInstanceName(String instanceName)
    {
        m_instanceName = instanceName;
    }
}
