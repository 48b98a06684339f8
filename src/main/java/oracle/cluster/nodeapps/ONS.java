/*
 * Exposes the CRS resource behind the service and a switch for EVM use. crsResource declares
 * NotExistsException, so callers must handle a missing resource.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.util.NotExistsException;

/**
 * The notification service of the cluster.
 */
public interface ONS extends SoftwareModule {

    CRSResource crsResource() throws NotExistsException, ONSException;

    void setUseEVM(boolean useEVM) throws ONSException;
}
