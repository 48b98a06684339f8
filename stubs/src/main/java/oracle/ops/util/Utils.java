// Stand-in for the older management library's string helpers.
package oracle.ops.util;

public class Utils
{
  /**
   * Joins the values with the separator; a null or empty array gives "".
   */
  public static String getString(String[] values, String separator)
  {
    StringBuilder sb = new StringBuilder();
    if (values != null)
    {
      for (int i = 0; i < values.length; i++)
      {
        if (i > 0)
          sb.append(separator);
        sb.append(values[i]);
      }
    }
    return sb.toString();
  }
}
