/*
 * Holds a tree of comparisons and AND/OR joins and evaluates it against one entity's attribute
 * map. A node is a leaf when m_op is null and an inner node otherwise. Each constructor sets
 * exactly one of the two groups of fields, and matches recurses down through the inner nodes.
 */
package oracle.cluster.impl.crs;

import java.util.Map;

/**
 * An immutable condition on the attributes of a CRS entity: either a comparison of one attribute
 * with a value, or two filters joined by AND or OR. Built by FilterFactoryImpl.
 */
public class Filter
{
  public enum Comparator
  {
    EQ, STARTS_WITH, ENDS_WITH, CONTAINS
  }

  public enum Operator
  {
    AND, OR
  }

  private final Comparator m_comp;
  private final String m_attr;
  private final String m_value;
  private final Operator m_op;
  private final Filter m_left;
  private final Filter m_right;

  Filter(Comparator comp, String attr, String value)
  {
    m_comp = comp;
    m_attr = attr;
    m_value = value;
    m_op = null;
    m_left = null;
    m_right = null;
  }

  Filter(Operator op, Filter left, Filter right)
  {
    m_comp = null;
    m_attr = null;
    m_value = null;
    m_op = op;
    m_left = left;
    m_right = right;
  }

  /**
   * Evaluates the filter on an entity's attributes (names and values compared case-sensitively;
   * a missing attribute never matches).
   */
  public boolean matches(Map<String, String> attrs)
  {
    if (m_op != null)
    {
      // AND and OR short-circuit, so for OR(STATE EQ ONLINE, STATE EQ INTERMEDIATE) an ONLINE
      // entity never evaluates the right side.
      return (m_op == Operator.AND)
        ? m_left.matches(attrs) && m_right.matches(attrs)
        : m_left.matches(attrs) || m_right.matches(attrs);
    }
    String actual = attrs.get(m_attr);
    // A leaf built with a null value matches nothing, whatever the attribute holds.
    if (actual == null || m_value == null)
    {
      return false;
    }
    switch (m_comp)
    {
      case STARTS_WITH:
        return actual.startsWith(m_value);
      case ENDS_WITH:
        return actual.endsWith(m_value);
      case CONTAINS:
        return actual.contains(m_value);
      // EQ falls here, as an exact, case-sensitive string comparison.
      default:
        return actual.equals(m_value);
    }
  }
}
