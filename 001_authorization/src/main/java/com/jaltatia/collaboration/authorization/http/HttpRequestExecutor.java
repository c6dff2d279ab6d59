/*
 * Sends one prepared POST through a shared client and turns a successful response body into an
 * AccessTokenImpl with Gson. Any status other than 200 becomes an HttpResponseException carrying
 * the status and the raw body. I/O failures are rewrapped as AuthorizationHelperException. The
 * response is always closed in a finally block, whether parsing succeeds or fails.
 */
package com.jaltatia.collaboration.authorization.http;

import com.jaltatia.collaboration.authorization.AccessToken;
import com.jaltatia.collaboration.authorization.AuthorizationHelperException;
import com.jaltatia.collaboration.authorization.HttpResponseException;
import com.jaltatia.collaboration.authorization.impl.AccessTokenImpl;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Execute HTTP Post requests using Apache HTTP client and parse the
 * token response.
 */
public class HttpRequestExecutor
{

  private final HttpClient httpClient;
  private final HttpPost httpPost;

  public HttpRequestExecutor(HttpClient httpClient, HttpPost postRequest)
  {
    this.httpClient = httpClient;
    this.httpPost = postRequest;

  }

  /**
   * Send a HTTP Post request and fetch response.
   *
   * @return An access token returned in response.
   *
   * @throws HttpResponseException
   *           If service sends failure response.
   *
   * @throws AuthorizationHelperException
   *           If caught exceptions while transferring requests or processing response.
   *
   */
  public final AccessToken execute() throws HttpResponseException, AuthorizationHelperException
  {

    try
    {
      // The cast requires a client that returns closeable responses, such as the
      // CloseableHttpClient built by HttpClientProviderImpl.
      final CloseableHttpResponse response = (CloseableHttpResponse) httpClient.execute(httpPost);

      try
      {
        // Any status other than 200 counts as failure, including other 2xx codes such as 201 or
        // 204.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        {
          HttpEntity entity = response.getEntity();
          String responseString = EntityUtils.toString(entity, "UTF-8");
          HttpResponseException responseException =  new HttpResponseException(response.getStatusLine().getStatusCode(), responseString);
          // Reading and then consuming the entity releases it, so the connection can go back to
          // the pool before the exception is thrown.
          EntityUtils.consume(entity);
          throw responseException;
        }

        HttpEntity entity = response.getEntity();
        // No charset is given here, so EntityUtils uses the charset in the response's content
        // type, or ISO-8859-1 if there is none.
        String entityContent = EntityUtils.toString(entity);

        // With this naming policy, a JSON key such as expires_in fills a Java field named
        // expiresIn.
        Gson tokenGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        AccessTokenImpl tokenResponse = tokenGson.fromJson(entityContent, AccessTokenImpl.class);

        EntityUtils.consume(entity);

        return tokenResponse;
      }
      finally
      {
        response.close();
      }
    }
    catch (IOException ex)
    {
      throw new AuthorizationHelperException("Caught exception while executing request: " + ex);
    }

  }
}
