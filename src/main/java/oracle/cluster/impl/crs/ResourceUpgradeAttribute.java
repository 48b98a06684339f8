/*
 * Pairs an attribute's upgraded value, held as the ordinary value, with its previous value, which
 * setValue never touches.
 */
package oracle.cluster.impl.crs;

/**
 * An attribute whose value changes on upgrade; getValue() is the new value.
 */
public class ResourceUpgradeAttribute extends ResourceAttribute
{
  private final String m_oldValue;

  public ResourceUpgradeAttribute(String name, String newValue, String oldValue)
  {
    super(name, newValue);
    m_oldValue = oldValue;
  }

  public String getOldValue()
  {
    return m_oldValue;
  }
}
