/*
 * Runs a management endpoint, then drives a full space lifecycle through it. It posts a deploy
 * request built from an SLA, polls the grid until the space is INTACT, writes and reads back an
 * entry through a SpaceProxy, and posts an undeploy request. With "serve" as the argument, main
 * returns right after the endpoint is created and nothing is deployed. The deploy and undeploy
 * requests go over HTTP through RESTUtil, while the status checks and space access go directly
 * through GridManagerImpl and SpaceProxyCreator.
 */
package com.jaltatia.collaboration.examples;

import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.PUStatus;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.space.SpaceProxy;
import com.jaltatia.collaboration.datagrid.api.space.SpaceProxyCreator;
import com.jaltatia.collaboration.datagrid.api.space.entry.Entry;
import com.jaltatia.collaboration.datagrid.api.util.RESTUtil;

import java.util.Collections;

/**
 * Serves the management endpoint and, for the space named on the command line, deploys it through
 * that endpoint, uses it and undeploys it. With the argument "serve" it only keeps the endpoint
 * running.
 */
public final class DataGridExample {

    private DataGridExample() {
    }

    public static void main(String[] args) throws Exception {
        // Exactly one argument is required. Anything else prints the usage and exits with status
        // 2.
        if (args.length != 1) {
            System.err.println("usage: DataGridExample SPACE_NAME | serve");
            System.exit(2);
        }
        ManagementEndpoint endpoint = new ManagementEndpoint();
        System.out.println("management endpoint serving http://127.0.0.1:" + ManagementEndpoint.PORT
                + "/pfa-app/mgmt/datagrid/");
        if ("serve".equals(args[0])) {
            return;
        }
        String name = args[0];
        // the deployer's queue starts 5 s after the deployer; a request before that waits a minute
        Thread.sleep(6000);

        SLA sla = new SLA(name, 64, 64);
        sla.setDeploymentZone(name);
        sla.setNumberOfContainersPerNode(1);
        // The SLA travels as GsDeployParams, with the space name used as its zone and one
        // container per node.
        System.out.println("deployspace posted: " + RESTUtil.getInstance().httpPost("deployspace", sla.toGsDeployParams()));

        DataGrid grid = GridManagerImpl.getInstance().getGrid();
        PUStatus status = grid.getPUStatus(name);
        // Polls once a second for up to 60 tries. If the space never becomes INTACT, the last
        // status is printed and the program goes on anyway.
        for (int i = 0; i < 60 && status != PUStatus.INTACT; i++) {
            Thread.sleep(1000);
            status = grid.getPUStatus(name);
        }
        System.out.println("space " + name + " is " + status);

        SpaceProxy space = SpaceProxyCreator.getInstance().create(name);
        Entry entry = new Entry();
        entry.setDynamicAttributes(Collections.<String, Object> singletonMap("greeting", "hello " + name));
        space.write(entry);
        // A blank Entry matches any entry, so this reads back the one just written.
        System.out.println("entry read back: " + space.read(new Entry()).getDynamicAttributes());

        // An SLA with only its space name set is enough to post an undeploy request.
        SLA undeploy = new SLA();
        undeploy.setSpaceName(name);
        System.out.println("undeploy posted: " + RESTUtil.getInstance().httpPost("undeploy", undeploy.toGsDeployParams()));
        // The status is read right after the request is posted, so it may not show the undeploy as
        // finished.
        System.out.println("space " + name + " is " + grid.getPUStatus(name));
        endpoint.stop();
        System.exit(0);
    }
}
