/*
 * Both modes are plain constants; their declaration order fixes ordinal() at 0 and 1.
 */
package oracle.cluster.network;

/**
 * How the addresses of a network are assigned: fixed, or leased from a DHCP server.
 */
public enum DHCPServerType {
    STATIC,
    DHCP
}
