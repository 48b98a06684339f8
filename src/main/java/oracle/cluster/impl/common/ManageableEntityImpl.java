/*
 * Holds the two names of a managed entity. Subclasses set them through the protected fields, and
 * the getters return them unchanged, null until assigned.
 */
package oracle.cluster.impl.common;

/**
 * An entity known by a CRS resource name and by the name its user gave it. Identity is kept for
 * equals and hashCode.
 */
public abstract class ManageableEntityImpl
{
  /**
   * The CRS resource name.
   */
  protected String m_name;

  /**
   * The user-assigned name.
   */
  protected String m_displayName;

  public String getName()
  {
    return m_name;
  }

  public String getUserAssignedName()
  {
    return m_displayName;
  }
}
