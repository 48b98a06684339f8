// Stand-in for the event-service library's member discovery methods.
package oracle.supercluster.common;

public enum SCDiscoveryMethod
{
  MULTICAST,
  STATIC
}
