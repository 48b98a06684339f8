/*
 * Joins the enum constants' text and puts the separator only between items, so a one-element array
 * gives that element alone.
 */
package oracle.cluster.impl.util;

/**
 * String helpers of the library.
 */
public class Utils
{
  /**
   * Joins the constants' toString() with the separator: {A, B} and " " give "A B"; an empty
   * array gives "".
   */
  public static String getEnumString(Enum<?>[] values, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        sb.append(separator);
      sb.append(values[i].toString());
    }
    return sb.toString();
  }
}
