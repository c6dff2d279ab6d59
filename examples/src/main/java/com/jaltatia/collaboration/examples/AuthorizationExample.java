/*
 * Shows each way of getting an access token through AuthorizationClientHelper: client credentials,
 * client credentials with scopes, a user's password, and an authorization code sent to a callback.
 * The helper is built once from the endpoint, client id and PKCS12 stores, and is shared by the
 * direct calls and by the servlet. The code flow is played out locally: a Jetty servlet on
 * CALLBACK_PORT turns the incoming request into a user token, and the program itself sends the GET
 * that a browser would send. The finally block stops the server and shuts the helper down, whether
 * or not a call failed.
 */
package com.jaltatia.collaboration.examples;

import com.jaltatia.collaboration.authorization.AccessToken;
import com.jaltatia.collaboration.authorization.AuthorizationClientHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Gets tokens from the token endpoint (argument 1, by default the stand-in's) with the demo
 * client's key material: a client token, a scoped one, a user token by password, and a user token
 * by the authorization code that a servlet callback receives.
 */
public final class AuthorizationExample
{
  private static final int CALLBACK_PORT = 8081;

  private AuthorizationExample()
  {
  }

  public static void main(String[] args) throws Exception
  {
    String endpoint = args.length > 0 ? args[0] : "https://127.0.0.1:9443/oauth2/token";
    // The key store and the trust store are opened with the same password. The key entry is chosen
    // by the alias given after the password.
    AuthorizationClientHelper helper = new AuthorizationClientHelper.Builder()
        .tokenEndpoint(endpoint)
        .clientIdentifier("demo-client")
        .keyStore(load("oauth/client.p12"), "changeit", "demo-client")
        .trustStore(load("oauth/trust.p12"))
        .build();
    Server server = new Server(CALLBACK_PORT);
    try
    {
      print("client token", helper.getAccessToken());
      print("scoped client token", helper.getAccessToken(Arrays.asList("read", "write")));
      print("user token by password", helper.getAccessTokenForUser("alice", "wonderland"));

      ServletContextHandler context = new ServletContextHandler();
      // Each GET to /callback is passed whole to the helper, which takes the code from the request
      // and exchanges it for a user token.
      context.addServlet(new ServletHolder(new HttpServlet()
      {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
          try
          {
            AccessToken token = helper.getAccessTokenForUser(request);
            response.getWriter().print("subject=" + token.getSubject() + " token=" + token);
          }
          catch (Exception e)
          {
            // Any failure of the exchange is returned as 502 with the exception text, so the
            // caller below sees the reason in the response body.
            response.sendError(HttpServletResponse.SC_BAD_GATEWAY, e.toString());
          }
        }
      }), "/callback");
      server.setHandler(context);
      server.start();

      // the browser of the user, sent back from the sign-in page with its code
      HttpResponse<String> callback = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
          URI.create("http://127.0.0.1:" + CALLBACK_PORT + "/callback?code=abc123")).build(),
          HttpResponse.BodyHandlers.ofString());
      System.out.println("callback answered " + callback.statusCode() + ": " + callback.body());
    }
    finally
    {
      server.stop();
      helper.shutdown();
    }
  }

  private static void print(String what, AccessToken token)
  {
    // Prints the fields of a token, and then the token's own string form.
    System.out.println(what + ": subject=" + token.getSubject() + " scopes=" + token.getScopes() + " type="
        + token.getTokenType() + " expires_in=" + token.getExpiresIn() + " token=" + token);
  }

  private static KeyStore load(String resource) throws Exception
  {
    // Reads a PKCS12 store from the classpath. The stream is closed after loading, even when
    // loading fails.
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = AuthorizationExample.class.getClassLoader().getResourceAsStream(resource))
    {
      store.load(in, "changeit".toCharArray());
    }
    return store;
  }
}
