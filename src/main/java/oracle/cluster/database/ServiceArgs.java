/*
 * Holds the optional settings passed to DatabaseFactoryImpl.createService. A caller sets only what
 * it needs; the example, for instance, sets only the server group and leaves the rest null.
 */
package oracle.cluster.database;

import oracle.cluster.nodeapps.Network;
import oracle.cluster.server.ServerGroup;

/**
 * Optional arguments of a service. Every value starts null, meaning "not given".
 */
public class ServiceArgs
{
  private Network m_network;
  private ServerGroup m_serverGroup;
  private ServiceCardinality m_cardinality;
  private ManagementPolicy m_mgmtPolicy;
  /**
   * The roles array is kept by reference and not copied, so later changes to the caller's array
   * show through getRoles().
   */
  private DBRole[] m_roles;
  private FailoverType m_failoverType;
  private FailoverMethod m_failoverMethod;
  private RLBGoal m_rlbGoal;
  private CLBGoal m_clbGoal;
  /**
   * The three flags and two counts are boxed so that null can mean not given. Their setters take
   * primitives, so once set, a value can be changed but never put back to null.
   */
  private Boolean m_disconnect;
  private Boolean m_dtp;
  private Boolean m_aqHANotification;
  private Integer m_failoverRetry;
  private Integer m_failoverDelay;
  private String m_edition;

  public Network getNetwork()
  {
    return m_network;
  }

  public void setNetwork(Network network)
  {
    m_network = network;
  }

  public ServerGroup getServerGroup()
  {
    return m_serverGroup;
  }

  public void setServerGroup(ServerGroup serverGroup)
  {
    m_serverGroup = serverGroup;
  }

  public ServiceCardinality getServiceCardinality()
  {
    return m_cardinality;
  }

  public void setServiceCardinality(ServiceCardinality cardinality)
  {
    m_cardinality = cardinality;
  }

  public ManagementPolicy getMgmtPolicy()
  {
    return m_mgmtPolicy;
  }

  public void setMgmtPolicy(ManagementPolicy mgmtPolicy)
  {
    m_mgmtPolicy = mgmtPolicy;
  }

  public DBRole[] getRoles()
  {
    return m_roles;
  }

  public void setRoles(DBRole[] roles)
  {
    m_roles = roles;
  }

  public FailoverType getFailoverType()
  {
    return m_failoverType;
  }

  public void setFailoverType(FailoverType failoverType)
  {
    m_failoverType = failoverType;
  }

  public FailoverMethod getFailoverMethod()
  {
    return m_failoverMethod;
  }

  public void setFailoverMethod(FailoverMethod failoverMethod)
  {
    m_failoverMethod = failoverMethod;
  }

  public RLBGoal getRLBGoal()
  {
    return m_rlbGoal;
  }

  public void setRLBGoal(RLBGoal rlbGoal)
  {
    m_rlbGoal = rlbGoal;
  }

  public CLBGoal getCLBGoal()
  {
    return m_clbGoal;
  }

  public void setCLBGoal(CLBGoal clbGoal)
  {
    m_clbGoal = clbGoal;
  }

  /**
   * Returns the boxed flag; unboxing it to boolean while it is still null throws
   * NullPointerException.
   */
  public Boolean getDisconnectOpt()
  {
    return m_disconnect;
  }

  public void setDisconnectOpt(boolean disconnect)
  {
    m_disconnect = disconnect;
  }

  public Boolean getDTP()
  {
    return m_dtp;
  }

  public void setDTP(boolean dtp)
  {
    m_dtp = dtp;
  }

  public Boolean getAQHANotification()
  {
    return m_aqHANotification;
  }

  public void setAQHANotification(boolean aqHANotification)
  {
    m_aqHANotification = aqHANotification;
  }

  public Integer getFailoverRetry()
  {
    return m_failoverRetry;
  }

  /**
   * The int is boxed on store, so setFailoverRetry(3) makes getFailoverRetry() return 3 instead of
   * null.
   */
  public void setFailoverRetry(int failoverRetry)
  {
    m_failoverRetry = failoverRetry;
  }

  public Integer getFailoverDelay()
  {
    return m_failoverDelay;
  }

  public void setFailoverDelay(int failoverDelay)
  {
    m_failoverDelay = failoverDelay;
  }

  public String getEdition()
  {
    return m_edition;
  }

  /**
   * The edition is plain text stored without any check; null leaves it not given.
   */
  public void setEdition(String edition)
  {
    m_edition = edition;
  }
}
