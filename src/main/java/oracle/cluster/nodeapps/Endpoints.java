package oracle.cluster.nodeapps;

/**
 * The protocol:port endpoints of a listener. toString() gives the form that is stored and parsed back.
 */
public interface Endpoints {

    /**
     * The ports of all endpoints, in order.
     */
    int[] getPorts();
}
