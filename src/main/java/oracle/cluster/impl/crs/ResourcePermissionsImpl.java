/*
 * Holds one resource's ACL as ordered entry texts keyed by kind, plus the name for user and group
 * entries. The map is filled from creator defaults, from a parsed ACL string, or entry by entry
 * with setPerm, and getAclString turns it back into text. The empty constructor reserves the
 * owner, pgrp and other slots first, so those entries always print ahead of user and group entries
 * however late they are set.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * The access control list of a resource, written as comma-separated entries kind:name:rwx: owner,
 * pgrp and other (without a name) once each, then user and group entries in the order set.
 */
public class ResourcePermissionsImpl
{
  /** Owner of resources created on hosts other than Unix. */
  private static final String SYSTEM_ACCOUNT = "NT AUTHORITY\\SYSTEM";

  /** Entry key (see key()) to the whole entry text; owner, pgrp and other come first. */
  private final Map<String, String> m_entries = new LinkedHashMap<String, String>();

  public ResourcePermissionsImpl() throws CRSException
  {
    // Null placeholders fix the position of these keys: LinkedHashMap keeps the first insertion
    // order when a later put replaces the value, and getAclString skips entries that are still
    // null.
    m_entries.put(ResourceType.ACL.OWNER.toString(), null);
    m_entries.put(ResourceType.ACL.PGROUP.toString(), null);
    m_entries.put(ResourceType.ACL.OTHER.toString(), null);
  }

  /**
   * The ACL of a resource created as creator: the CRS home owner and group, read-only for others,
   * full access for the current user and read/execute for that user's primary group. Outside Unix
   * the system account owns the resource and the groups carry no name.
   */
  public ResourcePermissionsImpl(ResourceType.ACL_CREATOR creator)
    throws ClusterException, NodeException, UtilException, CRSException
  {
    this();
    Util util = new Util();
    String crsHome = util.getCRSHome();
    // The platform check chooses only the owner and group names; the user entry takes the current
    // user on every platform.
    boolean isUnix = new SystemFactory().CreateSystem().isUnixSystem();
    ResourceType.ACL_PERM[] all = {ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.WRITE,
                                   ResourceType.ACL_PERM.EXECUTE};
    setPerm(ResourceType.ACL.OWNER, isUnix ? util.getOracleUser(crsHome, null) : SYSTEM_ACCOUNT, all);
    setPerm(ResourceType.ACL.PGROUP, isUnix ? util.getOracleGroup(crsHome) : "",
            ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.EXECUTE);
    setPerm(ResourceType.ACL.OTHER, "", ResourceType.ACL_PERM.READ);
    setPerm(ResourceType.ACL.USER, util.getCurrentUser(), all);
    setPerm(ResourceType.ACL.GROUP, isUnix ? util.getCurrentUserPrimaryGroup() : "",
            ResourceType.ACL_PERM.READ, ResourceType.ACL_PERM.EXECUTE);
  }

  /**
   * Parses an ACL string as getAclString writes it.
   */
  public ResourcePermissionsImpl(String acl) throws CRSException
  {
    this();
    // A blank string leaves the three reserved entries null, so getAclString returns an empty
    // string.
    if (acl.trim().length() == 0)
    {
      return;
    }
    for (String entry : acl.split(","))
    {
      // The name lies between the first and last colon: "user:u1:r-x" gives kind user, name u1 and
      // perm r-x, while "other::r--" gives an empty name.
      int first = entry.indexOf(':');
      int last = entry.lastIndexOf(':');
      ResourceType.ACL kind = null;
      for (ResourceType.ACL k : ResourceType.ACL.values())
      {
        if (first > 0 && k.toString().equals(entry.substring(0, first).trim()))
        {
          kind = k;
        }
      }
      String perm = entry.substring(last + 1).trim();
      // An entry is rejected when its kind is unknown, it has only one colon, or its permission is
      // not exactly three positions of r, w, x or '-' in that order; the error names the whole
      // string.
      if (kind == null || last == first || !perm.matches("[r-][w-][x-]"))
      {
        throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, ResourceLiterals.ACL_ATTR.toString(),
                               acl);
      }
      String name = entry.substring(first + 1, last);
      // A repeated entry replaces the earlier one with the same key and keeps the earlier
      // position.
      m_entries.put(key(kind, name), kind + ":" + name + ":" + perm);
    }
  }

  /**
   * Sets the permissions of one entry; OTHER ignores the name. A USER or GROUP entry given no
   * permissions is removed.
   */
  public void setPerm(ResourceType.ACL kind, String name, ResourceType.ACL_PERM... perms)
    throws CRSException
  {
    boolean named = (kind == ResourceType.ACL.USER || kind == ResourceType.ACL.GROUP);
    // Owner, pgrp and other are never removed; given no permissions they are stored as "---".
    if (named && perms.length == 0)
    {
      m_entries.remove(key(kind, name));
      return;
    }
    StringBuilder sb = new StringBuilder();
    // Letters are written in r, w, x order whatever the argument order or repeats, e.g. (EXECUTE,
    // READ) gives "r-x".
    for (ResourceType.ACL_PERM p : ResourceType.ACL_PERM.values())
    {
      boolean given = false;
      for (ResourceType.ACL_PERM q : perms)
      {
        given |= (p == q);
      }
      sb.append(given ? p.toString() : "-");
    }
    // OTHER is always stored with an empty name, e.g. "other::r--" for READ alone.
    String entryName = (kind == ResourceType.ACL.OTHER) ? "" : name;
    m_entries.put(key(kind, entryName), kind + ":" + entryName + ":" + sb);
  }

  public String getAclString() throws CRSException
  {
    StringBuilder sb = new StringBuilder();
    for (String entry : m_entries.values())
    {
      if (entry != null)
      {
        sb.append(sb.length() > 0 ? "," : "").append(entry);
      }
    }
    return sb.toString();
  }

  /**
   * @return a new list of the names of the user entries
   */
  public List<String> getUsers() throws CRSException
  {
    String prefix = ResourceType.ACL.USER + ":";
    List<String> users = new ArrayList<String>();
    for (String k : m_entries.keySet())
    {
      // Reads keys rather than entry texts, so each user name appears once however often it was
      // set.
      if (k.startsWith(prefix))
      {
        users.add(k.substring(prefix.length()));
      }
    }
    return users;
  }

  /**
   * owner, pgrp and other have one entry each; user and group one per name.
   */
  private static String key(ResourceType.ACL kind, String name)
  {
    // USER and GROUP keys include the name so several can coexist; the other kinds share one key
    // each, so setting one again replaces it.
    switch (kind)
    {
      case USER:
      case GROUP:
        return kind + ":" + name;
      default:
        return kind.toString();
    }
  }
}
