/*
 * Handle to a registered resource: checking registration, removing it and listing the nodes where
 * it runs.
 */
package oracle.cluster.crs;

import java.util.List;

/**
 * A resource registered with the cluster resource manager.
 */
public interface CRSResource
{
  /**
   * Values of the AUTO_START attribute; toString() is the stored text.
   */
  enum AutoStart
  {
    ALWAYS("always"),
    NEVER("never"),
    RESTORE("restore");

    private final String m_value;

    AutoStart(String value)
    {
      m_value = value;
    }

    /**
     * Gives the lowercase stored text, so RESTORE prints "restore", while valueOf() still needs
     * the constant name.
     */
    @Override
    public String toString()
    {
      return m_value;
    }
  }

  boolean isRegistered() throws CRSException;

  void remove(boolean force) throws CRSException;

  /**
   * @return the names of the nodes where the resource is ONLINE or INTERMEDIATE
   */
  List<String> fetchRunningNodes() throws CRSException;
}
