/*
 * Runs a full lifecycle on a two-node cluster made of this host and node2, with a fresh temporary
 * directory as CRS home. System properties are set first, then the node names are read back and
 * turned into Node objects for a server pool. Node apps come before the database: network 1, one
 * VIP per node, and a listener, each started and printed. The database is then created in the pool
 * and started, and a service on it is started, stopped and removed before CRS is asked whether the
 * service resource remains.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.database.DatabaseFactoryImpl;
import oracle.cluster.impl.database.DatabaseInstanceImpl;
import oracle.cluster.impl.database.ServiceImpl;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.VIP;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroup;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * A two-node cluster in one JVM: this host and node2, a CRS home in a temporary folder. Through the
 * factories it creates network 1, a VIP per node, a listener, a RAC database in a server pool of both
 * nodes and a service on it; starts them; prints where each runs; then stops and removes the service.
 */
public class ClusterExample
{
    public static void main(String[] args) throws Exception
    {
        // The host's part: the settings the stand-ins read.
        String host = Cluster.getHostName();
        // The directory is only marked for deletion at JVM exit, and File.deleteOnExit removes a
        // directory only if it is empty by then.
        File crsHome = Files.createTempDirectory("crshome").toFile();
        crsHome.deleteOnExit();
        // The node list is given as the host name followed by node2, comma-separated, and the CRS
        // home is the temporary directory's path.
        System.setProperty("stub.cluster", "true");
        System.setProperty("stub.nodes", host + ",node2");
        System.setProperty("stub.crsHome", crsHome.getPath());
        String[] nodes = Cluster.getNodeNames();
        List<Node> all = new ArrayList<Node>();
        for (String name : nodes)
            all.add(ServerFactory.getInstance().getNode(name));
        Version version = new Version();

        // start() is declared on SoftwareModuleImpl and not on the SoftwareModule interface, which
        // is why each created module is cast before it is started.
        NodeAppsFactoryImpl naf = NodeAppsFactoryImpl.getInstance();
        Network net = naf.createNetwork("1", DHCPServerType.STATIC, "255.255.255.0", "10.1.0.0",
                                        new String[] {"eth0"}, version);
        ((SoftwareModuleImpl)net).start();
        show(net);
        for (int i = 0; i < nodes.length; i++)
        {
            VIP vip = naf.createVIP(new VIPAddress("10.1.0." + (11 + i)), null, nodes[i], 1, "10.1.0.0",
                                    DHCPServerType.STATIC, version);
            ((SoftwareModuleImpl)vip).start();
            show(vip);
        }
        Listener lsnr = naf.createListener("LISTENER", null, 1, version, null, true);
        ((SoftwareModuleImpl)lsnr).start();
        show(lsnr);

        // Every node obtained above is passed as a server of the pool, which both the database and
        // the service use.
        ServerGroup pool = ServerFactory.getInstance().createServerGroup(false, "salespool", 0, -1, 1, "",
            new ArrayList<ServerGroup>(), all.toArray(new Server[all.size()]));

        DatabaseFactoryImpl dbf = DatabaseFactoryImpl.getInstance();
        Database db = dbf.createDatabase("orcl", DatabaseType.RAC, Arrays.asList(pool), crsHome.getPath(), null,
                                         version);
        ((SoftwareModuleImpl)db).start();
        show(db);
        for (DatabaseInstance inst : db.instances())
        {
            // DatabaseInstance only declares node(), so the instance name is read through the
            // implementation class.
            String instName = ((DatabaseInstanceImpl)inst).getUserAssignedName();
            System.out.println("  instance " + instName + " on " + inst.node().getName());
        }

        // Only the server group is set; every other service argument stays null, meaning not
        // given.
        ServiceArgs svcArgs = new ServiceArgs();
        svcArgs.setServerGroup(pool);
        Service svc = dbf.createService("sales", db, ServiceTAF.NONE, svcArgs, version);
        ((ServiceImpl)svc).start();
        show(svc);

        svc.stop(false);
        show(svc);
        ((ServiceImpl)svc).remove(false);
        // The lookup uses getName(), the CRS resource name, so it shows whether remove()
        // unregistered the resource.
        boolean left = CRSFactoryImpl.getInstance().isRegistered(svc.getName(), CRSEntity.Type.Resource);
        System.out.println(svc.getName() + (left ? " is still registered" : " removed"));
    }

    /**
     * Prints the resource name and the nodes where CRS reports it ONLINE.
     */
    private static void show(SoftwareModule module) throws Exception
    {
        // An empty list from CRS is printed as "not running" rather than as "runs on []".
        List<String> running = module.crsResource().fetchRunningNodes();
        System.out.println(module.getName() + ": " + (running.isEmpty() ? "not running" : "runs on " + running));
    }
}
