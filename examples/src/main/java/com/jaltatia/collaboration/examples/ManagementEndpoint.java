/*
 * Starts a loopback HTTP server on port 9080 as soon as it is constructed, so each instance holds
 * the port until stop is called. Every request under the management path is handled the same way:
 * the last path segment is the operation, and the JSON body is read into GsDeployParams. The
 * params go to one GSDeployer made per endpoint. The deployer's integer result becomes the HTTP
 * status, and the response body is the single line "operation status", which is also echoed to
 * standard output.
 */
package com.jaltatia.collaboration.examples;

import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.deployer.GSDeployer;
import com.jaltatia.collaboration.datagrid.api.deployer.GSDeployerFactory;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The host's part of the management REST app: serves
 * http://127.0.0.1:9080/pfa-app/mgmt/datagrid/{deploypu,deployspace,undeploy}, maps each JSON body
 * onto GsDeployParams and answers with the code that the platform's GSDeployer returns.
 */
public final class ManagementEndpoint {

    public static final int PORT = 9080;
    private static final String PATH = "/pfa-app/mgmt/datagrid/";

    private final HttpServer server;
    private final GSDeployer deployer = GSDeployerFactory.createGSDeployer();

    public ManagementEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The context only matches paths that start with the trailing-slash prefix, so the
        // substring cannot fail: /pfa-app/mgmt/datagrid/deploypu gives deploypu, while a deeper
        // path such as .../a/b keeps its slash and falls to 404.
        String operation = exchange.getRequestURI().getPath().substring(PATH.length());
        int status;
        try {
            // The body is parsed before the method is checked: an empty body gives null params,
            // and text that is not JSON throws into the 400 branch below.
            GsDeployParams params = new Gson().fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), GsDeployParams.class);
            // This check comes before the operation lookup, so a GET or an empty body answers 400
            // even for an unknown operation.
            if (!"POST".equals(exchange.getRequestMethod()) || params == null) {
                status = 400;
            } else if ("deploypu".equals(operation)) {
                status = deployer.deployPU(params);
            } else if ("deployspace".equals(operation)) {
                status = deployer.deploySpace(params);
            } else if ("undeploy".equals(operation)) {
                // Undeploy uses only the name from the params and ignores the rest.
                status = deployer.undeploy(params.getName());
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            // a body that is no JSON, or whose numbers or names the SLA cannot read
            status = 400;
        }
        // Whatever int the deployer returns is sent unchanged as the HTTP status, for example
        // "deploypu 200\n" when it returns 200.
        byte[] answer = (operation + " " + status + "\n").getBytes(StandardCharsets.UTF_8);
        System.out.print("endpoint: " + new String(answer, StandardCharsets.UTF_8));
        // The length is the exact byte count, so the client reads just this line; closing the
        // stream below ends the exchange.
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
