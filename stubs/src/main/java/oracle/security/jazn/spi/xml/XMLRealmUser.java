// Stand-in for the user-realm library's user stored in the realm XML file; changes stay in memory until persist().
package oracle.security.jazn.spi.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.security.jazn.realm.RealmUser;

public class XMLRealmUser implements RealmUser
{
  private final Element m_user;

  public XMLRealmUser(Element user)
  {
    m_user = user;
  }

  /**
   * The clear-text credential, empty if the user has none.
   */
  public char[] getClrCredentials()
  {
    NodeList credentials = m_user.getElementsByTagName("credentials");
    return credentials.getLength() == 0 ? new char[0] : credentials.item(0).getTextContent().toCharArray();
  }

  public void setCredentialsNoCheck(String credentials)
  {
    NodeList list = m_user.getElementsByTagName("credentials");
    if (list.getLength() == 0)
      m_user.appendChild(m_user.getOwnerDocument().createElement("credentials")).setTextContent(credentials);
    else
      list.item(0).setTextContent(credentials);
  }

  public boolean isDeactivated()
  {
    return "true".equals(m_user.getAttribute("deactivated"));
  }

  public void setDeactivated(boolean deactivated)
  {
    m_user.setAttribute("deactivated", Boolean.toString(deactivated));
  }
}
