/*
 * Builds one pooled HTTPS client from an injected SSL context and keeps it, with its pool and a
 * cleanup thread, until shutdown. The constructor runs three setup steps in a fixed order: the
 * pool comes first because both the cleanup task and the client read it. A single background
 * thread then prunes expired and idle pooled connections on a fixed schedule. shutDown closes the
 * client, then the pool, then stops that thread.
 */
package com.jaltatia.collaboration.authorization.http;

import com.jaltatia.collaboration.authorization.modules.SslProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 *
 * Use this class to obtain a singleton instance of the HttpClient class that is shared across the application.
 */
@Singleton
public class HttpClientProviderImpl implements HttpClientProvider
{

  private final SslProvider<SSLContext> sslContextProvider;

  private PoolingHttpClientConnectionManager clientConnectionManager;
  private ScheduledExecutorService staleConnectionAuditService;
  private CloseableHttpClient clientInstance;

  /**
   * Used both as the schedule period and as the idle limit, so a connection left unused across one
   * full audit cycle is closed on the next run.
   */
  private static final long AUDIT_PERIOD = 45; // seconds
  private static final long INITIAL_DELAY = 5;
  /**
   * Thirty thousand milliseconds; RequestConfig takes millisecond values.
   */
  private static final int TIMEOUT = 30 * 1000; // 30 seconds

  @Inject
  public HttpClientProviderImpl(SslProvider<SSLContext> sslContextProvider) throws UnknownHostException, KeyManagementException, NoSuchAlgorithmException
  {
    this.sslContextProvider = sslContextProvider;

    initializeConnectionManager();
    initializeConnectionManagerAudit();
    initializeHttpClient();
  }

  private void initializeConnectionManager() throws KeyManagementException, NoSuchAlgorithmException
  {
    SSLContext sslContext = sslContextProvider.get();
    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);

    // Only the https scheme gets a socket factory, so the pool can open connections only to https
    // URLs.
    Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
        .register("https", sslsf)
        .build();

    clientConnectionManager = new PoolingHttpClientConnectionManager(registry);

    // With one token endpoint, all requests share one route, so the per-route cap of 30 is the
    // real limit on concurrent connections, not the total of 200.
    clientConnectionManager.setMaxTotal(200);
    clientConnectionManager.setDefaultMaxPerRoute(30);
  }

  private void initializeConnectionManagerAudit()
  {
    staleConnectionAuditService = Executors.newSingleThreadScheduledExecutor();
    // The first run comes 5 seconds after construction, then one every 45 seconds; the task calls
    // clientConnectionManager, so initializeConnectionManager must already have run.
    staleConnectionAuditService.scheduleAtFixedRate(new Runnable()
    {
      @Override
      public void run()
      {
        clientConnectionManager.closeExpiredConnections();
        clientConnectionManager.closeIdleConnections(AUDIT_PERIOD, TimeUnit.SECONDS);
      }

    }, INITIAL_DELAY, AUDIT_PERIOD, TimeUnit.SECONDS);
  }

  private void initializeHttpClient() throws UnknownHostException
  {
    // Applies the same limit to reading the socket, opening the connection and waiting for a free
    // pooled connection.
    RequestConfig requestConfig = RequestConfig.custom()
        .setSocketTimeout(TIMEOUT)
        .setConnectTimeout(TIMEOUT)
        .setConnectionRequestTimeout(TIMEOUT)
        .build();

    clientInstance = HttpClients.custom()
        .setConnectionManager(clientConnectionManager)
        .setDefaultRequestConfig(requestConfig)
        .build();
  }

  /**
   * Obtain an instance of the client that will be used for all token requests
   *
   * @return an instance of the HTTP client
   */
  @Override
  public HttpClient getClientIntance()
  {
    return clientInstance;
  }

  /**
   * Shutdown connection pool and stop all IO threads
   */
  @Override
  public void shutDown() throws IOException
  {
    // Closing the client before the pool stops new requests from leasing connections while the
    // pool is torn down.
    clientInstance.close();
    clientConnectionManager.close();
    staleConnectionAuditService.shutdown();
  }

}
