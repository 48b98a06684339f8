package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModule;

/**
 * The ASM instance resource; getName() is its resource name.
 */
public interface ASM extends SoftwareModule
{
}
