package oracle.cluster.database;

import oracle.cluster.common.SoftwareModule;

/**
 * A database service registered in CRS. getName() is the service resource name
 * ora.&lt;db&gt;.&lt;service&gt;.svc, getUserAssignedName() the service name.
 */
public interface Service extends SoftwareModule
{
}
