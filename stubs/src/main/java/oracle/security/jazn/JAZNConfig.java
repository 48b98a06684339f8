// Stand-in for the user-realm library's configuration: the realm XML file named by system property Env.JAZN_CONFIG.
package oracle.security.jazn;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.util.Env;

public class JAZNConfig
{
  private static String s_configFile;
  private static JAZNConfig s_config;

  private final File m_file;
  private final Document m_document;

  private JAZNConfig(File file, Document document)
  {
    m_file = file;
    m_document = document;
  }

  /**
   * Records the realm file named by system property Env.JAZN_CONFIG; the next getJAZNConfig loads it.
   */
  public static synchronized void setSecurityProperties() throws JAZNException
  {
    String path = System.getProperty(Env.JAZN_CONFIG);
    if (path == null || path.isEmpty())
      throw new JAZNException("System property " + Env.JAZN_CONFIG + " is not set");
    s_configFile = path;
    s_config = null;
  }

  /**
   * The configuration loaded from the recorded realm file; the same object until setSecurityProperties runs again.
   */
  public static synchronized JAZNConfig getJAZNConfig() throws JAZNException
  {
    if (s_config == null)
    {
      if (s_configFile == null)
        throw new JAZNException("Security properties have not been set");
      File file = new File(s_configFile);
      Document document;
      try
      {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
      }
      catch (Exception e)
      {
        throw new JAZNException("Cannot read realm file " + file + ": " + e.getMessage(), e);
      }
      s_config = new JAZNConfig(file, document);
    }
    return s_config;
  }

  public RealmManager getRealmManager()
  {
    return new RealmManager(m_document);
  }

  public JAZNProvider getJAZNProvider()
  {
    return new JAZNProvider(m_document, m_file);
  }
}
