// Stand-in for the user-realm library's names of its settings.
package oracle.security.jazn.util;

public class Env
{
  /** System property naming the realm file. */
  public static final String JAZN_CONFIG = "oracle.security.jazn.config";
}
