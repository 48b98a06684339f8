/*
 * Holds one attribute as a fixed name and a changeable value. Dependency edits rewrite the value
 * in place, so every holder of the same object sees the change.
 */
package oracle.cluster.impl.crs;

/**
 * A mutable name/value pair of a CRS entity. Equality is identity: callers remove the exact object
 * from their lists.
 */
public class ResourceAttribute
{
  private final String m_name;
  private String m_value;

  public ResourceAttribute(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }

  public void setValue(String value)
  {
    m_value = value;
  }

  @Override
  public String toString()
  {
    return m_name + "=" + m_value;
  }
}
