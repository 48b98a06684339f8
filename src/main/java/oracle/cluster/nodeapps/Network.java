/*
 * Exposes a numbered network's subnet and adapters, plus comparisons against a proposed subnet or
 * adapter list, so that callers can test whether a requested configuration matches this network.
 */
package oracle.cluster.nodeapps;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.network.NetworkAdapter;
import oracle.cluster.network.Subnet;
import oracle.cluster.util.NotExistsException;

/**
 * A numbered public network: its subnet, netmask and adapters.
 */
public interface Network extends SoftwareModule {

    /**
     * VIPImpl.create(Network, ...) passes this number on to pick the per-network VIP resource
     * type.
     */
    int getNumber() throws NetworkException;

    /**
     * This method declares NotExistsException, so callers must handle a network that has no subnet
     * to report.
     */
    Subnet subnet() throws NotExistsException, NetworkException;

    /**
     * True exactly when both the subnet address and the netmask are equal.
     */
    boolean compareSubnet(Subnet subnet) throws NetworkException;

    /**
     * The adapters in the order they were given; empty, never null, when there are none.
     */
    List<NetworkAdapter> networkAdapters() throws NetworkException;

    /**
     * True when the adapter names are the same set, in any order. Null counts as no adapters.
     */
    boolean compareAdapters(List<NetworkAdapter> adapters) throws NetworkException;
}
