// Stand-in for the user-realm library's realm, one <realm> element of the realm file.
package oracle.security.jazn.realm;

import org.w3c.dom.Element;

public class Realm
{
  private final Element m_realm;

  Realm(Element realm)
  {
    m_realm = realm;
  }

  public UserManager getUserManager()
  {
    return new UserManager(m_realm);
  }
}
