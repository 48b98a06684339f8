// Stand-in for the cluster registry: a properties file (setting stub.ocrFile) re-read and rewritten at each call.
package oracle.ops.mgmt.rawdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.NotFoundException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

public class OCR
{
  private final File m_file;

  private OCR(File file)
  {
    m_file = file;
  }

  /**
   * Opens the registry file: setting stub.ocrFile, else <CRS home>/stubs/ocr.properties. A missing file is an
   * empty registry. Access level and client version do not apply to a local file.
   */
  public static OCR init(int level, Version version) throws OCRException
  {
    String path = System.getProperty("stub.ocrFile");
    if (path != null && !path.isEmpty())
      return new OCR(new File(path));
    try
    {
      return new OCR(new File(new Util().getCRSHome(), "stubs" + File.separator + "ocr.properties"));
    }
    catch (UtilException e)
    {
      throw new OCRException(e.getMessage(), e);
    }
  }

  public boolean keyExists(String key) throws OCRException
  {
    return load().containsKey(key);
  }

  /**
   * The key's value, null if it has none.
   */
  public String getKeyValue(String key) throws OCRException, NotFoundException
  {
    String value = load().getProperty(key);
    if (value == null)
      throw new NotFoundException("Registry key " + key + " does not exist");
    return value.isEmpty() ? null : value;
  }

  /**
   * Creates key, and parentKey first if absent, both without a value. Access and owner do not apply here.
   */
  public void createKey(String key, int access, String parentKey, String crsHome) throws OCRException
  {
    Properties keys = load();
    keys.putIfAbsent(parentKey, "");
    keys.putIfAbsent(key, "");
    store(keys);
  }

  /**
   * Stores value as text on an existing key. Value type, access and owner do not apply here.
   */
  public void setKeyValue(String key, String value, int valueType, int access, String parentKey, String crsHome)
    throws OCRException, NotFoundException
  {
    Properties keys = load();
    if (!keys.containsKey(key))
      throw new NotFoundException("Registry key " + key + " does not exist");
    keys.setProperty(key, value);
    store(keys);
  }

  private Properties load() throws OCRException
  {
    Properties keys = new Properties();
    if (m_file.exists())
    {
      try (InputStream in = new FileInputStream(m_file))
      {
        keys.load(in);
      }
      catch (IOException e)
      {
        throw new OCRException("Cannot read registry file " + m_file + ": " + e.getMessage(), e);
      }
    }
    return keys;
  }

  private void store(Properties keys) throws OCRException
  {
    m_file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(m_file))
    {
      keys.store(out, null);
    }
    catch (IOException e)
    {
      throw new OCRException("Cannot write registry file " + m_file + ": " + e.getMessage(), e);
    }
  }
}
