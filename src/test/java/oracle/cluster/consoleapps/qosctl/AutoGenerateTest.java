/*
 * Drives AutoGenerate.execute end to end and checks the lines it prints, its exit codes and the
 * files it changes. Before each test, setUp creates an empty wallet file and a realm file holding
 * oc4jadmin and an active qosadmin whose credential is oracle112, then points the stub.*
 * properties at the temporary folder. run() swaps the standard streams around a single execute
 * call and keeps the instance in m_app, so m_exitCode and m_commandOutput can be read afterwards.
 * The realm lives at one fixed path that all tests share, so tearDown deletes it along with the
 * properties.
 */
package oracle.cluster.consoleapps.qosctl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Runs qosctl on real files: the realm file under $ORACLE_HOME (set by the build), a wallet folder and a
 * registry file in a temporary folder.
 */
class AutoGenerateTest
{
  /**
   * If ORACLE_HOME is unset, File with a null parent treats the child as the whole path, so the
   * realm file lands under the working folder.
   */
  private static final File REALM = new File(System.getenv("ORACLE_HOME"),
                                             "oc4j/j2ee/home/OC4J_DBWLM_config/jazn.xml");
  /**
   * Key in ocr.properties whose value the tests treat as bit flags: 1 is the autogenerate bit, a
   * stored 4 becomes 5, and a stored 5 already counts as executed.
   */
  private static final String STATE = "SYSTEM.JAZNFILE.STATE";

  @TempDir
  Path m_dir;
  private File m_wallet;
  private File m_ocr;
  private AutoGenerate m_app;

  @BeforeEach
  void setUp() throws IOException
  {
    m_wallet = m_dir.resolve("wallets").resolve("APPQOSADMIN.wallet").toFile();
    m_ocr = m_dir.resolve("ocr.properties").toFile();
    // The wallet must exist as an empty file; noWalletFileEndsWithErrorAndSavesNothing deletes it
    // to reach the missing-wallet path.
    m_wallet.getParentFile().mkdirs();
    m_wallet.createNewFile();
    System.setProperty("stub.crsHome", m_dir.toString());
    System.setProperty("stub.ocrFile", m_ocr.getPath());
    System.setProperty("stub.walletDir", m_wallet.getParent());
    writeRealm("oracle112", "false");
  }

  @AfterEach
  void tearDown()
  {
    System.clearProperty("stub.crsHome");
    System.clearProperty("stub.ocrFile");
    System.clearProperty("stub.walletDir");
    // REALM is outside the TempDir, so JUnit would otherwise leave it behind for the next test.
    REALM.delete();
  }

  /** Realm jazn.com with oc4jadmin and, unless qosCredential is null, qosadmin. */
  private static void writeRealm(String qosCredential, String qosDeactivated) throws IOException
  {
    REALM.getParentFile().mkdirs();
    // A null credential leaves qos empty, so the realm holds only oc4jadmin; the deactivated flag
    // is written exactly as given.
    String qos = qosCredential == null ? "" : "    <user name=\"qosadmin\" deactivated=\"" + qosDeactivated
      + "\"><credentials>" + qosCredential + "</credentials></user>\n";
    Files.write(REALM.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<realms>\n  <realm name=\"jazn.com\">\n"
      + "    <user name=\"oc4jadmin\" deactivated=\"false\"><credentials>welcome1</credentials></user>\n" + qos
      + "  </realm>\n</realms>\n").getBytes(StandardCharsets.UTF_8));
  }

  /** Runs qosctl with args; returns what it printed to stdout and drops its stack traces on stderr. */
  private String run(String... args)
  {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    // Stack traces go to a buffer that is thrown away, and the finally block restores both real
    // streams even when execute throws.
    System.setErr(new PrintStream(new ByteArrayOutputStream()));
    try
    {
      m_app = new AutoGenerate();
      m_app.execute(args);
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
    }
    return printed.toString();
  }

  /**
   * Builds output the way println writes it, with every line followed by the platform separator,
   * so lines("a", "b") is a, separator, b, separator.
   */
  private static String lines(String... lines)
  {
    String sep = System.lineSeparator();
    return String.join(sep, lines) + sep;
  }

  /** An XPath below the user element, e.g. "credentials" or "@deactivated". */
  private static String realm(String user, String path) throws Exception
  {
    // Returns the string value of the match, or an empty string when the user or the path is
    // absent.
    return XPathFactory.newInstance().newXPath().evaluate("/realms/realm/user[@name='" + user + "']/" + path,
                                                          new InputSource(REALM.getPath()));
  }

  private static Properties load(File file) throws IOException
  {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file))
    {
      properties.load(in);
    }
    return properties;
  }

  private void writeState(String state) throws IOException
  {
    // Replaces ocr.properties with the single STATE line, written in ISO-8859-1, the encoding
    // Properties.load reads.
    Files.write(m_ocr.toPath(), (STATE + "=" + state + "\n").getBytes(StandardCharsets.ISO_8859_1));
  }

  @Test
  void autogenerateSetsNewPasswordInWalletAndRealmAndDeactivatesQosadmin() throws Exception
  {
    assertEquals(lines("Initiating autogenerate", "CLSW initialized", "oc4jadmin updated in wallet",
                       "oc4jadmin updated in jazn", "qosadmin added to the wallet", "Finalizing autogenerate"),
                 run("-autogenerate"));
    assertEquals(0, m_app.m_exitCode);
    Properties wallet = load(m_wallet);
    String password = wallet.getProperty("oc4jadmin");
    // The new password is 16 characters long and matches the realm; qosadmin keeps oracle112 and
    // becomes deactivated, and no state file is written.
    assertEquals(16, password.length());
    assertEquals(password, realm("oc4jadmin", "credentials"));
    assertEquals("oracle112", wallet.getProperty("qosadmin"));
    assertEquals("true", realm("qosadmin", "@deactivated"));
    assertFalse(m_ocr.exists());

    // A second run replaces the password again and leaves the qosadmin entry alone.
    assertEquals(lines("Initiating autogenerate", "CLSW initialized", "oc4jadmin updated in wallet",
                       "oc4jadmin updated in jazn", "Finalizing autogenerate"),
                 run("-autogenerate"));
    assertEquals(0, m_app.m_exitCode);
    String second = load(m_wallet).getProperty("oc4jadmin");
    // Each run makes a new password, so the first and second passwords differ.
    assertNotEquals(password, second);
    assertEquals(second, realm("oc4jadmin", "credentials"));

    // Without qosadmin in the realm, the new password is still saved there.
    writeRealm(null, null);
    run("-autogenerate");
    assertEquals(0, m_app.m_exitCode);
    assertEquals(load(m_wallet).getProperty("oc4jadmin"), realm("oc4jadmin", "credentials"));
  }

  @Test
  void activateClearsFlagAndTellsWhetherItWasSet() throws Exception
  {
    writeRealm("oracle112", "true");
    // Clearing a flag that was set prints nothing and exits 2; a second call finds the flag
    // already clear and exits 0, and so does a realm without qosadmin.
    assertEquals("", run("-activate"));
    assertEquals(2, m_app.m_exitCode);
    assertEquals("false", realm("qosadmin", "@deactivated"));
    run("-activate");
    assertEquals(0, m_app.m_exitCode);

    writeRealm(null, null);
    run("-activate");
    assertEquals(0, m_app.m_exitCode);
  }

  @Test
  void deactivateChecksQosadminPassword() throws Exception
  {
    assertEquals("", run("-deactivate"));
    assertEquals(0, m_app.m_exitCode);
    assertEquals("true", realm("qosadmin", "@deactivated"));
    // With the default credential oracle112, deactivate leaves no state file behind.
    assertFalse(m_ocr.exists());

    // Another password activates qosadmin and ORs the autogenerate bit into the stored state.
    writeState("4");
    writeRealm("changed", "true");
    run("-deactivate");
    assertEquals(0, m_app.m_exitCode);
    assertEquals("false", realm("qosadmin", "@deactivated"));
    assertEquals("5", load(m_ocr).getProperty(STATE));
  }

  @Test
  void alreadyExecutedTouchesNothing() throws Exception
  {
    writeState("5");
    m_wallet.delete();
    REALM.delete();
    // State 5 stops the job right after the first line with exit 3, before the missing wallet and
    // realm are ever read.
    assertEquals(lines("Initiating autogenerate", "Autogenerate already executed"), run("-autogenerate"));
    assertEquals(3, m_app.m_exitCode);
    assertEquals("", m_app.m_commandOutput);
    assertFalse(m_wallet.exists());
  }

  @Test
  void changedQosadminPasswordRecordsTheAutogenerateBit() throws Exception
  {
    writeRealm("changed", "true");
    run("-autogenerate");
    assertEquals(0, m_app.m_exitCode);
    // A credential other than oracle112 stores state 1 and reactivates qosadmin, while the
    // oc4jadmin password is still replaced.
    assertEquals("1", load(m_ocr).getProperty(STATE));
    assertEquals("false", realm("qosadmin", "@deactivated"));
    assertEquals(load(m_wallet).getProperty("oc4jadmin"), realm("oc4jadmin", "credentials"));
  }

  @Test
  void noWalletFileEndsWithErrorAndSavesNothing() throws Exception
  {
    m_wallet.delete();
    byte[] before = Files.readAllBytes(REALM.toPath());
    assertEquals(lines("Initiating autogenerate", "CLSW initialized", "Wallet does not exist",
                       "oc4jadmin updated in jazn", "Finalizing autogenerate"),
                 run("-autogenerate"));
    assertEquals(1, m_app.m_exitCode);
    assertEquals("Wallet of type APPQOSADMIN and name \"\" does not exist", m_app.m_commandOutput);
    // The jazn line is printed, yet the realm bytes are unchanged and neither a wallet nor a state
    // file is created, so nothing is saved after a wallet failure.
    assertArrayEquals(before, Files.readAllBytes(REALM.toPath()));
    assertFalse(m_wallet.exists());
    assertFalse(m_ocr.exists());
  }

  @Test
  void noRealmFileFailsEveryJob()
  {
    REALM.delete();
    // Every option needs the realm file, and each one exits 1 with the same message.
    for (String option : new String[] { "-autogenerate", "-activate", "-deactivate" })
    {
      run(option);
      assertEquals(1, m_app.m_exitCode, option);
      assertEquals("JAZN has not been properly configured.", m_app.m_commandOutput, option);
    }
  }

  @Test
  void badArgumentsPrintNothingAndExit1()
  {
    // No option, or an option in the wrong case, prints nothing, leaves the command output empty
    // and exits 1.
    for (String[] args : new String[][] { {}, { "-Activate" } })
    {
      assertEquals("", run(args));
      assertEquals("", m_app.m_commandOutput);
      assertEquals(1, m_app.m_exitCode);
    }
  }
}
