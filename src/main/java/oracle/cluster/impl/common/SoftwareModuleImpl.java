/*
 * Presents a software module as a thin layer over one clusterware (CRS) resource held in
 * m_crsResource, so that querying state, enabling, starting, stopping, reading environment
 * variables and removing are each passed to that resource. Nearly every operation first checks
 * that the resource is present, then calls it and turns CRSException and NodeException into
 * SoftwareModuleException. "Already in that state" exceptions are rebuilt with this module's
 * user-assigned name and node names, so callers see module-level messages. A protected helper
 * compares a resource type's declared version with the registered one to decide whether an upgrade
 * is needed.
 */
package oracle.cluster.impl.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.NoVersionAvailableException;
import oracle.cluster.impl.crs.CRSAttributeNotFoundException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.CRSResourceTypeEntity;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.install.InstallGroup;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Base class that concrete modules extend; a subclass must assign m_crsResource before calling any
 * delegating method, because those methods fail with RES_NOT_EXISTS while it is null.
 */
public abstract class SoftwareModuleImpl extends ManageableEntityImpl implements SoftwareModule
{
  /**
   * Backing clusterware resource; null means the module has no resource, which isConfigured
   * reports as false and most other methods reject through assertCRSResource.
   */
  protected CRSResourceImpl m_crsResource;
  protected Version m_version;

  public InstallGroup installGroup() throws SoftwareModuleException {
    // Always fails, with a message saying the feature is not yet implemented.
    throw new SoftwareModuleException(PrCcMsgID.GET_INSTALL_GROUP_FAILED,
                                      new Object[] {"NOT IMPLEMENTED YET"});
  }

  public void setInstallGroup(InstallGroup install) throws SoftwareModuleException {
    // Always fails in the same way as installGroup.
    throw new SoftwareModuleException(PrCcMsgID.SET_INSTALL_GROUP_FAILED,
                                      new Object[] {"NOT IMPLEMENTED YET"});
  }

  public boolean isInstalled() throws SoftwareModuleException {
    // Subclass will override if necessary.
    return true;
  }

  public boolean isConfigured() throws SoftwareModuleException {
    try {
      // Short-circuit keeps a null resource from being dereferenced; a null resource gives false
      // here instead of an exception.
      return (m_crsResource != null) && m_crsResource.isRegistered();
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public boolean isRunning() throws SoftwareModuleException {
    // Unlike isConfigured, a missing resource is an error here rather than a false result.
    assertCRSResource();
    try {
      return m_crsResource.isRunning();
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public boolean isRunning(Node node) throws SoftwareModuleException {
    assertCRSResource();
    try {
      // Node names are resolved before the call, so a NodeException from getName is also wrapped.
      return m_crsResource.isRunning(node.getName());
    } catch (NodeException ne) {
      throw new SoftwareModuleException(ne);
    } catch (CRSException ce) {
      throw new SoftwareModuleException(ce);
    }
  }

  public boolean isEnabled() throws SoftwareModuleException {
    assertCRSResource();
    try {
      ResourceAttribute attr = m_crsResource.getAttribute(ResourceType.LocalResource.ENABLED.name());
      Trace.out("Enabled is " + attr.getValue());
      // ENABLED is stored as text: "1" gives true and "0" gives false; anything else, such as
      // "yes", falls through to the throw.
      if (attr.getValue().equals(String.valueOf(1)))
        return true;
      else if (attr.getValue().equals(String.valueOf(0)))
        return false;
      // Thrown inside the try, so the catch below wraps it into a SoftwareModuleException.
      throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, new Object[] {attr.getName(), attr.getValue()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public boolean isEnabled(Node node) throws SoftwareModuleException {
    assertCRSResource();
    try {
      String nodeName = node.getName();
      String enableName = ResourceType.LocalResource.ENABLED.name();
      // Builds the node-specific attribute name from the base ENABLED name and this node's name,
      // so a per-node setting wins over the resource-wide one.
      String attrName = ResourceType.getPerXName(enableName, nodeName);
      ResourceAttribute attr = null;
      try {
        attr = m_crsResource.getAttribute(attrName);
      } catch (CRSAttributeNotFoundException e) {
        // No per-node attribute; fall back to the resource-wide one.
        Trace.out("Looking for non perx attr");
        // A CRSAttributeNotFoundException from this fallback lookup is itself a CRSException, so a
        // resource lacking both attributes ends up as a SoftwareModuleException.
        attr = m_crsResource.getAttribute(enableName);
      }

      Trace.out("Attr %s: enabled is %s", new Object[] {attr.getName(), attr.getValue()});
      // Same "1"/"0" decoding as isEnabled(), applied to whichever attribute was found.
      if (attr.getValue().equals(String.valueOf(1)))
        return true;
      else if (attr.getValue().equals(String.valueOf(0)))
        return false;
      throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, new Object[] {attr.getName(), attr.getValue()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    } catch (NodeException ne) {
      throw new SoftwareModuleException(ne);
    }
  }

  public void enable() throws AlreadyEnabledException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.enable();
    } catch (AlreadyEnabledException e) {
      // Catching the specific exception before CRSException keeps it from being swallowed by the
      // broader handler; it is rebuilt with the module's user-assigned name and keeps the original
      // as its cause.
      throw new AlreadyEnabledException(PrCcMsgID.ALREADY_ENABLED, e, new Object[] {getUserAssignedName()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void disable() throws AlreadyDisabledException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.disable();
    } catch (AlreadyDisabledException e) {
      throw new AlreadyDisabledException(PrCcMsgID.ALREADY_DISABLED, e, new Object[] {getUserAssignedName()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void enable(List<Node> nodes) throws AlreadyEnabledException, CompositeOperationException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.enable(nodes);
    } catch (AlreadyEnabledException e) {
      // The PERX message variant also carries the affected nodes, joined as "n1,n2" by
      // getNodeNames.
      throw new AlreadyEnabledException(PrCcMsgID.ALREADY_ENABLED_PERX, e, new Object[] {getUserAssignedName(), getNodeNames(nodes)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void disable(List<Node> nodes) throws AlreadyDisabledException, CompositeOperationException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.disable(nodes);
    } catch (AlreadyDisabledException e) {
      throw new AlreadyDisabledException(PrCcMsgID.ALREADY_DISABLED_PERX, e, new Object[] {getUserAssignedName(), getNodeNames(nodes)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }


  public String getEnv(String varName) throws SoftwareModuleException {
    // Null, empty and whitespace-only names (e.g. "  ") are rejected before the resource is
    // checked, so this error wins even when the resource is missing.
    if ((varName == null) || (varName.trim().length() == 0))
      throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, new Object[] {"varName", varName});
    assertCRSResource();
    try {
      return m_crsResource.getEnv(varName);
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public Map<String, String> getEnv() throws SoftwareModuleException {
    assertCRSResource();
    try {
      return m_crsResource.getEnv();
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void setEnv(Map<String, String> envMap) throws SoftwareModuleException {
    Map<String, String> envCopy = null;
    // A null or empty input is replaced by a new empty map, so the resource always gets a non-null
    // map; a non-empty one is passed as a fresh HashMap rather than the caller's instance.
    if (null == envMap || envMap.isEmpty()) {
      envCopy = new HashMap<String, String>(0);
    } else {
      envCopy = new HashMap<String, String>(envMap);
    }

    // The copy is made before this check, so a missing resource still fails after the copy.
    assertCRSResource();
    try {
      m_crsResource.setEnv(envCopy);
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void start() throws AlreadyRunningException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.start();
    } catch (AlreadyRunningException e) {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING, e, new Object[] {getUserAssignedName()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * The attribute array is passed through unchanged; only the error mapping is added here.
   */
  public void start(ResourceAttribute[] resourceAttributes) throws AlreadyRunningException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.start(resourceAttributes);
    } catch (AlreadyRunningException e) {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING, e, new Object[] {getUserAssignedName()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }

  }

  public void start(Node node) throws AlreadyRunningException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.start(node);
    } catch (AlreadyRunningException e) {
      // getNodeName may itself throw SoftwareModuleException if the node's name cannot be read
      // while the message is being built.
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, e, new Object[] {getUserAssignedName(), getNodeName(node)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    } catch (NodeException e) {
      Trace.out("Calling start, encountered NodeException");
      throw new SoftwareModuleException(e);
    }
  }

  public void start(Node node, ResourceAttribute[] resourceAttributes) throws AlreadyRunningException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.start(node, resourceAttributes);
    } catch (AlreadyRunningException e) {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, e, new Object[] {getUserAssignedName(), getNodeName(node)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    } catch (NodeException e) {
      Trace.out("Calling start, encountered NodeException");
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * Only AlreadyRunningException is translated for list starts; any other exception the resource
   * call raises propagates as thrown, including CompositeOperationException from a partial
   * multi-node start.
   */
  public void start(List<Node> nodes) throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.start(nodes);
    } catch (AlreadyRunningException e) {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, e, new Object[] {getUserAssignedName(), getNodeNames(nodes)});
    }
  }

  public void start(List<Node> nodes, ResourceAttribute[] resourceAttributes)
    throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException 
  {
    assertCRSResource();
    try {
      m_crsResource.start(nodes, resourceAttributes);
    } catch (AlreadyRunningException e) {
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING_PERX, e, new Object[] {getUserAssignedName(), getNodeNames(nodes)});
    }
  }

  /**
   * The force flag is passed straight to the resource; what force does is decided there.
   */
  public void stop(boolean force) throws AlreadyStoppedException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.stop(force);
    } catch (AlreadyStoppedException e) {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED, e, new Object[] {getUserAssignedName()});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void stop(Node node, boolean force) throws AlreadyStoppedException, SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.stop(node, force);
    } catch (AlreadyStoppedException e) {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED_PERX, e, new Object[] {getUserAssignedName(), getNodeName(node)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    } catch (NodeException e) {
      Trace.out("Calling stop, encountered NodeException");
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * Unlike the list form of start, CRSException is wrapped here as well.
   */
  public void stop(List<Node> nodes, boolean force)
    throws AlreadyStoppedException,
           CompositeOperationException,
           SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.stop(nodes, force);
    } catch (AlreadyStoppedException e) {
      throw new AlreadyStoppedException(PrCcMsgID.ALREADY_STOPPED_PERX, e, new Object[] {getUserAssignedName(), getNodeNames(nodes)});
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * @return Version object reported by the underlying CRS resource.
   * @throws NoVersionAvailableException if there is no CRS resource
   */
  public Version version()
    throws NoVersionAvailableException, SoftwareModuleException
  {
    try {
      // A missing resource is reported as NoVersionAvailableException naming this module, not via
      // assertCRSResource.
      if  (m_crsResource == null)
        throw new NoVersionAvailableException(PrCcMsgID.VERSION_NOT_AVAILABLE, new Object[] {getName()});
      return m_crsResource.version();
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public CRSResource crsResource() throws NotExistsException, SoftwareModuleException {
    try {
      // Gives back the resource only when it exists and is registered; an unregistered resource is
      // reported as not existing.
      if ((m_crsResource == null) || (!m_crsResource.isRegistered()))
        throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, new Object[] {(m_crsResource != null) ? m_crsResource.getName() : getName()});
      return m_crsResource;
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void remove(boolean force) throws AlreadyRunningException, SoftwareModuleException {
    try {
      assertCRSResource();
      // With force false, a running resource blocks removal; with force true, the running check is
      // skipped and force is passed to the resource. A SoftwareModuleException from isRunning
      // propagates unchanged, since only CRSException is caught.
      if (!force && isRunning())
        throw new AlreadyRunningException(PrCrMsgID.RES_STILL_RUNNING, new Object[] {m_name, m_displayName});
      m_crsResource.remove(force);
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  public void check() throws SoftwareModuleException {
    assertCRSResource();
    try {
      m_crsResource.check();
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * Precondition: clazz declares constants named NAME and TYPE_VERSION, whose toString values give
   * the resource type name and the target version as a numeric string.
   */
  protected boolean isTypeUpgradeNeeded(Class<? extends Enum> clazz) throws SoftwareModuleException {
    try {
      Enum name = null;
      Enum typeVersion = null;
      // Matching is by constant name, so any enum with those two names works whatever else it
      // declares; if a name appears more than once, the last match wins.
      for (Enum constant : clazz.getEnumConstants()) {
        if (constant.name().equals(ResourceType.LocalResource.NAME.name())) {
          name = constant;
          Trace.out("name = " + name.toString());
        } else if (constant.name().equals(ResourceType.LocalResource.TYPE_VERSION.name())) {
          typeVersion = constant;
          Trace.out("type version = " + typeVersion.toString());
        }
      }
      CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
      // Looks the type up by a NAME attribute built from the enum's NAME value.
      ResourceAttribute typeAttr = cf.create(ResourceType.LocalResource.NAME.name(), name.toString());
      CRSResourceTypeEntity resType = cf.getResourceTypeEntity(typeAttr);
      boolean typeUpgradeNeeded = false;
      try {
        // Reads only TYPE_VERSION and uses the first entry of the returned list.
        List<ResourceAttribute> attrList = resType.getAttributes(new String[]{ResourceType.LocalResource.TYPE_VERSION.name()});
        String currTypeVerValue = attrList.get(0).getValue();
        // Both versions are parsed as doubles, so a non-numeric string raises
        // NumberFormatException, which is not caught here.
        double typeVer = new Double(typeVersion.toString()).doubleValue();
        double currTypeVer = new Double(currTypeVerValue).doubleValue();
        Trace.out("type version = " + typeVer + ", current type version = " + currTypeVer);
        // Example: target "2.0" and registered "1.5" give 1.5 < 2.0, so an upgrade is needed;
        // equal or higher registered versions give false.
        if (currTypeVer < typeVer) {
          typeUpgradeNeeded = true;
        }
      } catch (CRSAttributeNotFoundException e) {
        Trace.out("Cannot find the crs attribute, so upgraded is needed");
        // A type with no TYPE_VERSION attribute is treated as out of date.
        typeUpgradeNeeded = true;
      }
      return typeUpgradeNeeded;
    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }

  private String getNodeNames(List<Node> nodeList) throws SoftwareModuleException {
    StringBuilder sb = null;
    try {
      // A single node returns its name directly, without a builder.
      if (nodeList.size() == 1)
        return nodeList.get(0).getName();

      sb = new StringBuilder();
      for (Node node : nodeList) {
        // Commas go only between names, with no spaces: [n1, n2, n3] gives "n1,n2,n3". An empty
        // list gives "".
        if (sb.length() > 0)
          sb.append("," + node.getName());
        else
          sb.append(node.getName());
      }
    } catch (NodeException e) {
      throw new SoftwareModuleException(e);
    }
    return sb.toString();
  }

  private String getNodeName(Node node) throws SoftwareModuleException {
    // Wraps one node in a list so it takes the single-node path of getNodeNames and gets the same
    // NodeException mapping.
    List<Node> nodeList = new ArrayList<Node>(1);
    nodeList.add(node);
    return getNodeNames(nodeList);
  }

  /**
   * Guard used by most delegating methods; the error names the module by m_name because there is
   * no resource name to report.
   */
  private final void assertCRSResource() throws SoftwareModuleException {
    if (m_crsResource == null)
      throw new SoftwareModuleException(PrCrMsgID.RES_NOT_EXISTS, new Object[] {m_name});
  }

}
