/*
 * Manages a RAC One Node database, whose single instance can be relocated between nodes. The
 * candidate servers and the relocation status live in resource attributes (CANDIDATE_SERVERS,
 * OMOTION_STATUS), so they are shared by every object for the same database. omotionDatabase moves
 * through the statuses INACTIVE, ACTIVE and then INACTIVE or FAILED. A FAILED status blocks
 * further relocations until abortOmotion resets it. convertToRAC rewrites the database type and
 * returns a new object of the cluster database class.
 */
package oracle.cluster.impl.database;

import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.CardinalDatabase;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseOptionalArgs;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.FailedOmotionNotExistException;
import oracle.cluster.database.OmotionAlreadyActiveException;
import oracle.cluster.database.OmotionAlreadyFailedException;
import oracle.cluster.database.OmotionArgs;
import oracle.cluster.database.RACOneNodeDatabase;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * A RAC One Node database. Its candidate servers and the state of its online relocation (O-Motion) are kept in the
 * database resource, so every object for the database sees them.
 */
public class RACOneNodeDatabaseImpl extends DatabaseImpl implements RACOneNodeDatabase
{
    public RACOneNodeDatabaseImpl(ResourceAttribute nameAttr) throws DatabaseException
    {
        super(nameAttr);
    }

    /**
     * Replaces the candidate servers the instance may be relocated to.
     */
    public void modifyDatabase(List<Server> servers) throws NotExistsException, DatabaseException
    {
        // Server names are stored in list order. That order later decides which candidate
        // omotionDatabase picks first.
        String[] names = new String[servers.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = servers.get(i).getName();
        try
        {
            // convertArrToCRSAttrValue can also throw CRSException, which is why the call is
            // wrapped as well as the update.
            update(PrCdMsgID.MODIFY_DB_FAILED, new ResourceAttribute(ResourceType.Database.CANDIDATE_SERVERS.name(),
                CRSFactoryImpl.getInstance().convertArrToCRSAttrValue(names)));
        }
        catch (CRSException e)
        {
            throw new DatabaseException(PrCdMsgID.MODIFY_DB_FAILED, e, getUserAssignedName());
        }
    }

    public CardinalDatabase convertToRAC(DatabaseOptionalArgs args) throws NotExistsException, DatabaseException
    {
        convert(DatabaseType.RAC, args);
        // This object stays a RAC One Node view. The caller gets a new object for the same NAME
        // attribute and version.
        return new CardinalDatabaseImpl(m_nameAttr, m_version);
    }

    /**
     * A database that was never relocated has no status yet: INACTIVE.
     */
    public OmotionStatus getOmotionStatus() throws DatabaseException
    {
        String status = getAttrValue(ResourceType.Database.OMOTION_STATUS.name());
        // Any non-empty value must equal an OmotionStatus constant name; otherwise valueOf throws
        // IllegalArgumentException.
        return status.length() == 0 ? OmotionStatus.INACTIVE : OmotionStatus.valueOf(status);
    }

    private void setOmotionStatus(OmotionStatus status) throws DatabaseException
    {
        // The status is written to the resource, so another object or caller checking this
        // database sees the change.
        update(PrCdMsgID.OMOTION_FAILED,
               new ResourceAttribute(ResourceType.Database.OMOTION_STATUS.name(), status.toString()));
    }

    /**
     * Relocates the running instance to the node the arguments name, or else to the first candidate server (by
     * default every active cluster node) other than its own. The instance is started on the target before it is
     * stopped on the source; a failure in between leaves the relocation FAILED until it is aborted.
     */
    public void omotionDatabase(OmotionArgs args)
        throws OmotionAlreadyActiveException, OmotionAlreadyFailedException, DatabaseException
    {
        // Only INACTIVE allows a relocation. FAILED must first be cleared with abortOmotion.
        OmotionStatus status = getOmotionStatus();
        if (status == OmotionStatus.ACTIVE)
            throw new OmotionAlreadyActiveException(PrCdMsgID.OMOTION_ALREADY_ACTIVE, getUserAssignedName());
        if (status == OmotionStatus.FAILED)
            throw new OmotionAlreadyFailedException(PrCdMsgID.OMOTION_ALREADY_FAILED, getUserAssignedName());

        CRSResourceImpl res = resource();
        String target = (args != null) ? args.getTargetNode() : null;
        Node sourceNode;
        Node targetNode;
        try
        {
            List<String> running = res.fetchRunningNodes();
            // Exactly one running node is required. Zero or two nodes both fail, and the message
            // lists them joined, e.g. n1,n2.
            if (running.size() != 1)
                throw new DatabaseException(PrCdMsgID.OMOTION_NOT_RUNNING, getUserAssignedName(),
                                            String.join(",", running));
            String source = running.get(0);
            // Without an explicit target, the first candidate different from the source is chosen.
            // For example, candidates [n1, n2] with source n1 give n2, while candidates [n1] alone
            // leave the target null.
            if (target == null)
            {
                for (String node : getCandidateServers(res))
                {
                    if (!node.equals(source))
                    {
                        target = node;
                        break;
                    }
                }
            }
            // An explicit target equal to the source is rejected here, just like a missing target.
            if (target == null || target.equals(source))
                throw new DatabaseException(PrCdMsgID.OMOTION_NO_TARGET, getUserAssignedName(), source);
            sourceNode = ServerFactory.getInstance().getNode(source);
            targetNode = ServerFactory.getInstance().getNode(target);
        }
        catch (CRSException e)
        {
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, e, getUserAssignedName(), target);
        }
        catch (NodeException e)
        {
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, e, getUserAssignedName(), target);
        }
        catch (ServerException e)
        {
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, e, getUserAssignedName(), target);
        }

        // ACTIVE is stored before any instance is touched, so a concurrent call fails the check
        // above.
        setOmotionStatus(OmotionStatus.ACTIVE);
        Exception failure = null;
        try
        {
            // The instance starts on the target before it stops on the source, so the database is
            // never down in between. The instance name override is stored for the target node
            // between the two steps.
            res.start(targetNode);
            if (args != null && args.getInstanceName() != null)
                res.update(new ResourceAttribute(ResourceType.getPerXName(
                    ResourceType.Database.GEN_USR_ORA_INST_NAME.name(), target), args.getInstanceName()));
            res.stop(sourceNode, true);
        }
        catch (AlreadyRunningException e)
        {
            failure = e;
        }
        catch (AlreadyStoppedException e)
        {
            failure = e;
        }
        catch (NodeException e)
        {
            failure = e;
        }
        catch (CRSException e)
        {
            failure = e;
        }
        // Any of the listed failures, at any step, leaves FAILED. The instance may then be running
        // on both nodes, on the target only, or still on the source.
        setOmotionStatus(failure == null ? OmotionStatus.INACTIVE : OmotionStatus.FAILED);
        if (failure != null)
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, failure, getUserAssignedName(), target);
    }

    /**
     * The candidate servers set by modifyDatabase, or else the active cluster nodes.
     */
    private List<String> getCandidateServers(CRSResourceImpl res) throws CRSException, DatabaseException
    {
        // An empty CANDIDATE_SERVERS value falls back to the active cluster nodes, read from the
        // CRS home.
        List<String> nodes = CRSFactoryImpl.getInstance().convertCRSAttrValueToArr(
            res.getAttribute(ResourceType.Database.CANDIDATE_SERVERS.name()));
        if (!nodes.isEmpty())
            return nodes;
        try
        {
            return new ClusterwareInfo().getActiveClusterNodes(new Util().getCRSHome());
        }
        catch (InstallException e)
        {
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, e, getUserAssignedName(), "");
        }
        catch (UtilException e)
        {
            throw new DatabaseException(PrCdMsgID.OMOTION_FAILED, e, getUserAssignedName(), "");
        }
    }

    /**
     * Clears a failed relocation.
     */
    public void abortOmotion(OmotionArgs args) throws FailedOmotionNotExistException, DatabaseException
    {
        // The call only resets the stored status. It neither starts nor stops any instance, and it
        // is allowed only from FAILED.
        if (getOmotionStatus() != OmotionStatus.FAILED)
            throw new FailedOmotionNotExistException(PrCdMsgID.OMOTION_FAILED_NOT_EXIST, getUserAssignedName());
        setOmotionStatus(OmotionStatus.INACTIVE);
    }
}
