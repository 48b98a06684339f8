/*
 * Immutable holder of one adapter name. It has no equals override, so comparing adapters means
 * comparing getAdapterName() values.
 */
package oracle.cluster.network;

/**
 * A network interface name such as "eth0".
 */
public class NetworkAdapter {

    private final String m_adapterName;

    public NetworkAdapter(String adapterName) {
        m_adapterName = adapterName;
    }

    public String getAdapterName() {
        return m_adapterName;
    }
}
