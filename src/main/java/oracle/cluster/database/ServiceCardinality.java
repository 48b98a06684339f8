/*
 * Cardinality choices, each with a count that toString() prints. UNIFORM prints "-1", SINGLETON
 * "1", and COUNTED "1" until setCount is called.
 */
package oracle.cluster.database;

/**
 * On how many servers a service runs. toString() is the CARDINALITY value: UNIFORM is "-1" (every server of the
 * pool), SINGLETON is "1", COUNTED is its count.
 */
public enum ServiceCardinality
{
  UNIFORM(-1), SINGLETON(1), COUNTED(1);

  private int m_count;

  private ServiceCardinality(int count)
  {
    m_count = count;
  }

  /**
   * Sets the count of COUNTED.
   */
  public void setCount(int count)
  {
    // For example, COUNTED.setCount(3) makes COUNTED.toString() return "3".
    m_count = count;
  }

  @Override
  public String toString()
  {
    return String.valueOf(m_count);
  }
}
