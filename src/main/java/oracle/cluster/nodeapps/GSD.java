package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;

/**
 * The global services daemon, kept registered but disabled.
 */
public interface GSD extends SoftwareModule {
}
