/*
 * Common view of a CRS-managed module: its two names, whether it runs, stopping it, and its CRS
 * resource. Implementations such as ASMImpl narrow the exceptions of crsResource().
 */
package oracle.cluster.common;

import oracle.cluster.crs.CRSResource;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;

/**
 * A piece of software managed through a CRS resource. Sub-interfaces may narrow the exceptions.
 */
public interface SoftwareModule
{
  /**
   * The CRS resource name.
   */
  String getName();

  /**
   * The name the user gave the module.
   */
  String getUserAssignedName();

  boolean isRunning() throws SoftwareModuleException;

  void stop(boolean force) throws AlreadyStoppedException, SoftwareModuleException;

  CRSResource crsResource() throws NotExistsException, SoftwareModuleException;
}
