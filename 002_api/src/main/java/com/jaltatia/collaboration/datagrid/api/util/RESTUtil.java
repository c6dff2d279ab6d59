/*
 * Sends deployment parameters as JSON over HTTP POST to a management endpoint and reports whether
 * it answered 200. One shared instance is exposed through getInstance, and each call obtains its
 * client from getHttpClient. Gson serializes the GsDeployParams body, and every exception is
 * logged and wrapped in DCMException.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.collaboration.datagrid.GsDeployParams;
import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.common.logging.client.Logger;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class RESTUtil {

    private static RESTUtil instance = new RESTUtil();
    private final Logger logger = Logger.getLogger(RESTUtil.class);
    private final static String MGMT_APP_URL = "http://127.0.0.1:9080/pfa-app/mgmt/datagrid/";
    public static final String CONTENT_TYPE = "Content-type";
    public static final String APPLICATION_JSON = "application/json";

    /**
     * When this field is set, getHttpClient returns it instead of creating a client.
     */
    CloseableHttpClient closeableHttpClient;

    private RESTUtil() {
    }

    public static RESTUtil getInstance() {
        return instance;
    }

    /**
     * operation is appended to the base URL after its trailing slash. Returns true only for a 200
     * answer; any exception is rethrown as DCMException.
     */
    public boolean httpPost(final String operation, final GsDeployParams gsDeployParams) throws DCMException {
        final CloseableHttpClient httpClient = getHttpClient();
        // No separator is added, so operation must not start with a slash. For example, "deploy"
        // is appended straight after the base URL's trailing slash.
        final String uri = MGMT_APP_URL + operation;
        try {
            final HttpPost request = new HttpPost(uri);
            final Gson gson = new Gson();
            final String jsonString = gson.toJson(gsDeployParams);
            request.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            request.setEntity(new StringEntity(jsonString));
            // The same prefix, holding the request line and JSON body, is reused in the response
            // and no-response log lines.
            final String logStr = "httPost: " + request.toString() + " " + jsonString;
            logger.info(logStr);
            final HttpResponse response = httpClient.execute(request);
            // A null response is logged as an error and reported as false rather than thrown.
            if (response != null) {
                final int status = response.getStatusLine().getStatusCode();
                logger.info(logStr + " get response " + status);
                // Any status other than 200 gives false, including other 2xx codes such as 201 or
                // 204.
                if (status == HttpStatus.SC_OK) {
                    return true;
                }
                return false;
            }
            logger.error(logStr + " get no response");
            return false;

        } catch (Exception e) {
            final String logStr = "httpPost: " + uri + " failed";
            logger.error(logStr, e);
            throw new DCMException(logStr, e);
        } finally {
            // Runs after every outcome, whether true, false or thrown, and swallows any error from
            // closing.
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    protected synchronized CloseableHttpClient getHttpClient() {
        // When the field is null, every call builds a new default client.
        return closeableHttpClient == null ? HttpClients.createDefault() : closeableHttpClient;
    }

}
