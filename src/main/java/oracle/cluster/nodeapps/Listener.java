/*
 * Adds to SoftwareModule only the lookup of the network this listener is bound to.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;

/**
 * A network listener, bound to a network in a cluster.
 */
public interface Listener extends SoftwareModule {

    Network network() throws NetworkException;
}
