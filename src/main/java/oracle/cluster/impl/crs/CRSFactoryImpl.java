/*
 * Acts as a process-wide singleton factory that builds CRS attributes, dependencies, entities and
 * filters, and passes searches, start/stop calls and upgrades to CRSNative. Entity creation runs
 * from create(type, list), through an optional step that writes an ACL attribute, into
 * createhelper, which takes the NAME attribute out of a copy of the list, rejects entities that
 * are already registered and registers the rest. Each search method wraps every name that
 * CRSNative returns in a NAME attribute. convertArrToCRSAttrValue and convertCRSAttrValueToArr
 * convert between string arrays and space-separated values with double-quoted tokens. upgradeType
 * brings a registered resource type, and the resources of that type, in line with the constants of
 * an enum.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.ClusterResource;
import oracle.cluster.crs.OracleCMCluster;
import oracle.cluster.crs.Relocatable;
import oracle.cluster.crs.VendorCluster;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class CRSFactoryImpl
{
  /**
   * Set lazily by getInstance under the class lock and never reset, so every caller shares one
   * factory.
   */
  private static CRSFactoryImpl s_instance;

  private CRSFactoryImpl() throws CRSException
  {
  }

  /**
   * Synchronized so that two threads making the first call concurrently cannot create two
   * instances.
   */
  public static synchronized CRSFactoryImpl getInstance() throws CRSException
  {
    if (null == s_instance)
    {
      s_instance = new CRSFactoryImpl();
    }

    return s_instance;
  }

  public ResourceAttribute create(String name, String value) throws CRSException
  {
    return new ResourceAttribute(name, value);
  }
  
  public ResourceDependency createResourceDependency(ResourceAttribute nameAttr, ResourceDependency.DepType depType,
      ResourceDependency.DepModifier... depModifiers) throws CRSException
  {
    return new ResourceDependency(nameAttr, depType, depModifiers);
  }
  
  /**
   * The Unix branch adds no ACL attribute, so the list reaches createhelper unchanged. Other
   * systems go through the ACL_CREATOR.DB_USER overload, which writes the ACL attribute first.
   */
  public CRSEntity create(CRSEntity.Type type, List<ResourceAttribute> list) 
   throws AlreadyExistsException, CRSException
  {
    //Create the resource with user permission on Linux/Unix
    //and as DBUSER on Windows
    if((new SystemFactory().CreateSystem()).isUnixSystem())
      return createhelper(type,list);
    else
    {
      Trace.out("Create windows resource using NT AUTHORITY\\SYSTEM as owner");
      return create(type,list,ResourceType.ACL_CREATOR.DB_USER);
    }
  }

  /**
   * The caller's list is changed in place: an existing ACL attribute gets a new value, or a new
   * ACL attribute is appended. The list must therefore accept additions, and the caller sees the
   * change afterwards.
   */
  public CRSEntity create(CRSEntity.Type type, List<ResourceAttribute> list,
		                      ResourceType.ACL_CREATOR creator)
  		                  throws AlreadyExistsException, CRSException
  {
    ResourcePermissionsImpl perm = null;
    //Get the creator perms
    try{
    	// Every failure listed below is wrapped the same way as CRS_JNI_REGISTER_ENT_FAILED, with
    	// the type string and the NAME value. The NAME value is null when the list has no NAME
    	// attribute.
    	perm = new ResourcePermissionsImpl(creator);
    }
    catch(ClusterException e)
    {
    	Trace.out(e);
    	throw new CRSException(PrCrMsgID.CRS_JNI_REGISTER_ENT_FAILED, e,
    		                     new Object[] {type.typeAsString(), getNameAttrValue(list)});	
    }
    catch(NodeException e)
    {
    	Trace.out(e);
    	throw new CRSException(PrCrMsgID.CRS_JNI_REGISTER_ENT_FAILED, e,
                             new Object[] {type.typeAsString(), getNameAttrValue(list)});	
    }
  	catch (UtilException e)
    {
    	Trace.out(e);
    	throw new CRSException(PrCrMsgID.CRS_JNI_REGISTER_ENT_FAILED, e,
        		                 new Object[] {type.typeAsString(), getNameAttrValue(list)});
    }
    catch (CRSException e)
    {
    	Trace.out(e);
    	throw new CRSException(PrCrMsgID.CRS_JNI_REGISTER_ENT_FAILED, e,
    		                     new Object[] {type.typeAsString(), getNameAttrValue(list)});
    }

    //Set the ACL string in the attribute
    String acl = ResourceLiterals.ACL_ATTR.toString();

    //Go thru list to search for user ACLs
    ResourceAttribute aclAttr = null;
    // The match ignores case and stops at the first ACL attribute, so any later ACL duplicates
    // keep their values and are registered as given.
    for(ResourceAttribute attr : list)
    {
        if (attr.getName().equalsIgnoreCase(acl))
        {
            aclAttr = attr;
            //Replace user ACLs with the ACL string
            aclAttr.setValue(perm.getAclString());
            break;
        }
    }

    if(aclAttr == null)
    {
        //No user ACLs, create attribute with ACL string
        aclAttr = new ResourceAttribute(acl, perm.getAclString());

        list.add(aclAttr);
    }

    return createhelper(type,list);
  }

  /**
   * Creates the ACL attribute of a SIHA resource
   * @return the ACL attribute
   * @throws CRSException
   */
  public ResourceAttribute createSIHAResourceACL()
  throws CRSException
  {
    // Builds five ACL entries: read for others, read/write/execute for the CRS home owner,
    // read/execute for the owner's group, read/write/execute for the current user, and
    // read/execute for the current user's primary group.
    try
    {
      ResourcePermissionsImpl perm = new ResourcePermissionsImpl();
      Util utl = new Util();

      String curUserName = utl.getCurrentUser();
      // This stays empty on non-Unix systems, so both the PGROUP and GROUP entries receive an
      // empty group name there.
      String curUserPGroup = "";

      String ownerName;
      String ownerGroup;

      boolean isUnixSystem = (new SystemFactory().CreateSystem()).isUnixSystem();

      if (isUnixSystem)
      {
        curUserPGroup = utl.getCurrentUserPrimaryGroup();

        String crshome = utl.getCRSHome();
        Trace.out("crshome = " + crshome);
        ownerName = utl.getOracleUser(crshome, null);
        ownerGroup = utl.getOracleGroup(crshome);
      }
      else
      {
        // This inner catch turns the exception into a plain CRSException, so the failure leaves
        // the method without the CREATE_RESOURCE_PERM_FAILED id that the outer catch adds.
        try
        {
          //On Windows the CRS home owner is used as both owner and user
          ownerName = utl.getOracleUser(utl.getCRSHome(), null);
          // On this branch the owner and the current user become the same name, so the USER entry
          // repeats the OWNER entry.
          curUserName = ownerName;
          ownerGroup = curUserPGroup;
        }
        catch(UtilException e)
        {
          throw new CRSException(e);
        }
      }

      perm.setPerm(ResourceType.ACL.OTHER, "",
                   new ResourceType.ACL_PERM[]{ResourceType.ACL_PERM.READ});
      perm.setPerm(ResourceType.ACL.OWNER, ownerName,
                   new ResourceType.ACL_PERM[]{ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.WRITE,
                   ResourceType.ACL_PERM.EXECUTE});
      perm.setPerm(ResourceType.ACL.PGROUP, ownerGroup,
                   new ResourceType.ACL_PERM[]{ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.EXECUTE});
      perm.setPerm(ResourceType.ACL.USER, curUserName,
                   new ResourceType.ACL_PERM[]{ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.WRITE,
                   ResourceType.ACL_PERM.EXECUTE});
      perm.setPerm(ResourceType.ACL.GROUP, curUserPGroup,
                   new ResourceType.ACL_PERM[]{ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.EXECUTE});

      // Set the ACL string in attribute

      ResourceAttribute aclAttr = new ResourceAttribute(
          ResourceLiterals.ACL_ATTR.toString(),
          perm.getAclString());

      Trace.out("attr = %s, value = %s", aclAttr.getName(), aclAttr.getValue());
      return aclAttr;
    }
    catch(UtilException e)
    {
      throw new CRSException(PrCrMsgID.CREATE_RESOURCE_PERM_FAILED, e);
    }

  }

  /**
   * Works on a copy so that removing NAME does not change the caller's list. register receives
   * every attribute except NAME.
   */
  CRSEntity createhelper(CRSEntity.Type type, List<ResourceAttribute> list) 
  throws AlreadyExistsException, CRSException
  {
    ResourceAttribute nameAttr = null;
    List<ResourceAttribute> myList = new ArrayList<ResourceAttribute>(list.size());
    myList.addAll(list);

    for (ResourceAttribute attr : myList)
    {
      // The match ignores case. The copy made from the original name and value is what the entity
      // is keyed on.
      if (attr.getName().equalsIgnoreCase(ResourceType.LocalResource.NAME.name()))
      {
        nameAttr = new ResourceAttribute(attr.getName(), attr.getValue());
        myList.remove(attr);
        // The break right after remove ends the for-each loop before the iterator can notice the
        // changed list.
        break;
      }
    }

    // A list without a NAME attribute is rejected before any lookup, and RES_ATTR_NOT_EXISTS names
    // the missing attribute.
    if (nameAttr == null)
    {
      throw new CRSException(PrCrMsgID.RES_ATTR_NOT_EXISTS, ResourceType.LocalResource.NAME.name());
    }

    CRSEntity crsEnt = CRSEntity.getInstance(type, nameAttr);
    // A second create for the same type and name fails here with AlreadyExistsException and
    // registers nothing.
    if (crsEnt.isRegistered())
    {
      throw new AlreadyExistsException(PrCrMsgID.CRS_ENT_ALREADY_REGISTERED,
          crsEnt.typeAsString(), nameAttr.getValue());
    }

    crsEnt.register(myList);
    return crsEnt;
  }
  
  /**
   * Fails with NotExistsException when the resource is not registered. getRegisteredOrNot below
   * skips that check and returns the wrapper either way.
   */
  public CRSResource get(ResourceAttribute nameAttr) 
    throws NotExistsException, CRSException
  {
    // The cast relies on CRSEntity.getInstance returning a CRSResourceImpl for Type.Resource.
    CRSResource crsRes = (CRSResourceImpl)CRSEntity.getInstance(CRSEntity.Type.Resource, nameAttr);

    if (!crsRes.isRegistered())
    {
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, nameAttr.getValue());
    }

    return crsRes;
  }
  
  public CRSResource getRegisteredOrNot(ResourceAttribute nameAttr)
    throws CRSException
  {
     return (CRSResourceImpl)CRSEntity.getInstance(CRSEntity.Type.Resource, nameAttr);
  } 

  public ClusterResource getClusterResource(ResourceAttribute resName) 
    throws NotExistsException, CRSException
  {
    // Builds the wrapper directly rather than through CRSEntity.getInstance, then applies the same
    // registration check as get.
    ClusterResourceImpl crsRes = new ClusterResourceImpl(resName);

    if (!crsRes.isRegistered())
    {
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, resName.getValue());
    }

    return crsRes;
  }

  public Relocatable getRelocatable(ResourceAttribute resName) 
    throws NotExistsException, CRSException
  {
    RelocatableImpl crsRes = new RelocatableImpl(resName);

    if (!crsRes.isRegistered())
    {
      throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, resName.getValue());
    }

    return crsRes;
  }
  
  /**
   * Does no registration check, so the returned entity may not exist in CRS.
   */
  public CRSServerGroupEntity getServerGroup(String name) throws CRSException
  {
    return new CRSServerGroupEntity(name);
  }
  
  public CRSResourceTypeEntity getResourceTypeEntity(ResourceAttribute nameAttr)
    throws CRSException
  {
    return (CRSResourceTypeEntity)CRSEntity.getInstance(CRSEntity.Type.ResourceType, nameAttr);
  }

  /**
   * Wraps the plain name in a NAME attribute so that getInstance can key the entity the same way
   * createhelper does.
   */
  public boolean isRegistered(String entityName, CRSEntity.Type type)
                		          throws CRSException
  {
    CRSEntity crsEnt = CRSEntity.getInstance(type, create(ResourceType.LocalResource.NAME.name(), entityName));
    return crsEnt.isRegistered();
  }

  /**
   * Matches name=value pairs. The value is either an unquoted run of non-space characters without
   * double quotes, equals signs or commas (groups 2 and 3), or a double-quoted string with no
   * inner quotes (groups 5 and 6). For `A=1,B = "x y"`: group 2 is "A" and group 3 is "1"; group 5
   * is "B " with its trailing space kept, and group 6 is "x y". A new Pattern is compiled on each
   * call.
   */
  public static Pattern getEnvPattern()
  {
    return Pattern.compile("((\\w+\\s*)=([\\S&&[^\"]&&[^=]&&[^,]]+))|((\\w+\\s*)=\\s*\"(([^\"])*)\")");
  }
  
  /**
   * Uses an EQ filter on the given attribute. The names come back in the order of the native
   * array, each wrapped as a NAME attribute.
   */
  public List<ResourceAttribute> searchResources(ResourceAttribute  attr) throws CRSException
  {
    Filter filter = getFilter(Filter.Comparator.EQ, attr.getName(), attr.getValue());
    String[] resList = CRSNative.queryResources(filter);
    List<ResourceAttribute> list = new ArrayList<ResourceAttribute>(resList.length);
    for (String res : resList)
    {
      list.add(create(ResourceType.LocalResource.NAME.name(), res));
    }

    return list;
  }

  public List<ResourceAttribute> searchResources(CRSEntity.Type entityType, String attrName,
                                        String startsWith, String endsWith)
   throws CRSException
  {
    // Both prefix and suffix must match (AND), and only entities of entityType are searched.
    Filter filter1 = getFilter(Filter.Comparator.STARTS_WITH, attrName, startsWith);
    Filter filter2 = getFilter(Filter.Comparator.ENDS_WITH, attrName, endsWith);
    String[] resList = CRSNative.queryResources(entityType, Filter.Operator.AND, 
                                                 new Filter[]{filter1, filter2});
    List<ResourceAttribute> list = new ArrayList<ResourceAttribute>(resList.length);
    for (String res : resList)
    {
      list.add(create(ResourceType.LocalResource.NAME.name(), res));
    }

    return list;
  }

  public List<ResourceAttribute> searchResources(CRSEntity.Type eType, Filter filter)
   throws CRSException
  {
    String[] resList = CRSNative.queryResources(eType, filter);
    List<ResourceAttribute> list = new ArrayList<ResourceAttribute>(resList.length);
    for (String res : resList)
    {
      list.add(create(ResourceType.LocalResource.NAME.name(), res));
    }

    return list;
  }

  public Map<String, Map<String, String>> searchEntities(CRSEntity.Type eType, boolean evalFlag,
      Filter filter, String... attrList) throws CRSException
   {
     // Returns the native result map unchanged. evalFlag and attrList are passed through as given.
     return CRSNative.searchEntities(eType, evalFlag, filter, attrList);
   }

  public List<ResourceAttribute> searchResources(ResourceAttribute  attr, String nodeName)
   throws CRSException
  {
    Filter filter = getFilter(Filter.Comparator.EQ, attr.getName(), attr.getValue());
    // Same as the single-attribute search, but the node name is passed to the native query as
    // well.
    String[] resList = CRSNative.queryResources(filter, nodeName);
    List<ResourceAttribute> list = new ArrayList<ResourceAttribute>(resList.length);
    for (String res : resList)
    {
      list.add(create(ResourceType.LocalResource.NAME.name(), res));
    }

    return list;
  }

  public OracleCMCluster getOracleCMCluster() throws NotExistsException
  {
    return OracleCMClusterImpl.getInstance();
  }

  public OracleCMCluster getOracleCMCluster(String nodeName) throws NotExistsException
  {
    return OracleCMClusterImpl.getInstance(nodeName);
  }
  
  public VendorCluster getVendorCluster() throws NotExistsException
  {
    return VendorClusterImpl.getInstance();
  }
  
  public VendorCluster getVendorCluster(String nodeName) throws NotExistsException
  {
    return VendorClusterImpl.getInstance(nodeName);
  }

  public Filter getFilter(Filter.Comparator comp, String attr, String value) 
    throws CRSException
  {
    return FilterFactoryImpl.getSimpleFilter(comp, attr, value);
  }
  
  public boolean hasCrsAdminRole()
  throws CRSException
  {
    // Starts as an empty string so that the error message has a value when getCurrentUser throws
    // before assigning it.
    String user = "";
    try
    {
      user = (new Util()).getCurrentUser();
    }
    catch (UtilException e)
    {
      throw new CRSException(PrCrMsgID.CRS_JNI_CRS_ADMIN_FAILED, e, user);
    }

    return hasCrsAdminRole(user);
  }

  public boolean hasCrsAdminRole(String user)
  throws CRSException
  {
    return CRSNative.hasCrsAdminRole(user);
  }

  public Filter getFilter(Filter.Operator op, Filter f1, Filter f2
                          ) throws CRSException
  {
    return FilterFactoryImpl.getExpressionFilter(op, f1, f2);
  }
  
  public long getSeqNumber() throws CRSException
  {
    return CRSNative.getSeqNumber();
  }

  /**
   * Used only to fill in error messages. Returns the value of the first NAME attribute, matched
   * ignoring case, or null when there is none.
   */
  private String getNameAttrValue(List<ResourceAttribute> list)
  {
    String name = ResourceType.LocalResource.NAME.name();

    for (ResourceAttribute attr : list)
    {
      if (attr.getName().equalsIgnoreCase(name))
      {
        return attr.getValue();
      }
    }

    return null;
  }

  /**
   * Joins the elements with single spaces and wraps any element that contains a space in double
   * quotes. For example {"a", "b c"} becomes `a "b c"`. A null array gives null and an empty array
   * gives "". Only the space character triggers quoting.
   */
  public String convertArrToCRSAttrValue(String []sArray)
  {
    if( sArray == null)
      return null;
    StringBuilder sb = new StringBuilder();
    if (sArray.length >0)
    {
      if (sArray[0].contains(" "))
      {
        sb.append("\"" + sArray[0] + "\"");
      }
      else
      {
        sb.append(sArray[0]);
      }

      for (int i = 1; i < sArray.length; i++)
      {
      if (sArray[i].contains(" "))
      {
        sb.append(" \"" + sArray[i] + "\"");
      }
      else
      {
        sb.append(" " + sArray[i]);
      }

      }
    }


    return sb.toString();
  }

  /**
   * Reverse of convertArrToCRSAttrValue. After trimming, tokens must be separated by exactly one
   * space. A quoted token ends at the first quote that has no backslash before it and is followed
   * by a space or the end of the string. For example `a "b c" d` gives [a, b c, d]. A null value
   * gives an empty list.
   */
  public List<String> convertCRSAttrValueToArr(ResourceAttribute attr)
throws CRSException
  {
    int len;
    int pos;
    Boolean found;
    int fromIndex;
    List<String> sList;

    String mString = attr.getValue();
    if (mString == null)
      return new ArrayList<String>(0);
    mString = mString.trim();
    int i;

    sList = new ArrayList<String>();
    len = mString.length();
    i = 0;
    pos = 0;
    fromIndex = 0;
    found = false;
    Trace.out("Calling convertCRSAttrValueToArr: " + mString);
    // Each pass consumes one token plus the single space after it, so i always points at the start
    // of the next token.
    while (i < len)
    {
      found = false;
      if (mString.charAt(i) == '\"')
      {
        fromIndex = i + 1;
        while (!found)
        {
          // Looks for the closing quote. With no closing quote anywhere, the value is rejected as
          // RES_ATTR_VALUE_INVALID.
          pos = mString.indexOf('\"', fromIndex);
          if (pos < 0)
          {
            Trace.out("Mismatch of \" in string " + mString);
            throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                attr.getName(), mString);
          }
          // An escaped quote does not end the token. The search resumes after it, and the
          // backslash stays in the token text.
          if (mString.charAt(pos - 1) == '\\')
          {
            //this is not the token ending <\>
            fromIndex = pos + 1;
            continue;
          }
          // The closing quote must be the last character or be followed by a space. Text such as
          // `"ab"c` is rejected as having no delimiter.
          if ((pos == len - 1) || ((pos < len - 1) && (mString.charAt(pos + 1) == ' ')))
          {
            String s=mString.substring(i + 1, pos);
            sList.add(s);
            Trace.out("Find token " + s);
            found = true;
            // Skips past the closing quote and its space. For `"b c" d`, pos is 4, so i becomes 6,
            // which is the start of `d`.
            i = pos + 2;
            fromIndex = i + 1;
          }
          else
          {
            Trace.out("Missing white space as delim");
            throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                attr.getName(), mString);
          }
        }
      }
      else
      {
        // Each token already consumes one space, so a space here means two spaces in a row. Such
        // input is rejected rather than producing an empty token.
        if (mString.charAt(i) == ' ')
        {
          Trace.out("Find extra white space: mString[" + i + "] = " +
              mString.charAt(i));
          throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
              attr.getName(), mString);
        }
        // Trace for `a b`: at i=0 the space is found at pos 1, so "a" is added and i becomes 2. At
        // i=2 no further space is found, so "b" is taken from substring(2).
        pos = mString.indexOf(' ', fromIndex);
        if (pos >= 0)
        {
          String s = mString.substring(i, pos);
          Trace.out("Find token:: " + s);
          sList.add(s);
          found = true;
          i = pos + 1;
          fromIndex = i + 1;
        }
        else
        {
          String s=mString.substring(i);
          found = true;
          Trace.out("Find token: " + s);
          sList.add(s);
          // Moves i past the end so that the loop stops after the last unquoted token.
          i = len + 1;
        }
      }
    }
    return sList;
  }

  public void setUpgradeModeFlags() throws CRSException
  {
    try
    {
      // Any native failure becomes UPGRADE_MODE_FAILED, and the native exception is not attached
      // as the cause.
      CRSNative.setUpgradeFlag();
    }
    catch(CRSNativeException cne)
    {
      throw new CRSException(PrCrMsgID.UPGRADE_MODE_FAILED);
    }
  }

  public static void stopResources(Filter stopFilter, boolean forceFlag,
                            	     boolean keepDepTgt,
                            	     ResourceAttribute[] optionalAttr)
		                          throws AlreadyStoppedException, CRSException,
                                   CRSCompositeOperationException
  {
    CRSNative.stopResources(stopFilter, forceFlag, keepDepTgt, optionalAttr);
  }

  /**
   * Convenience overload that always passes forceFlag as true.
   */
  public static void startResources(Filter filter, String nodeName,
                             	      ResourceAttribute[] optionalAttr)
                         	       throws CRSException, AlreadyRunningException,
                         	         CompositeOperationException
  {
    startResources(filter, true, nodeName, optionalAttr);
  }
  
  public static void startResources(Filter filter, boolean forceFlag, String nodeName,
                             	      ResourceAttribute[] optionalAttr)
                         	       throws CRSException, AlreadyRunningException,
                         	         CompositeOperationException
  {
    CRSNative.startResources(filter, forceFlag, nodeName, optionalAttr);
  }

  /**
   * Each enum constant's name() is an attribute name and its toString() is that attribute's
   * default value. The constant named NAME supplies the type name. Attributes missing from the
   * registered type are added with their defaults. For attributes whose values differ, each
   * resource of the type that still holds the type's old value is moved to the new default. Values
   * customised per resource are left alone.
   */
  public void upgradeType(@SuppressWarnings("rawtypes") Class<? extends Enum> clazz)
      throws UpgradeException
  {
    try
    {
      Enum nameAttr = null;
      Enum typeVersion = null;
      Enum[] enumAttrArr = clazz.getEnumConstants();
      List<ResourceAttribute> ral = new ArrayList<ResourceAttribute>();
      List<ResourceUpgradeAttribute> ralu = new ArrayList<ResourceUpgradeAttribute>();
      // Always find out the name attribute
      for (Enum enumAttr : enumAttrArr)
      {
        // TYPE_VERSION is only located and traced. The loop stops at the first other constant seen
        // once both NAME and TYPE_VERSION are found.
        if (enumAttr.name().equals(ResourceType.LocalResource.NAME.name()))
        {
            nameAttr = enumAttr;
            Trace.out("resource type name = " + nameAttr.toString());
        }
        else if (enumAttr.name().equals(ResourceType.LocalResource.TYPE_VERSION.name()))
        {
            typeVersion = enumAttr;
            Trace.out("type version = " + typeVersion.toString());
        }
        else if (nameAttr != null && typeVersion != null)
            break;
      }
      if (nameAttr == null)
        throw new UpgradeException(PrCrMsgID.FAILED_GET_TYPE_NAME, clazz
            .getName());
      ResourceAttribute typeAttr = create(ResourceType.LocalResource.NAME.name(),
          nameAttr.toString());
      CRSResourceTypeEntity resType = getResourceTypeEntity(typeAttr);

      // An unregistered type is not an error; the method returns without changing anything.
      if (!resType.isRegistered())
      {
        Trace.out("Calling upgrade: Resource type " + clazz.getName() +
            " is not registered");
        return;
      }

      boolean found = false;
      boolean ASMn0Exists = false;
      List<ResourceAttribute> attrList = resType.getAttributes(new String[]{});
      Trace.out("attrList size is " + attrList.size());

      // Order matters here: ASMn0Exists is set only when the NAME constant is reached. Constants
      // declared before NAME are therefore compared without the node-0 defaults.
      for (Enum enumAttr : enumAttrArr)
      {
        Trace.out("enumAttr " + enumAttr.name() + " = " + enumAttr.toString());
        if (!enumAttr.name().equals(ResourceType.LocalResource.NAME.name()))
        {
          found = false;
          String defVal = null;
          // When the values differ, the constant is recorded in ralu and the loop continues. If no
          // other attribute has the same name, found stays false, so the constant also goes into
          // ral and the type is updated to the new default.
          for (ResourceAttribute attr : attrList)
          {
            if (!enumAttr.name().equals(attr.getName()))
              continue;

            /*
              Process the name following :
              1. ASM in cluster  : Some attributes (ASM_ALIAS_NAME, ASM_USR_ORA_INST_NAME) need to
                 be handle differently if ASM instance on node 0 exists.
            */
            if (ASMn0Exists && attr.getName().equals(ResourceType.ASM.ALIAS_NAME.name()))
            {
              // When an ASM instance exists on node 0, the comparison uses the node-0 default
              // instead of the enum value, and any entry added to ral uses that same default.
              defVal = ResourceType.ASM.defaultValNode0Exist(ResourceType.ASM.ALIAS_NAME.name());
              if (!attr.getValue().equals(defVal))
              {
                ralu.add(new ResourceUpgradeAttribute(enumAttr.name(), defVal, attr.getValue()));
                continue;
              }
              found = true;
              break;
            }
            else if (ASMn0Exists && attr.getName().equals(ResourceType.ASM.USR_ORA_INST_NAME.name()))
            {
              defVal = ResourceType.ASM.defaultValNode0Exist(ResourceType.ASM.USR_ORA_INST_NAME.name());
              if (!attr.getValue().equals(defVal))
              {
                ralu.add(new ResourceUpgradeAttribute(enumAttr.name(), defVal, attr.getValue()));
                continue;
              }
              found = true;
              break;
            }
            else if (!enumAttr.toString().equals(attr.getValue()))
            {
              ralu.add(new ResourceUpgradeAttribute(enumAttr.name(), enumAttr
                  .toString(), attr.getValue()));
              continue;
            }
            found = true;
            break;
          }

          // Reached both when the type lacks the attribute and when its value differed. In both
          // cases the type is given the default value.
          if (!found)
          {
            if (defVal != null)
            {
              Trace.out("Add " + enumAttr.name() + " = " + defVal);
              ral.add(create(enumAttr.name(), defVal));
            }
            else
            {
              Trace.out("Add " + enumAttr.name() + " = " + enumAttr.toString());
              ral.add(create(enumAttr.name(), enumAttr.toString()));
            }
          }
        }
        else if (enumAttr.toString().equals(ResourceType.ASM.NAME.toString()) &&
                 Cluster.isCluster())
        {
          //Check whether ASM instance on node 0 exist
          try
          {
            ASMn0Exists = (new ClusterUtil()).isNodeNum0Exists();
            Trace.out("ASMn0Exists = " + ASMn0Exists);
          }
          catch(ClusterUtilException ce)
          {
            // Wrapped as a CRSException, which the outer catch then wraps again as an
            // UpgradeException carrying the enum class name.
            throw new CRSException(PrCrMsgID.NODE_NUM0_CHECK_FAILED, ce);
          }
        }
      }

      Trace.out("Number of added or changed attributes is " + ral.size());
      
      if (ral.size() > 0)
        resType.update(ral.toArray(new ResourceAttribute[ral.size()]));
      
      // Resources are searched by their TYPE attribute equal to the type name, and each one is
      // checked separately against the old values.
      if (ralu.size() > 0)
      {
        // update the resources of this type that still hold the old value
        List<ResourceAttribute> resList = searchResources(create(
            ResourceLiterals.TYPE.name(), nameAttr.toString()));
        if (resList != null && resList.size() > 0)
        {
          for (ResourceAttribute resAttr : resList)
          {
            CRSResourceImpl res;
            try
            {
              // A resource that is deregistered between the search and this lookup is skipped
              // rather than failing the whole upgrade.
              res = (CRSResourceImpl)get(resAttr);
            }
            catch (NotExistsException e)
            {
              // cannot happen
              Trace.out("We should never get NotExistsException. Continue...");
              continue;
            }
            List<ResourceAttribute> ralv = new ArrayList<ResourceAttribute>();
            for (ResourceUpgradeAttribute attr : ralu)
            {
              ResourceAttribute attrInRes = res.getAttribute(attr.getName());
              // Only attributes still equal to the type's previous value are moved to the new
              // default. A resource whose value was set by hand keeps it.
              if (attrInRes.getValue().equals(attr.getOldValue()))
                ralv.add(create(attr.getName(), attr.getValue()));
            }
            if (ralv.size() > 0)
              res.update(ralv.toArray(new ResourceAttribute[ralv.size()]));
          }
        }
      }
    }
    catch (CRSAttributeNotFoundException e)
    {
      // Both catches wrap the failure as FAILED_UPGRADE_TYPE with the enum class name. Any changes
      // made before the failure are not undone here.
      Trace.out("Upgrade: Cannot find the crs attribute");
      throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_TYPE, e, clazz.getName());
    }
    catch (CRSException e)
    {
      Trace.out("Upgrade: Got CRSException: " + e.getMessage());
      throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_TYPE, e, clazz.getName());
    }
  }
}
