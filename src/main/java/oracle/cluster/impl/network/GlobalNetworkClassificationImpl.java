/*
 * Holds a network classification built from strings: one Subnet from the subnet and netmask, and
 * one NetworkAdapter per interface name. The adapters keep the order given, and toString() follows
 * that order.
 */
package oracle.cluster.impl.network;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.network.GlobalNetworkClassification;
import oracle.cluster.network.NetworkAdapter;
import oracle.cluster.network.Subnet;

/**
 * A network described by subnet, netmask and adapters. A null adapter array gives an empty list.
 */
public class GlobalNetworkClassificationImpl implements GlobalNetworkClassification {

    private final Subnet m_subnet;
    private final List<NetworkAdapter> m_adapters = new ArrayList<NetworkAdapter>();

    public GlobalNetworkClassificationImpl(String subnet, String netmask, String[] ifList) {
        m_subnet = new Subnet(subnet, netmask);
        if (ifList != null) {
            for (String ifName: ifList) {
                m_adapters.add(new NetworkAdapter(ifName));
            }
        }
    }

    public Subnet subNet() {
        return m_subnet;
    }

    public List<NetworkAdapter> networkAdapters() {
        // Returns the internal list itself, so any change a caller makes to it alters this object.
        return m_adapters;
    }

    /**
     * For example "10.0.0.0/255.255.255.0/eth0|eth1".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(m_subnet.getName() + '/' + m_subnet.subnetMaskAsStr() + '/');
        for (int i = 0; i < m_adapters.size(); i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(m_adapters.get(i).getAdapterName());
        }
        return sb.toString();
    }
}
