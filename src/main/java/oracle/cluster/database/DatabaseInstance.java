/*
 * One database instance, which reports the node it runs on.
 */
package oracle.cluster.database;

import oracle.cluster.server.Node;

/**
 * An instance of a database on one node.
 */
public interface DatabaseInstance
{
    Node node() throws InstanceException;
}
