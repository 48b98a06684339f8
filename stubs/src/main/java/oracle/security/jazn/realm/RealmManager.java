// Stand-in for the user-realm library's realm lookup over the loaded realm file.
package oracle.security.jazn.realm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.security.jazn.JAZNException;

public class RealmManager
{
  private final Document m_document;

  public RealmManager(Document document)
  {
    m_document = document;
  }

  /**
   * The first <realm> whose name attribute equals name.
   */
  public Realm getRealm(String name) throws JAZNException
  {
    NodeList realms = m_document.getDocumentElement().getElementsByTagName("realm");
    for (int i = 0; i < realms.getLength(); i++)
    {
      Element realm = (Element) realms.item(i);
      if (name.equals(realm.getAttribute("name")))
        return new Realm(realm);
    }
    throw new JAZNException("Realm " + name + " not found");
  }
}
