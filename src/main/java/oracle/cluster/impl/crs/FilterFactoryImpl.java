/*
 * Public entry point for building filters, since Filter's constructors are package-private. It
 * refuses null structure arguments with INVALID_PARAM_VALUE naming the parameter.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCcMsgID;

public class FilterFactoryImpl
{
  public static Filter getSimpleFilter(Filter.Comparator comp, String attr, String value)
    throws CRSException
  {
    checkNotNull("comp", comp);
    checkNotNull("attr", attr);
    // value is not checked; a null value yields a leaf that never matches.
    return new Filter(comp, attr, value);
  }

  public static Filter getExpressionFilter(Filter.Operator op, Filter left, Filter right)
    throws CRSException
  {
    checkNotNull("op", op);
    checkNotNull("left", left);
    checkNotNull("right", right);
    return new Filter(op, left, right);
  }

  private static void checkNotNull(String param, Object value) throws CRSException
  {
    if (value == null)
    {
      throw new CRSException(PrCcMsgID.INVALID_PARAM_VALUE, param, null);
    }
  }
}
