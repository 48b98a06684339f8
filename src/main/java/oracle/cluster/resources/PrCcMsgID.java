/*
 * Holds the PRCC message texts that every module shares. Each ALREADY_ state comes in a base form
 * with {0} as the module's name and a _PERX form that adds the node list as {1}.
 */
package oracle.cluster.resources;

/**
 * Message templates shared by all modules; each value is a MessageFormat template.
 */
public interface PrCcMsgID
{
  String ALREADY_DISABLED = "PRCC-1001 : {0} is already disabled";
  /**
   * The node list in {1} is a single argument, so the caller joins several node names into one
   * string before formatting.
   */
  String ALREADY_DISABLED_PERX = "PRCC-1002 : {0} is already disabled on node(s) {1}";
  String ALREADY_ENABLED = "PRCC-1003 : {0} is already enabled";
  String ALREADY_ENABLED_PERX = "PRCC-1004 : {0} is already enabled on node(s) {1}";
  String ALREADY_RUNNING = "PRCC-1005 : {0} is already running";
  String ALREADY_RUNNING_PERX = "PRCC-1006 : {0} is already running on node(s) {1}";
  String ALREADY_STOPPED = "PRCC-1007 : {0} is already stopped";
  String ALREADY_STOPPED_PERX = "PRCC-1008 : {0} is already stopped on node(s) {1}";
  /**
   * {0} carries the text of the underlying failure; SET_INSTALL_GROUP_FAILED uses it the same way.
   */
  String GET_INSTALL_GROUP_FAILED = "PRCC-1009 : Failed to get the install group: {0}";
  String SET_INSTALL_GROUP_FAILED = "PRCC-1010 : Failed to set the install group: {0}";
  String INVALID_PARAM_VALUE = "PRCC-1011 : Invalid value for parameter {0}";
  /**
   * Takes the rejected version first and the lowest supported version second.
   */
  String INVALID_VERSION = "PRCC-1012 : Version {0} is not supported; the lowest supported version is {1}";
  /**
   * {0} is the parameter's name, not its value.
   */
  String PARAM_CANNOT_BE_NULL = "PRCC-1013 : Parameter {0} must not be null";
  String PATH_IS_NOT_ABSOLUTE = "PRCC-1014 : Path {0} is not absolute";
  String PATH_IS_NOT_DIR = "PRCC-1015 : Path {0} is not a directory";
  String PATH_NOT_EXISTS = "PRCC-1016 : Path {0} does not exist";
  /**
   * {0} names the component whose version could not be read.
   */
  String VERSION_NOT_AVAILABLE = "PRCC-1017 : The version of {0} is not available";
}
