/*
 * Holds the PRCD message texts in three numbered ranges: 1001 to 1030 for databases, 1101 to 1106
 * for services and instances, and 1201 to 1237 for service resources. Placeholders bind by
 * argument number, not by position in the text, so several messages name {1} before {0}, and
 * callers must order arguments by number.
 */
package oracle.cluster.resources;

/**
 * Message ids of the database and service area. Each value is a whole MessageFormat template.
 */
public interface PrCdMsgID
{
  // database creation and lookup
  String CREATE_DB_FAILED = "PRCD-1001 : Failed to create database {0}";
  /**
   * Takes the database version as {0} and the version of the management software as {1}.
   */
  String SRVM_DB_VERSION_MISMATCH = "PRCD-1002 : Database version {0} does not match the version {1} of the management software in its Oracle home";
  String CREATE_CLUSTDB_ON_NON_CLUSTER = "PRCD-1003 : Cannot create cluster database {0} on a host that is not part of a cluster";
  /**
   * Takes the new unique name as {0} and the existing database it clashes with as {1}.
   */
  String DBUNIQUE_NAME_UNIQUENESS_FAILED = "PRCD-1004 : The first 8 characters of database unique name {0} clash with those of existing database {1}";
  String DB_RES_NOT_EXIST = "PRCD-1005 : Database {0} does not exist";
  String DB_NOT_EXIST = "PRCD-1006 : No database is configured";
  String GET_DBVERSION_FAILED = "PRCD-1007 : Failed to retrieve the version of database {0}";
  String GET_DB_FAILED = "PRCD-1008 : Failed to retrieve database {0}";
  /**
   * Takes four arguments: the database, its actual version, the requested version and the home
   * whose tools apply.
   */
  String VERSION_MISMATCH = "PRCD-1009 : Database {0} is of version {1}, not of the requested version {2}; use the management tools of Oracle home {3}";
  String QUERY_PRE_TB_DB_FAILED = "PRCD-1010 : Failed to query the databases configured before release 11.2";
  String NOT_SINGLE_INST_DB = "PRCD-1011 : Database {0} is not a single instance database";
  String NOT_CLUSTER_DB = "PRCD-1012 : Database {0} is not a cluster database";
  String DB_NOT_RACONE = "PRCD-1013 : Database {0} is not a RAC One Node database";
  String GET_DB_TYPE_FAILED = "PRCD-1014 : Failed to retrieve the type of database {0}";
  String INVALID_DB_TYPE = "PRCD-1015 : {0} is not a database type";
  String MODIFY_DB_FAILED = "PRCD-1016 : Failed to modify database {0}";
  String CONVERT_DB_FAILED = "PRCD-1017 : Failed to convert database {0}";
  /**
   * {1} is the list of nodes, passed as one joined string.
   */
  String CONVERT_DB_MULTIPLE_INSTANCES = "PRCD-1018 : Database {0} cannot be converted to RAC One Node while it runs on nodes {1}";
  String OMOTION_ALREADY_ACTIVE = "PRCD-1019 : An online relocation of database {0} is already in progress";
  String OMOTION_ALREADY_FAILED = "PRCD-1020 : An earlier online relocation of database {0} failed; abort it first";
  String OMOTION_FAILED_NOT_EXIST = "PRCD-1021 : Database {0} has no failed online relocation to abort";
  /**
   * {1} is the set of nodes it currently runs on, passed as one string.
   */
  String OMOTION_NOT_RUNNING = "PRCD-1022 : Database {0} must run on exactly one node to be relocated, it runs on nodes {1}";
  /**
   * The text shows {1}, the current node, before {0}, the database, so arguments still go database
   * first.
   */
  String OMOTION_NO_TARGET = "PRCD-1023 : No node other than {1} is available to relocate database {0} to";
  String OMOTION_FAILED = "PRCD-1024 : Failed to relocate database {0} to node {1}";
  String UPGRADE_DB_FAILED = "PRCD-1025 : Failed to upgrade database {0}";
  /**
   * Takes the database, the version and the home; DB_ALREADY_DOWNGRADED takes the same three in
   * that order.
   */
  String DB_ALREADY_UPGRADED = "PRCD-1026 : Database {0} is already of version {1} in Oracle home {2}";
  /**
   * Takes the database as {0} and the target version as {1}.
   */
  String DOWNGRADE_DB_FAILED = "PRCD-1027 : Failed to downgrade database {0} to version {1}";
  String DB_ALREADY_DOWNGRADED = "PRCD-1028 : Database {0} is already of version {1} in Oracle home {2}";
  String INVALID_DB_ROLE = "PRCD-1030 : {0} is not a database role";
  String UPDATE_DB_SERVICES_FAILED = "PRCD-1029 : Failed to update the version of services of database {0}";

  // services and instances
  String GET_SERVICE_FAILED = "PRCD-1101 : Failed to retrieve service {0} of database {1}";
  String GET_HA_SERVICE_FAILED = "PRCD-1102 : Service {0} of database {1} is not a high availability service";
  String CREATE_SERVICE_FAILED = "PRCD-1103 : Failed to create service {0} for database {1}";
  /**
   * Takes the service as {0} and the cluster database as {1}.
   */
  String MISSING_CLUST_SP_ARG = "PRCD-1104 : A server pool must be given to create service {0} of cluster database {1}";
  String CREATE_DBINST_FAILED = "PRCD-1105 : Failed to create an instance object of database {0} for instance {1}";
  /**
   * Takes three arguments: the instance, the database and the node.
   */
  String CREATE_DBINST_FAILED_NODE = "PRCD-1106 : Failed to create instance {0} of database {1} on node {2}";

  // service resources
  String FAILED_ADD_SVC_MAX_LIMIT = "PRCD-1201 : Cannot add service {0}: database {1} already has the maximum of {2} services";
  /**
   * Takes the service as {0} and the database as {1}.
   */
  String DB_SERV_MGMT_POLICY_ERR = "PRCD-1202 : Service {0} cannot be AUTOMATIC because database {1} is not AUTOMATIC";
  /**
   * Takes the cardinality, the TAF policy and the service, in that order.
   */
  String CARDINALITY_TAF_ERROR = "PRCD-1203 : Cardinality {0} cannot be combined with TAF policy {1} for service {2}";
  /**
   * {0} is the list of server groups, passed as one string.
   */
  String INVALID_DB_CENTRIC_CONFIG = "PRCD-1204 : Server groups {0} of database {1} are not a single administrator-managed group";
  /**
   * Takes four arguments: the server group, the database, the hosted databases and the hosted
   * services. The next two messages drop one of the last two lists.
   */
  String EXISTING_DB_CENTRIC_CONFIG = "PRCD-1205 : Server group {0} of database {1} already hosts databases {2} and services {3}";
  String EXISTING_DB_CENTRIC_CONFIG_DB = "PRCD-1206 : Server group {0} of database {1} already hosts databases {2}";
  String EXISTING_DB_CENTRIC_CONFIG_SERV = "PRCD-1207 : Server group {0} of database {1} already hosts services {2}";
  String SERVICE_DB_SERV_CENTRIC_CONFIG = "PRCD-1208 : Service {0} cannot use a server pool because database {1} is administrator-managed";
  String PARENT_GROUPS_DIFFERENCE = "PRCD-1209 : Server group {0} is not a child of the server group of database {1}";
  String SERVICE_DB_DB_CENTRIC_CONFIG = "PRCD-1210 : Service {0} must use a server pool because database {1} is policy-managed";
  String SERV_CHECK_NTWK_FAILED = "PRCD-1211 : Failed to check the listeners of network {0}";
  /**
   * Takes the network as {0} and the service as {1}.
   */
  String SERV_CHECK_BAD_NTWK = "PRCD-1212 : Network {0} of service {1} has no listener";
  String CREATE_PRECONNECT_SVC_FAILED = "PRCD-1213 : Failed to create the preconnect service of service {0}";
  /**
   * {1} carries detail text about the existing service.
   */
  String SVC_ALREADY_EXISTS = "PRCD-1214 : Service {0} already exists: {1}";
  String IS_SVC_CARDINAL_FAILED = "PRCD-1215 : Failed to find out whether service {0} is cardinal";
  String GET_SERVICE_DB_FAILED = "PRCD-1216 : Failed to retrieve the database of service {0}";
  String GET_PROVIDER_INST_FAILED = "PRCD-1217 : Failed to retrieve the instances providing service {0}";
  String SERV_START_FAILED = "PRCD-1218 : Failed to start service {0}";
  /**
   * Takes the service, the database and the start options, in that order.
   */
  String SERV_BAD_STARTOPT = "PRCD-1219 : Service {0} cannot be started with database {1} start options {2}";
  String SERV_STOP_FAILED = "PRCD-1220 : Failed to stop service {0}";
  String GET_SERVICE_EDITION_FAILED = "PRCD-1221 : Failed to retrieve the edition of service resource {0}";
  String GET_SERVICE_TAF_FAILED = "PRCD-1222 : Failed to retrieve the TAF policy of service resource {0}";
  String INVALID_SERVICE_TAF = "PRCD-1223 : TAF policy {0} is allowed only for services of an administrator-managed RAC database";
  /**
   * Takes the policy as {0} and the service as {1}.
   */
  String SET_SERVICE_TAF_FAILED = "PRCD-1224 : Failed to set TAF policy {0} of service {1}";
  String REMOVE_SERVICE_FAILED_SP = "PRCD-1225 : Failed to find the server group of service {0}";
  /**
   * Takes the service as {0} and the server group that was left behind as {1}.
   */
  String REMOVE_SERVICE_FAILED_SP2 = "PRCD-1226 : Service {0} was removed, but its server group {1} could not be removed";
  String SET_AUTO_START_FAILED = "PRCD-1227 : Failed to set the auto start of service {0}";
  /**
   * {1} carries the text of the underlying failure.
   */
  String UPDATE_PULLUP_FAILED = "PRCD-1228 : Failed to update the pullup dependency of service {0}: {1}";
  String INVALID_SERVICE_CARDINALITY = "PRCD-1229 : {0} is not a valid service cardinality";
  String GET_SERV_ARGS_FAILD = "PRCD-1230 : Failed to retrieve the arguments of service {0}";
  /**
   * The text shows {1}, the attribute, before {0}, the service, so the service is still passed
   * first.
   */
  String SERV_MODIFY_BAD_ARG = "PRCD-1231 : {1} of service {0} cannot be modified";
  /**
   * Takes the sub-pool as {0} and the service as {1}.
   */
  String CANNOT_USE_SUBPOOL_FOR_MOD_SVC = "PRCD-1232 : Sub-pool {0} cannot be used to modify service {1}";
  /**
   * {1} is the cardinality the service cannot be given.
   */
  String SERVICE_MODIFY_CARD_FAILED = "PRCD-1233 : Service {0} runs on more than one node and cannot be made {1}";
  String SERV_MODIFY_FAILED = "PRCD-1234 : Failed to modify service {0}";
  /**
   * Takes the rejected name as {0} and the database's default service name as {1}.
   */
  String ERR_DB_DEFAULT_SVC = "PRCD-1235 : Service name {0} is the default service {1} of the database";
  /**
   * Takes the name as {0} and the offending characters as {1}.
   */
  String INVALID_SVC_NAME = "PRCD-1236 : Service name {0} contains the invalid characters {1}";
  /**
   * Takes the service as {0} and the database as {1}.
   */
  String SERV_ENABLE_DISABLE_SIDB = "PRCD-1237 : Service {0} of database {1} cannot be enabled or disabled per node outside a cluster";
}
