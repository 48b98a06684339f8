// Stand-in for the cluster wallet: one properties file <type>[.<name>].wallet per wallet in setting stub.walletDir.
package oracle.cluster.wallet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

public class CLSW
{
  private static final CLSW s_instance = new CLSW();

  /** The wallet folder while initialized, else null. */
  private File m_walletDir;

  private CLSW()
  {
  }

  public static CLSW getInstance()
  {
    return s_instance;
  }

  /**
   * Opens the wallet folder: setting stub.walletDir, else <CRS home>/stubs/wallets.
   */
  public synchronized void initializeCLSW() throws UtilException
  {
    String dir = System.getProperty("stub.walletDir");
    m_walletDir = (dir == null || dir.isEmpty())
      ? new File(new Util().getCRSHome(), "stubs" + File.separator + "wallets") : new File(dir);
  }

  public synchronized void terminateCLSW()
  {
    m_walletDir = null;
  }

  public synchronized void setSecret(String walletType, String walletName, String alias, String secret)
    throws CLSWNotExistException
  {
    File file = walletFile(walletType, walletName);
    Properties secrets = load(file);
    secrets.setProperty(alias, secret);
    try (OutputStream out = new FileOutputStream(file))
    {
      secrets.store(out, null);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException("Cannot write wallet file " + file + ": " + e.getMessage(), e);
    }
  }

  public synchronized String getSecret(String walletType, String walletName, String alias)
    throws CLSWNotExistException, CLSWAliasNotExistException
  {
    String secret = load(walletFile(walletType, walletName)).getProperty(alias);
    if (secret == null)
      throw new CLSWAliasNotExistException("Alias " + alias + " does not exist in wallet of type " + walletType
                                           + " and name \"" + walletName + "\"");
    return secret;
  }

  private File walletFile(String walletType, String walletName) throws CLSWNotExistException
  {
    if (m_walletDir == null)
      throw new IllegalStateException("CLSW is not initialized");
    File file = new File(m_walletDir, walletType + (walletName.isEmpty() ? "" : "." + walletName) + ".wallet");
    if (!file.isFile())
      throw new CLSWNotExistException("Wallet of type " + walletType + " and name \"" + walletName
                                      + "\" does not exist");
    return file;
  }

  private static Properties load(File file)
  {
    Properties secrets = new Properties();
    try (InputStream in = new FileInputStream(file))
    {
      secrets.load(in);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException("Cannot read wallet file " + file + ": " + e.getMessage(), e);
    }
    return secrets;
  }
}
