/*
 * Declares a policy-managed pool that is known only by its name.
 */
package oracle.cluster.server;

/**
 * A policy-managed server pool; it shares its name space with the server groups.
 */
public interface ServerPool
{
  String getName();
}
