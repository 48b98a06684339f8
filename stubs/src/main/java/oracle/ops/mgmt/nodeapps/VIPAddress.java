// Stand-in for the older management library's VIP address value.
package oracle.ops.mgmt.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VIPAddress
{
  private String m_hostName;
  private InetAddress m_address;

  /**
   * A host name is resolved once; an address literal leaves the host name null.
   */
  public VIPAddress(String nameOrAddress) throws UnknownHostException
  {
    m_address = InetAddress.getByName(nameOrAddress);
    m_hostName = nameOrAddress.equals(m_address.getHostAddress()) ? null : nameOrAddress;
  }

  public String getVIPHostName()
  {
    return m_hostName;
  }

  public String getAddressAsString()
  {
    return m_address.getHostAddress();
  }
}
