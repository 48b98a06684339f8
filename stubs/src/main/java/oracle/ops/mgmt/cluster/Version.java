// Stand-in for the older management library's software release; the running release is setting stub.version.
package oracle.ops.mgmt.cluster;

import java.util.Arrays;

import oracle.ops.mgmt.database.ConfigurationException;

public class Version
{
  private static final String DEFAULT_VERSION = "11.2.0.3.0";
  private static final int NUM_PARTS = 5;

  public enum VersionEnum
  {
    V11201(11, 2, 0, 1, 0),
    V11203(11, 2, 0, 3, 0);

    private final int[] m_release;

    VersionEnum(int... release)
    {
      m_release = release;
    }

    /**
     * The member whose release equals the release text s.
     */
    public static VersionEnum getEnumMember(String s) throws ConfigurationException
    {
      Version v = getVersion(s);
      for (VersionEnum member : values())
      {
        if (member.toVersion().equals(v))
          return member;
      }
      throw new ConfigurationException("No supported release matches " + s);
    }

    public Version toVersion()
    {
      return new Version(m_release);
    }

    /**
     * The release in five parts, e.g. "11.2.0.3.0".
     */
    public String toString()
    {
      return toVersion().toString();
    }
  }

  private final int[] m_parts;

  /**
   * The release of the running software: setting stub.version, default 11.2.0.3.0.
   */
  public Version()
  {
    String text = System.getProperty("stub.version");
    if (text == null || text.trim().isEmpty())
      text = DEFAULT_VERSION;
    try
    {
      m_parts = parse(text);
    }
    catch (ConfigurationException e)
    {
      throw new IllegalArgumentException("stub.version: " + e.getMessage(), e);
    }
  }

  Version(int... parts)
  {
    m_parts = Arrays.copyOf(parts, NUM_PARTS);
  }

  /**
   * Parses 1 to 5 dot-separated numbers; missing parts are 0.
   */
  public static Version getVersion(String s) throws ConfigurationException
  {
    return new Version(parse(s));
  }

  private static int[] parse(String s) throws ConfigurationException
  {
    if (s == null || s.trim().isEmpty())
      throw new ConfigurationException("Release text is empty");
    String[] texts = s.trim().split("\\.", -1);
    if (texts.length > NUM_PARTS)
      throw new ConfigurationException("Release text has more than " + NUM_PARTS + " parts: " + s);
    int[] parts = new int[NUM_PARTS];
    try
    {
      for (int i = 0; i < texts.length; i++)
      {
        parts[i] = Integer.parseInt(texts[i]);
      }
    }
    catch (NumberFormatException e)
    {
      throw new ConfigurationException("Release text is not numeric: " + s, e);
    }
    return parts;
  }

  public static Version get11201Version()
  {
    return new Version11201();
  }

  public static boolean isPre112(Version v)
  {
    return v.compare(11, 2) < 0;
  }

  public static boolean isPre11202(Version v)
  {
    return v.compare(11, 2, 0, 2) < 0;
  }

  public static boolean isPre11203(Version v)
  {
    return v.compare(11, 2, 0, 3) < 0;
  }

  public static boolean isPre11i(Version v)
  {
    return v.compare(11, 1) < 0;
  }

  private int compare(int... other)
  {
    int[] o = Arrays.copyOf(other, NUM_PARTS);
    for (int i = 0; i < NUM_PARTS; i++)
    {
      if (m_parts[i] != o[i])
        return m_parts[i] < o[i] ? -1 : 1;
    }
    return 0;
  }

  /**
   * Five parts, e.g. "11.2.0.3.0".
   */
  public String toString()
  {
    return join(NUM_PARTS);
  }

  /**
   * Four parts, e.g. "11.2.0.3".
   */
  public String toString4()
  {
    return join(4);
  }

  private String join(int count)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      if (i > 0)
        sb.append('.');
      sb.append(m_parts[i]);
    }
    return sb.toString();
  }

  /**
   * Equal when the numbers are equal, whatever the class.
   */
  public boolean equals(Object o)
  {
    return (o instanceof Version) && Arrays.equals(m_parts, ((Version) o).m_parts);
  }

  public int hashCode()
  {
    return Arrays.hashCode(m_parts);
  }
}
