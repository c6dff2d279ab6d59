package com.jaltatia.collaboration.authorization;

import com.jaltatia.collaboration.authorization.modules.ClientModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.Validate;
import org.apache.commons.validator.routines.UrlValidator;

/**
 *  Use this class to obtain access tokens.
 *  The object is not thread safe.
 *  It also manages sockets and I/O, so you should call the shutdown
 *  method when you are done with it.
 */
public final class AuthorizationClientHelper
{
  /**
   * Set only by initializeAccessTokenProvider during build(); every public method below
   * dereferences it without a null check.
   */
  private AccessTokenProvider tokenProvider;

  /**
   * Private so that instances come only from Builder.build(), which always initializes the
   * provider before returning.
   */
  private AuthorizationClientHelper()
  {
  }

  /**
   * This class is used to create an instance of AuthorizationClientHelper
   */
  public static final class Builder
  {
    /**
     * Every build() on this Builder returns this same helper object.
     */
    private final AuthorizationClientHelper authorizationClientHelper;
    private final ClientParams clientParams;

    public Builder()
    {
      authorizationClientHelper = new AuthorizationClientHelper();
      clientParams = new ClientParams();

    }

    /**
     * The staged builders fix the order: endpoint, client id, key store, trust store, build. Each
     * stage has a private constructor, so it can only be reached from the step before.
     */
    public ClientIdBuilder tokenEndpoint(String tokenEndpoint)
    {
      clientParams.setTokenEndpoint(tokenEndpoint);
      return new ClientIdBuilder();
    }

    public final class ClientIdBuilder
    {
      private ClientIdBuilder()
      {

      }

      public KeyStoreBuilder clientIdentifier(String clientIdentifier)
      {
        clientParams.setClientId(clientIdentifier);
        return new KeyStoreBuilder();
      }
    }

    public final class KeyStoreBuilder
    {
      private KeyStoreBuilder()
      {

      }

      public TrustStoreBuilder keyStore(KeyStore keyStore, String keyStorePassword, String keyAlias)
      {
        clientParams.setKeyStore(keyStore);
        clientParams.setKeyStorePassword(keyStorePassword);
        clientParams.setKeyAlias(keyAlias);
        return new TrustStoreBuilder();

      }

    }

    public final class TrustStoreBuilder
    {
      private TrustStoreBuilder()
      {
      }

      public ClientHelperBuilder trustStore(KeyStore trustStore)
      {
        clientParams.setTrustStore(trustStore);
        return new ClientHelperBuilder();
      }
    }

    public final class ClientHelperBuilder
    {
      private ClientHelperBuilder()
      {
      }

      public AuthorizationClientHelper build() throws AuthorizationHelperException
      {
        // Validate throws IllegalArgumentException, not AuthorizationHelperException, so bad
        // parameters fail before any injector or HTTP client is created.
        validateNotNull(clientParams);

        authorizationClientHelper.initializeAccessTokenProvider(clientParams);
        return authorizationClientHelper;
      }

      private void validateNotNull(ClientParams clientParams)
      {
        Validate.notNull(clientParams.getClientId(), "Client Id cannot be null.");
        Validate.notNull(clientParams.getKeyAlias(), "Key alias cannot be null");
        Validate.notNull(clientParams.getKeyStore(), "Key store cannot be null");
        Validate.notNull(clientParams.getKeyStorePassword(), "Key store password cannot be null");
        Validate.notNull(clientParams.getTokenEndpoint(), "Token endpoint cannot be null");
        String[] schemes = { "https" };
        UrlValidator urlValidator = new UrlValidator(schemes, UrlValidator.ALLOW_LOCAL_URLS);
        Validate.isTrue(urlValidator.isValid(clientParams.getTokenEndpoint()), "Token endpoint must be a valid URL");
        Validate.notNull(clientParams.getTrustStore(), "Trust store cannot be null");

      }
    }

  }

  private AccessTokenProvider getAccessTokenProvider()
  {
    return tokenProvider;
  }

  private void initializeAccessTokenProvider(ClientParams clientParams) throws AuthorizationHelperException
  {
    // The provider is created only on the first build(). Later build() calls, even after
    // parameters were changed through kept stage objects, reuse the original provider.
    if (tokenProvider == null)
    {
      Injector injector;
      try
      {
        // Wraps the checked I/O and security errors from ClientModule so that build() declares
        // only AuthorizationHelperException.
        injector = Guice.createInjector(new ClientModule(clientParams));
      }
      catch (IOException | GeneralSecurityException e)
      {
        throw new AuthorizationHelperException("Caught exception while initializing helper: ", e);
      }
      tokenProvider = injector.getInstance(AccessTokenProvider.class);
    }
  }

  /**
   * Fetch an access token for a configured client type.
   *
   * @return An access token for the configured client
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request
   *
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessToken() throws AuthorizationHelperException, HttpResponseException
  {
    return getAccessTokenProvider().getAccessToken();
  }

  /**
   * Fetch an access token for a configured client type for requested scopes.
   *
   * @param scopes
   *          The scopes the access token will be associated with
   *
   * @return An access token for the configured client that is associated with the provided scopes
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request
   *
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessToken(List<String> scopes) throws AuthorizationHelperException, HttpResponseException
  {
    return getAccessTokenProvider().getAccessToken(scopes);
  }

  /**
   * Fetch an access token that can be used with persistent identity APIs.
   *
   * @param servletRequest
   *          contains the HTTP Authorization header that contains the identity token
   *
   * @return An access token for the configured client
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the the token request
   *
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(ServletRequest servletRequest) throws AuthorizationHelperException, HttpResponseException
  {
    return getAccessTokenProvider().getAccessTokenForUser(servletRequest);
  }

  /**
   * Fetch an access token that can be used with persistent identity APIs.
   *
   * @param userName
   *          The username of the user for whom the token is requested
   *
   * @param password
   *          User password for validation
   *
   * @return An access token for the configured client
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the the token request
   *
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(String userName, String password) throws AuthorizationHelperException, HttpResponseException
  {
    return getAccessTokenProvider().getAccessTokenForUser(userName, password);
  }

  /**
   * Fetch an access token that can be used with persistent identity APIs.
   *
   * @param userName
   *          The username of the user for whom the token is requested
   *
   * @param password
   *          User password for validation
   *
   * @param scopes
   *          The scopes the access token will be associated with
   *
   * @return An access token for the configured client that is associated with the provided scopes
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the the token request
   *
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(String userName, String password, List<String> scopes) throws AuthorizationHelperException, HttpResponseException
  {
    return getAccessTokenProvider().getAccessTokenForUser(userName, password, scopes);
  }

  /**
   * Shutdown IO threads and close connections.
   * Once this method is called, the caller cannot execute further token requests
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while stopping execution of the helper
   */
  public void shutdown() throws AuthorizationHelperException
  {
    // The provider reference stays set after shutdown, so this helper cannot be reinitialized;
    // build a new one instead.
    getAccessTokenProvider().shutDown();
  }
}
