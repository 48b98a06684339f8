/*
 * Open modes, each with its lowercase text and a flag for whether a service can run in that mode.
 */
package oracle.cluster.database;

/**
 * Open modes for starting a database with a service. toString() is the text sent in USR_ORA_OPEN_MODE.
 */
public enum StartOptions
{
  /**
   * OPEN and READ_ONLY are valid for a service, while MOUNT and NOMOUNT are not; for example,
   * MOUNT.isValidForService() returns false.
   */
  OPEN("open", true), READ_ONLY("read_only", true), MOUNT("mount", false), NOMOUNT("nomount", false);

  private final String m_text;
  private final boolean m_validForService;

  private StartOptions(String text, boolean validForService)
  {
    m_text = text;
    m_validForService = validForService;
  }

  /**
   * @return false for modes that leave the database not open, so no service can run
   */
  public boolean isValidForService()
  {
    return m_validForService;
  }

  @Override
  public String toString()
  {
    return m_text;
  }
}
