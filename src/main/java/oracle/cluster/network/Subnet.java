/*
 * Immutable pair of unparsed strings. With no equals override, two subnets are compared through
 * getName() and subnetMaskAsStr() separately.
 */
package oracle.cluster.network;

/**
 * A subnet address and its netmask, both as text.
 */
public class Subnet {

    private final String m_name;
    private final String m_netmask;

    public Subnet(String name, String netmask) {
        m_name = name;
        m_netmask = netmask;
    }

    public String getName() {
        return m_name;
    }

    public String subnetMaskAsStr() {
        return m_netmask;
    }
}
