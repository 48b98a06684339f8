/*
 * Collects, as enums, the attribute names and default values of the known resource types together
 * with the ACL keywords, and turns them into attribute lists. getAttributes builds a type's
 * attribute list from one enum. getProfile filters and copies such a list into a new resource's
 * profile and adds TYPE. The ClusterVIP and ASM helpers derive per-network type names and node-0
 * defaults. All state is constant, and every method returns new objects.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;

/**
 * The resource types known to this library. In each attribute enum name() is the attribute name
 * and toString() its default value, except NAME, whose toString() is the type name; NAME is always
 * declared first.
 */
public class ResourceType
{
  /**
   * The text "ora.cluster_vip_net", after which a network number follows; getVIPNetTypeName builds
   * names from it and getNetworkNumber reads them back.
   */
  private static final String VIP_NET_TYPE_PREFIX =
    "ora." + ResourceLiterals.CLUSTER_VIP + "_" + ResourceLiterals.NET;

  /**
   * Attributes a resource profile never takes from its type: the type's own bookkeeping and what
   * the callers add themselves.
   */
  private static final List<String> s_notInProfile = Arrays.asList(
    LocalResource.TYPE_VERSION.name(), ResourceLiterals.TYPE.name(),
    ResourceLiterals.ACL_ATTR.toString(), LocalResource.VERSION.name(),
    LocalResource.AUTO_START.name(), LocalResource.START_DEPENDENCIES.name(),
    LocalResource.STOP_DEPENDENCIES.name(), ClusterResource.PLACEMENT.name(),
    ClusterResource.CARDINALITY.name());

  /**
   * Kinds of entry in an ACL string; toString() is the entry's keyword.
   */
  public enum ACL
  {
    /**
     * The keywords are the exact texts ResourcePermissionsImpl writes before the first colon of
     * each entry and matches, case included, when parsing.
     */
    OWNER("owner"),
    PGROUP("pgrp"),
    OTHER("other"),
    USER("user"),
    GROUP("group");

    private final String m_value;

    ACL(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  /**
   * Permissions of an ACL entry; toString() is the permission letter.
   */
  public enum ACL_PERM
  {
    /**
     * The declaration order r, w, x is the order ResourcePermissionsImpl.setPerm writes permission
     * letters in, whatever order callers pass them.
     */
    READ("r"),
    WRITE("w"),
    EXECUTE("x");

    private final String m_value;

    ACL_PERM(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  /**
   * Who a resource is created as; see ResourcePermissionsImpl(ACL_CREATOR).
   */
  public enum ACL_CREATOR
  {
    DB_USER
  }

  /**
   * The ASM instance type. The per-node name defaults count nodes from 1; where a node numbered 0
   * exists the node-0 defaults shift the count by one.
   */
  public enum ASM
  {
    /**
     * Constants given a null node-0 value make defaultValNode0Exist return null, just as it does
     * for an unknown name.
     */
    NAME("ora.asm.type", null),
    TYPE_VERSION("1.2", null),
    /**
     * Each default carries %-delimited tokens as literal text; nothing in this class substitutes
     * them.
     */
    ALIAS_NAME("ora.%CRS_CSS_NODENAME%.ASM%CRS_CSS_NODENUMBER%.asm",
               "ora.%CRS_CSS_NODENAME%.ASM%CRS_CSS_NODENUMBER_PLUS1%.asm"),
    USR_ORA_INST_NAME("+ASM%CRS_CSS_NODENUMBER%", "+ASM%CRS_CSS_NODENUMBER_PLUS1%"),
    SPFILE("", null),
    ASM_DISKSTRING("", null);

    private final String m_value;
    private final String m_node0Value;

    ASM(String value, String node0Value)
    {
      m_value = value;
      m_node0Value = node0Value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }

    /**
     * The default of attrName when a node numbered 0 exists, or null if it has none.
     */
    public static String defaultValNode0Exist(String attrName)
    {
      for (ASM attr : values())
      {
        // Matched against name(), the exact upper-case attribute name: "USR_ORA_INST_NAME" yields
        // its node-0 default, while "SPFILE" yields null.
        if (attr.name().equals(attrName))
        {
          return attr.m_node0Value;
        }
      }
      return null;
    }
  }

  /**
   * The attributes every local resource type has; its NAME is the base type of node-local resources.
   */
  public enum LocalResource
  {
    /**
     * These name() values are shared by every type enum, so getProfile finds the type name through
     * LocalResource.NAME.name() whichever enum the attributes came from.
     */
    NAME("local_resource"),
    TYPE_VERSION("1.1"),
    ENABLED("1"),
    VERSION(""),
    START_DEPENDENCIES(""),
    STOP_DEPENDENCIES(""),
    AUTO_START("restore");

    private final String m_value;

    LocalResource(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  /**
   * The attributes every cluster resource type has; its NAME is the base type of cluster-wide resources.
   */
  public enum ClusterResource
  {
    /**
     * CARDINALITY and PLACEMENT are listed in s_notInProfile, so these defaults reach a type's
     * attribute list through getAttributes but never a profile built by getProfile.
     */
    NAME("cluster_resource"),
    TYPE_VERSION("1.1"),
    VERSION(""),
    SERVER_POOLS(""),
    CARDINALITY("1"),
    PLACEMENT("balanced"),
    AUTO_START("restore");

    private final String m_value;

    ClusterResource(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum AsmClusterFileSystem
  {
    NAME("ora.acfs.type"),
    TYPE_VERSION("1.1"),
    VOLUME_DEVICE(""),
    CANONICAL_VOLUME_DEVICE(""),
    MOUNTPOINT_PATH(""),
    INTERNAL_MOUNTPOINT_PATH("");

    private final String m_value;

    AsmClusterFileSystem(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum ClusterVIP
  {
    /**
     * The plain VIP type; getNetworkNumber returns null for it because it lacks the "_net" part of
     * the prefix.
     */
    NAME("ora.cluster_vip.type"),
    TYPE_VERSION("1.1"),
    USR_ORA_VIP(""),
    PREFERRED_NODE("");

    private final String m_value;

    ClusterVIP(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }

    /**
     * The VIP type of network netNum, e.g. ora.cluster_vip_net1.type.
     */
    public static String getVIPNetTypeName(int netNum)
    {
      // E.g. getVIPNetTypeName(1) gives "ora.cluster_vip_net1.type"; the number is not checked,
      // and a negative one gives a name getNetworkNumber rejects.
      return VIP_NET_TYPE_PREFIX + netNum + "." + ResourceLiterals.TYPE;
    }

    /**
     * The network number in a name built by getVIPNetTypeName, or null for any other name.
     */
    public static String getNetworkNumber(String typeName)
    {
      String suffix = "." + ResourceLiterals.TYPE;
      if (typeName == null || !typeName.startsWith(VIP_NET_TYPE_PREFIX) || !typeName.endsWith(suffix))
      {
        return null;
      }
      String num = typeName.substring(VIP_NET_TYPE_PREFIX.length(), typeName.length() - suffix.length());
      // Only an all-digit middle counts: "ora.cluster_vip_net12.type" gives "12", while
      // "ora.cluster_vip_net.type" leaves an empty middle and gives null; leading zeros are kept.
      return num.matches("\\d+") ? num : null;
    }
  }

  public enum Database
  {
    NAME("ora.database.type"),
    TYPE_VERSION("1.1"),
    DB_UNIQUE_NAME(""),
    ORACLE_HOME(""),
    DATABASE_TYPE(""),
    CLUSTER_DATABASE("false"),
    MANAGEMENT_POLICY("AUTOMATIC"),
    ROLE("PRIMARY"),
    USR_ORA_DOMAIN(""),
    USR_ORA_OPEN_MODE("open"),
    USR_ORA_STOP_MODE("immediate"),
    GEN_USR_ORA_INST_NAME(""),
    RESTART_ATTEMPTS("2"),
    OMOTION_STATUS(""),
    CANDIDATE_SERVERS("");

    private final String m_value;

    Database(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum DiskGroup
  {
    NAME("ora.diskgroup.type");

    private final String m_value;

    DiskGroup(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum EONS
  {
    NAME("ora.eons.type"),
    TYPE_VERSION("1.1"),
    PORT(""),
    MULTICAST_ADDRESS(""),
    MULTICAST_PORT(""),
    DISCOVERY_METHOD(""),
    MEMBERS(""),
    PROPERTIES("");

    private final String m_value;

    EONS(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum GSD
  {
    NAME("ora.gsd.type"),
    TYPE_VERSION("1.1");

    private final String m_value;

    GSD(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum Listener
  {
    NAME("ora.listener.type"),
    TYPE_VERSION("1.1"),
    ORACLE_HOME(""),
    ENDPOINTS("");

    private final String m_value;

    Listener(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum Network
  {
    NAME("ora.network.type"),
    TYPE_VERSION("1.1"),
    USR_ORA_SUBNET(""),
    USR_ORA_NETMASK(""),
    USR_ORA_IF(""),
    USR_ORA_AUTO("");

    private final String m_value;

    Network(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum ONS
  {
    NAME("ora.ons.type"),
    TYPE_VERSION("1.1"),
    LOCAL_PORT(""),
    REMOTE_PORT(""),
    REMOTE_HOSTS(""),
    /**
     * EM_PORT takes its default from ResourceLiterals, so both places share one text.
     */
    EM_PORT(ResourceLiterals.ONS_EM_PORT.toString()),
    USE_EVM("true");

    private final String m_value;

    ONS(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum ScanListener
  {
    NAME("ora.scan_listener.type");

    private final String m_value;

    ScanListener(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  public enum Service
  {
    NAME("ora.service.type"),
    TYPE_VERSION("1.1"),
    SERVICE_NAME(""),
    DESCRIPTION(""),
    USR_ORA_DISCONNECT("false"),
    DEFAULT_TEMPLATE(""),
    RESTART_ATTEMPTS("0"),
    SERVER_POOLS(""),
    TAF_POLICY("NONE"),
    MANAGEMENT_POLICY("AUTOMATIC"),
    ROLE("PRIMARY"),
    DTP("0"),
    AQ_HA_NOTIFICATION("0"),
    FAILOVER_TYPE(""),
    FAILOVER_METHOD(""),
    FAILOVER_RETRIES(""),
    FAILOVER_DELAY(""),
    EDITION(""),
    RLB_GOAL("NONE"),
    CLB_GOAL("LONG"),
    GEN_SERVICE_NAME("");

    private final String m_value;

    Service(String value)
    {
      m_value = value;
    }

    @Override
    public String toString()
    {
      return m_value;
    }
  }

  /**
   * One attribute per constant of enumClass, in declaration order, each holding its default (the
   * type name for NAME). The list is new and mutable.
   */
  public static List<ResourceAttribute> getAttributes(
    @SuppressWarnings("rawtypes") Class<? extends Enum> enumClass)
  {
    // getEnumConstants returns declaration order, which keeps NAME first, and values come from
    // each constant's toString(). E.g. GSD gives NAME=ora.gsd.type and TYPE_VERSION=1.1.
    List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
    for (Enum<?> c : enumClass.getEnumConstants())
    {
      attrs.add(new ResourceAttribute(c.name(), c.toString()));
    }
    return attrs;
  }

  /**
   * The profile of a new resource of a type: copies of the type's attributes except those the
   * callers set themselves, with NAME still holding the type name and TYPE set to it.
   */
  public static List<ResourceAttribute> getProfile(List<ResourceAttribute> typeAttrs)
    throws CRSException
  {
    List<ResourceAttribute> profile = new ArrayList<ResourceAttribute>();
    String typeName = null;
    for (ResourceAttribute attr : typeAttrs)
    {
      // Filtering is by name alone, so one list entry such as TYPE_VERSION removes that attribute
      // whichever type enum produced it.
      if (s_notInProfile.contains(attr.getName()))
      {
        continue;
      }
      // The first NAME wins; a later duplicate is still copied into the profile but doesn't change
      // the TYPE value.
      if (typeName == null && attr.getName().equals(LocalResource.NAME.name()))
      {
        typeName = attr.getValue();
      }
      // A new attribute object is made for each kept entry, so setting values on the profile
      // leaves typeAttrs unchanged.
      profile.add(new ResourceAttribute(attr.getName(), attr.getValue()));
    }
    if (typeName == null)
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_NOT_EXISTS, LocalResource.NAME.name());
    }
    // TYPE goes last; since TYPE is filtered out above, an incoming TYPE never duplicates it. E.g.
    // GSD's attributes give NAME=ora.gsd.type then TYPE=ora.gsd.type, with TYPE_VERSION dropped.
    profile.add(new ResourceAttribute(ResourceLiterals.TYPE.name(), typeName));
    return profile;
  }

  /**
   * The name of attribute attrName as set for server x alone.
   */
  public static String getPerXName(String attrName, String x)
  {
    // E.g. getPerXName("CARDINALITY", "node1") gives "CARDINALITY@SERVERNAME(node1)"; x is
    // inserted as given, without checks.
    return attrName + "@SERVERNAME(" + x + ")";
  }
}
