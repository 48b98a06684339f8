/*
 * Holds the PRCT message template for when the local node's name cannot be read.
 */
package oracle.cluster.resources;

/**
 * Message ids of the cluster tools.
 */
public interface PrCtMsgID {

    String FAILED_TO_GET_LOCAL_NODE_NAME = "PRCT-1001 : Failed to get the name of the local node";
}
