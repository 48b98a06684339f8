/*
 * Holds the PRCN message templates reported for networks, VIPs, listeners and the event
 * notification service. Each value is a MessageFormat pattern whose numbered placeholders take the
 * arguments by index, not by their order in the sentence. The PRCN code at the start is part of
 * the text users see.
 */
package oracle.cluster.resources;

/**
 * Message ids of the node applications: networks, VIPs, listeners and the notification services.
 */
public interface PrCnMsgID {

    String DEP_RES_NOT_FOUND =
        "PRCN-2001 : Resource {1} has no dependency on a {0} resource; its dependency types are: {2}";
    String FAILED_GET_EM_PORT_IN_UPGRADE =
        "PRCN-2002 : Failed to read the EM port of the event notification service during the upgrade";
    String FAILED_REMOVE_EONS_IN_UPGRADE =
        "PRCN-2003 : Failed to remove the event notification service during the upgrade";
    String LISTENER_ALREADY_CREATED = "PRCN-2004 : Listener {0} already exists";
    String LSNR_CREATE_FAILED = "PRCN-2005 : Failed to create listener {0}";
    String LSNR_NOT_EXIST = "PRCN-2006 : No listener exists";
    String MULTIPLE_NET_RES_EXIST = "PRCN-2007 : More than one network resource exists: {0}";
    /**
     * {0,number,#} prints the count with no grouping separators, so 1200 appears as 1200 rather
     * than 1,200; every network number below uses the same format.
     */
    String MULTIPLE_VIPS_FOR_NAME = "PRCN-2008 : {0,number,#} VIPs match the name {1}";
    /**
     * Arguments 0 to 2 describe the network being given and 3 to 5 the existing network it clashes
     * with.
     */
    String NETWORK_CONFLICT_SUBNET =
        "PRCN-2009 : Network {0,number,#} with subnet {1} and interfaces {2} conflicts with network {3,number,#} with subnet {4} and interfaces {5}";
    String NETWORK_INTERFACE_DIF =
        "PRCN-2010 : Interfaces {1} given for network {0,number,#} differ from its interfaces {2}";
    String NETWORK_INTERFACE_NON =
        "PRCN-2011 : Interfaces {1} were given for network {0,number,#}, which has no interfaces";
    String NETWORK_NETMASK_DIF =
        "PRCN-2012 : Netmask {1} given for network {0,number,#} differs from its netmask {2}";
    String NETWORK_NOT_EXIST = "PRCN-2013 : The network does not exist";
    String NETWORK_SUBNET_DIF =
        "PRCN-2014 : Subnet {1} given for network {0,number,#} differs from its subnet {2}";
    String NOT_PRIV_USER = "PRCN-2015 : User {0} lacks the privilege to manage node applications";
    String NO_NET_RES_EXIST = "PRCN-2016 : No network resource exists";
    String PORTS_NOT_AVAILABLE = "PRCN-2017 : Ports {0} are not available";
    String SCAN_LSNR_TYPE = "PRCN-2018 : Listener {0} is a SCAN listener";
    /**
     * The doubled apostrophe is MessageFormat's escape for one apostrophe; a single one would open
     * a quoted section and print the rest of the text unformatted.
     */
    String SRVM_LISTENER_VERSION_MISMATCH =
        "PRCN-2019 : The requested version {0} differs from the version {1} of the listener''s home";
    /**
     * Indexes 0 to 2 are the requested node, VIP and network, and 3 to 5 are the existing ones;
     * VIP_CONFLICT_VIPNAME below uses the same layout.
     */
    String VIP_CONFLICT_NETNUM_OR_NODE =
        "PRCN-2020 : VIP {1} for node {0} on network {2,number,#} conflicts with VIP {4} of node {3} on network {5,number,#}";
    String VIP_CONFLICT_VIPNAME =
        "PRCN-2021 : VIP {1} for node {0} on network {2,number,#} exists as {4} for node {3} on network {5,number,#}";
}
