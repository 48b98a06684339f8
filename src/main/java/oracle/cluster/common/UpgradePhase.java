/*
 * Two passes in declared order, so FIRST.ordinal() is 0 and LAST.ordinal() is 1.
 */
package oracle.cluster.common;

/**
 * The pass of a multi-pass upgrade: FIRST runs before the software switch, LAST after it.
 */
public enum UpgradePhase
{
  FIRST,
  LAST
}
