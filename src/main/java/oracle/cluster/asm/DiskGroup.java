package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModule;

/**
 * An ASM disk group resource; getName() is its resource name, ora.<DG>.dg.
 */
public interface DiskGroup extends SoftwareModule
{
}
