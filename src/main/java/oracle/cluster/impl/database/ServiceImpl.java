/*
 * Models one database service as a clusterware resource named ora.<db unique name>.<service
 * name>.<SVC literal>. The resource is bound in m_crsResource either by the constructor, when the
 * resource is already registered, or by create. create validates the name, the service limit, the
 * policies, the server-pool layout, the VIP type and optionally a listener, then registers the
 * profile built by createServiceAttr. A PRECONNECT TAF policy adds a companion resource, which is
 * found later through getResourceName with the preconnect flag. Query, start, stop, TAF, modify
 * and remove all read or update the bound resource, so it must be set first. setupPullup aligns
 * the pullup on the database with policy and role.
 */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.NoVersionAvailableException;
import oracle.cluster.database.CLBGoal;
import oracle.cluster.database.DBRole;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.FailoverMethod;
import oracle.cluster.database.FailoverType;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.RLBGoal;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Database Service Class.
 */
public class ServiceImpl extends SoftwareModuleImpl implements Service
{

  /**
   * Full NAME attribute of this service's resource, as checked by the constructor. Its value names
   * the resource in create's failure messages and forms the global pullup target that the
   * companion preconnect resource points at.
   */
  protected ResourceAttribute m_nameAttr;

  /**
   * Accepts only a NAME attribute whose value splits on dots into at least four parts, starting
   * with ora and ending in the SVC literal, both compared ignoring case. For
   * ora.orcl.sales.dom.<SVC> the parts are ora, orcl, sales, dom and the suffix, and the parts
   * between the database name and the suffix give the display name sales.dom. A registered
   * resource is then bound and supplies the display name. If none is registered,
   * NotExistsException is swallowed so that create can still register a new service from this
   * object.
   */
  protected ServiceImpl(ResourceAttribute nameAttr) throws ServiceException
  {
    try
    {
      if(!nameAttr.getName().equalsIgnoreCase(ResourceType.Service.NAME.name()))
        throw new ServiceException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                   nameAttr.getName(),
                                   ResourceType.Service.NAME.name());
      Trace.out("value of attribute = " + nameAttr.getValue());
      // split takes a regular expression, so the dot is quoted; a bare dot would match every
      // character and yield no parts at all.
      String[] value = nameAttr.getValue().split(Pattern.quote(String.valueOf('.')));
      // Fewer than four parts means the database or service segment is missing, e.g.
      // ora.orcl.<SVC> has three parts and is refused.
      if(value.length < 4 ||
         !"ora.".equalsIgnoreCase(value[0]+String.valueOf('.')) ||
         !ResourceLiterals.SVC.toString().equalsIgnoreCase(value[value.length-1]))
        throw new ServiceException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                   ResourceType.Service.NAME.name(),
                                   nameAttr.getValue());
      // The name fields are set only after validation passes, so a rejected name never leaves a
      // half-named object behind.
      m_nameAttr = nameAttr;
      m_name = m_nameAttr.getValue();
      StringBuilder sb = new StringBuilder();
      // Index 0 is ora, index 1 the database name and the last index the suffix, so only the
      // middle parts are rejoined with dots; a service name carrying its own domain keeps its
      // dots.
      for(int i = 2; i < value.length - 1; i++)
      {
        if(sb.length() > 0)
          sb.append('.'+value[i]);
        else
          sb.append(value[i]);
      }
      m_displayName = sb.toString();
      // Lookup by the full resource name. When the resource is not registered, this throws
      // NotExistsException, which is caught below, and m_crsResource stays unset.
      m_crsResource =
          (CRSResourceImpl)CRSFactoryImpl.getInstance().get(m_nameAttr);
      // The registered SERVICE_NAME attribute replaces the parsed name because getResourceName
      // lowercases the service part of the resource name, while createServiceAttr stores
      // SERVICE_NAME exactly as given.
      m_displayName = m_crsResource.getAttribute(ResourceType.Service.SERVICE_NAME.name()).getValue();
    }
    catch(NotExistsException e)
    {
    }
    catch(CRSException e)
    {
      Trace.out("CRSException encountered: nameAttr=" + nameAttr.toString());
      // Any other clusterware failure is wrapped so that callers only ever see ServiceException.
      throw new ServiceException(e);
    }
  }

  /**
   * Used when the caller already knows the service name. If no resource is registered yet, the
   * given name replaces the one parsed from the resource name; a registered resource keeps its
   * SERVICE_NAME value instead.
   */
  protected ServiceImpl(ResourceAttribute nameAttr, String serviceName) throws ServiceException
  {
    this(nameAttr);
    if(m_crsResource == null)
    {
      m_displayName = serviceName;
    }
  }

  /**
   * Create a service in a database
   */
  void create(Database database, ServiceTAF tafPolicy, ServiceArgs serviceArgs,
      Version version) throws AlreadyExistsException, ServiceException
  {
    // Registers the service without requiring a listener on its network; the listener check runs
    // only through the five-argument overload with checkListener true.
    create(database, tafPolicy, serviceArgs, version, false);
  }

  /**
   * Validates first and registers last. Name, service count, policy compatibility, TAF versus
   * cardinality, server-pool layout, VIP type and the optional listener are all checked before any
   * service resource is created. Once the main resource exists, a failure creating the preconnect
   * companion removes it again. Only after both succeed is the database's server-group list
   * extended or the group's max size changed.
   */
  void create(Database database, ServiceTAF tafPolicy, ServiceArgs svcArgs,
      Version version, boolean checkListener) throws AlreadyExistsException,
      ServiceException
  {
    // Validate service name
    String serviceName = getUserAssignedName();
    // The name check runs before any clusterware lookup. UtilException and DatabaseException from
    // this block become CREATE_SERVICE_FAILED, while the limit violation thrown inside keeps its
    // own message.
    try
    {
      //Validate service name against database domain.
      //also check whether service name is database name .
      validateServiceName(serviceName, database.getUserAssignedName(), database.getDomain());
      // check for max number of services

      Util util = new Util();
      // checkOracleUser runs against the database home before the service limit is read from the
      // same Util object.
      util.checkOracleUser(database.getOracleHome());
      int maxsvcs = util.getMaxServices();
      // Counts the service names already registered for the database. With a limit of 100 and 100
      // existing names, cursvcs >= maxsvcs holds and the new service is refused, so at most
      // maxsvcs services can exist.
      int cursvcs = ((DatabaseImpl)database).getServiceNameAttrList(true).size();
      if(cursvcs >= maxsvcs)
      {
        throw new ServiceException(
            PrCdMsgID.FAILED_ADD_SVC_MAX_LIMIT, getUserAssignedName(), database.getUserAssignedName(),
                maxsvcs+"");
      }
    }
    catch(UtilException e)
    {
      throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED,
          e, getUserAssignedName(), database.getUserAssignedName());
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.CREATE_SERVICE_FAILED,
          e, getUserAssignedName(), database.getUserAssignedName());
    }

    // Decided once and reused below. On a cluster the VIP, listener, server-pool and network
    // dependency logic applies; otherwise the single-instance HA path is taken.
    boolean isCluster = Cluster.isCluster();

    // Get service arguments
    Network network = null;
    ServiceCardinality cardinality = null;
    ServerGroup serverGroup = null;
    boolean disconnect = false;
    DBRole[] roles = null;

    ServiceArgs serviceArgs = svcArgs;
    // A null argument set is replaced by an empty ServiceArgs so that every getter below can be
    // called; its null fields then fall back to the defaults chosen in this method.
    if (serviceArgs == null)
    {
      serviceArgs = new ServiceArgs();
    }

    network = serviceArgs.getNetwork();
    cardinality = serviceArgs.getServiceCardinality();
    serverGroup = serviceArgs.getServerGroup();
    // A missing disconnect option counts as false.
    disconnect = serviceArgs.getDisconnectOpt() != null ? serviceArgs
                                                                     .getDisconnectOpt().booleanValue() : false;
    roles = serviceArgs.getRoles();


    try
    {
      // Cardinality defaults to UNIFORM only for a cluster service placed in a server pool, and to
      // SINGLETON in every other case, including a null server group.
      if (cardinality == null)
      {
        if (isCluster && serverGroup != null && serverGroup.isServerPool())
        {
          cardinality = ServiceCardinality.UNIFORM;
        }
        else
        {
          cardinality = ServiceCardinality.SINGLETON;
        }
      }

      //Avoid creating AUTOMATIC services under MANUAL or NORESTART databases
      ManagementPolicy dbpolicy = database.getMgmtPolicy();

      // An explicit AUTOMATIC policy is refused under a MANUAL or NORESTART database. With no
      // explicit policy the service takes the database's policy, except that NORESTART maps to
      // MANUAL. The chosen policy is written into serviceArgs, the caller's object when one was
      // passed, because createServiceAttr reads it from there.
      if (serviceArgs.getMgmtPolicy() != null)
      {
        Trace.out("checking compatibility in managment policy");
        if (serviceArgs.getMgmtPolicy() == ManagementPolicy.AUTOMATIC
            && (dbpolicy == ManagementPolicy.MANUAL || dbpolicy == ManagementPolicy.NORESTART))
        {
          throw new ServiceException(PrCdMsgID.DB_SERV_MGMT_POLICY_ERR,
              serviceName, database.getUserAssignedName());
        }
      }
      else
      {
        // if db is NORESTART and service is not explicitly set, set service policy to MANUAL
        if (dbpolicy == ManagementPolicy.NORESTART)
          serviceArgs.setMgmtPolicy(ManagementPolicy.MANUAL);
        else
          serviceArgs.setMgmtPolicy(dbpolicy);
      }
      //Validation check finished

      boolean isServiceCentric = false;
      List<ServerGroup> dbSGList = null;

      Trace.out("Getting Oracle Home");
      database.getOracleHome();

      boolean isClusterDB = database.isClusterDatabase();
      DatabaseType dbType = database.databaseType();

      // check cardinality and taf policy
      Trace.out("Checking cardinality and taf policy");
      // UNIFORM together with PRECONNECT is refused; the companion preconnect resource is always
      // built as SINGLETON.
      if (cardinality == ServiceCardinality.UNIFORM
          && tafPolicy == ServiceTAF.PRECONNECT)
      {
        throw new ServiceException(PrCdMsgID.CARDINALITY_TAF_ERROR,
                                   cardinality.toString(), tafPolicy.toString(), serviceName);
      }
      // RAC on a cluster needs a non-null server group in the arguments, since its name and type
      // are read here. A group that is a server pool makes the service service-centric; any other
      // group makes it database-centric.
      if (isCluster && dbType == DatabaseType.RAC)
      {
        // check for db vs service centric
        String sgName = serverGroup.getUserAssignedName();
        Trace.out("Checking whether server group, "+sgName+" is db-centric or service-centric");
        isServiceCentric = serverGroup.isServerPool();
        dbSGList = database.serverGroups();
        if (!isServiceCentric)
        {
          // A database-centric service needs the database to have exactly one server group; the
          // message lists all of its groups comma-joined, e.g. two groups give a pair separated by
          // a comma.
          if (dbSGList.size() != 1)
          {
            throw new ServiceException(
                                       PrCdMsgID.INVALID_DB_CENTRIC_CONFIG,
                                       DatabaseImpl.getServerGroupString(dbSGList, ",", true),
                                       database.getUserAssignedName());
          }
          // The target group must not already host other databases or services. Their names are
          // comma-joined so the message can name them, e.g. databases a and b with no services
          // give a,b and the database-only message.
          StringBuilder dbSb = new StringBuilder();
          StringBuilder svcSb = new StringBuilder();
          List<Database> dbList = serverGroup.databases();
          List<Service> svcList = serverGroup.services();

          for (Database db : dbList)
          {
            if (dbSb.length() > 0)
            {
              dbSb.append("," + db.getUserAssignedName());
            }
            else
            {
              dbSb.append(db.getUserAssignedName());
            }
          }
          for (Service svc : svcList)
          {
            if (svcSb.length() > 0)
            {
              svcSb.append("," + svc.getUserAssignedName());
            }
            else
            {
              svcSb.append(svc.getUserAssignedName());
            }
          }
          // All three messages carry the group and database names; the one chosen depends on
          // whether databases, services or both were found.
          if (dbSb.length() > 0 && svcSb.length() > 0)
          {
            throw new DatabaseException(
                                        PrCdMsgID.EXISTING_DB_CENTRIC_CONFIG,
                                        serverGroup.getUserAssignedName(),
                                        database.getUserAssignedName(), dbSb.toString(), svcSb
                                                                                           .toString());
          }
          else if (dbSb.length() > 0)
          {
            throw new DatabaseException(
                                        PrCdMsgID.EXISTING_DB_CENTRIC_CONFIG_DB,
                                        serverGroup.getUserAssignedName(),
                                        database.getUserAssignedName(), dbSb.toString());
          }
          else if (svcSb.length() > 0)
          {
            throw new DatabaseException(
                                        PrCdMsgID.EXISTING_DB_CENTRIC_CONFIG_SERV,
                                        serverGroup.getUserAssignedName(),
                                        database.getUserAssignedName(), svcSb.toString());
          }
        }
        // check db, sg, server pool consistency
        for (ServerGroup dbsgrp : dbSGList)
        {
          // Each server group of the database is checked against the service's kind. A non-pool
          // group refuses a service-centric service, and for a database-centric one every parent
          // of the target group must have that group's name. A pool group is accepted only for a
          // service-centric service.
          if (!dbsgrp.isServerPool())
          {
            if (isServiceCentric)
            {
              throw new ServiceException(
                                         PrCdMsgID.SERVICE_DB_SERV_CENTRIC_CONFIG,
                                         serviceName, database.getUserAssignedName());
            }
            else
            {
              List<ServerGroup> sgParents = serverGroup.parents();
              for (ServerGroup sg : sgParents)
              {
                if (!sg.getName().equals(dbsgrp.getName()))
              {
                throw new ServiceException(PrCdMsgID.PARENT_GROUPS_DIFFERENCE,
                                           sgName, database.getUserAssignedName());
              }
              }
            }
          }
          else
          {
            if (isServiceCentric)
              continue;

            throw new ServiceException(PrCdMsgID.SERVICE_DB_DB_CENTRIC_CONFIG,
                                       serviceName, database.getUserAssignedName());
          }
        }
      } // end of db-centric and service-centric check

      // CRS factory
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      // Check for existence of cluster vip
      if (isCluster)
      {
        // On a cluster, both the generic cluster VIP type and the VIP type for this service's
        // network number must be registered, because the profile's start dependencies name that
        // network's VIP type. network must therefore be non-null here.
        Trace.out("Checking for existence of cluster vip");
        ResourceAttribute vipNetAttr = crsFactory.create(ResourceType.ClusterVIP.NAME.name(),
                                                         ResourceType.ClusterVIP.getVIPNetTypeName(network.getNumber()));
        if (!crsFactory.isRegistered(ResourceType.ClusterVIP.NAME.toString(),
                                     CRSEntity.Type.ResourceType))
        {
          throw new ServiceException(PrCrMsgID.RES_TYPE_NOT_EXISTS,
                                     ResourceType.ClusterVIP.NAME.toString());
        }
        if (!crsFactory.isRegistered(vipNetAttr.getValue(),
                                     CRSEntity.Type.ResourceType))
        {
          throw new ServiceException(PrCrMsgID.RES_TYPE_NOT_EXISTS,
                                     vipNetAttr.getValue());
        }
      }
      // check listener
      if (isCluster && checkListener)
      {
        // The message text starts as the bare network number and becomes subnet/mask when the
        // subnet can be read. Lookup failures are ignored, so the check still runs with the number
        // alone.
        int serviceNetwork = network.getNumber();
        String networkInfo = String.format("%d", network.getNumber());

        try
        {
          networkInfo = String.format("%s/%s",
                                      network.subnet().getName(), network.subnet().subnetMaskAsStr());
        }
        catch(NotExistsException e) {}
        catch(NetworkException e) {}
        Trace.out(String.format("Service network %d, info %s",
                                serviceNetwork, networkInfo));

        boolean networkOK = false;
        Throwable err = null;
        try
        {
          // The network passes only if at least one listener is configured on it.
          networkOK = NodeAppsFactoryImpl.getInstance()
                                         .getListeners(network).size()
                                                                > 0;
        }
        catch(ListenerException e)
        {
          err = e;
        }
        catch(SoftwareModuleException e)
        {
          err = e;
        }
        // A failed listener lookup and an empty result are kept apart: the first wraps the cause
        // as SERV_CHECK_NTWK_FAILED, and the second reports SERV_CHECK_BAD_NTWK with the service
        // name.
        if(err != null)
        {
          throw new ServiceException(PrCdMsgID.SERV_CHECK_NTWK_FAILED,
                                     err, networkInfo);
        }
        if (!networkOK)
        {
          throw new ServiceException(PrCdMsgID.SERV_CHECK_BAD_NTWK,
                                     networkInfo, serviceName);
        }
      }

      // Check for existence of service type resource
      // Create the service resource type if it does not exit
      ResourceAttribute svcTypeAttr = crsFactory.create(ResourceType.Service.NAME.name(),
                                                        ResourceType.Service.NAME.toString());
      List<ResourceAttribute> baseAttrList;
      // The first service created registers the service resource type from the attribute
      // definitions of ResourceType.Service. Later calls read the registered type's attributes, so
      // the profile matches what is registered.
      if (!crsFactory.isRegistered(svcTypeAttr.getValue(),
                                   CRSEntity.Type.ResourceType))
      {
        Trace.out("ora.service.type does not exist, create it");
        baseAttrList = ResourceType.getAttributes(ResourceType.Service.class);
        // The new type is registered with the full list of attribute definitions, not the reduced
        // profile built next.
        crsFactory.create(CRSEntity.Type.ResourceType, baseAttrList);
      }
      else
      {
        baseAttrList = crsFactory.getResourceTypeEntity(svcTypeAttr).getAttributes();
      }

      // The minimal profile is used to create a resource.
      // Later, more attributes are added to the minimal profile as needed
      baseAttrList = ResourceType.getProfile(baseAttrList);
      // getProfile reduces the attribute list to the minimal profile that createServiceAttr fills
      // in and extends. A single-instance or RAC One Node database on a cluster places the service
      // in the database's own server group, whatever the arguments say. Otherwise the argument's
      // group is used, or none.
      String svcPoolName;
      if(isCluster && (dbType == DatabaseType.SIDB || dbType == DatabaseType.RACOneNode))
      {
        //When the service is SI, or Policy Managed
        svcPoolName = ((DatabaseImpl)database).serverGroup().getName();
      }
      else
      {
        svcPoolName = ((serverGroup != null) ? serverGroup.getName():null);
      }
      Trace.out("Getting attribute list for normal service");
      // Without a network the number -1 is passed. createServiceAttr uses it only to name VIP
      // dependencies on a cluster, where network was already required above.
      List<ResourceAttribute> attrList = createServiceAttr(baseAttrList,
          serviceName, database.getUserAssignedName(),
          network != null ? network.getNumber() : -1, tafPolicy, svcPoolName,
          disconnect, false, roles, version, database, cardinality, serviceArgs, isCluster, isClusterDB, dbType);

      // Single-instance HA resources also carry the ACL attribute returned by
      // createSIHAResourceACL.
      if (!isCluster)
      {
        attrList.add(CRSFactoryImpl.getInstance()
                                   .createSIHAResourceACL());
      }
      Trace.out("Printing the service profile");
      for (ResourceAttribute attr : attrList)
      {
        Trace.out(attr.getName() + "=" + attr.getValue());
      }
      Trace.out("Finished printing the service profile");

      // Add resource
      m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource,
          attrList);

      // Add internal service for precon service
      if (tafPolicy == ServiceTAF.PRECONNECT)
      {
        // The companion resource is built from the same base list with the preconnect flag set and
        // SINGLETON cardinality. Its server pool comes straight from the argument's group rather
        // than from svcPoolName.
        try
        {
          Trace.out("Getting attribute list for preconnect service");
          attrList = createServiceAttr(baseAttrList, serviceName, database.getUserAssignedName(),
                                       network != null ? network.getNumber() : -1, tafPolicy,
                                       serverGroup != null ? serverGroup.getName() : null, disconnect, true, roles,
                                       version, database, ServiceCardinality.SINGLETON, serviceArgs, isCluster,
                                       isClusterDB, dbType);
          Trace.out("Printing the TAF service profile");
          for (ResourceAttribute attr : attrList)
          {
            Trace.out(attr.getName() + "=" + attr.getValue());
          }
          Trace.out("Finished printing the TAF service profile");
          crsFactory.create(CRSEntity.Type.Resource,
                  attrList);
        }
        catch (CRSException e)
        {
          Trace.out("Exception during add preconnect service:" + e);
          // The main resource registered just before is removed with force, so a failed companion
          // does not leave a PRECONNECT service without its companion.
          m_crsResource.remove(true);
          throw new ServiceException(PrCdMsgID.CREATE_PRECONNECT_SVC_FAILED, e,
                                     serviceName);
        }
      }
      // for a service-centric RAC service, add its server pool to the database;
      // otherwise nullify the max_size attribute on sp
      if(isCluster && (dbType == DatabaseType.RAC))
      {
        // Only after both resources exist is the database changed. A service-centric pool is
        // appended to the database's server groups unless a group with the same name is already
        // there, and the whole list is written back.
        if (isServiceCentric)
        {
          boolean found = false;
          for (ServerGroup sg : dbSGList)
          {
            if (sg.getName().equals(serverGroup.getName()))
            {
              found = true;
              break;
            }
          }
          if (!found)
          {
            dbSGList.add(serverGroup);
            database.setServerGroups(dbSGList);
          }
        }
        else
        {
          serverGroup.setMaxSize(-1);
        }
      }
    }
    catch (AlreadyExistsException e)
    {
      // AlreadyExistsException keeps its type but gets the service-specific message. Every other
      // failure becomes RES_ADD_FAILED, naming both the resource and the service.
      throw new AlreadyExistsException(PrCdMsgID.SVC_ALREADY_EXISTS,
                                       serviceName,
                                       e);
    }
    catch (CRSException e)
    {
      throw new ServiceException(PrCrMsgID.RES_ADD_FAILED, e, m_nameAttr.getValue(), serviceName);
    }
    catch (DatabaseException e)
    {
      throw new ServiceException(PrCrMsgID.RES_ADD_FAILED, e, m_nameAttr.getValue(), serviceName);
    }
    catch (NetworkException e)
    {
      throw new ServiceException(PrCrMsgID.RES_ADD_FAILED, e, m_nameAttr.getValue(), serviceName);
    }
    catch (ServerGroupException e)
    {
      throw new ServiceException(PrCrMsgID.RES_ADD_FAILED, e, m_nameAttr.getValue(), serviceName);
    }

  }

  /**
   * Fills the given base list in place and returns the same list. Matching attributes get this
   * service's values; then AUTO_START, VERSION, PLACEMENT, start and stop dependencies and
   * CARDINALITY are appended, with setupPullup editing the start dependencies of AUTOMATIC
   * services. With isCreatePreconnectSrv true the values describe the companion, which depends on
   * the main service resource instead of pulling up with the database. args must carry a non-null
   * management policy, and version must be non-null.
   */
  private List<ResourceAttribute> createServiceAttr(List<ResourceAttribute> attrList,
                                                    String serviceName, String dbUniqueName, int netNum,
                                                    ServiceTAF tafPolicy, String serverGroupName,
                                                    boolean disconnect, boolean isCreatePreconnectSrv,
                                                    DBRole[] roles, Version version, Database database,
                                                    ServiceCardinality cardinality, ServiceArgs args, boolean isCluster,
                                                    boolean isClusterDB,DatabaseType dbType)
      throws CRSException, ServiceException
  {
    // Set service resource attributes
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

    // Captured before the loop and used at the end, unless the database type forces a cardinality
    // of 1.
    String cardValue = cardinality.toString();

    // Get service attributes based on the arguments
    Boolean dtp = args.getDTP();
    Boolean aqhaNotification = args.getAQHANotification();
    FailoverType ft = args.getFailoverType();
    FailoverMethod fm = args.getFailoverMethod();
    Integer failoverRetry = args.getFailoverRetry();
    Integer failoverDelay = args.getFailoverDelay();
    RLBGoal rg = args.getRLBGoal();
    CLBGoal cg = args.getCLBGoal();
    ManagementPolicy mgmtPolicy = args.getMgmtPolicy();
    String edition = args.getEdition();

    Trace.out("Setting attribute values");
    // Names are matched ignoring case, and an optional argument left null keeps the profile
    // default. The RLB and CLB checks form a second if chain, so they are tested even after an
    // earlier branch matched; since each attribute has one name, at most one value is set per
    // attribute.
    for (ResourceAttribute attr : attrList)
    {
      String attrName = attr.getName();
      Trace.out("Attribute value for attribute "+attrName+" is "+attr.getValue());
      if (attrName.equalsIgnoreCase(ResourceType.Service.NAME.name()))
      {
        // NAME receives the full resource name, e.g. database ORCL and service Sales give
        // ora.orcl.sales.<SVC>, or the preconnect form of it for the companion.
        attr.setValue(getResourceName(dbUniqueName, serviceName, isCreatePreconnectSrv));
      }
      else if (attr.getName().equalsIgnoreCase(
          ResourceType.Service.SERVICE_NAME.name()))
      {
        if (!isCreatePreconnectSrv)
        {
          attr.setValue(serviceName);
        }
        else
        {
          // The companion advertises a name derived by getPreconnectServiceName instead of the
          // user's service name.
          attr.setValue(getPreconnectServiceName(serviceName));
        }
      }
      else if (attr.getName().equalsIgnoreCase(
          ResourceType.Service.DESCRIPTION.name()))
      {
        attr.setValue(ResourceLiterals.SVC_RES_DESC.toString());
      }
      else if (attrName.equalsIgnoreCase(ResourceType.Service.USR_ORA_DISCONNECT.name()))
      {
        // Written as lowercase true or false.
        attr.setValue(Boolean.valueOf(disconnect).toString().toLowerCase());
      }
      else if (attrName.equalsIgnoreCase(
          ResourceType.Service.DEFAULT_TEMPLATE.name()))
      {
        // DEFAULT_TEMPLATE gets the event template string that getServiceEvtValue builds for this
        // database.
        attr.setValue(getServiceEvtValue(dbUniqueName));
      }
      else if (attrName.equalsIgnoreCase(ResourceType.Service.RESTART_ATTEMPTS
                                                                      .name()))
      {
        // RESTART_ATTEMPTS is overridden only for a non-cluster database on a cluster, taking the
        // text of the database's RESTART_ATTEMPTS constant; otherwise the profile default stays.
        if(isCluster && !isClusterDB)
        {
          attr.setValue(ResourceType.Database.RESTART_ATTEMPTS.toString());
        }
      }
      // Server Pools: register service with server group name
      else if(attrName.equalsIgnoreCase(ResourceType.Service.SERVER_POOLS.name()))
      {
        // Server pools are set only on a cluster and only when a group name was resolved; SIHA
        // services keep the default.
        if (isCluster)
        {
          if(serverGroupName != null)
          {
          attr.setValue(serverGroupName);
          }
        }
      }
      else if (attrName.equalsIgnoreCase(ResourceType.Service.TAF_POLICY
                                                                    .name()))
      {
        attr.setValue(tafPolicy.toString());
      }
      else if (attrName
                       .equalsIgnoreCase(ResourceType.Service.MANAGEMENT_POLICY
                                                                               .name()))
      {
        // mgmtPolicy is dereferenced without a null check; create always fills it in before
        // calling this method.
        attr.setValue(mgmtPolicy.toString());
      }
      else if (roles != null
               && attrName.equalsIgnoreCase(ResourceType.Service.ROLE.name()) )
      {
        attr.setValue(DBRole.toString(roles));
      }
      else if (dtp != null
               && attrName.equalsIgnoreCase(ResourceType.Service.DTP.name()))
      {
        // Boolean flags are stored as 1 or 0, and getArgs reads them back by comparing with 1.
        attr.setValue(dtp.booleanValue() ? "1" : "0");
      }
      else if (aqhaNotification != null
               && attrName.equalsIgnoreCase(ResourceType.Service.AQ_HA_NOTIFICATION.name()))
      {
        attr.setValue(aqhaNotification.booleanValue() ? "1" : "0");
      }
      else if (ft != null
               && attrName.equalsIgnoreCase(ResourceType.Service.FAILOVER_TYPE.name()))
      {
        attr.setValue(ft.toString());
      }
      else if (fm != null
               && attrName.equalsIgnoreCase(ResourceType.Service.FAILOVER_METHOD.name()))
      {
        attr.setValue(fm.toString());
      }
      else if (failoverRetry != null
               && attrName.equalsIgnoreCase(ResourceType.Service.FAILOVER_RETRIES.name()))
      {
        attr.setValue(failoverRetry.toString());
      }
      else if (failoverDelay != null
               && attrName.equalsIgnoreCase(ResourceType.Service.FAILOVER_DELAY.name()))
      {
        attr.setValue(failoverDelay.toString());
      }
      else if (edition != null
               && attrName.equalsIgnoreCase(ResourceType.Service.EDITION.name()))
      {
        attr.setValue(edition);
      }
      if (rg != null
          && attrName.equalsIgnoreCase(ResourceType.Service.RLB_GOAL.name()))
      {
        attr.setValue(rg.toString());
      }
      else if (cg != null
               && attrName.equalsIgnoreCase(ResourceType.Service.CLB_GOAL.name()))
      {
        attr.setValue(cg.toString());
      }

    }
    // add AUTO_START
    if (mgmtPolicy.toString()
                  .equals(ManagementPolicy.MANUAL.toString()) )
    {
      // AUTO_START follows the policy: MANUAL gives NEVER and AUTOMATIC gives RESTORE. Any other
      // policy appends no AUTO_START attribute.
      attrList.add(crsFactory.create(ResourceType.LocalResource.AUTO_START.name(),
                                     CRSResource.AutoStart.NEVER.toString()));
    }
    else if(mgmtPolicy.toString()
                         .equals(ManagementPolicy.AUTOMATIC.toString()) )
    {
      attrList.add(crsFactory.create(ResourceType.LocalResource.AUTO_START.name(),
                                     CRSResource.AutoStart.RESTORE.toString()));
    }

    // Add version
    Trace.out("Adding version");
    // VERSION records the version passed in; isCardinal later reads it back to decide whether the
    // service is pre-11i.
    attrList.add(crsFactory.create(ResourceType.LocalResource.VERSION.name(),
                                   version.toString()));

    // Add placement
    if (!isCluster)
    {
      // Only SIHA resources get balanced placement.
      attrList.add(crsFactory.create(ResourceType.ClusterResource.PLACEMENT.name(),
                                     "balanced"));
    }

    // Add dependencies
    Trace.out("Adding start and stop dependencies");
    // These are the building blocks for the dependencies: a weak dependency on the listener
    // resource type, and hard, pullup and intermediate-modified hard dependencies on this
    // database's resource, named through DatabaseImpl.getResourceName.
    ResourceAttribute lsnrTypeAttr = crsFactory.create(ResourceType.Listener.NAME.name(),
                                                       ResourceType.Listener.NAME.toString());
    ResourceDependency weakDep =
        crsFactory.createResourceDependency(lsnrTypeAttr,
                                            ResourceDependency.DepType.WEAK_DEP,
                                            ResourceDependency.DepModifier.TYPE_MODIFIER_DEP);

    ResourceAttribute dbAttr = crsFactory.create(ResourceType.Database.NAME.name(),
                                                 DatabaseImpl.getResourceName(dbUniqueName));

    ResourceDependency hardDepDB =
        crsFactory.createResourceDependency(dbAttr,
                                            ResourceDependency.DepType.HARD_DEP);

    ResourceDependency pullDepDB =
        crsFactory.createResourceDependency(dbAttr,
                                            ResourceDependency.DepType.PULLUP_DEP);

    // The stop dependency differs from the hard start dependency only by the intermediate
    // modifier.
    ResourceDependency stophardDepDB
    = crsFactory.createResourceDependency(
        dbAttr,
        ResourceDependency.DepType.HARD_DEP,
        ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP);

    Trace.out("weakDep = " + ResourceDependency.toString(weakDep));
    Trace.out("hardDepDB = " + ResourceDependency.toString(hardDepDB));
    Trace.out("pullDepDB = " + ResourceDependency.toString(pullDepDB));
    Trace.out("stophardDepDB = " + ResourceDependency.toString(stophardDepDB));

    ResourceDependency hardDepNet = null;
    ResourceDependency pullDepNet = null;
    ResourceDependency disperseSvcTypeDep = null;
    ResourceDependency stophardDepNet = null;
    // VIP dependencies exist only on a cluster and target the VIP type for netNum, the same type
    // name create checked. On SIHA they stay null and are left out of every dependency string.
    if(isCluster)
    {
      ResourceAttribute vipNetAttr = crsFactory.create(ResourceType.ClusterVIP.NAME.name(),
                                                       ResourceType.ClusterVIP.getVIPNetTypeName(netNum));
      hardDepNet =
          crsFactory.createResourceDependency(vipNetAttr ,
                                              ResourceDependency.DepType.HARD_DEP,
                                              ResourceDependency.DepModifier.TYPE_MODIFIER_DEP);
      pullDepNet =
          crsFactory.createResourceDependency(vipNetAttr,
                                              ResourceDependency.DepType.PULLUP_DEP,
                                              ResourceDependency.DepModifier.TYPE_MODIFIER_DEP);

      stophardDepNet =
          crsFactory.createResourceDependency(vipNetAttr,
                                              ResourceDependency.DepType.HARD_DEP,
                                              ResourceDependency.DepModifier.TYPE_MODIFIER_DEP);
      //For a SINGLETON service, the service attribute of the service
      //depends on the according service type
      if(cardinality == ServiceCardinality.SINGLETON)
      {
        // A SINGLETON service gets a dispersion dependency on the service type. modify adds or
        // removes a dispersion dependency on that type when cardinality moves to or from
        // SINGLETON.
        disperseSvcTypeDep = crsFactory.createResourceDependency(crsFactory.create(ResourceType.Service.NAME.name(),
                                                          ResourceType.Service.NAME.toString()),
                                                          ResourceDependency.DepType.DISPERSION_DEP,
                                                          ResourceDependency.DepModifier.TYPE_MODIFIER_DEP);

        Trace.out("disperseSvcTypeDep = " +
            ResourceDependency.toString(disperseSvcTypeDep));
      }
      Trace.out("hardDepNet = " + ResourceDependency.toString(hardDepNet));
      Trace.out("pullDepNet = " + ResourceDependency.toString(pullDepNet));
      Trace.out("stophardDepNet = " + ResourceDependency.toString(stophardDepNet));

    }

    // On a cluster, the companion depends on the main service resource, named by calling
    // getResourceName with the preconnect flag inverted. It uses globally modified hard and pullup
    // dependencies plus a dispersion_active one, and it has no pullup on the database or VIP. Its
    // stop set pairs the global hard dependency with the database and VIP stop dependencies.
    if (isCreatePreconnectSrv && isCluster)
    {
      // hard dependencies with global modifier
      ResourceAttribute serviceAttr = crsFactory.create(ResourceType.Service.NAME.name(),
                                                        getResourceName(dbUniqueName, serviceName,
                                                                        !isCreatePreconnectSrv));
      ResourceDependency hardDepGlobal =
          crsFactory.createResourceDependency(serviceAttr,
                                              ResourceDependency.DepType.HARD_DEP,
                                              ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);
      ResourceDependency pullDepGlobal =
          crsFactory.createResourceDependency(serviceAttr,
                                              ResourceDependency.DepType.PULLUP_DEP,
                                              ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);

      // dispersion_active dependency between preconnect and real service
      ResourceDependency disperseDep =
          crsFactory.createResourceDependency(serviceAttr,
                                              ResourceDependency.DepType.DISPERSION_ACTIVE_DEP);
      Trace.out("hardDepGlobal = " + ResourceDependency.toString(hardDepGlobal));
      Trace.out("pullDepGlobal = " + ResourceDependency.toString(pullDepGlobal));
      Trace.out("disperseDep = " + ResourceDependency.toString(disperseDep));

      Trace.out("cluster start dependencies = " +
          ResourceDependency.toString(hardDepGlobal, hardDepDB,
          hardDepNet, disperseDep, weakDep, pullDepGlobal));
      Trace.out("cluster stop dependencies = " +
          ResourceDependency.toString(hardDepGlobal, stophardDepDB,
          stophardDepNet));
      attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES
                                                                                   .name(),
                                     ResourceDependency.toString(hardDepGlobal, hardDepDB,
                                                                 hardDepNet, disperseDep, weakDep, pullDepGlobal)));
      attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES
                                                                                  .name(),
                                     ResourceDependency.toString(hardDepGlobal, stophardDepDB,
                                                                 stophardDepNet)));
    }
    else if(isCluster)
    {
      // A normal cluster service starts after the database and VIP with pullups on both, plus the
      // weak listener dependency. It includes the service-type dispersion only when built as
      // SINGLETON.
      if (disperseSvcTypeDep != null)
      {
        attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
            ResourceDependency.toString(hardDepDB, hardDepNet,
            disperseSvcTypeDep, weakDep, pullDepDB, pullDepNet)));
      }
      else
      {
        attrList.add(crsFactory.create(
            ResourceType.LocalResource.START_DEPENDENCIES.name(),
            ResourceDependency.toString(hardDepDB, hardDepNet, weakDep,
            pullDepDB, pullDepNet)));
      }

      Trace.out("cluster stop dependencies = " +
          ResourceDependency.toString(stophardDepDB, stophardDepNet));
      attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES
                                                                                  .name(),
                                     ResourceDependency.toString(stophardDepDB, stophardDepNet)));
    }
    else
    {
      // SIHA services depend only on the database and the listener type, since no VIP dependencies
      // exist there.
      Trace.out("SIHA service start dependencies = " +
          ResourceDependency.toString(hardDepDB, weakDep, pullDepDB));
      Trace.out("SIHA service stop dependencies = " +
          ResourceDependency.toString(stophardDepDB));
      attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES
                                                                          .name(),
                                     ResourceDependency.toString(hardDepDB, weakDep, pullDepDB)));
      attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES
                                                                          .name(),
                                     ResourceDependency.toString(stophardDepDB)));
    }
    Trace.out("mgmtPolicy=" + mgmtPolicy);
    // For AUTOMATIC services, setupPullup reads policy, role and start dependencies from this same
    // list and edits the start dependency to match the database's current role. For the companion
    // it targets the main service instead. Its change flag is not needed here, because the whole
    // list is sent.
    if(mgmtPolicy.toString().equals(ManagementPolicy.AUTOMATIC.toString()) )
    {
      // pull-up dependency between db and service resources
      // pullup:ora.orcl.db
      setupPullup(attrList, database, isCreatePreconnectSrv);
    }

    // RAC One Node and single-instance databases always get cardinality 1; all others store the
    // cardinality's text.
    if (dbType != DatabaseType.RACOneNode && dbType != DatabaseType.SIDB)
    {
      // Add cardinality
      attrList.add(
                crsFactory.create(ResourceType.ClusterResource.CARDINALITY.name(),
                                  cardValue));
    }
    else
    {
      // Add cardinality to 1
      attrList.add(
                crsFactory.create(ResourceType.ClusterResource.CARDINALITY.name(),
                                  String.valueOf(1)));
    }
    return attrList;
  }

  /**
   * True only for a cluster database whose service resource VERSION is not pre-11i according to
   * Version.isPre11i. database() is resolved first from the resource name.
   */
  public boolean isCardinal() throws ServiceException
  {
    boolean isCard = false;
    Database db = database();
    try
    {
      if (db.isClusterDatabase())
      {
        String version =
            m_crsResource.getAttribute(
                ResourceType.LocalResource.VERSION.name())
                .getValue();
        if (!Version.isPre11i(Version.getVersion(version)))
        {
          isCard = true;
        }
      }
    }
    catch (ConfigurationException e)
    {
      throw new ServiceException(PrCdMsgID.IS_SVC_CARDINAL_FAILED,
                                 e, getUserAssignedName());
    }
    catch (CRSException e)
    {
      throw new ServiceException(PrCdMsgID.IS_SVC_CARDINAL_FAILED,
                                 e, getUserAssignedName());
    }
    catch (DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.IS_SVC_CARDINAL_FAILED,
                                 e, getUserAssignedName());
    }

    return isCard;
  }

  /**
   * Derives the database from the resource name rather than from a stored field: the text between
   * the first and second dots is the database unique name. For ora.orcl.sales.<SVC>, index1 is 3,
   * value1 is orcl.sales.<SVC>, index2 is 4 and the name is orcl. An empty name, or one with fewer
   * than two dots, fails with GET_SERVICE_DB_FAILED.
   */
  public Database database() throws ServiceException
  {
    try
    {
      ResourceAttribute attr = m_crsResource.getAttribute(ResourceType.Service.NAME.name());
      String value = attr.getValue().trim();
      Trace.out("service name =" + value);
      if(value.length() <= 0)
        throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                   getUserAssignedName());
      int index1 = value.indexOf('.');
      if(index1 < 0)
        throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                   getUserAssignedName());
      String value1 = value.substring(index1 + 1);
      int index2 = value1.indexOf(".");
      if(index2 < 0)
        throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                   getUserAssignedName());
      String dbUniqueName = value1.substring(0, index2);
      Trace.out("dbUniqueName = " + dbUniqueName);
      // The database is looked up at the version registered for that unique name.
      DatabaseFactoryImpl dfImpl = DatabaseFactoryImpl.getInstance();
      return dfImpl.getDatabase(dbUniqueName,
                                dfImpl.getDatabaseVersion(dbUniqueName));
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                 e, getUserAssignedName());
    }
    catch(NotExistsException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                 e, getUserAssignedName());
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                 e, getUserAssignedName());
    }
    catch(SoftwareModuleException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_DB_FAILED,
                                 e, getUserAssignedName());
    }
  }

  public List<DatabaseInstance> getProviderInstances() throws ServiceException
  {
    try
    {
      // Returns every instance of the database; nothing here filters by where the service is
      // placed.
      return database().instances();
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.GET_PROVIDER_INST_FAILED,
                                 e, getUserAssignedName());
    }
  }

  /**
   * The inherited signature cannot throw CompositeOperationException, so that exception is wrapped
   * in SoftwareModuleException.
   */
  @Override
  public void start() throws AlreadyRunningException, SoftwareModuleException
  {
    try
    {
      startHelper(null, null);
    }
    catch(CompositeOperationException e)
    {
      throw new SoftwareModuleException(e);
    }
  }

  public void start(StartOptions[] startupOptions) throws AlreadyRunningException,
      CompositeOperationException, ServiceException
  {
    startHelper(null, startupOptions);
  }

  public void start(List<DatabaseInstance> instances,
                    StartOptions[] startupOptions
                    ) throws AlreadyRunningException,
      CompositeOperationException, ServiceException
  {
    List<Node> nodes = new ArrayList<Node>();
    // Instances are mapped to their nodes before anything starts, so one unresolvable instance
    // aborts the whole call with SERV_START_FAILED.
    for(DatabaseInstance ins : instances)
    {
      try
      {
        nodes.add(ins.node());
      }
      catch(InstanceException e)
      {
        throw new ServiceException(PrCdMsgID.SERV_START_FAILED,
                                   e, getUserAssignedName());
      }
    }
    startHelper(nodes, startupOptions);
  }

  protected void startHelper(List<Node> nodeList,
                             StartOptions[] startupOptions
                             ) throws AlreadyRunningException,
      CompositeOperationException, ServiceException
  {
    try
    {
      // The force flag is true only for RAC databases.
      startHelper((database().databaseType() == DatabaseType.RAC), nodeList, startupOptions);
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.SERV_START_FAILED,
                                 e, getUserAssignedName());
    }
  }

  /**
   * Start options are validated only while the database is down. Any option not valid for a
   * service is collected, and the call fails listing them comma-joined, e.g. two bad options A and
   * B give A,B. The options then travel as one USR_ORA_OPEN_MODE attribute, built by
   * Utils.getEnumString with a space separator.
   */
  protected void startHelper(boolean forceFlag, List<Node> nodeList,
                             StartOptions[] startupOptions
                             ) throws AlreadyRunningException,
      CompositeOperationException, ServiceException
  {
    ResourceAttribute[] options = null;

    try
    {
      // Null or empty options skip both the validation and the open-mode attribute.
      if(startupOptions != null && startupOptions.length > 0)
      {
        Database db = database();
        // database() is resolved only when options are given.
        if(!db.isRunning())
        {
          boolean badOptionFound = false;
          StringBuilder badOpt = new StringBuilder();
          for(StartOptions opt: startupOptions)
          {
            if(!opt.isValidForService())
            {
              if(badOptionFound)
                badOpt.append(',');
              badOpt.append(opt.toString());
              badOptionFound = true;
            }
          }
          if(badOptionFound)
          {
            throw new ServiceException(PrCdMsgID.SERV_BAD_STARTOPT,
                                       getUserAssignedName(), db.getUserAssignedName(), badOpt.toString());
          }
        }
        // Options reach the resource only as this one attribute, whether or not validation ran.
        options = new ResourceAttribute[1];
        options[0] = CRSFactoryImpl.getInstance().create(
                                                         ResourceType.Database.USR_ORA_OPEN_MODE.name(),
                                                         Utils.getEnumString(startupOptions, String.valueOf(' ')));
      }
      CRSResourceImpl crsResImpl = m_crsResource;

      // Each null or non-null combination of node list and options selects its own start overload.
      if(nodeList == null && options == null)
        crsResImpl.start(forceFlag);
      else if(nodeList != null && options != null)
        crsResImpl.start(forceFlag, nodeList, options);
      else if(nodeList == null)
        crsResImpl.start(forceFlag, options);
      else
        crsResImpl.start(forceFlag, nodeList);

    }
    catch(AlreadyRunningException e)
    {
      // Rewrapped so that the message names this service.
      throw new AlreadyRunningException(PrCcMsgID.ALREADY_RUNNING,
                                        e, getUserAssignedName());
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.SERV_START_FAILED,
                                 e, getUserAssignedName());
    }
    catch(SoftwareModuleException e)
    {
      throw new ServiceException(PrCdMsgID.SERV_START_FAILED,
                                 e, getUserAssignedName());
    }
  }

  public void stop(List<DatabaseInstance> instances, StopOptions[] stopOptions,
                   boolean disconnect)
      throws AlreadyStoppedException, CompositeOperationException,
      ServiceException
  {
    List<Node> nodes = new ArrayList<Node>();
    // As in start, every instance is mapped to its node first, so one unresolvable instance stops
    // nothing.
    for(DatabaseInstance ins : instances)
    {
      try
      {
        nodes.add(ins.node());
      }
      catch(InstanceException e)
      {
        throw new ServiceException(PrCdMsgID.SERV_STOP_FAILED,
                                   e, getUserAssignedName());
      }
    }
    stopHelper(nodes, stopOptions, disconnect);
  }

  public void stop(StopOptions[] stopOptions, boolean disconnect)
      throws AlreadyStoppedException, CompositeOperationException,
      ServiceException
  {
    stopHelper(null, stopOptions, disconnect);
  }

  /**
   * Stop always sends USR_ORA_DISCONNECT with the given flag. It also sends USR_ORA_STOP_MODE,
   * space-joined from the options, when any are given. Without nodes, a PRECONNECT service calls
   * the stop overload with true and keepDepTgt false, and other services call it with false. With
   * nodes, the node-list overload is used whatever the TAF policy.
   */
  protected void stopHelper(List<Node> nodes,
                            StopOptions[] stopOptions, boolean disconnect)
      throws AlreadyStoppedException, CompositeOperationException,
      ServiceException
  {
    ResourceAttribute[] options = null;
    Boolean disconnectVal = disconnect;
    try
    {
      CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
      // Null or empty stop options send only the disconnect attribute.
      if (stopOptions != null && stopOptions.length > 0)
      {
        options = new ResourceAttribute[2];
        options[0] = cf.create(ResourceType.Service.USR_ORA_DISCONNECT.name(),
                               disconnectVal.toString());
        options[1] = cf.create(ResourceType.Database.USR_ORA_STOP_MODE.name(),
            Utils.getEnumString(stopOptions, String
                                              .valueOf(' ')));
      }
      else
      {
        options = new ResourceAttribute[1];
        options[0] = cf.create(ResourceType.Service.USR_ORA_DISCONNECT.name(),
                               disconnectVal.toString());
      }
      // getTAF reads the resource itself, so a read failure surfaces as GET_SERVICE_TAF_FAILED
      // rather than SERV_STOP_FAILED.
      boolean keepDepTgt = getTAF() != ServiceTAF.PRECONNECT;
      if (nodes == null && options == null)
      {
        if(!keepDepTgt)
          m_crsResource.stop(true, keepDepTgt);
        else
          m_crsResource.stop(false);
      }
      else if(nodes == null)
      {
        if(!keepDepTgt)
          m_crsResource.stop(true, keepDepTgt, options);
        else
          m_crsResource.stop(false, options);
      }
      else
      {
        m_crsResource.stop(nodes, false, options);
      }
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.SERV_STOP_FAILED, e, getUserAssignedName());
    }
  }

  /**
   * Returns the raw EDITION value; failures name the resource through getName.
   */
  public String getEdition() throws ServiceException
  {
    try
    {
      return m_crsResource.getAttribute(
              ResourceType.Service.EDITION.name())
              .getValue();
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_EDITION_FAILED, e, this
                                                                      .getName());
    }
  }

  public ServiceTAF getTAF() throws ServiceException
  {
    try
    {
      String taf =
          m_crsResource.getAttribute(ResourceType.Service.TAF_POLICY.name())
              .getValue();
      // The stored text is mapped back to an enum member by ServiceTAF.getEnumMember.
      return ServiceTAF.getEnumMember(taf);
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERVICE_TAF_FAILED, e, this
                                                                      .getName());
    }
  }

  /**
   * PRECONNECT is allowed only for an admin-managed, database-centric RAC database. Setting the
   * current value again returns early. Otherwise TAF_POLICY is updated first; then the companion
   * is removed when leaving PRECONNECT, or built when entering it from the service's current
   * arguments, its network's number and the database's version.
   */
  public void setTAF(ServiceTAF newTAF) throws ServiceException
  {

    // A null policy is refused before any lookup.
    if(newTAF == null)
      throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, "newTAF",
                                 newTAF);
    try
    {
      //      Validate service policy
      DatabaseImpl database = (DatabaseImpl) database();
      boolean isAdminMgd = database.isDBCentric();
      DatabaseType dbType = database.databaseType();

      if(ServiceTAF.PRECONNECT == newTAF && (!isAdminMgd || dbType != DatabaseType.RAC))
      {
        throw new ServiceException(PrCdMsgID.INVALID_SERVICE_TAF,
            newTAF.toString());
      }

      //      Get the current taf policy
      ServiceTAF oldTAF = getTAF();
      // An unchanged policy returns before any update, so setting PRECONNECT twice never tries to
      // create a second companion.
      if(oldTAF == newTAF)
        return;
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

      //      Update the taf policy
      m_crsResource.update(
                      crsFactory.create(ResourceType.Service.TAF_POLICY.name(),
                                        newTAF.toString()));

      if(ServiceTAF.PRECONNECT == oldTAF && ServiceTAF.PRECONNECT != newTAF)
      {
        Trace.out("removing preconnect service");
        removePreconnect(true);
      }
      else if(ServiceTAF.PRECONNECT != oldTAF && ServiceTAF.PRECONNECT == newTAF)
      {
        // Building the companion needs the stored server group, disconnect option, roles and
        // policy, so getArgs rebuilds them from this resource's attributes. SERVER_POOLS must
        // therefore be non-empty here.
        ServiceArgs serviceArgs = getArgs();

        ResourceAttribute svcTypeAttr = crsFactory.create(
            ResourceType.Service.NAME.name(),
            ResourceType.Service.NAME.toString());
        // The base profile comes from the registered service type, as in create.
        List<ResourceAttribute> attrList =
            ResourceType.getProfile(
                crsFactory.getResourceTypeEntity(svcTypeAttr).
                getAttributes());

        // The cluster and cluster-database flags are passed as true, and cardinality as SINGLETON.
        attrList = createServiceAttr(attrList, getUserAssignedName(),
                                     database.getUserAssignedName(),
                                     NodeAppsFactoryImpl.getInstance().getNetwork(
                                         m_crsResource).getNumber(), newTAF,
                                     serviceArgs.getServerGroup().getName(),
                                     serviceArgs.getDisconnectOpt(), true, serviceArgs.getRoles(),
                                     database.version(),
                                     database, ServiceCardinality.SINGLETON, serviceArgs, true, true, dbType);
        crsFactory.create(CRSEntity.Type.Resource, attrList);
      }
    }
    catch(NetworkException e)
    {
      throw new ServiceException(PrCdMsgID.CREATE_PRECONNECT_SVC_FAILED, e,
                                 getUserAssignedName());
    }
    catch(NoVersionAvailableException e)
    {
      throw new ServiceException(PrCdMsgID.CREATE_PRECONNECT_SVC_FAILED, e,
                                 getUserAssignedName());
    }
    catch(AlreadyExistsException e)
    {
      throw new ServiceException(PrCdMsgID.CREATE_PRECONNECT_SVC_FAILED, e,
                                 getUserAssignedName());
    }
    catch(AlreadyRunningException e)
    {
      throw new ServiceException(PrCdMsgID.SET_SERVICE_TAF_FAILED, e,
                                 newTAF.toString(), getUserAssignedName());
    }
    catch(SoftwareModuleException e)
    {
      throw new ServiceException(PrCdMsgID.SET_SERVICE_TAF_FAILED, e,
          newTAF.toString(), getUserAssignedName());
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.SET_SERVICE_TAF_FAILED, e,
          newTAF.toString(), getUserAssignedName());
    }
  }

  /**
   * Narrows the inherited failure to ServiceException.
   */
  @Override
  public CRSResource crsResource() throws NotExistsException,
      ServiceException
  {
    try
    {
      return super.crsResource();
    }
    catch(SoftwareModuleException e)
    {
      throw new ServiceException(e);
    }
  }

  /**
   * Removes the companion resource, found through the preconnect form of getResourceName for this
   * service's database; a missing companion is only traced.
   */
  private void removePreconnect(boolean force) throws AlreadyRunningException, ServiceException
  {
    try
    {
      CRSFactoryImpl fac = CRSFactoryImpl.getInstance();
      String dbUniqueName = database().getUserAssignedName();

      ResourceAttribute preAttr = fac.create(ResourceType.Service.NAME.name(),
                                             getResourceName(dbUniqueName, getUserAssignedName(), true));
      // The companion is removed with the caller's force flag.
      fac.get(preAttr).remove(force);
    }
    catch(NotExistsException e)
    {
      // preconnect service may not be there, ignore
      Trace.out("IGNORE:" + e.getMessage());
    }
    catch(CRSException e)
    {
      throw new ServiceException(e);
    }
    catch(SoftwareModuleException e)
    {
      throw new ServiceException(e);
    }
  }

  /**
   * After the running check and companion removal, the service's own server group is captured only
   * for a cluster RAC database whose sole server group is not a server pool. That lookup reads
   * SERVER_POOLS from the service resource, so it must happen before super.remove deletes the
   * resource. The group is removed afterwards; a failure there reports REMOVE_SERVICE_FAILED_SP2
   * after the service is already gone.
   */
  @Override
  public void remove(boolean force) throws AlreadyRunningException,
      ServiceException
  {
    ServerGroup sg2remove = null;

    try
    {
      // A running service is refused before anything, the companion included, is removed.
      if (!force && isRunning())
        throw new AlreadyRunningException(PrCrMsgID.RES_STILL_RUNNING, m_name, m_displayName);
      // check for preconnect resource, and remove it if any
      ServiceTAF taf = getTAF();
      Trace.out("TAF=" + taf);
      if(taf.toString().equals(ServiceTAF.PRECONNECT.toString()) )
        removePreconnect(force);
      // regardless removal of the preconn service invoked, we need to invoke
      // removal of service resource
      try
      {
        if (Cluster.isCluster())
        {
          Database db = database();
          if (db.databaseType() == DatabaseType.RAC)
          {
            List<ServerGroup> groups = db.serverGroups();
            if (groups.size() == 1 && !groups.get(0).isServerPool())
            {
              sg2remove = serverGroup();
            }
          }
        }
      }
      catch (ServerGroupException sge)
      {
        throw new ServiceException(PrCdMsgID.REMOVE_SERVICE_FAILED_SP,
            sge, getUserAssignedName());
      }
      super.remove(force);
    }

    catch(SoftwareModuleException e)
    {
      throw new ServiceException(e);
    }
    if (sg2remove != null)
    {
      Exception ex = null;
      String sgName = sg2remove.getUserAssignedName();
      try
      {
        Trace.out("Removing sp %s for service %s", sg2remove.getName(), getName());
        sg2remove.remove();
      }
      catch (ServerGroupException e)
      {
        ex = e;
      }
      catch (CompositeOperationException e)
      {
        ex = e;
      }
      if (ex != null)
        throw new ServiceException(PrCdMsgID.REMOVE_SERVICE_FAILED_SP2,
                           ex, getUserAssignedName(), sgName);
    }
  }

  /**
   * Resolves the group named by the SERVER_POOLS attribute; every lookup failure becomes
   * ServerGroupException.
   */
  public ServerGroup serverGroup() throws ServerGroupException
  {
    String sgName = "";

    try
    {
      ResourceAttribute attr = m_crsResource.getAttribute(ResourceType.Service.SERVER_POOLS.name());
      // Surrounding whitespace in the stored value is ignored.
      sgName = attr.getValue().trim();
      Trace.out("server group name =" + sgName);

      return ServerFactoryImpl.getInstance()
                              .getServerGroup(sgName);
    }
    catch(CRSException e)
    {
      throw new ServerGroupException(e);
    }
    catch(NotExistsException e)
    {
      throw new ServerGroupException(e);
    }
    catch(ServerException e)
    {
      throw new ServerGroupException(e);
    }
  }

  public void setAutoStart(boolean autostart) throws ServiceException
  {
    try
    {
      // true writes ALWAYS and false writes NEVER; create uses RESTORE for AUTOMATIC services, a
      // value this setter never writes.
      String autoStartVal =
          autostart ? CRSResource.AutoStart.ALWAYS.toString() : CRSResource.AutoStart.NEVER.toString();
      m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.ClusterResource.AUTO_START.name(), autoStartVal));
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.SET_AUTO_START_FAILED, e,
          getUserAssignedName());
    }
  }


  /**
   * Build the preconnect service name from the given service name
   */
  static String getPreconnectServiceName(String serviceName)
  {
    // The PRECONNECT literal is inserted before the first dot when that dot is past index 0, which
    // keeps the domain; otherwise it is appended. The result is lowercased. Sales.Dom gives sales,
    // the literal, then .dom. Sales gives sales plus the literal. .Dom, with its dot at index 0,
    // gives .dom plus the literal.
    String servName = serviceName;
    int index = servName.indexOf('.');
    if (index > 0)
    {
      servName = serviceName.substring(0, index);
      String domain = serviceName.substring(index);
      return (servName + ResourceLiterals.PRECONNECT.toString() + domain).toLowerCase();
    }
    return (servName + ResourceLiterals.PRECONNECT.toString()).toLowerCase();
  }

  /**
   * This method remove the pre-connect service names from the given list
   * and returns a new one.
   */
  static List<ResourceAttribute> filterOutInternalServiceNames(List<ResourceAttribute> attrList)
  {
    // Builds a new list and leaves the input unchanged. An entry is dropped when its value
    // contains the PRECONNECT literal followed by a dot. That holds for every companion name from
    // getResourceName, because the preconnect service name is always followed by a domain or by
    // .<SVC>.
    List<ResourceAttribute> result = new ArrayList<ResourceAttribute>(attrList.size());
    final String precon = ""+ResourceLiterals.PRECONNECT+'.';
    for (ResourceAttribute ra : attrList)
    {
      if (ra.getValue().contains(precon))
        continue;

      result.add(ra);
    }
    return result;
  }

  /**
   * Return the service resource name
   * @param dbUniqueName
   * @param serviceName
   * @param preConnect
   */
  public static String getResourceName(String dbUniqueName,
      String serviceName, boolean preConnect)
  {

    // Both forms are ora.<db>.<service>.<SVC> with the database lowercased. The service part is
    // lowercased too, either directly or through getPreconnectServiceName. Database ORCL and
    // service Sales give ora.orcl.sales.<SVC>, and the preconnect form inserts the literal after
    // sales. The constructor and database() parse this shape back.
    if (preConnect)
    {
      return "ora." + dbUniqueName.toLowerCase() + '.' +
          getPreconnectServiceName(serviceName) + '.' +
          ResourceLiterals.SVC.toString();
    }
    else
    {
      return "ora."+dbUniqueName.toLowerCase()+'.'+serviceName.toLowerCase()+'.'+ResourceLiterals.SVC.toString();
    }
  }

  // update the service resources after a database change
  void handleDbChanges(Database db, ResourceType.Database attrChanged)
                 throws ServiceException
  {
    // Only a role change is handled. The pullup on the database is re-evaluated for the new role
    // and written only when setupPullup reports a change. For a PRECONNECT service, the
    // companion's pullup on the main service is re-evaluated the same way. Any failure, including
    // a missing companion, becomes UPDATE_PULLUP_FAILED with the cause's message. Other attribute
    // changes are ignored.
    switch(attrChanged)
    {
      case ROLE:
        try
        {
          CRSResourceImpl res = (CRSResourceImpl)crsResource();
          List<ResourceAttribute> aList =
              res.getAttributes(
                    ResourceType.Service.MANAGEMENT_POLICY.name(),
                    ResourceType.Service.ROLE.name(),
                    ResourceType.LocalResource.START_DEPENDENCIES.name(),
                    ResourceType.Service.TAF_POLICY.name());
          // TAF_POLICY is fetched only to detect PRECONNECT; setupPullup skips it.
          boolean isPreconnect = false;
          for(ResourceAttribute attr : aList)
          {
            if(attr.getName().equalsIgnoreCase(ResourceType.Service.TAF_POLICY.name()))
            {
              isPreconnect = ServiceTAF.PRECONNECT ==
                             ServiceTAF.getEnumMember(attr.getValue());
              break;
            }
          }
          // The main resource is updated only when its pullup changed, and then with every fetched
          // attribute.
          if (setupPullup(aList, db, false)) {
            res.update(aList.toArray(new ResourceAttribute[aList.size()]));
          }
          if (isPreconnect)
          {
            CRSFactoryImpl fac = CRSFactoryImpl.getInstance();
            String dbUniqueName = db.getUserAssignedName();

            ResourceAttribute preAttr = fac.create(ResourceType.Service.NAME.name(),
                                                   getResourceName(dbUniqueName, getUserAssignedName(), true));
            // The companion's own policy, roles and start dependencies are read, since its pullup
            // targets the main service through getPreconnectPullupTarget.
            res = (CRSResourceImpl)fac.get(preAttr);
            aList = res.getAttributes(
                ResourceType.Service.MANAGEMENT_POLICY.name(),
                ResourceType.Service.ROLE.name(),
                ResourceType.LocalResource.START_DEPENDENCIES.name());

            if (setupPullup(aList, db, true)) {
              res.update(aList.toArray(new ResourceAttribute[aList.size()]));
            }
          }
        }
        catch(Exception e)
        {
          throw new ServiceException(
                                   PrCdMsgID.UPDATE_PULLUP_FAILED,
                                   e,
                                   getUserAssignedName(),
                                   e.getMessage());
        }
        break;

      default:
        break;
    }
  }

  void handleDBInstRemoved(Database db, DatabaseInstance instance) throws ServiceException
  {
  }

  /* returns true if was some changes to the aList */
  private boolean setupPullup(List<ResourceAttribute> aList, Database db, boolean isPreconnect) throws ServiceException
  {
    // Returns true only when it edited the START_DEPENDENCIES attribute in aList, and callers send
    // the list only then. The list must carry MANAGEMENT_POLICY, plus ROLE for AUTOMATIC. MANUAL
    // drops an existing always-pullup. AUTOMATIC keeps or adds the pullup when the database role
    // is one of the service roles, and drops it otherwise. With roles A and B, database role B
    // adds a missing pullup and role C removes a present one.
    try
    {
      DBRole dbRole = db.getDBRole();
      DBRole[] srvRoles = null;
      ManagementPolicy srvMP = null;
      String aName = null;
      ResourceAttribute startDep = null;
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      ResourceAttribute pullupTgt;
      // The pullup target is the database resource for a normal service, and the globally modified
      // main service for the companion.
      if (!isPreconnect)
        pullupTgt = crsFactory
                             .create(ResourceType.Database.NAME.name(), db.getName());
      else
        pullupTgt = crsFactory.create(ResourceType.Service.NAME.name(), getPreconnectPullupTarget());

      // Picks out the three attributes by exact name; others, such as TAF_POLICY, are passed over.
      for(ResourceAttribute attr : aList)
      {
        aName = attr.getName();
        if(aName.equals(ResourceType.Service.MANAGEMENT_POLICY.name()))
        {
          srvMP = ManagementPolicy.getEnumMember(attr.getValue());
          continue;
        }
        if(aName.equals(ResourceType.Service.ROLE.name()))
        {
          srvRoles = DBRole.decode(attr.getValue());
          continue;
        }
        if(aName.equals(ResourceType.LocalResource.START_DEPENDENCIES.name()))
        {
          startDep = attr;
          continue;
        }
      }
      if( srvMP.toString().equals(ManagementPolicy.MANUAL.toString())
          && ResourceDependency.hasDependency(
                                      startDep, pullupTgt,
                                      ResourceDependency.DepType.PULLUP_ALWAYS_DEP))
      {
        return ResourceDependency.setPullupDependency(startDep, pullupTgt,
                                                      false);

      }
      // for AUTOMATIC service
      else if(!srvMP.toString().equals(ManagementPolicy.AUTOMATIC.toString()) )
      {
        // A MANUAL service without an always-pullup also ends here and reports no change, as does
        // any policy other than AUTOMATIC.
        return false;
      }
      // stopFlag stays true unless the text of the database role equals that of one of the service
      // roles.
      boolean stopFlag = true;
      // if current db role is one of services role, pullup is needed
      // otherwise pullup needs to be removed
      for(DBRole dbr : srvRoles)
      {
        Trace.out("dbr " + dbr.name());
        if(dbr.toString().equals(dbRole.toString()) )
        {
          stopFlag = false;
          break;
        }
      }

      if(stopFlag)
      {
        // remove pullup, only if it it exists
        if (startDep == null)
          return false; /* nothing done, just can't do anything - punt */

        if(ResourceDependency.hasDependency(startDep, pullupTgt,
                                            ResourceDependency.DepType.PULLUP_ALWAYS_DEP))
          return ResourceDependency.setPullupDependency(startDep, pullupTgt,
                                                        false);
        return false; /* nothing done */
      }

      // add pullup, unless it exists
      if(ResourceDependency.hasDependency(startDep, pullupTgt,
                                          ResourceDependency.DepType.PULLUP_ALWAYS_DEP))
        return false;

      // setPullupDependency edits startDep in place, and its return value is passed on as the
      // change flag.
      return ResourceDependency.setPullupDependency(startDep, pullupTgt,
                                                    true);
    }
    catch(CRSException e)
    {
      throw new ServiceException(e);
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(e);
    }
  }
  /**
   * This method constructs ServiceArgs object for this service.
   */
  ServiceArgs getArgs() throws ServiceException
  {
    // Rebuilds ServiceArgs from the resource's stored attributes, the reverse of what
    // createServiceAttr and modify write; network and edition are not read back. setTAF and modify
    // rely on it for the current server group and cardinality.
    try
    {
      List<ResourceAttribute> raL =
        m_crsResource.getAttributes(ResourceType.Service.SERVER_POOLS.name(),
                                    ResourceType.ClusterResource.CARDINALITY.name(),
                                    ResourceType.Service.USR_ORA_DISCONNECT.name(),
                                    ResourceType.Service.ROLE.name(),
                                    ResourceType.Service.MANAGEMENT_POLICY.name(),
                                    ResourceType.Service.DTP.name(),
                                    ResourceType.Service.AQ_HA_NOTIFICATION.name(),
                                    ResourceType.Service.FAILOVER_TYPE.name(),
                                    ResourceType.Service.FAILOVER_METHOD.name(),
                                    ResourceType.Service.FAILOVER_RETRIES.name(),
                                    ResourceType.Service.FAILOVER_DELAY.name(),
                                    ResourceType.Service.CLB_GOAL.name(),
                                    ResourceType.Service.RLB_GOAL.name());
      ServiceArgs args = new ServiceArgs();
      // Values are keyed by attribute name, so the lookups below depend on each requested
      // attribute being in the fetched list.
      Hashtable<String, String> attrs = new Hashtable<String, String>();

      for(ResourceAttribute ra : raL)
        attrs.put(ra.getName(), ra.getValue());
      String val = null;

      // An empty SERVER_POOLS means no server group, which the cardinality step treats as SIHA.
      val = attrs.get(ResourceType.Service.SERVER_POOLS.name());
      ServerGroup serverGroup = null;
      if(val.length() > 0)
      {
        serverGroup = ServerFactoryImpl.getInstance().getServerGroup(val);
        args.setServerGroup(serverGroup);
      }
      val = attrs.get(ResourceType.ClusterResource.CARDINALITY.name());
      if(serverGroup != null )
      {
        // In a server pool, a stored 1 means SINGLETON and anything else means UNIFORM. In a
        // non-pool group, the stored number becomes the count of COUNTED, e.g. 3 gives COUNTED
        // with count 3, and a non-numeric value throws NumberFormatException.
        if (serverGroup.isServerPool())
        {
          if(val.equals("1"))
            args.setServiceCardinality(ServiceCardinality.SINGLETON);
          else
            args.setServiceCardinality(ServiceCardinality.UNIFORM);
        }
        else
        {
          ServiceCardinality card = ServiceCardinality.COUNTED;
          card.setCount(Integer.parseInt(val));
          args.setServiceCardinality(card);
        }
      }
      else // for SIHA
      {
        // Without a server group, only cardinality 1 is accepted.
        if (!val.equals("1"))
        {
          Trace.out("SIHA service cannot have cardinality=" + val);
          throw new ServiceException(PrCdMsgID.INVALID_SERVICE_CARDINALITY, val);
        }
        args.setServiceCardinality(ServiceCardinality.SINGLETON);
      }
      val = attrs.get(ResourceType.Service.USR_ORA_DISCONNECT.name());
      // Boolean.parseBoolean reads true ignoring case, and anything else as false.
      args.setDisconnectOpt(Boolean.parseBoolean(val));
      val = attrs.get(ResourceType.Service.ROLE.name());
      args.setRoles(DBRole.decode(val));
      val = attrs.get(ResourceType.Service.MANAGEMENT_POLICY.name());
      if(val.length() > 0)
        args.setMgmtPolicy(ManagementPolicy.getEnumMember(val));
      val = attrs.get(ResourceType.Service.DTP.name());
      // 1 is true and any other value false, mirroring the 1/0 encoding used on write.
      args.setDTP(val.equals("1"));
      val = attrs.get(ResourceType.Service.AQ_HA_NOTIFICATION.name());
      args.setAQHANotification(val.equals("1"));
      val = attrs.get(ResourceType.Service.FAILOVER_TYPE.name());
      if(val.length() > 0)
        args.setFailoverType(FailoverType.getEnumMember(val));
      val = attrs.get(ResourceType.Service.FAILOVER_METHOD.name());
      if(val.length() > 0)
        args.setFailoverMethod(FailoverMethod.getEnumMember(val));
      // Retries and delay are parsed only when present and non-blank; an unset value leaves the
      // argument null.
      val = attrs.get(ResourceType.Service.FAILOVER_RETRIES.name());
      if(val != null && val.trim().length() > 0)
        args.setFailoverRetry(Integer.parseInt(val));
      val = attrs.get(ResourceType.Service.FAILOVER_DELAY.name());
      if(val != null && val.trim().length() > 0)
        args.setFailoverDelay(Integer.parseInt(val));
      val = attrs.get(ResourceType.Service.CLB_GOAL.name());
      // The goal text goes straight to getEnumMember without an empty check.
      args.setCLBGoal(CLBGoal.getEnumMember(val));
      val = attrs.get(ResourceType.Service.RLB_GOAL.name());
      args.setRLBGoal(RLBGoal.getEnumMember(val));

      return args;
    }
    catch(NotExistsException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERV_ARGS_FAILD, e,
          getUserAssignedName());
    }
    catch(ServerGroupException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERV_ARGS_FAILD, e,
          getUserAssignedName());
    }
    catch(ServerException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERV_ARGS_FAILD, e,
          getUserAssignedName());
    }
    catch(DatabaseException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERV_ARGS_FAILD, e,
          getUserAssignedName());
    }
    catch(CRSException e)
    {
      throw new ServiceException(PrCdMsgID.GET_SERV_ARGS_FAILD, e,
          getUserAssignedName());
    }
  }

  /**
   * Collects every requested change into ral and sends it in one update, then writes the
   * database's server-group list if it changed. Refused up front: a network change, a non-pool
   * server group, any server group on a database-centric database, and AUTOMATIC under a MANUAL or
   * NORESTART database. SINGLETON is refused while the service runs on more than one node. Null
   * fields in args mean no change.
   */
  void modify(ServiceArgs args)
               throws ServiceException
  {
    try
    {
      CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
      List<ResourceAttribute> ral = new ArrayList<ResourceAttribute>();
      if(args.getNetwork() != null)
      {
        throw new ServiceException(PrCdMsgID.SERV_MODIFY_BAD_ARG,
            getUserAssignedName(), "Network");
      }
      Boolean val = args.getDisconnectOpt();
      if(val != null)
      {
        ral.add(
            cf.create(ResourceType.Service.USR_ORA_DISCONNECT.name(),
                      val.toString()));
      }
      DBRole[] roles = args.getRoles();
      if(roles != null)
        ral.add(
                cf.create(ResourceType.Service.ROLE.name(),
                          DBRole.toString(roles)));
      ServerGroup serverPool = args.getServerGroup();
      if(serverPool != null && !serverPool.isServerPool())
      {
        throw new ServiceException(PrCdMsgID.CANNOT_USE_SUBPOOL_FOR_MOD_SVC,
            serverPool.getUserAssignedName(), getUserAssignedName());
      }
      DatabaseImpl dbImpl = (DatabaseImpl) database();
      String dbUniqueName = dbImpl.getUserAssignedName();
      if(serverPool != null && dbImpl.isDBCentric()) // DB centric
      {
        throw new ServiceException(PrCdMsgID.SERVICE_DB_SERV_CENTRIC_CONFIG,
            getUserAssignedName(), dbUniqueName);
      }
      ManagementPolicy newMP = args.getMgmtPolicy();
      if (newMP != null)
      {
        //Avoid AUTOMATIC services under MANUAL or NORESTART databases
        if((dbImpl.getMgmtPolicy() == ManagementPolicy.MANUAL ||
            dbImpl.getMgmtPolicy() == ManagementPolicy.NORESTART) &&
            newMP == ManagementPolicy.AUTOMATIC)
        {
          throw new ServiceException(PrCdMsgID.DB_SERV_MGMT_POLICY_ERR,
              getUserAssignedName(), dbUniqueName);
        }
        ral.add(cf.create(ResourceType.Service.MANAGEMENT_POLICY.name(),
            newMP.toString()));
      }

      ServiceCardinality card = args.getServiceCardinality();
      ResourceAttribute startDep = null;
      if (card != null)
      {
        if (card == ServiceCardinality.SINGLETON)
        {
          // Counts the nodes where the resource is running; with two or more, a switch to
          // SINGLETON is refused.
          int runningCnt = crsResource().fetchRunningNodes().size();
          if (runningCnt > 1)
            throw new ServiceException(PrCdMsgID.SERVICE_MODIFY_CARD_FAILED,
                                       getUserAssignedName(), ServiceCardinality.SINGLETON.name());
        }
        // CARDINALITY is written as the new value's text.
        ral.add(cf.create(ResourceType.ClusterResource.CARDINALITY.name(),
            card.toString()));

        // When changing service cardinality from "SINGLETON" to "non SINGLETON"
        // remove the dispersion dependency
        // When changing service cardinality from "non SINGLETON" to "SINGLETON"
        // set the dispersion dependency to be true
        if (dbImpl.isClusterDatabase())
        {
          // On a cluster database, the current cardinality from getArgs decides whether the
          // service-type dispersion dependency is added or removed. Only a crossing of SINGLETON
          // changes it, e.g. UNIFORM to SINGLETON adds it and SINGLETON to COUNTED removes it.
          CRSResourceImpl res = (CRSResourceImpl)crsResource();
          // TODO: maybe we should ignore exception here, since SP can effect this
          ServiceCardinality curCard = getArgs().getServiceCardinality();

          // startDep is kept for the policy step below, so both edits land on one attribute
          // object.
          startDep = res.getAttributes(
                                                      ResourceType.LocalResource.START_DEPENDENCIES.name())
                                          .get(0);

          // Here the service type is named as the TYPE literal, a colon and the type name.
          ResourceAttribute svcTypeAttr = cf.create(
              ResourceType.Service.NAME.name(),
              ResourceLiterals.TYPE + ":" + ResourceType.Service.NAME);

          if(curCard == ServiceCardinality.SINGLETON && card != ServiceCardinality.SINGLETON)
          {
            ResourceDependency.updateDependency(startDep,
                svcTypeAttr, ResourceDependency.DepType.DISPERSION_DEP, false);
            ral.add(startDep);
          }
          else if (curCard != ServiceCardinality.SINGLETON &&
              card == ServiceCardinality.SINGLETON)
          {
            ResourceDependency.updateDependency(startDep,
                svcTypeAttr, ResourceDependency.DepType.DISPERSION_DEP, true);
            ral.add(startDep);
          }
        } // if
      }// if
      // Whenever the database reports isCardinal, RESTART_ATTEMPTS is rewritten with its
      // constant's text on every modify, whatever args holds.
      if(dbImpl.isCardinal() )
      {
        ral.add(cf.create(ResourceType.Service.RESTART_ATTEMPTS.name(),
            ResourceType.Service.RESTART_ATTEMPTS.toString()));
      }
      val = args.getDTP();
      if(val != null)
      {
        ral.add(cf.create(ResourceType.Service.DTP.name(), val.booleanValue() ?
            "1" : "0"));
      }
      val = args.getAQHANotification();
      if(val != null)
      {
        ral.add(
            cf.create(ResourceType.Service.AQ_HA_NOTIFICATION.name(),
                      val.booleanValue() ? "1" : "0"));
      }
      FailoverType ft = args.getFailoverType();
      if (ft != null)
      {
        ral.add(cf.create(ResourceType.Service.FAILOVER_TYPE.name(), ft.toString()));
      }
      FailoverMethod fm = args.getFailoverMethod();
      if (fm != null)
      {
        ral.add(cf.create(ResourceType.Service.FAILOVER_METHOD.name(), fm.toString()));
      }
      Integer iVal = args.getFailoverRetry();
      if (iVal != null)
      {
        ral.add(cf.create(ResourceType.Service.FAILOVER_RETRIES.name(), iVal.toString()));
      }
      iVal = args.getFailoverDelay();
      if (iVal != null)
      {
        ral.add(cf.create(ResourceType.Service.FAILOVER_DELAY.name(), iVal.toString()));
      }
      String edition = args.getEdition();
      if (edition != null)
      {
        ral.add(cf.create(ResourceType.Service.EDITION.name(), edition));
      }
      CLBGoal cg = args.getCLBGoal();
      if (cg != null)
      {
        ral.add(cf.create(ResourceType.Service.CLB_GOAL.name(), cg.toString()));
      }
      RLBGoal rg = args.getRLBGoal();
      if (rg != null)
      {
        ral.add(cf.create(ResourceType.Service.RLB_GOAL.name(), rg.toString()));
      }
      // For a new server pool, the database's list is recomputed: the current group is dropped
      // when this service is its only service, and the new pool is added when missing. The
      // database is updated only after the service update succeeds.
      List<ServerGroup> newSGList = null;
      boolean updateDB = false;
      if (serverPool != null)
      {
        // serverGroup reads the current SERVER_POOLS from the resource, so it must run before the
        // update below changes that attribute.
        ServerGroup curSvcSG = serverGroup();
        ral.add(cf.create(ResourceType.Service.SERVER_POOLS.name(), serverPool.getName()));
        List<ServerGroup> dbSGList = dbImpl.serverGroups();
        newSGList = new ArrayList<ServerGroup>(dbSGList);
        // if the current service is the only one in that server group,
        // remove the old server group from the database's list.
        if (curSvcSG.services().size() == 1)
        {
          newSGList.remove(curSvcSG);
          updateDB = true;
        }
        if (!newSGList.contains(serverPool))
        {
          newSGList.add(serverPool);
          updateDB = true;
        }
      }
      // switching between automatic and manual needs to modify the pullup
      // dependency and auto start together, so both changes are sent in one update.
      if (newMP != null)
      {
        // raSD reuses startDep from the cardinality step when it is present, so the dispersion
        // edit and the pullup edit go out in one attribute and neither overwrites the other.
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        CRSResourceImpl res = (CRSResourceImpl)crsResource();
        ResourceAttribute dbAttr = crsFactory.create(ResourceType.Database.NAME.name(), dbImpl.getName());
        List<ResourceAttribute> raList =
            res.getAttributes(ResourceType.Service.MANAGEMENT_POLICY.name(),
                              ResourceType.ClusterResource.AUTO_START.name(),
                              ResourceType.LocalResource.START_DEPENDENCIES.name(),
                              ResourceType.Service.TAF_POLICY.name());
        ManagementPolicy currMP = null;
        ResourceAttribute raAS = null;
        ResourceAttribute raSD = startDep;
        boolean isPreconnect = false;
        Boolean puAlways = null;
        // A START_DEPENDENCIES value is taken from this fetch only when startDep was not already
        // set. TAF_POLICY marks a PRECONNECT service, whose companion is updated below.
        for(ResourceAttribute ra : raList)
        {
          if (ra.getName().equals(ResourceType.Service.MANAGEMENT_POLICY.name()))
           currMP = ManagementPolicy.getEnumMember(ra.getValue());
          if(ra.getName().equals(ResourceType.Service.TAF_POLICY.name()))
          {
            isPreconnect = ServiceTAF.PRECONNECT == ServiceTAF.getEnumMember(ra.getValue());
          }
          else if (raSD == null && ra.getName().equals(ResourceType.LocalResource.START_DEPENDENCIES.name()))
           raSD =  ra;
          else if (ra.getName().equals(ResourceType.ClusterResource.AUTO_START.name()))
           raAS =  ra;
        }
        // from auto to manual
        if(currMP.toString().equals(ManagementPolicy.AUTOMATIC.toString())
          && newMP.toString().equals(ManagementPolicy.MANUAL.toString()))
        {
          // AUTOMATIC to MANUAL sets AUTO_START to NEVER and the pullup on the database to never.
          // The contains check avoids adding the start dependency twice when the cardinality step
          // already added it. MANUAL to AUTOMATIC mirrors this with RESTORE and always. Any other
          // pair writes only MANAGEMENT_POLICY.
          raAS.setValue(CRSResource.AutoStart.NEVER.toString());
          ral.add(raAS);
          puAlways = false;
          // pullup:never:and(ora.C1DB.db)
          ResourceDependency.setPullupDependency(raSD, dbAttr, puAlways);
          if (!ral.contains(raSD))
            ral.add(raSD);
        }
        // from manual to auto
        else if(currMP.toString().equals(ManagementPolicy.MANUAL.toString())
          && newMP.toString().equals(ManagementPolicy.AUTOMATIC.toString()))
        {
          raAS.setValue(CRSResource.AutoStart.RESTORE.toString());
          ral.add(raAS);
          puAlways = true;
          ResourceDependency.setPullupDependency(raSD, dbAttr, puAlways);
          if (!ral.contains(raSD))
            ral.add(raSD);
        }
        if(ral.size() > 0)
          m_crsResource.update(ral.toArray(new ResourceAttribute[ral.size()]));

        // set precon service's pullup as well
        if (isPreconnect && raSD != null)
        {
          ResourceAttribute preAttr = crsFactory.create(ResourceType.Service.NAME.name(),
                                                        getResourceName(dbUniqueName, getUserAssignedName(), true));
          res = (CRSResourceImpl)crsFactory.get(preAttr);
          // The companion gets the same changes except the start dependencies, which are its own,
          // with the pullup pointing at the main service; that pullup changes only on a policy switch.
          ral.remove(raSD); // raSD is from non-preconnect service
          raSD = res.getAttributes(ResourceType.LocalResource.START_DEPENDENCIES.name()).get(0);
          ResourceAttribute pullupTgt = crsFactory.create(ResourceType.Service.NAME.name(), getPreconnectPullupTarget());
          if (puAlways != null)
            ResourceDependency.setPullupDependency(raSD, pullupTgt, puAlways);
          ral.add(raSD);
          res.update(ral.toArray(new ResourceAttribute[ral.size()]));
        }

      }
      else if(ral.size() > 0)
        m_crsResource.update(ral.toArray(new ResourceAttribute[ral.size()]));

      // updateDB is set only when a pool was given and the list actually changed.
      if (updateDB && newSGList != null)
      {
        dbImpl.setServerGroups(newSGList);
      }
    }
    catch(NotExistsException ex)
    {
      throw new ServiceException(PrCdMsgID.SERV_MODIFY_FAILED, ex,
          getUserAssignedName());
    }
    catch(DatabaseException ex)
    {
      throw new ServiceException(PrCdMsgID.SERV_MODIFY_FAILED, ex,
          getUserAssignedName());
    }
    catch(CRSException ex)
    {
      throw new ServiceException(PrCdMsgID.SERV_MODIFY_FAILED, ex,
          getUserAssignedName());
    }
    catch(ServerGroupException ex)
    {
      throw new ServiceException(PrCdMsgID.SERV_MODIFY_FAILED, ex,
          getUserAssignedName());
    }
  }

  private String getPreconnectPullupTarget()
  {
    // The GLOBAL modifier text, a colon, then this service's full resource name, e.g.
    // <global>:ora.orcl.sales.<SVC>. setupPullup and modify use it as the companion's pullup
    // target, so it must be called on the main service object.
    return ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP.toString()+ ':'+ m_nameAttr.getValue();
  }

  // Check if the service name has the same value as the database name or domain .
  private void validateServiceName(String serviceName,
      String dbUniqueName, String dbDomain) throws ServiceException
  {

      // Refuses a service that would duplicate the database's default service, then checks
      // characters. With database orcl and domain dom, service orcl becomes orcl.dom and equals
      // orcl.dom, so it is refused; a service already containing a dot keeps its own domain. The
      // name part must start with a letter and use letters, digits or underscore; the domain part
      // may also use $, # and dots. For 1sa-les, the reported characters are 1-.
      String svcName = serviceName;
      String dbSvcName = dbUniqueName;

      // if dbdomain is present, dbUniquename is concatenated with .db_domain
      if (dbDomain != null && dbDomain.length() > 0)
      {
        dbSvcName = dbSvcName + '.' + dbDomain;

        // If serviceName has '.', then need not append domain
        if(svcName.indexOf('.') == -1)
          svcName = svcName + '.' + dbDomain;
      }

      if (svcName.equalsIgnoreCase(dbSvcName))
      {
        throw new ServiceException(PrCdMsgID.ERR_DB_DEFAULT_SVC, svcName,dbSvcName);
      }
      // Splits at the first dot: what follows is checked as the domain, and what precedes it as
      // the name.
      int dotIdx = svcName.indexOf('.');
      String svcDomain = "";
      if(dotIdx != - 1)
      {
        svcDomain = svcName.substring(dotIdx+1);
        svcName = svcName.substring(0, dotIdx);
      }
      StringBuilder sb = new StringBuilder();
      for(int i=0;i < svcName.length();i++)
      {
        char c = svcName.charAt(i);
        // Character.isLetter and isLetterOrDigit accept any Unicode letter or digit, not only
        // ASCII. A non-letter first character is reported once and is not checked again by the
        // else branch.
        if(i == 0 && !Character.isLetter(c))
        {
          // the 1st character must be a letter
          sb.append(c);
        }
        else if(!Character.isLetterOrDigit(c) && c != '_')
          sb.append(c);
      }
      for(int i=0;i < svcDomain.length();i++)
      {
        char c = svcDomain.charAt(i);
        if(!Character.isLetterOrDigit(c) && c != '_' && c!= '$' && c !='#' && c!='.')
          sb.append(c);
      }
      // Any collected character rejects the name and is quoted back in the message.
      if(sb.length() > 0 )
        throw new ServiceException(PrCdMsgID.INVALID_SVC_NAME, serviceName, sb.toString());

  }

  @Override
  public void enable(List<Node> nodes)
      throws AlreadyEnabledException, CompositeOperationException,
      SoftwareModuleException
  {
    // Enabling or disabling on nodes is refused off a cluster. Building the message resolves
    // database(), which can fail on its own.
    if(!Cluster.isCluster())
    {
      throw new SoftwareModuleException(
                                               PrCdMsgID.SERV_ENABLE_DISABLE_SIDB,
                                               getUserAssignedName(),
                                               database().getUserAssignedName());
    }
    super.enable(nodes);
  }

  @Override
  public void disable(List<Node> nodes)
      throws AlreadyDisabledException, CompositeOperationException,
      SoftwareModuleException
  {
    if(!Cluster.isCluster())
    {
      throw new SoftwareModuleException(
                                               PrCdMsgID.SERV_ENABLE_DISABLE_SIDB,
                                               getUserAssignedName(),
                                               database().getUserAssignedName());
    }
    super.disable(nodes);
  }

  /**
   * Returns null for a null or empty list. Otherwise it ORs one NAME equality per service, in list
   * order, and ANDs the result with an equality on the service type, e.g. services a and b give
   * (NAME=a OR NAME=b) AND TYPE=<service type>.
   */
  static Filter getFilter(List<Service> srvList)
                          throws CRSException
  {
    if(srvList == null || srvList.size() == 0)
      return null;
    Filter result = null;
    Filter wrk = null;
    for(Service srv : srvList)
    {
      wrk = FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ,
                                              ResourceType.Service.NAME.name(),
                                              srv.getName());
      if(result == null)
        result = wrk;
      else
        result = FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR, result, wrk);
    }
    // type = ora.service.type
    wrk =  FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQ,
                                             ResourceLiterals.TYPE.name(),
                                             ResourceType.Service.NAME.toString());
    return FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND, result, wrk);
  }

  /**
   * Builds a space-separated template string of three PROPERTY_TEMPLATE entries and one
   * ELEMENT_TEMPLATE entry. They set the resource class to the SERVICE literal, the service name
   * to the %GEN_SERVICE_NAME% placeholder, the database unique name to a CONCAT of a PARSE of
   * %NAME% and a STAT of the database resource's USR_ORA_DOMAIN, and the instance name to a STAT
   * of GEN_USR_ORA_INST_NAME. Only the database resource name varies between calls.
   */
  static String getServiceEvtValue(String dbUniqueName)
  {
    String dbResName = DatabaseImpl.getResourceName(dbUniqueName);
    StringBuilder sb = new StringBuilder();
    // ReSource_class == service
    sb.append(ResourceLiterals.PROPERTY_TEMPLATE.toString()).append("(");
    sb.append(ResourceLiterals.RESOURCE_CLASS.toString()).append("=");
    sb.append(ResourceLiterals.SERVICE.toString()).append(")").append(" ");
    // service_name =%GEN_SERVICE_NAME%
    sb.append(ResourceLiterals.PROPERTY_TEMPLATE.toString()).append("(");
    sb.append(ResourceLiterals.SERVICE_NAME.toString()).append("=%");
    sb.append(ResourceType.Service.GEN_SERVICE_NAME.name()).append("%)").append(" ");
    // db_unique_name==concat(parse(%NAME%,.,2), stat(dbres, USR_ORA_DOMAIN), .))
    sb.append(ResourceLiterals.PROPERTY_TEMPLATE.toString()).append("(");
    sb.append(ResourceLiterals.DB_UNIQUE_NAME.toString()).append("=");
    sb.append(ResourceLiterals.CONCAT.toString()).append("(");
    sb.append(ResourceLiterals.PARSE.toString()).append("(%").append(ResourceType.Database.NAME.name()).append("%, ., 2), ");
    sb.append(ResourceLiterals.STAT.toString()).append("(").append(dbResName).append(", ");
    sb.append(ResourceType.Database.USR_ORA_DOMAIN.name()).append("), .)) ");
    // instance_name == stat(dbres, GEN_USR_ORA_INST_NAME)
    sb.append(ResourceLiterals.ELEMENT_TEMPLATE.toString()).append("(");
    sb.append(ResourceLiterals.INSTANCE_NAME.toString()).append("=");
    sb.append(ResourceLiterals.STAT.toString()).append("(").append(dbResName).append(", ");
    sb.append(ResourceType.Database.GEN_USR_ORA_INST_NAME.name()).append("))");

    return sb.toString();
  }
}
