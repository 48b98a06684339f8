package oracle.cluster.install;

/**
 * The installation a software module belongs to.
 */
public interface InstallGroup
{
}
