/*
 * Pairs a Subnet, which holds address and netmask text, with the adapters a network spans.
 */
package oracle.cluster.network;

import java.util.List;

/**
 * Describes a network by its subnet, netmask and adapter set.
 */
public interface GlobalNetworkClassification {

    Subnet subNet();

    /**
     * Never null; empty when no adapter is given.
     */
    List<NetworkAdapter> networkAdapters();
}
