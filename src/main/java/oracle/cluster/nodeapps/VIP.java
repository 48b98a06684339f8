/*
 * Read-only view of a VIP as its address, preferred node and network; VIPImpl derives each one
 * from stored resource attributes.
 */
package oracle.cluster.nodeapps;

import java.net.InetAddress;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.server.Node;

/**
 * A virtual IP address on a network, preferred on one node.
 */
public interface VIP extends SoftwareModule {

    InetAddress address() throws VIPException;

    Node preferredNode() throws VIPException;

    Network network() throws NetworkException;
}
