/*
 * Base handle for resources, resource types and server groups, identified by kind and NAME value.
 * Every query or change goes to CRSNative with the kind and a filter matching NAME to the handle's
 * name. Nothing is cached, so each call sees the manager's current state. getInstance picks the
 * subclass; register, update and unregister change the entity, while isRegistered and
 * getAttributes read it.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;

/**
 * A handle on an entity of the resource manager, holding only its kind and name: all state lives
 * in the manager, so two handles on one name always agree.
 */
public abstract class CRSEntity
{
  public enum Type
  {
    Resource("resource", PrCrMsgID.RES_NOT_EXISTS),
    ResourceType("resource type", PrCrMsgID.RES_TYPE_NOT_EXISTS),
    ResourceInstance("resource instance", PrCrMsgID.RES_NOT_EXISTS),
    ServerGroup("server group", PrCrMsgID.SERVER_GROUP_NOT_EXISTS);

    private final String m_text;
    private final String m_notExistsId;

    Type(String text, String notExistsId)
    {
      m_text = text;
      m_notExistsId = notExistsId;
    }

    /**
     * The kind as message text, e.g. "resource type".
     */
    public String typeAsString()
    {
      return m_text;
    }

    /**
     * The message id saying that an entity of this kind, its name the only argument, does not
     * exist.
     */
    String notExistsMsgId()
    {
      return m_notExistsId;
    }
  }

  /**
   * The NAME attribute name, used both to validate the constructor's attribute and to build
   * nameFilter.
   */
  protected static final String NAME = ResourceType.LocalResource.NAME.name();

  protected final Type m_type;
  protected final String m_name;

  protected CRSEntity(Type type, ResourceAttribute nameAttr) throws CRSException
  {
    // The attribute's name is compared ignoring case, but its value is kept exactly as given and
    // later matched case-sensitively by nameFilter.
    if (!NAME.equalsIgnoreCase(nameAttr.getName()))
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_NAME_INVALID, nameAttr.getName(), NAME);
    }
    // Null, empty or all-whitespace names are refused; a name with surrounding spaces is accepted
    // and stored untrimmed.
    if (nameAttr.getValue() == null || nameAttr.getValue().trim().length() == 0)
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, NAME, nameAttr.getValue());
    }
    m_type = type;
    m_name = nameAttr.getValue();
  }

  /**
   * A new handle of the class for that kind; registration is not checked.
   */
  public static CRSEntity getInstance(Type type, ResourceAttribute nameAttr) throws CRSException
  {
    switch (type)
    {
      case Resource:
        return new CRSResourceImpl(nameAttr);
      case ResourceType:
        return new CRSResourceTypeEntity(nameAttr);
      case ServerGroup:
        return new CRSServerGroupEntity(nameAttr.getValue());
      // ResourceInstance has no handle class and lands here, as would any kind added to Type
      // without a case.
      default:
        throw new CRSException(PrCcMsgID.INVALID_PARAM_VALUE, "type", type.typeAsString());
    }
  }

  public String getName()
  {
    return m_name;
  }

  public String typeAsString()
  {
    return m_type.typeAsString();
  }

  public boolean isRegistered() throws CRSException
  {
    return CRSNative.queryResources(m_type, nameFilter()).length > 0;
  }

  /**
   * Registers the entity with copies of the given attributes; of two with one name the later
   * wins.
   */
  public void register(List<ResourceAttribute> attrs) throws AlreadyExistsException, CRSException
  {
    // A separate query runs before registering, so an existing entity is reported as
    // AlreadyExistsException naming its kind and name.
    if (isRegistered())
    {
      throw new AlreadyExistsException(PrCrMsgID.CRS_ENT_ALREADY_REGISTERED, typeAsString(), m_name);
    }
    CRSNative.registerEntity(m_type, m_name, attrs.toArray(new ResourceAttribute[attrs.size()]));
  }

  public ResourceAttribute getAttribute(String name) throws CRSException
  {
    // getAttributes with one name either returns a one-element list or throws, so index 0 always
    // exists.
    return getAttributes(name).get(0);
  }

  /**
   * New attributes holding the entity's values: of the names given, in that order and spelling,
   * or all of them (NAME included) when no name is given.
   * @throws CRSAttributeNotFoundException if a named attribute does not exist
   */
  public List<ResourceAttribute> getAttributes(String... names) throws CRSException
  {
    // Only the entry keyed by the exact name is used; a null result means no such entity and is
    // reported with the kind's own not-exists message.
    Map<String, String> view = CRSNative.searchEntities(m_type, false, nameFilter()).get(m_name);
    if (view == null)
    {
      throw new CRSException(m_type.notExistsMsgId(), m_name);
    }
    List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
    // With no names, every attribute in the view is returned in the map's iteration order.
    if (names.length == 0)
    {
      for (Map.Entry<String, String> e : view.entrySet())
      {
        attrs.add(new ResourceAttribute(e.getKey(), e.getValue()));
      }
    }
    for (String name : names)
    {
      // An attribute present with a null value counts as missing too.
      if (view.get(name) == null)
      {
        throw new CRSAttributeNotFoundException(PrCrMsgID.RES_ATTR_NOT_EXISTS, name);
      }
      attrs.add(new ResourceAttribute(name, view.get(name)));
    }
    return attrs;
  }

  /**
   * Adds or replaces attributes of the entity itself.
   */
  public void update(ResourceAttribute... attrs) throws CRSException
  {
    CRSNative.updateEntity(m_type, m_name, attrs);
  }

  /**
   * Removes the entity from the manager; see CRSNative.unregisterEntity for force.
   */
  protected void unregister(boolean force) throws CRSException
  {
    CRSNative.unregisterEntity(m_type, m_name, force);
  }

  protected Filter nameFilter() throws CRSException
  {
    // An EQ filter on NAME, so lookups match the name exactly and case-sensitively.
    return FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ, NAME, m_name);
  }
}
