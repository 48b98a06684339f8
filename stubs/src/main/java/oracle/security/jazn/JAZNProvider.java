// Stand-in for the user-realm library's XML provider, which saves the realm file.
package oracle.security.jazn;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class JAZNProvider
{
  private final Document m_document;
  private final File m_file;

  JAZNProvider(Document document, File file)
  {
    m_document = document;
    m_file = file;
  }

  /**
   * Writes the loaded realm document, with every change made to its users, back to its file.
   */
  public void persist() throws JAZNException
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(m_document), new StreamResult(m_file));
    }
    catch (Exception e)
    {
      throw new JAZNException("Cannot write realm file " + m_file + ": " + e.getMessage(), e);
    }
  }
}
