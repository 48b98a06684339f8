/*
 * Command-line tool that manages two realm users and a wallet. main passes the single argument to
 * execute, which runs one of three actions, and each action records its result in m_exitCode and
 * m_commandOutput for main to print and exit with. The -autogenerate action is guarded by a bit in
 * an OCR key: it stores a fresh random password for QOS_OC4J_ADMIN in the CLSW wallet and the JAZN
 * realm, seeds QOS_ADMIN in the wallet, then ends in verifyQosAdminUser. The other two actions
 * change QOS_ADMIN's deactivated flag, and all three share the lazily loaded realm user manager.
 */
package oracle.cluster.consoleapps.qosctl;

import java.io.File;
import java.security.SecureRandom;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWAliasNotExistException;
import oracle.cluster.wallet.CLSWNotExistException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.NotFoundException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.realm.UserManager;
import oracle.security.jazn.spi.xml.XMLRealmUser;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;

public final class AutoGenerate
{
  /**
   * Exit codes passed to System.exit by main: 2 tells -activate callers that QOS_ADMIN had been
   * deactivated, and 3 tells -autogenerate callers that the OCR bit was already set.
   */
  private static final int EXIT_CODE_OK                    = 0;
  private static final int EXIT_CODE_ERROR                 = 1;
  private static final int EXIT_CODE_WAS_DEACTIVATED       = 2;
  private static final int ALREADY_EXECUTED                = 3;
  private static final String WALLET_TYPE                  = "APPQOSADMIN";
  private static final String WALLET_NAME                  = "";
  private static final String QOS_REALM                    = "jazn.com";
  private static final String QOS_OC4J_ADMIN               = "oc4jadmin";
  private static final String QOS_ADMIN                    = "qosadmin";
  /**
   * Built from the ORACLE_HOME environment variable at class load; if that variable is unset,
   * string concatenation makes the path start with "null", and getJaznUser then reports the file
   * as missing.
   */
  private static final String JAZN_CONFIGFILE_PATH         = System.getenv("ORACLE_HOME") + File.separator + "oc4j" + File.separator + "j2ee" +
                                                             File.separator + "home" + File.separator + "OC4J_DBWLM_config" +File.separator +"jazn.xml";
  /**
   * Password that QOS_ADMIN is seeded with in the wallet; verifyQosAdminUser deactivates a realm
   * QOS_ADMIN whose password still equals it.
   */
  private static final String HC_PASSWD                    = "oracle112";
  private static final String PASSWD_ALGORITHM             = "SHA1PRNG";
  private static final int PASSWORD_LENGTH                 = 16;
  private static final char[] PUNCTUATION_CHARS            = {'!', '"', '#', '$', '%', '&', '\'', '(',
                                                              ')', '*', '+', '-', '.', '/', ':', ';',
                                                              '<', '=', '>', '?', '@', '[', '\\', ']',
                                                              '^', '_', '`', '{', '|', '}', '~'};
  private static final String JAZNFILE_KEY                 = "SYSTEM.JAZNFILE";
  private static final String JAZNFILE_STATUS_KEY          = "SYSTEM.JAZNFILE.STATE"; 
  /**
   * Bit in the integer stored under JAZNFILE_STATUS_KEY that marks autogenerate as done; other
   * bits survive because it is OR-ed in, so a stored "4" becomes "5".
   */
  private static final int AUTOGENERATE_MASK               = 0x01;

  
  /**
   * Set by getJaznUser on first use and reused by later lookups, so the JAZN configuration is not
   * reloaded for each user.
   */
  private UserManager m_userManager;
  private CommandOption m_commandOption;
  protected String m_commandOutput;
  /**
   * Starts as EXIT_CODE_ERROR and each action overwrites it only on its success path, so any
   * caught exception leads to exit code 1.
   */
  protected int m_exitCode               = EXIT_CODE_ERROR;

  /**
   * Maps each supported flag to its action; execute compares the argument with getOption exactly,
   * so case and the leading dash must match.
   */
  enum CommandOption {
    AUTOGENERATE("-autogenerate"),
    ACTIVATE("-activate"),
    DEACTIVATE("-deactivate");
    
    private String m_option;
    
    CommandOption( String option){
      this.m_option = option;
    }
    
    public String getOption(){
      return this.m_option;
    }
  }

  public AutoGenerate() 
  {
    m_commandOutput           = "";
  }

  /**
   * Gets the JAZN user with the given jazn file with supplied <code>userName</code>.
   * 
   * @param userName name of the user to look up
   * @return the user, or null if the realm has no such user
   * @throws JAZNException 
   */
  private XMLRealmUser getJaznUser(String userName) throws JAZNException{

    // Checked on every call, even after the user manager is cached, so a deleted file fails later
    // lookups with a RuntimeException that the callers' catch blocks turn into command output.
    File f = new File(JAZN_CONFIGFILE_PATH);
    if ( !f.exists() ) {
      throw new RuntimeException(getI18nMessage("JAZN has not been properly configured."));
    } else {
      if ( null == m_userManager ){
        // The property is set before setSecurityProperties so that JAZN reads this file; the user
        // manager taken from it is scoped to QOS_REALM.
        System.setProperty(Env.JAZN_CONFIG, JAZN_CONFIGFILE_PATH);
        JAZNConfig.setSecurityProperties();
        m_userManager = JAZNConfig.getJAZNConfig().getRealmManager().getRealm(QOS_REALM).getUserManager();
      }
      
      RealmUser user = m_userManager.getUser(userName);
      // A missing user yields null rather than an exception; every caller checks for null and
      // treats it as nothing to update.
      return (user != null) ? (XMLRealmUser)user : null;
    }

  }
  
  /**
   * Get i18n message.
   * @param key resource bundle key
   * @return the localized message
   */
  private String getI18nMessage(String key) {

    // The argument is used as a bundle key, not as the message text itself.
    return Misc.getResourceBundle().getString(key);
  }  
  
  /**
   * Generate a random password of letters, digits and punctuation marks.
   * @return randomly generated password.
   */
  private char[] generateRandomPassword() throws Exception {
    // If SHA1PRNG is unavailable the exception propagates to autoGenerate's catch, which sets the
    // output and leaves exit code 1.
    SecureRandom secureRandom = SecureRandom.getInstance(PASSWD_ALGORITHM);  

    // Pick a randomly generated password of 16 characters.
    final char[] password = new char[PASSWORD_LENGTH];  
    // Three pools, filled below: 52 letters, 10 digits and the 31 punctuation marks.
    final char[][] baseChars = new char[3][];     

    // Fill an array of lower case and upper case alphabets.    
    int charCount = 0;
    int arrayIndex = 0;
    baseChars[arrayIndex] = new char[52];

    for (int i = 'a'; i <= 'z'; i++)
      baseChars[arrayIndex][charCount++] = (char) i;  
    for (int i = 'A'; i <= 'Z'; i++)
      baseChars[arrayIndex][charCount++] = (char) i;

    // Fill an array of numeric characters.
    charCount = 0;
    arrayIndex++;  
    baseChars[arrayIndex] = new char[10];

    for (int i = '0'; i <= '9'; i++)
      baseChars[arrayIndex][charCount++] = (char) i;  

    // Fill an array of punctuation marks.
    charCount = 0;
    arrayIndex++;
    baseChars[arrayIndex] = new char[PUNCTUATION_CHARS.length];  

    for (int i = 0; i < PUNCTUATION_CHARS.length; i++)
      baseChars[arrayIndex][charCount++] = PUNCTUATION_CHARS[i];  

    // Randomly generate a char array for the password characters.    
    for (int i = 0; i < PASSWORD_LENGTH;) {

      // Each character first picks a pool with equal odds, then a character within it; for example
      // nextInt(3)=1 selects digits and nextInt(10)=7 gives '7'. Nothing forces every pool to
      // appear in the result.
      int randBase = secureRandom.nextInt(baseChars.length);
      int randChar = secureRandom.nextInt(baseChars[randBase].length);
      password[i++] = baseChars[randBase][randChar];
    }

    return password;
  }  

  /**
   * If QOS_ADMIN's realm password still equals HC_PASSWD it is deactivated; otherwise it is
   * activated and the autogenerate bit is recorded in OCR. An absent QOS_ADMIN changes and
   * persists nothing. Because the bit is set only in the activate branch, a run that deactivates
   * QOS_ADMIN leaves it clear and a later -autogenerate runs again.
   */
  private void verifyQosAdminUser() throws JAZNException, OCRException, NotFoundException, UtilException{

    XMLRealmUser jaznUser = getJaznUser(QOS_ADMIN);

    if(null != jaznUser){
      if(HC_PASSWD.equals(new String(jaznUser.getClrCredentials()))) {
        jaznUser.setDeactivated(true);    
      }
      else{
        OCR ocr = OCR.init(7, new Version());
        final String crsHome = new Util().getCRSHome();
        int state = 0;
        
        // A missing key is created and state stays 0; a present key holding a non-numeric value
        // makes parseInt throw NumberFormatException to the caller.
        if( ocr.keyExists(JAZNFILE_STATUS_KEY)){
          String value = ocr.getKeyValue(JAZNFILE_STATUS_KEY);
          if( null != value ){
            state = Integer.parseInt(value); 
          }         
        }else{
          ocr.createKey(JAZNFILE_STATUS_KEY, 3, JAZNFILE_KEY, crsHome);
        }

        // OR keeps existing bits: a stored "2" becomes "3", a stored "3" stays "3".
        ocr.setKeyValue(JAZNFILE_STATUS_KEY, Integer.toString(state | AUTOGENERATE_MASK), 1, 3, JAZNFILE_KEY, crsHome);
        jaznUser.setDeactivated(false); 
      }
      // This persist also writes the oc4jadmin credential set earlier in autoGenerate, which
      // saves it first itself, for a realm without qosadmin.
      JAZNConfig.getJAZNConfig().getJAZNProvider().persist();                 
    }     
  }
  
  /**
   * Runs the same check that ends autogenerate, so -deactivate deactivates QOS_ADMIN only while it
   * holds the seeded password, and otherwise activates it and sets the OCR bit. Failures print a
   * stack trace, store the message and leave exit code 1.
   */
  private void deactivateQosAdminUser(){
    
    try{
      verifyQosAdminUser();
      m_exitCode = EXIT_CODE_OK;
    }catch(Exception e){    
      e.printStackTrace();
      m_commandOutput = e.getMessage();   
    } 
  }

  /**
   * Clears QOS_ADMIN's flag and persists even if it was already active; exit code 2 reports that
   * it had been deactivated, 0 that it was active or absent.
   */
  private void activateQosAdminUser(){
    try{
      final XMLRealmUser qosAdminUser   = getJaznUser(QOS_ADMIN);

      if(null != qosAdminUser ){
        final boolean isDeactivated   = qosAdminUser.isDeactivated();       
        qosAdminUser.setDeactivated(false);
        JAZNConfig.getJAZNConfig().getJAZNProvider().persist();  
        m_exitCode = isDeactivated ?  EXIT_CODE_WAS_DEACTIVATED : EXIT_CODE_OK;
      }else{
        m_exitCode = EXIT_CODE_OK;
      }
            
    }catch(Exception e){
      e.printStackTrace();
      m_commandOutput = e.getMessage();
    }     
  }

  /**
   * The OCR bit is checked before the wallet is touched, and only the final verifyQosAdminUser
   * sets it, so an exception in any earlier step leaves the bit clear and the next run retries.
   */
  private void autoGenerate(){
    boolean isClswInitialized = false;
    CLSW  clsw                = null;

    try{       
      System.out.println("Initiating autogenerate");
      //Check to see if we have been executed prior
      boolean alreadyExecuted = false;
      int jaznState = 0;
      
      OCR ocr = OCR.init(7, new Version());  
      // No key or a null value counts as not yet executed; a value with the low bit set, e.g. "5"
      // (5 & 1 = 1), counts as executed.
      if( ocr.keyExists(JAZNFILE_STATUS_KEY)){
        String value = ocr.getKeyValue(JAZNFILE_STATUS_KEY);
        if( null != value ){
          alreadyExecuted = (AUTOGENERATE_MASK == (Integer.parseInt(value) & AUTOGENERATE_MASK) ); 
        }         
      }
      
      if(alreadyExecuted){
        System.out.println("Autogenerate already executed");
        m_exitCode = ALREADY_EXECUTED;
        // Returning here skips the Finalizing message, which sits after the finally block;
        // isClswInitialized is still false, so finally does not terminate CLSW.
        return;
      }else{ 
        clsw = CLSW.getInstance();
        clsw.initializeCLSW();
        // Set only after initializeCLSW returns, so finally terminates CLSW only when
        // initialization succeeded.
        isClswInitialized = true;
        System.out.println("CLSW initialized");

        //generate the password 
        final char[] password    = generateRandomPassword();

        //update the wallet
        try{
          clsw.setSecret(WALLET_TYPE,WALLET_NAME, QOS_OC4J_ADMIN, new String(password) );  
          System.out.println(QOS_OC4J_ADMIN + " updated in wallet");
        }catch(CLSWNotExistException e){
          // A missing wallet is not fatal; the realm password is still replaced, with no wallet
          // copy.
          System.out.println("Wallet does not exist");
          //Continue in case the wallet isn't configured
        }

        //update the jazn file
        final XMLRealmUser jaznUser = getJaznUser(QOS_OC4J_ADMIN);  
        if( null != jaznUser ){
          jaznUser.setCredentialsNoCheck(new String(password));
          System.out.println(QOS_OC4J_ADMIN + " updated in jazn");
        }else{
          System.out.println(QOS_OC4J_ADMIN + " not in jazn");            
        }

        //add qosadmin to the wallet if it isnt already in there.
        String oldPassword = null;
        try{
          oldPassword = clsw.getSecret(WALLET_TYPE, WALLET_NAME, QOS_ADMIN );
        }catch(CLSWAliasNotExistException e){
          // Seeds the alias only when getSecret reports it missing; an existing QOS_ADMIN secret
          // is left unchanged.
          clsw.setSecret(WALLET_TYPE,WALLET_NAME, QOS_ADMIN, HC_PASSWD );
          System.out.println(QOS_ADMIN + " added to the wallet");      
        }
        
        //save the new oc4jadmin password, which verifyQosAdminUser saves only when qosadmin exists
        JAZNConfig.getJAZNConfig().getJAZNProvider().persist();

        //verify the qosadmin user and deactivate him if he still has the default password
        verifyQosAdminUser();

        m_exitCode = EXIT_CODE_OK;
      }
    }catch(Exception e){
      // Unlike the other actions, this catch prints no stack trace; only the message reaches
      // main's output.
      m_commandOutput = e.getMessage();
    }finally{
      try{
        if(isClswInitialized){
          clsw.terminateCLSW();  
        }
      }catch(Exception e){
        // Appended rather than assigned so an earlier failure message is kept alongside the
        // termination failure.
        m_commandOutput += e.getMessage();
      } 
    } 
    System.out.println("Finalizing autogenerate");
  }
  public void execute(String[] args) 
  {   
    // Any other argument count, or an unrecognised option, runs nothing and leaves exit code 1
    // with empty output.
    if( args.length == 1){    
        //check to see if the option is supported.
        if( CommandOption.AUTOGENERATE.getOption().equals(args[0])){
          m_commandOption = CommandOption.AUTOGENERATE;
        } else if(CommandOption.ACTIVATE.getOption().equals(args[0])){
          m_commandOption = CommandOption.ACTIVATE;
        } else if(CommandOption.DEACTIVATE.getOption().equals(args[0])){
          m_commandOption = CommandOption.DEACTIVATE;
        }  
        
        if( null != m_commandOption ){  
          switch( m_commandOption ){
          case AUTOGENERATE:
            autoGenerate();
            break;
          case ACTIVATE:
            activateQosAdminUser();
            break;
          case DEACTIVATE:
            deactivateQosAdminUser();
            break;            
          //no need for default cause we already checked the command options          
          }
        }
    }
  }
  
  public static void main( String[] args ) {
    AutoGenerate app = new AutoGenerate();
    app.execute(args);
    // Output is printed only when non-empty, which on the shown paths means an action caught an
    // exception; the exit code is applied either way.
    if(app.m_commandOutput != null && app.m_commandOutput.length() != 0 ){
      System.out.println(app.m_commandOutput);
    }
    System.exit(app.m_exitCode);
  }
}
