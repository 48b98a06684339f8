// Stand-in for the resource manager daemon: one in-memory store of resource types, resources, their per-node state and server groups.
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.util.Utils;

/**
 * The resource manager, in memory and one per JVM. Entities are kept by kind and name with their
 * own attributes; a resource sees the base defaults, then its type's attributes, then its own.
 * A resource has an instance on each node it was started on, holding STATE (ONLINE or OFFLINE)
 * and LAST_SERVER (the node). The nodes are Cluster.getNodeNames(); every node is this host.
 * A start without a node places each resource from its attributes: on every node when its type
 * is one of those derived from local_resource (networks, listeners, ONS, EONS, GSD, ASM, disk
 * groups, ACFS), when its CARDINALITY is -1, or when it is a cluster database that is not RAC One
 * Node, in each case only on the servers of the server groups its SERVER_POOLS names, if it names
 * any; else on its PREFERRED_NODE if it has one (a VIP); else on this host.
 */
public class CRSNative
{
  private static final String NAME = ResourceType.LocalResource.NAME.name();
  private static final String TYPE = ResourceLiterals.TYPE.name();
  private static final String STATE = ResourceLiterals.STATE_ATTR_NAME.toString();
  private static final String LAST_SERVER = ResourceLiterals.CRS_LAST_SERVER.toString();
  private static final String ENABLED = ResourceType.LocalResource.ENABLED.name();
  private static final String ONLINE = "ONLINE";
  private static final String OFFLINE = "OFFLINE";
  private static final String SERVER_NAMES = "SERVER_NAMES";
  /** The types derived from local_resource; the project registers its types without BASE_TYPE. */
  private static final List<String> LOCAL_TYPES = Arrays.asList(ResourceType.LocalResource.NAME.toString(),
    ResourceType.Network.NAME.toString(), ResourceType.Listener.NAME.toString(),
    ResourceType.ONS.NAME.toString(), ResourceType.EONS.NAME.toString(), ResourceType.GSD.NAME.toString(),
    ResourceType.ASM.NAME.toString(), ResourceType.DiskGroup.NAME.toString(),
    ResourceType.AsmClusterFileSystem.NAME.toString());

  /** Kind to name to own attributes; ResourceInstance is derived from s_states. */
  private static final Map<CRSEntity.Type, Map<String, Map<String, String>>> s_entities =
    new EnumMap<CRSEntity.Type, Map<String, Map<String, String>>>(CRSEntity.Type.class);
  /** Resource name to node to state. */
  private static final Map<String, Map<String, String>> s_states =
    new HashMap<String, Map<String, String>>();
  private static long s_seqNumber;
  private static boolean s_upgradeMode;

  public static String[] queryResources(Filter filter) throws CRSException
  {
    return queryResources(CRSEntity.Type.Resource, filter);
  }

  /**
   * The names of the entities of that kind that match filter; for ResourceInstance, the
   * resources having a matching instance.
   */
  public static synchronized String[] queryResources(CRSEntity.Type type, Filter filter)
    throws CRSException
  {
    Set<String> names = new LinkedHashSet<String>();
    for (Map.Entry<String, Map<String, String>> e : views(type).entrySet())
    {
      if (filter.matches(e.getValue()))
      {
        names.add(e.getValue().get(NAME));
      }
    }
    return names.toArray(new String[names.size()]);
  }

  /**
   * The filters are combined left to right with op.
   */
  public static String[] queryResources(CRSEntity.Type type, Filter.Operator op, Filter[] filters)
    throws CRSException
  {
    Filter filter = filters[0];
    for (int i = 1; i < filters.length; i++)
    {
      filter = FilterFactoryImpl.getExpressionFilter(op, filter, filters[i]);
    }
    return queryResources(type, filter);
  }

  /**
   * The matching resources that have an instance on nodeName.
   */
  public static String[] queryResources(Filter filter, String nodeName) throws CRSException
  {
    return queryResources(CRSEntity.Type.ResourceInstance, FilterFactoryImpl.getExpressionFilter(
      Filter.Operator.AND, filter,
      FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ, LAST_SERVER, nodeName)));
  }

  /**
   * For each matching entity (key: its name, or name@node for an instance) the asked attributes
   * it has, or all when none is asked. evalFlag is not supported: values are returned as stored.
   */
  public static synchronized Map<String, Map<String, String>> searchEntities(
    CRSEntity.Type type, boolean evalFlag, Filter filter, String... attrNames) throws CRSException
  {
    Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
    for (Map.Entry<String, Map<String, String>> e : views(type).entrySet())
    {
      if (!filter.matches(e.getValue()))
      {
        continue;
      }
      Map<String, String> attrs = new LinkedHashMap<String, String>();
      for (String name : (attrNames.length == 0) ? e.getValue().keySet() : Arrays.asList(attrNames))
      {
        if (e.getValue().containsKey(name))
        {
          attrs.put(name, e.getValue().get(name));
        }
      }
      result.put(e.getKey(), attrs);
    }
    return result;
  }

  /**
   * Registers copies of attrs under name; a resource's TYPE must name a registered type.
   */
  public static synchronized void registerEntity(CRSEntity.Type type, String name,
                                                 ResourceAttribute[] attrs) throws CRSException
  {
    if (own(type).containsKey(name))
    {
      throw new CRSNativeException(PrCrMsgID.CRS_ENT_ALREADY_REGISTERED, type.typeAsString(), name);
    }
    Map<String, String> values = copy(new LinkedHashMap<String, String>(), attrs);
    if (type == CRSEntity.Type.Resource)
    {
      if (values.get(TYPE) == null)
      {
        throw new CRSNativeException(PrCrMsgID.RES_ATTR_NOT_EXISTS, TYPE);
      }
      if (!own(CRSEntity.Type.ResourceType).containsKey(values.get(TYPE)))
      {
        throw new CRSNativeException(PrCrMsgID.RES_TYPE_NOT_EXISTS, values.get(TYPE));
      }
    }
    own(type).put(name, values);
    s_seqNumber++;
  }

  /**
   * Adds or replaces own attributes; for a type this changes what its resources inherit.
   */
  public static synchronized void updateEntity(CRSEntity.Type type, String name,
                                               ResourceAttribute[] attrs) throws CRSException
  {
    copy(existing(type, name), attrs);
    s_seqNumber++;
  }

  /**
   * Removes an entity. A running resource, or a type that still has resources, needs force,
   * which stops the resource or removes the type's resources.
   */
  public static synchronized void unregisterEntity(CRSEntity.Type type, String name, boolean force)
    throws CRSException
  {
    existing(type, name);
    if (type == CRSEntity.Type.Resource && !force && !runningNodes(name).isEmpty())
    {
      throw new CRSNativeException(PrCrMsgID.RES_STILL_RUNNING, name, name);
    }
    if (type == CRSEntity.Type.ResourceType)
    {
      Iterator<Map.Entry<String, Map<String, String>>> it =
        own(CRSEntity.Type.Resource).entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, Map<String, String>> res = it.next();
        if (!name.equals(res.getValue().get(TYPE)))
        {
          continue;
        }
        if (!force)
        {
          throw new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, "remove", name,
                                       "resource " + res.getKey() + " is of this type");
        }
        it.remove();
        s_states.remove(res.getKey());
      }
    }
    own(type).remove(name);
    s_states.remove(name);
    s_seqNumber++;
  }

  /**
   * Brings every matching resource ONLINE on nodeName, or with null on the nodes the class
   * comment places it on. optionalAttrs change nothing here; dependencies are not enforced, so
   * force changes nothing either.
   * @throws AlreadyRunningException if all were running there already
   * @throws CRSCompositeOperationException naming the resources that could not start, those
   *         disabled on a node or placed on none
   */
  public static synchronized void startResources(Filter filter, boolean force, String nodeName,
                                                 ResourceAttribute[] optionalAttrs)
    throws AlreadyRunningException, CRSCompositeOperationException, CRSException
  {
    String[] names = matching("start", filter);
    if (nodeName != null && !nodes().contains(nodeName))
    {
      throw new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, "start", Utils.getString(names, ","),
                                   "unknown node " + nodeName);
    }
    Map<String, Exception> failures = new LinkedHashMap<String, Exception>();
    int started = 0;
    for (String name : names)
    {
      Map<String, String> view = views(CRSEntity.Type.Resource).get(name);
      List<String> placed = (nodeName == null) ? placement(view) : Arrays.asList(nodeName);
      if (placed.isEmpty())
      {
        failures.put(name, new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, "start", name,
                                                  "no node to place it on"));
      }
      for (String node : placed)
      {
        String enabled = view.get(ResourceType.getPerXName(ENABLED, node));
        if (ONLINE.equals(state(name, node)))
        {
          continue;
        }
        if ("0".equals((enabled != null) ? enabled : view.get(ENABLED)))
        {
          failures.put(name, new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, "start", name,
                                                    "disabled on " + node));
          continue;
        }
        setState(name, node, ONLINE);
        started++;
      }
    }
    if (!failures.isEmpty())
    {
      throw composite("start", failures);
    }
    if (started == 0)
    {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING, Utils.getString(names, ","));
    }
  }

  /**
   * Takes every matching running instance OFFLINE. A running resource on the same node with a
   * hard start dependency on a stopped one is stopped too with force; without force it makes
   * that stop fail. keepDepTgt and optionalAttrs change nothing here.
   * @throws AlreadyStoppedException if no matching instance was running
   */
  public static synchronized void stopResources(Filter filter, boolean force, boolean keepDepTgt,
                                                ResourceAttribute[] optionalAttrs)
    throws AlreadyStoppedException, CRSCompositeOperationException, CRSException
  {
    Map<String, Map<String, String>> instances = views(CRSEntity.Type.ResourceInstance);
    Set<String> toStop = new LinkedHashSet<String>();
    Set<String> names = new LinkedHashSet<String>();
    for (Map.Entry<String, Map<String, String>> e : instances.entrySet())
    {
      if (filter.matches(e.getValue()))
      {
        names.add(e.getValue().get(NAME));
        if (!OFFLINE.equals(e.getValue().get(STATE)))
        {
          toStop.add(e.getKey());
        }
      }
    }
    if (toStop.isEmpty())
    {
      // A resource that never ran on a node is OFFLINE there.
      for (Map.Entry<String, Map<String, String>> res : views(CRSEntity.Type.Resource).entrySet())
      {
        for (String node : nodes())
        {
          Map<String, String> view = new LinkedHashMap<String, String>(res.getValue());
          view.put(STATE, OFFLINE);
          view.put(LAST_SERVER, node);
          if (filter.matches(view))
          {
            names.add(res.getKey());
          }
        }
      }
      if (names.isEmpty())
      {
        throw new AlreadyStoppedException(PrCrMsgID.CRS_ACTION_FAILED, "stop", "", "no resource matches");
      }
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED,
                                        Utils.getString(names.toArray(new String[0]), ","));
    }
    Map<String, Exception> failures = new LinkedHashMap<String, Exception>();
    boolean changed = true;
    while (changed)
    {
      changed = false;
      for (Map.Entry<String, Map<String, String>> e : instances.entrySet())
      {
        Map<String, String> dependent = e.getValue();
        if (OFFLINE.equals(dependent.get(STATE)) || toStop.contains(e.getKey()))
        {
          continue;
        }
        for (String target : ResourceDependency.getResourceNames(
               new ResourceAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                                     dependent.get(ResourceType.LocalResource.START_DEPENDENCIES.name())),
               ResourceDependency.DepType.HARD_DEP))
        {
          String targetKey = target + "@" + dependent.get(LAST_SERVER);
          if (!toStop.contains(targetKey))
          {
            continue;
          }
          if (force)
          {
            toStop.add(e.getKey());
          }
          else
          {
            toStop.remove(targetKey);
            failures.put(target, new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, "stop", target,
                                                        dependent.get(NAME) + " depends on it"));
          }
          changed = true;
          break;
        }
      }
    }
    for (String key : toStop)
    {
      Map<String, String> instance = instances.get(key);
      setState(instance.get(NAME), instance.get(LAST_SERVER), OFFLINE);
    }
    if (!failures.isEmpty())
    {
      throw composite("stop", failures);
    }
  }

  /**
   * Has every matching resource checked. No agent runs here, so the states stay as they are.
   */
  public static synchronized void checkResources(Filter filter) throws CRSException
  {
    matching("check", filter);
  }

  /**
   * root and the owner of the CRS home administer the resource manager.
   */
  public static boolean hasCrsAdminRole(String user) throws CRSException
  {
    try
    {
      Util util = new Util();
      return "root".equals(user) || user.equals(util.getOracleUser(util.getCRSHome(), null));
    }
    catch (UtilException e)
    {
      throw new CRSNativeException(PrCrMsgID.CRS_JNI_CRS_ADMIN_FAILED, e, user);
    }
  }

  /**
   * A number that grows with every change of the store.
   */
  public static synchronized long getSeqNumber() throws CRSException
  {
    return s_seqNumber;
  }

  /**
   * Puts the manager in upgrade mode.
   */
  public static synchronized void setUpgradeFlag() throws CRSNativeException
  {
    s_upgradeMode = true;
  }

  private static Map<String, Map<String, String>> own(CRSEntity.Type type)
  {
    Map<String, Map<String, String>> entities = s_entities.get(type);
    if (entities == null)
    {
      entities = new LinkedHashMap<String, Map<String, String>>();
      s_entities.put(type, entities);
    }
    return entities;
  }

  private static Map<String, String> existing(CRSEntity.Type type, String name)
    throws CRSNativeException
  {
    Map<String, String> values = own(type).get(name);
    if (values == null)
    {
      throw new CRSNativeException(type.notExistsMsgId(), name);
    }
    return values;
  }

  /**
   * Copies the attribute values into values in order, so a later name wins; NAME is not kept.
   */
  private static Map<String, String> copy(Map<String, String> values, ResourceAttribute[] attrs)
  {
    for (ResourceAttribute attr : attrs)
    {
      if (!NAME.equals(attr.getName()))
      {
        values.put(attr.getName(), (attr.getValue() == null) ? "" : attr.getValue());
      }
    }
    return values;
  }

  /**
   * What the manager reports for each entity of that kind, by name (name@node for instances).
   */
  private static Map<String, Map<String, String>> views(CRSEntity.Type type)
  {
    Map<String, Map<String, String>> views = new LinkedHashMap<String, Map<String, String>>();
    if (type == CRSEntity.Type.ResourceInstance)
    {
      for (Map.Entry<String, Map<String, String>> res : views(CRSEntity.Type.Resource).entrySet())
      {
        Map<String, String> states = s_states.get(res.getKey());
        for (Map.Entry<String, String> st : (states == null) ? new HashMap<String, String>().entrySet()
                                                              : states.entrySet())
        {
          Map<String, String> view = new LinkedHashMap<String, String>(res.getValue());
          view.put(STATE, st.getValue());
          view.put(LAST_SERVER, st.getKey());
          views.put(res.getKey() + "@" + st.getKey(), view);
        }
      }
      return views;
    }
    for (Map.Entry<String, Map<String, String>> e : own(type).entrySet())
    {
      Map<String, String> view = new LinkedHashMap<String, String>();
      view.put(NAME, e.getKey());
      if (type == CRSEntity.Type.Resource)
      {
        baseDefaults(view, ResourceType.LocalResource.values());
        baseDefaults(view, ResourceType.ClusterResource.values());
        Map<String, String> typeAttrs = own(CRSEntity.Type.ResourceType).get(e.getValue().get(TYPE));
        if (typeAttrs != null)
        {
          view.putAll(typeAttrs);
        }
      }
      view.putAll(e.getValue());
      views.put(e.getKey(), view);
    }
    return views;
  }

  private static void baseDefaults(Map<String, String> view, Enum<?>[] attrs)
  {
    for (Enum<?> attr : attrs)
    {
      if (!attr.name().equals(NAME)
          && !attr.name().equals(ResourceType.LocalResource.TYPE_VERSION.name()))
      {
        view.put(attr.name(), attr.toString());
      }
    }
  }

  private static String[] matching(String action, Filter filter) throws CRSException
  {
    String[] names = queryResources(CRSEntity.Type.Resource, filter);
    if (names.length == 0)
    {
      throw new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, action, "", "no resource matches");
    }
    return names;
  }

  private static String state(String name, String node)
  {
    Map<String, String> states = s_states.get(name);
    return (states == null) ? null : states.get(node);
  }

  private static void setState(String name, String node, String state)
  {
    Map<String, String> states = s_states.get(name);
    if (states == null)
    {
      states = new LinkedHashMap<String, String>();
      s_states.put(name, states);
    }
    states.put(node, state);
    s_seqNumber++;
  }

  /**
   * The nodes a start without a node brings the resource of view up on, by the class comment.
   */
  private static List<String> placement(Map<String, String> view) throws CRSException
  {
    boolean everyNode = LOCAL_TYPES.contains(view.get(TYPE))
      || "-1".equals(view.get(ResourceType.ClusterResource.CARDINALITY.name()))
      || (Boolean.parseBoolean(view.get(ResourceType.Database.CLUSTER_DATABASE.name()))
          && !DatabaseType.RACOneNode.toString().equals(view.get(ResourceType.Database.DATABASE_TYPE.name())));
    String preferred = view.get(ResourceType.ClusterVIP.PREFERRED_NODE.name());
    String pools = view.get(ResourceType.ClusterResource.SERVER_POOLS.name()).trim();
    Set<String> servers = new HashSet<String>();
    for (String pool : pools.isEmpty() ? new String[0] : pools.split("\\s+"))
    {
      Map<String, String> group = own(CRSEntity.Type.ServerGroup).get(pool);
      if (group != null && group.get(SERVER_NAMES) != null)
      {
        servers.addAll(Arrays.asList(group.get(SERVER_NAMES).split(" ")));
      }
    }
    List<String> placed = new ArrayList<String>();
    for (String node : nodes())
    {
      if (everyNode ? (pools.isEmpty() || servers.contains(node))
                    : node.equals((preferred == null || preferred.isEmpty()) ? localNode() : preferred))
      {
        placed.add(node);
      }
    }
    return placed;
  }

  private static List<String> runningNodes(String name)
  {
    List<String> nodes = new ArrayList<String>();
    Map<String, String> states = s_states.get(name);
    if (states != null)
    {
      for (Map.Entry<String, String> e : states.entrySet())
      {
        if (!OFFLINE.equals(e.getValue()))
        {
          nodes.add(e.getKey());
        }
      }
    }
    return nodes;
  }

  private static List<String> nodes() throws CRSException
  {
    try
    {
      return Arrays.asList(Cluster.getNodeNames());
    }
    catch (ClusterException e)
    {
      throw new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, e, "list nodes for", "", e.getMessage());
    }
  }

  private static String localNode() throws CRSException
  {
    try
    {
      return Cluster.getHostName();
    }
    catch (ClusterException e)
    {
      throw new CRSNativeException(PrCrMsgID.CRS_ACTION_FAILED, e, "find the node for", "", e.getMessage());
    }
  }

  private static CRSCompositeOperationException composite(String action,
                                                          Map<String, Exception> failures)
  {
    List<String> details = new ArrayList<String>();
    for (Exception e : failures.values())
    {
      details.add(e.getMessage());
    }
    return new CRSCompositeOperationException(PrCrMsgID.CRS_ACTION_FAILED, failures, action,
      Utils.getString(failures.keySet().toArray(new String[0]), ","),
      Utils.getString(details.toArray(new String[0]), "; "));
  }
}
