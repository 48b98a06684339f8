// Stand-in for the user-realm library's user lookup within one realm.
package oracle.security.jazn.realm;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.security.jazn.JAZNException;
import oracle.security.jazn.spi.xml.XMLRealmUser;

public class UserManager
{
  private final Element m_realm;

  UserManager(Element realm)
  {
    m_realm = realm;
  }

  /**
   * The realm's first <user> child whose name equals name (case-sensitive), or null if there is none.
   */
  public RealmUser getUser(String name) throws JAZNException
  {
    for (Node n = m_realm.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && "user".equals(n.getNodeName()) && name.equals(((Element) n).getAttribute("name")))
        return new XMLRealmUser((Element) n);
    }
    return null;
  }
}
