// Stand-in for the older management library's trace facility; prints to stderr when setting stub.trace is true.
package oracle.ops.mgmt.trace;

public class Trace
{
  private static boolean isOn()
  {
    return Boolean.parseBoolean(System.getProperty("stub.trace"));
  }

  /**
   * Prints msg verbatim; it is never used as a format.
   */
  public static void out(String msg)
  {
    if (isOn())
      System.err.println(msg);
  }

  public static void out(String format, Object... args)
  {
    if (!isOn())
      return;
    try
    {
      System.err.println(String.format(format, args));
    }
    catch (RuntimeException e)
    {
      System.err.println(format);
    }
  }

  public static void out(Throwable t)
  {
    if (isOn())
      t.printStackTrace();
  }
}
