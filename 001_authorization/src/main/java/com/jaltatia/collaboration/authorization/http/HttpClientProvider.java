package com.jaltatia.collaboration.authorization.http;

import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * Use this interface to obtain an instance of a HTTP Client.
 * A method to shutdown the client must also be supported.
 */
public interface HttpClientProvider
{
  /**
   * Obtain an instance of the client that will be used for all token requests
   *
   * @return an HttpClient or a subclass of this type
   */
  public HttpClient getClientIntance();

  /**
   * Shutdown connection pool and stop all IO threads
   */
  public void shutDown() throws IOException;
}
