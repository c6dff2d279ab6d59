/*
 * Drives the helper end to end against a token server started in this JVM: building with bad
 * parameters, client-credentials tokens with and without scopes, user tokens by password and by
 * authorization code, and use after shutdown. One helper is built before all tests and shared by
 * them; the shutdown test builds its own so the shared one stays usable until stopServer.
 */
package com.jaltatia.collaboration.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.stubs.oauth.TokenEndpointServer;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Every job of the helper, against the token endpoint stand-in started in this JVM.
 */
public class AuthorizationClientHelperTest
{
  private static TokenEndpointServer server;
  private static KeyStore keyStore;
  private static KeyStore trustStore;
  private static AuthorizationClientHelper helper;

  @BeforeAll
  public static void startServer() throws Exception
  {
    // Port 0 lets the server pick a free port, so the endpoint can only be read after start.
    server = new TokenEndpointServer(null).start(0);
    keyStore = server.loadStore("client.p12", "changeit");
    trustStore = server.loadStore("trust.p12", "changeit");
    helper = build(server.getTokenEndpoint(), "demo-client", keyStore, trustStore);
  }

  @AfterAll
  public static void stopServer() throws Exception
  {
    helper.shutdown();
    server.stop();
  }

  private static AuthorizationClientHelper build(String endpoint, String clientId, KeyStore keys, KeyStore trust)
      throws AuthorizationHelperException
  {
    // The key entry is looked up under the same text as the client identifier, and both stores
    // open with the same password.
    return new AuthorizationClientHelper.Builder().tokenEndpoint(endpoint).clientIdentifier(clientId)
        .keyStore(keys, "changeit", "demo-client").trustStore(trust).build();
  }

  @Test
  public void buildRefusesMissingOrInvalidParameters()
  {
    String endpoint = server.getTokenEndpoint();
    assertThrows(IllegalArgumentException.class, () -> build(endpoint, null, keyStore, trustStore));
    assertThrows(IllegalArgumentException.class, () -> build(endpoint, "demo-client", null, trustStore));
    assertThrows(IllegalArgumentException.class, () -> build(endpoint, "demo-client", keyStore, null));
    // Swapping the scheme keeps the URL well formed, so this case isolates the rule that only
    // https endpoints are accepted.
    assertThrows(IllegalArgumentException.class,
        () -> build(endpoint.replace("https:", "http:"), "demo-client", keyStore, trustStore));
    assertThrows(IllegalArgumentException.class, () -> build("not a url", "demo-client", keyStore, trustStore));
  }

  @Test
  public void clientCredentialsTokenWithAndWithoutScopes() throws Exception
  {
    AccessToken token = helper.getAccessToken();
    assertEquals("demo-client", token.getSubject());
    assertEquals("Bearer", token.getTokenType());
    // The default token carries the client as subject, the Bearer type, an expiry of 3600 and no
    // scopes; toString yields the raw token text.
    assertEquals(3600, token.getExpiresIn());
    assertTrue(token.getScopes().isEmpty());
    assertFalse(token.toString().isEmpty());

    AccessToken scoped = helper.getAccessToken(Arrays.asList("read", "write"));
    assertEquals(Arrays.asList("read", "write"), scoped.getScopes());
    // Scopes come back in the order requested, and the scoped request yields a different token
    // text.
    assertFalse(scoped.toString().equals(token.toString()));

    // A null list, an empty list or a list holding a blank scope raises the helper's checked
    // exception, not an HttpResponseException.
    assertThrows(AuthorizationHelperException.class, () -> helper.getAccessToken(null));
    assertThrows(AuthorizationHelperException.class, () -> helper.getAccessToken(Collections.<String> emptyList()));
    assertThrows(AuthorizationHelperException.class, () -> helper.getAccessToken(Arrays.asList("read", "")));
  }

  @Test
  public void userTokenByPassword() throws Exception
  {
    AccessToken token = helper.getAccessTokenForUser("alice", "wonderland");
    assertEquals("alice", token.getSubject());
    assertTrue(token.getScopes().isEmpty());

    AccessToken scoped = helper.getAccessTokenForUser("bob", "builder", Arrays.asList("profile"));
    assertEquals("bob", scoped.getSubject());
    assertEquals(Arrays.asList("profile"), scoped.getScopes());

    // Bad input in the user name, the password or the scope list is likewise reported as
    // AuthorizationHelperException.
    assertThrows(AuthorizationHelperException.class, () -> helper.getAccessTokenForUser("", "wonderland"));
    assertThrows(AuthorizationHelperException.class, () -> helper.getAccessTokenForUser("alice", null));
    assertThrows(AuthorizationHelperException.class,
        () -> helper.getAccessTokenForUser("alice", "wonderland", Collections.<String> emptyList()));

    // A wrong password produces a refusal from the server. It surfaces as HttpResponseException
    // carrying status 401 and the server's error text, which is also shown as the assertion
    // message if the check fails.
    HttpResponseException refused = assertThrows(HttpResponseException.class,
        () -> helper.getAccessTokenForUser("alice", "wrong"));
    assertEquals(401, refused.getStatusCode());
    assertTrue(refused.getStatusMessage().contains("invalid_grant"), refused.getStatusMessage());
  }

  @Test
  public void userTokenByAuthorizationCode() throws Exception
  {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/callback");
    request.setParameter("code", "xyz789");
    // Pins the URL the mock builds from its defaults, which is the callback the code was issued
    // for; the helper is handed only the request.
    assertEquals("http://localhost/callback", request.getRequestURL().toString());

    AccessToken token = helper.getAccessTokenForUser(request);
    assertEquals("bob", token.getSubject());

    // the code was issued for another redirect URI, so a request arriving elsewhere is refused
    MockHttpServletRequest elsewhere = new MockHttpServletRequest("GET", "/other");
    elsewhere.setParameter("code", "xyz789");
    // The same code sent from a different request path is refused with status 400.
    HttpResponseException refused = assertThrows(HttpResponseException.class,
        () -> helper.getAccessTokenForUser(elsewhere));
    assertEquals(400, refused.getStatusCode());
  }

  @Test
  public void noTokenAfterShutdown() throws Exception
  {
    // Builds a separate helper so that shutting it down leaves the shared one intact for the other
    // tests.
    AuthorizationClientHelper own = build(server.getTokenEndpoint(), "demo-client", keyStore, trustStore);
    assertEquals("demo-client", own.getAccessToken().getSubject());
    own.shutdown();
    // Once shut down, the helper refuses further calls with IllegalStateException.
    assertThrows(IllegalStateException.class, () -> own.getAccessToken());
  }
}
