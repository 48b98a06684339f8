/*
 * Resource handle that adds start, stop, enable, disable, environment, permission and version
 * operations to CRSEntity. Most public operations call checkRegistered first, then pass CRSNative
 * a filter built from nameFilter, sometimes narrowed to one node by LAST_SERVER. Single-resource
 * calls rewrap an already-in-state exception so it names the resource, and wrap any composite
 * failure in a CRSException. The list-of-nodes forms run a NodeAction per node through onNodes,
 * which gathers per-node failures and the nodes where nothing changed.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.util.Utils;

/**
 * A resource of the resource manager. Every operation on an unregistered resource fails with
 * RES_NOT_EXISTS. The forms taking a list of nodes act on each node and collect the nodes that
 * failed into a CRSCompositeOperationException.
 */
public class CRSResourceImpl extends CRSEntity implements CRSResource
{
  /** The attribute holding the environment, as NAME=value pairs separated by spaces. */
  private static final String ENV_ATTR = "USR_ORA_ENV";
  /**
   * STATE and LAST_SERVER are read from resource instances: the state selects the running ones,
   * and the last server names their node.
   */
  private static final String ENABLED = ResourceType.LocalResource.ENABLED.name();
  private static final String STATE = ResourceLiterals.STATE_ATTR_NAME.toString();
  private static final String LAST_SERVER = ResourceLiterals.CRS_LAST_SERVER.toString();

  protected CRSResourceImpl(ResourceAttribute nameAttr) throws CRSException
  {
    super(Type.Resource, nameAttr);
  }

  public boolean isRunning() throws CRSException
  {
    // True if at least one instance is ONLINE or INTERMEDIATE on any node.
    return !fetchRunningNodes().isEmpty();
  }

  public boolean isRunning(String nodeName) throws CRSException
  {
    // Node names are compared exactly, with List.contains.
    return fetchRunningNodes().contains(nodeName);
  }

  public List<String> fetchRunningNodes() throws CRSException
  {
    checkRegistered();
    // INTERMEDIATE counts as running along with ONLINE.
    Filter running = FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
      FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ, STATE, "ONLINE"),
      FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ, STATE, "INTERMEDIATE"));
    // Searches resource instances rather than the resource itself and asks only for LAST_SERVER;
    // the map's keys are not used.
    Map<String, Map<String, String>> instances = CRSNative.searchEntities(Type.ResourceInstance, false,
      FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND, nameFilter(), running), LAST_SERVER);
    List<String> nodes = new ArrayList<String>();
    for (Map<String, String> instance : instances.values())
    {
      // One entry per matching instance, so a node appears twice if two running instances report
      // it.
      nodes.add(instance.get(LAST_SERVER));
    }
    return nodes;
  }

  public void enable() throws AlreadyEnabledException, CRSException
  {
    // setEnabled returns true when the value already was 1, which becomes AlreadyEnabledException;
    // otherwise ENABLED has just been written.
    if (setEnabled(ENABLED, "1"))
    {
      throw new AlreadyEnabledException(PrCcMsgID.ALREADY_ENABLED, m_name);
    }
  }

  public void disable() throws AlreadyDisabledException, CRSException
  {
    if (setEnabled(ENABLED, "0"))
    {
      throw new AlreadyDisabledException(PrCcMsgID.ALREADY_DISABLED, m_name);
    }
  }

  public void enable(List<Node> nodes)
    throws AlreadyEnabledException, CompositeOperationException, CRSException
  {
    // A failed node throws out of setEnabled as CRSCompositeOperationException before this check.
    // already is non-null only if every node was already enabled, for example "n1,n2".
    String already = setEnabled(nodes, "1");
    if (already != null)
    {
      throw new AlreadyEnabledException(PrCcMsgID.ALREADY_ENABLED_PERX, m_name, already);
    }
  }

  public void disable(List<Node> nodes)
    throws AlreadyDisabledException, CompositeOperationException, CRSException
  {
    String already = setEnabled(nodes, "0");
    if (already != null)
    {
      throw new AlreadyDisabledException(PrCcMsgID.ALREADY_DISABLED_PERX, m_name, already);
    }
  }

  /**
   * @return the variable's value, or null if it is not set
   */
  public String getEnv(String name) throws CRSException
  {
    return getEnv().get(name);
  }

  public Map<String, String> getEnv() throws CRSException
  {
    Map<String, String> env = new LinkedHashMap<String, String>();
    String value;
    try
    {
      // A resource with no USR_ORA_ENV attribute yields an empty map rather than an error; an
      // unregistered resource still throws from getAttribute.
      value = getAttribute(ENV_ATTR).getValue();
    }
    catch (CRSAttributeNotFoundException e)
    {
      return env;
    }
    // Each match is one variable. Which groups hold the name and value depends on which
    // alternative of the shared pattern matched: groups 2 and 3 for one, 5 and 6 for the other.
    Matcher m = CRSFactoryImpl.getEnvPattern().matcher(value);
    while (m.find())
    {
      String name = (m.group(2) != null) ? m.group(2) : m.group(5);
      // Names are trimmed and values kept as matched. A name repeated in the string keeps its last
      // value, and the LinkedHashMap keeps first-seen order.
      env.put(name.trim(), (m.group(3) != null) ? m.group(3) : m.group(6));
    }
    return env;
  }

  /**
   * Replaces the whole environment; empty values and values holding whitespace, ',' or '=' are
   * quoted, a value holding '"' is refused.
   */
  public void setEnv(Map<String, String> env) throws CRSException
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : env.entrySet())
    {
      String value = e.getValue();
      // Quoting uses double quotes, so a value holding one cannot be written. It is refused before
      // update runs, so no entry is written at all.
      if (value.indexOf('"') >= 0)
      {
        throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, e.getKey(), value);
      }
      // For example, {A="x y", B="1", C=""} becomes A="x y" B=1 C="". This way a space or comma in
      // a value cannot split it into another variable when getEnv parses it back.
      if (value.isEmpty() || value.matches("(?s).*[\\s,=].*"))
      {
        value = "\"" + value + "\"";
      }
      sb.append(sb.length() > 0 ? " " : "").append(e.getKey()).append('=').append(value);
    }
    // The attribute is replaced as a whole, so variables not in env are dropped; an empty map
    // writes an empty string.
    update(new ResourceAttribute(ENV_ATTR, sb.toString()));
  }

  public void start() throws AlreadyRunningException, CRSException
  {
    // The cast selects the (boolean, ResourceAttribute[]) overload and passes no options.
    start(false, (ResourceAttribute[]) null);
  }

  public void start(ResourceAttribute[] opts) throws AlreadyRunningException, CRSException
  {
    start(false, opts);
  }

  public void start(boolean force) throws AlreadyRunningException, CRSException
  {
    start(force, (ResourceAttribute[]) null);
  }

  public void start(boolean force, ResourceAttribute[] opts)
    throws AlreadyRunningException, CRSException
  {
    checkRegistered();
    try
    {
      // No node is named (null is passed), so CRSNative gets no placement.
      CRSNative.startResources(nameFilter(), force, null, opts);
    }
    catch (AlreadyRunningException e)
    {
      // Rewrapped so the message names this resource.
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING, e, m_name);
    }
    catch (CRSCompositeOperationException e)
    {
      // Only this one resource matches the filter, so a composite failure is reported as a plain
      // CRSException.
      throw new CRSException(e);
    }
  }

  public void start(Node node) throws AlreadyRunningException, CRSException, NodeException
  {
    start(node, null);
  }

  public void start(Node node, ResourceAttribute[] opts)
    throws AlreadyRunningException, CRSException, NodeException
  {
    checkRegistered();
    String nodeName = node.getName();
    try
    {
      // As in start above, but the node name is passed and force is always false.
      CRSNative.startResources(nameFilter(), false, nodeName, opts);
    }
    catch (AlreadyRunningException e)
    {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, e, m_name, nodeName);
    }
    catch (CRSCompositeOperationException e)
    {
      throw new CRSException(e);
    }
  }

  public void start(List<Node> nodes) throws AlreadyRunningException, CompositeOperationException
  {
    startOnNodes(false, nodes, null);
  }

  public void start(List<Node> nodes, ResourceAttribute[] opts)
    throws AlreadyRunningException, CompositeOperationException
  {
    startOnNodes(false, nodes, opts);
  }

  public void start(boolean force, List<Node> nodes)
    throws AlreadyRunningException, CompositeOperationException, CRSException
  {
    startOnNodes(force, nodes, null);
  }

  public void start(boolean force, List<Node> nodes, ResourceAttribute[] opts)
    throws AlreadyRunningException, CompositeOperationException, CRSException
  {
    startOnNodes(force, nodes, opts);
  }

  public void stop(boolean force) throws AlreadyStoppedException, CRSException
  {
    // keepDepTgt defaults to true in the forms that don't take it.
    stop(force, true, null);
  }

  public void stop(boolean force, boolean keepDepTgt) throws AlreadyStoppedException, CRSException
  {
    stop(force, keepDepTgt, null);
  }

  public void stop(boolean force, ResourceAttribute[] opts)
    throws AlreadyStoppedException, CRSException
  {
    stop(force, true, opts);
  }

  public void stop(boolean force, boolean keepDepTgt, ResourceAttribute[] opts)
    throws AlreadyStoppedException, CRSException
  {
    checkRegistered();
    try
    {
      CRSNative.stopResources(nameFilter(), force, keepDepTgt, opts);
    }
    catch (AlreadyStoppedException e)
    {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED, e, m_name);
    }
    catch (CRSCompositeOperationException e)
    {
      throw new CRSException(e);
    }
  }

  public void stop(Node node, boolean force)
    throws AlreadyStoppedException, CRSException, NodeException
  {
    checkRegistered();
    String nodeName = node.getName();
    try
    {
      // nodeFilter selects only the instance whose LAST_SERVER is this node, so instances
      // elsewhere are not targeted.
      CRSNative.stopResources(nodeFilter(nodeName), force, true, null);
    }
    catch (AlreadyStoppedException e)
    {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED_PERX, e, m_name, nodeName);
    }
    catch (CRSCompositeOperationException e)
    {
      throw new CRSException(e);
    }
  }

  public void stop(List<Node> nodes, boolean force)
    throws AlreadyStoppedException, CompositeOperationException, CRSException
  {
    stop(nodes, force, null);
  }

  public void stop(final List<Node> nodes, final boolean force, final ResourceAttribute[] opts)
    throws AlreadyStoppedException, CompositeOperationException, CRSException
  {
    // Each node is stopped separately. An AlreadyStoppedException on a node only marks that node,
    // and AlreadyStoppedException is thrown only if every node was already stopped.
    String already = onNodes("stop", nodes, new NodeAction()
    {
      public boolean apply(String node) throws CRSException, CompositeOperationException
      {
        try
        {
          CRSNative.stopResources(nodeFilter(node), force, true, opts);
          return false;
        }
        catch (AlreadyStoppedException e)
        {
          return true;
        }
      }
    });
    if (already != null)
    {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED_PERX, m_name, already);
    }
  }

  public Version version() throws CRSException
  {
    // A missing VERSION attribute throws CRSAttributeNotFoundException from getAttribute; a value
    // Version cannot parse is reported with the attribute name and the raw value.
    String value = getAttribute(ResourceType.LocalResource.VERSION.name()).getValue();
    try
    {
      return Version.getVersion(value);
    }
    catch (ConfigurationException e)
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, e,
                             ResourceType.LocalResource.VERSION.name(), value);
    }
  }

  /**
   * Without force a running resource is refused; with force it is stopped and removed.
   */
  public void remove(boolean force) throws CRSException
  {
    checkRegistered();
    // isRunning checks registration again with one more query. With force, the running check is
    // skipped and unregister is asked to force.
    if (!force && isRunning())
    {
      // Both message arguments are this resource's name.
      throw new CRSException(PrCrMsgID.RES_STILL_RUNNING, m_name, m_name);
    }
    unregister(force);
  }

  public void check() throws CRSException
  {
    checkRegistered();
    CRSNative.checkResources(nameFilter());
  }

  public ResourcePermissionsImpl getPermissions() throws CRSException
  {
    try
    {
      // A missing ACL attribute yields a ResourcePermissionsImpl built with no arguments instead
      // of an error.
      return new ResourcePermissionsImpl(getAttribute(ResourceLiterals.ACL_ATTR.toString()).getValue());
    }
    catch (CRSAttributeNotFoundException e)
    {
      return new ResourcePermissionsImpl();
    }
  }

  public void setPermissions(ResourcePermissionsImpl perm) throws CRSException
  {
    update(new ResourceAttribute(ResourceLiterals.ACL_ATTR.toString(), perm.getAclString()));
  }

  /**
   * Queries the manager on each call, so a resource removed elsewhere fails here on the next
   * operation.
   */
  private void checkRegistered() throws CRSException
  {
    if (!isRegistered())
    {
      throw new CRSException(PrCrMsgID.RES_NOT_EXISTS, m_name);
    }
  }

  private Filter nodeFilter(String nodeName) throws CRSException
  {
    // Matches the resource by NAME and its instance by node, both exactly.
    return FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND, nameFilter(),
      FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ, LAST_SERVER, nodeName));
  }

  private void startOnNodes(final boolean force, List<Node> nodes, final ResourceAttribute[] opts)
    throws AlreadyRunningException, CRSCompositeOperationException
  {
    String already = onNodes("start", nodes, new NodeAction()
    {
      public boolean apply(String node) throws CRSException, CompositeOperationException
      {
        try
        {
          // Uses nameFilter and passes the node, unlike the list form of stop, which narrows the
          // filter by LAST_SERVER.
          CRSNative.startResources(nameFilter(), force, node, opts);
          return false;
        }
        catch (AlreadyRunningException e)
        {
          return true;
        }
      }
    });
    if (already != null)
    {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, m_name, already);
    }
  }

  /**
   * Sets attrName ("ENABLED" or its per-node form) to value unless its effective value, the
   * per-node value else ENABLED, already is value.
   * @return true if it already was
   */
  private boolean setEnabled(String attrName, String value) throws CRSException
  {
    String current;
    try
    {
      current = getAttribute(attrName).getValue();
    }
    catch (CRSAttributeNotFoundException e)
    {
      // With no per-node attribute, the resource-wide ENABLED decides. If ENABLED is 1 and n1 has
      // no value of its own, enabling on n1 reports already enabled and writes nothing, while
      // disabling on n1 writes the per-node attribute as 0.
      current = getAttribute(ENABLED).getValue();
    }
    // Compared as strings, so only "1" and "0" exactly count as a match.
    if (current.equals(value))
    {
      return true;
    }
    update(new ResourceAttribute(attrName, value));
    return false;
  }

  private String setEnabled(List<Node> nodes, final String value)
    throws CRSCompositeOperationException
  {
    // The action word only labels the CRS_ACTION_FAILED message.
    return onNodes("1".equals(value) ? "enable" : "disable", nodes, new NodeAction()
    {
      public boolean apply(String node) throws CRSException
      {
        return setEnabled(ResourceType.getPerXName(ENABLED, node), value);
      }
    });
  }

  private interface NodeAction
  {
    /**
     * @return true if there was nothing to do on node
     */
    boolean apply(String node) throws CRSException, CompositeOperationException;
  }

  /**
   * Applies act on each node and collects the nodes where it failed.
   * @return the nodes, comma-separated, if on every one of them there was nothing to do, else null
   * @throws CRSCompositeOperationException mapping each failed node to its exception
   */
  private String onNodes(String action, List<Node> nodes, NodeAction act)
    throws CRSCompositeOperationException
  {
    Map<String, Exception> failures = new LinkedHashMap<String, Exception>();
    List<String> alreadyNodes = new ArrayList<String>();
    List<String> details = new ArrayList<String>();
    for (Node node : nodes)
    {
      // Set before getName is called, so a failure in getName still has a key in failures.
      String nodeName = String.valueOf(node);
      try
      {
        nodeName = node.getName();
        // Checked per node, so an unregistered resource records every node as a failure rather
        // than stopping the loop.
        checkRegistered();
        if (act.apply(nodeName))
        {
          alreadyNodes.add(nodeName);
        }
      }
      catch (NodeException | CRSException | CompositeOperationException e)
      {
        // Nodes with the same name share one key, and the later exception replaces the earlier
        // one, while details keeps both lines.
        failures.put(nodeName, e);
        details.add(nodeName + ": " + e.getMessage());
      }
    }
    // Any failure throws, even if other nodes were changed. Those changes stay, and the
    // already-in-state result is lost.
    if (!failures.isEmpty())
    {
      throw new CRSCompositeOperationException(PrCrMsgID.CRS_ACTION_FAILED, failures, action, m_name,
                                               Utils.getString(details.toArray(new String[0]), "; "));
    }
    // For example, if n1 and n2 were both already in the state this returns "n1,n2"; if either one
    // changed it returns null, and an empty list also gives null.
    return (!nodes.isEmpty() && alreadyNodes.size() == nodes.size())
      ? Utils.getString(alreadyNodes.toArray(new String[0]), ",") : null;
  }
}
