// Stand-in for the user-realm library's helpers: its message bundle.
package oracle.security.jazn.util;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class Misc
{
  private static final ResourceBundle s_bundle = new ListResourceBundle()
  {
    protected Object[][] getContents()
    {
      return new Object[][] {
        { "JAZN has not been properly configured.", "JAZN has not been properly configured." }
      };
    }
  };

  public static ResourceBundle getResourceBundle()
  {
    return s_bundle;
  }
}
