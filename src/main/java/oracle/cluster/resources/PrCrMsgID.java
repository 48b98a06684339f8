/*
 * Lists the PRCR message templates for work on CRS resources and resource types. Each is formatted
 * with MessageFormat, so placeholders take arguments by index, while the backslash-escaped double
 * quotes are ordinary characters that print as they are.
 */
package oracle.cluster.resources;

/**
 * Message templates of the CRS facility; each value is a MessageFormat template.
 */
public interface PrCrMsgID
{
  String CREATE_RESOURCE_PERM_FAILED = "PRCR-1001 : Failed to create the permissions of the resource";
  String CRS_ENT_ALREADY_REGISTERED = "PRCR-1002 : The {0} {1} is already registered";
  String CRS_JNI_CRS_ADMIN_FAILED = "PRCR-1003 : Failed to check whether user \"{0}\" has the CRS administrator role";
  String CRS_JNI_REGISTER_ENT_FAILED = "PRCR-1004 : Failed to register the {0} {1}";
  String FAILED_GET_TYPE_NAME = "PRCR-1005 : Enum {0} names no resource type";
  String FAILED_UPGRADE_TYPE = "PRCR-1006 : Failed to upgrade the resource type described by {0}";
  String NODE_NUM0_CHECK_FAILED = "PRCR-1007 : Failed to check whether a node numbered 0 exists";
  String RESTYPE_LOOKUP_FAILED = "PRCR-1008 : Failed to look up the resources of type {0}";
  String RES_ADD_FAILED = "PRCR-1009 : Failed to add resource {0} for service {1}";
  String RES_ATTR_NAME_INVALID = "PRCR-1010 : Attribute name {0} does not match {1}";
  String RES_ATTR_NOT_EXISTS = "PRCR-1011 : Attribute {0} does not exist";
  /**
   * Example: the arguments NAME and ora.DATA.VOL.1.acfs give PRCR-1012 : Attribute NAME has the
   * invalid value "ora.DATA.VOL.1.acfs".
   */
  String RES_ATTR_VALUE_INVALID = "PRCR-1012 : Attribute {0} has the invalid value \"{1}\"";
  String RES_LOOKUP_FAILED = "PRCR-1013 : Failed to look up resources for {0}";
  String RES_NOT_EXISTS = "PRCR-1014 : Resource {0} does not exist";
  String RES_STILL_RUNNING = "PRCR-1015 : Resource {0} of {1} is still running";
  String RES_TYPE_NOT_EXISTS = "PRCR-1016 : Resource type {0} does not exist";
  String UPGRADE_MODE_FAILED = "PRCR-1017 : Failed to set the CRS upgrade mode";
  /**
   * Argument 0 is a verb set into the sentence: start, ora.asm and a reason read Failed to start
   * resource ora.asm: reason.
   */
  String CRS_ACTION_FAILED = "PRCR-1018 : Failed to {0} resource {1}: {2}";
  String SERVER_GROUP_NOT_EXISTS = "PRCR-1019 : Server group {0} does not exist";
}
