/*
 * Gives one shared spelling to each fixed text used in resource names and attributes. Callers use
 * toString() for the text itself and name() where the constant's name is the attribute name.
 */
package oracle.cluster.impl.crs;

/**
 * Fixed texts of resource names, attribute names and attribute values; toString() is the text.
 */
public enum ResourceLiterals
{
  /** name() is the attribute naming an entity's type; toString() is "type", as in the ".type" suffix. */
  TYPE("type"),
  /**
   * Unlike TYPE, this constant's text is itself the attribute name, so callers use
   * ACL_ATTR.toString() rather than name().
   */
  ACL_ATTR("ACL"),
  STATE_ATTR_NAME("STATE"),
  CRS_LAST_SERVER("LAST_SERVER"),
  ACFS("acfs"),
  SVC("svc"),
  CLUSTER_VIP("cluster_vip"),
  NET("net"),
  NETWORK("network"),
  DATABASE("database"),
  ONS_EM_PORT("2016"),
  PRECONNECT("_preconnect"),
  SVC_RES_DESC("Database service"),
  PROPERTY_TEMPLATE("PROPERTY"),
  ELEMENT_TEMPLATE("ELEMENT"),
  RESOURCE_CLASS("resource_class"),
  SERVICE("service"),
  SERVICE_NAME("service_name"),
  DB_UNIQUE_NAME("db_unique_name"),
  CONCAT("concat"),
  PARSE("parse"),
  STAT("stat"),
  INSTANCE_NAME("instance_name");

  private final String m_value;

  ResourceLiterals(String value)
  {
    m_value = value;
  }

  @Override
  public String toString()
  {
    return m_value;
  }
}
