/*
 * Declares a cluster host by name, the unit that server groups list.
 */
package oracle.cluster.server;

/**
 * A host of the cluster that server groups are made of.
 */
public interface Server
{
  String getName();
}
