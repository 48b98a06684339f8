/*
 * Adds removal to the SoftwareModule contract. remove declares AlreadyRunningException, and
 * callers choose with force how removal proceeds.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.util.AlreadyRunningException;

/**
 * The event notification service that the notification service replaces from 11.2.0.2 on.
 */
public interface EONS extends SoftwareModule {

    void remove(boolean force) throws AlreadyRunningException, EONSException;
}
