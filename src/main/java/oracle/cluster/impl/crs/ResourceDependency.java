/*
 * Reads and edits dependency attribute values as text, keeping no state between calls. Each
 * operation first parses the attribute's current value with parse into Item objects, each a kind
 * plus a list of targets. Kinds are matched exactly and targets case-insensitively. The editing
 * methods rebuild the text with write and store it back into the same ResourceAttribute, so the
 * caller's object changes. toString works the other way, building a fresh value from
 * ResourceDependency objects without parsing anything.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.crs.CRSException;

/**
 * A dependency of a resource on a target resource or resource type. A dependency attribute value
 * is a space-separated list of items kind(target,...), each target written as
 * modifier:...:name, e.g. "hard(intermediate:ora.DATA.dg) weak(type:ora.listener.type)".
 */
public class ResourceDependency
{
  /**
   * Each toString() is the kind keyword as it appears before '(' and is compared exactly, so
   * pullup and pullup:always are distinct kinds.
   */
  public enum DepType
  {
    HARD_DEP("hard"),
    WEAK_DEP("weak"),
    PULLUP_DEP("pullup"),
    PULLUP_ALWAYS_DEP("pullup:always"),
    DISPERSION_DEP("dispersion"),
    DISPERSION_ACTIVE_DEP("dispersion:active");

    private final String m_value;

    DepType(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  /**
   * Modifiers of a target; TYPE marks a resource type target.
   */
  public enum DepModifier
  {
    TYPE_MODIFIER_DEP(ResourceLiterals.TYPE.toString()),
    INTERMEDIATE_MODIFIER_DEP("intermediate"),
    GLOBAL_MODIFIER_DEP("global");

    private final String m_value;

    DepModifier(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  private final ResourceAttribute m_target;
  private final DepType m_type;
  private final DepModifier[] m_modifiers;

  public ResourceDependency(ResourceAttribute target, DepType type, DepModifier... modifiers)
  {
    m_target = target;
    m_type = type;
    // Cloned so later changes to the caller's array don't alter this dependency; a null array
    // becomes empty.
    m_modifiers = (modifiers == null) ? new DepModifier[0] : modifiers.clone();
  }

  /**
   * The attribute value holding the given dependencies in argument order; nulls are skipped.
   */
  public static String toString(ResourceDependency... deps)
  {
    StringBuilder sb = new StringBuilder();
    for (ResourceDependency dep : deps)
    {
      if (dep == null)
      {
        continue;
      }
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      // E.g. HARD_DEP with INTERMEDIATE_MODIFIER_DEP and a target whose value is ora.DATA.dg gives
      // "hard(intermediate:ora.DATA.dg)"; each modifier is followed by ':' in array order.
      sb.append(dep.m_type).append('(');
      for (DepModifier mod : dep.m_modifiers)
      {
        sb.append(mod).append(':');
      }
      sb.append(dep.m_target.getValue()).append(')');
    }
    return sb.toString();
  }

  /**
   * The resources (not types) named by items of this kind, without their modifiers.
   */
  public static String[] getResourceNames(ResourceAttribute depAttr, DepType type)
    throws CRSException
  {
    return getTargetNames(depAttr, type, false);
  }

  /**
   * The resource types named by items of this kind, without their modifiers.
   */
  public static String[] getResourceTypeNames(ResourceAttribute depAttr, DepType type)
    throws CRSException
  {
    return getTargetNames(depAttr, type, true);
  }

  public static boolean hasDependency(ResourceAttribute depAttr, ResourceAttribute target,
                                      DepType type) throws CRSException
  {
    // Compares the kind exactly and the target case-insensitively against each target text as
    // written in the value; the first matching item settles the answer.
    for (Item item : parse(depAttr))
    {
      if (item.m_kind.equals(type.toString()) && item.indexOf(target.getValue()) >= 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns the pullup on target into pullup:always (always) or back into pullup (!always); with
   * always and no pullup on target, pullup:always(target) is appended. depAttr is changed in
   * place.
   * @return whether depAttr changed
   */
  public static boolean setPullupDependency(ResourceAttribute depAttr, ResourceAttribute target,
                                            boolean always) throws CRSException
  {
    DepType from = always ? DepType.PULLUP_DEP : DepType.PULLUP_ALWAYS_DEP;
    DepType to = always ? DepType.PULLUP_ALWAYS_DEP : DepType.PULLUP_DEP;
    // When the target already has the requested kind, nothing is rewritten and false is returned.
    if (hasDependency(depAttr, target, to))
    {
      return false;
    }
    List<Item> items = parse(depAttr);
    for (int i = 0; i < items.size(); i++)
    {
      Item item = items.get(i);
      int pos = item.indexOf(target.getValue());
      // Only the first item of the old kind naming the target is changed; the method returns right
      // after writing.
      if (!item.m_kind.equals(from.toString()) || pos < 0)
      {
        continue;
      }
      if (item.m_targets.size() == 1)
      {
        // A sole target keeps its item, which is only renamed, so its position in the value is
        // kept.
        item.m_kind = to.toString();
      }
      else
      {
        // A target shared with others is split out, e.g. "pullup(a,b)" with target b and always
        // becomes "pullup(a) pullup:always(b)"; the moved text keeps its original case.
        items.add(i + 1, new Item(to.toString(), item.m_targets.remove(pos)));
      }
      write(depAttr, items);
      return true;
    }
    // Turning pullup:always back into pullup needs an existing pullup:always item naming the
    // target; without one nothing changes.
    if (!always)
    {
      return false;
    }
    items.add(new Item(to.toString(), target.getValue()));
    write(depAttr, items);
    return true;
  }

  /**
   * Adds kind(target) when absent (add) or removes target from the items of this kind (!add).
   * depAttr is changed in place.
   * @return whether depAttr changed
   */
  public static boolean updateDependency(ResourceAttribute depAttr, ResourceAttribute target,
                                         DepType type, boolean add) throws CRSException
  {
    List<Item> items = parse(depAttr);
    boolean changed = false;
    if (add)
    {
      // Only the same kind counts as present, so the target listed under another kind doesn't stop
      // the append, which goes at the end.
      if (!hasDependency(depAttr, target, type))
      {
        items.add(new Item(type.toString(), target.getValue()));
        changed = true;
      }
    }
    else
    {
      // Walks backwards so removing an emptied item doesn't shift items not yet visited; each item
      // loses at most one matching target. E.g. removing hard a from "hard(a,b) weak(a) hard(a)"
      // gives "hard(b) weak(a)".
      for (int i = items.size() - 1; i >= 0; i--)
      {
        Item item = items.get(i);
        int pos = item.m_kind.equals(type.toString()) ? item.indexOf(target.getValue()) : -1;
        if (pos >= 0)
        {
          item.m_targets.remove(pos);
          if (item.m_targets.isEmpty())
          {
            items.remove(i);
          }
          changed = true;
        }
      }
    }
    if (changed)
    {
      write(depAttr, items);
    }
    return changed;
  }

  private static String[] getTargetNames(ResourceAttribute depAttr, DepType type, boolean types)
  {
    String typePrefix = DepModifier.TYPE_MODIFIER_DEP + ":";
    List<String> names = new ArrayList<String>();
    for (Item item : parse(depAttr))
    {
      if (!item.m_kind.equals(type.toString()))
      {
        continue;
      }
      for (String target : item.m_targets)
      {
        boolean isType = false;
        boolean stripped = true;
        // Repeats until no modifier prefix is left, so stacked modifiers come off in any order;
        // e.g. "global:type:ora.x.type" counts as a type named "ora.x.type".
        while (stripped)
        {
          stripped = false;
          for (DepModifier mod : DepModifier.values())
          {
            String prefix = mod + ":";
            // The prefixes are lower case, so lower-casing the target makes the test
            // case-insensitive, while the name kept is cut from the original text.
            if (target.toLowerCase().startsWith(prefix))
            {
              isType |= prefix.equals(typePrefix);
              target = target.substring(prefix.length());
              stripped = true;
            }
          }
        }
        // Each target lands in exactly one of the two results: type names when it carried the type
        // modifier, resource names otherwise.
        if (isType == types)
        {
          names.add(target);
        }
      }
    }
    return names.toArray(new String[names.size()]);
  }

  /**
   * Splits the value at whitespace outside parentheses into items.
   */
  private static List<Item> parse(ResourceAttribute depAttr)
  {
    List<Item> items = new ArrayList<Item>();
    // A null attribute or null value gives no items, and so does an empty or blank one.
    String value = (depAttr == null) ? null : depAttr.getValue();
    if (value == null)
    {
      return items;
    }
    int depth = 0;
    int start = -1;
    // Runs one step past the end with a space as sentinel, so the last item is flushed like the
    // others.
    for (int i = 0; i <= value.length(); i++)
    {
      char c = (i < value.length()) ? value.charAt(i) : ' ';
      // Whitespace splits items only at depth 0, so "hard(a, b) weak(c)" yields "hard(a, b)" and
      // "weak(c)".
      if (depth == 0 && Character.isWhitespace(c))
      {
        if (start >= 0)
        {
          items.add(new Item(value.substring(start, i)));
          start = -1;
        }
        continue;
      }
      if (start < 0)
      {
        start = i;
      }
      depth += (c == '(') ? 1 : (c == ')') ? -1 : 0;
    }
    return items;
  }

  private static void write(ResourceAttribute depAttr, List<Item> items)
  {
    StringBuilder sb = new StringBuilder();
    for (Item item : items)
    {
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      // Targets are joined with bare commas and items with single spaces, so any rewrite
      // normalises spacing; an item with no targets is written as kind().
      sb.append(item.m_kind).append('(');
      for (int i = 0; i < item.m_targets.size(); i++)
      {
        sb.append(i > 0 ? "," : "").append(item.m_targets.get(i));
      }
      sb.append(')');
    }
    depAttr.setValue(sb.toString());
  }

  /**
   * One kind(target,...) item of a dependency value.
   */
  private static class Item
  {
    private String m_kind;
    private final List<String> m_targets = new ArrayList<String>();

    Item(String text)
    {
      int open = text.indexOf('(');
      int close = text.lastIndexOf(')');
      // Text without '(' becomes a kind with no targets; a missing ')' lets the targets run to the
      // end of the text.
      m_kind = (open < 0) ? text : text.substring(0, open).trim();
      if (open >= 0)
      {
        String inner = text.substring(open + 1, (close > open) ? close : text.length());
        for (String target : inner.split(","))
        {
          // Blank targets are dropped, so "hard()" has none and "hard(a,,b)" has a and b.
          if (target.trim().length() > 0)
          {
            m_targets.add(target.trim());
          }
        }
      }
    }

    Item(String kind, String target)
    {
      m_kind = kind;
      m_targets.add(target);
    }

    int indexOf(String target)
    {
      for (int i = 0; i < m_targets.size(); i++)
      {
        if (m_targets.get(i).equalsIgnoreCase(target))
        {
          return i;
        }
      }
      return -1;
    }
  }
}
