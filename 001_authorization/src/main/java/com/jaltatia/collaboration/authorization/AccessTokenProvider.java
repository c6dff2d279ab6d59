package com.jaltatia.collaboration.authorization;

import java.util.List;

import javax.servlet.ServletRequest;

/**
 * Use this interface to obtain the access token at run-time.
 * An implementation of this interface is vended via dependency injection.
 */
public interface AccessTokenProvider
{

  /**
   * Obtain an access token for the configured client.
   *
   * @return An access token for the configured client
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessToken() throws AuthorizationHelperException, HttpResponseException;

  /**
   * Obtain an access token for the configured client.
   * The scopes array provided by the client must be a subset of the scopes configured for the client.
   *
   * @param scopes the set of scopes requested by the client
   *
   * @return An access token for the configured client
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   *
   */
  public AccessToken getAccessToken(List<String> scopes) throws AuthorizationHelperException, HttpResponseException;

  /**
   * Obtain an access token for that can be used with persistent identity APIs.
   * The resource owner credentials provided to this method must be valid for APIs to accessed with the token.
   *
   * @param servletRequest contains the HTTP Authorization header that contains the identity token
   *
   * @return An access token for the configured user
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request.
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(ServletRequest servletRequest) throws AuthorizationHelperException, HttpResponseException;

  /**
   * Obtain an access token for that can be used with persistent identity APIs.
   * The resource owner credentials provided to this method must be valid for APIs to accessed with the token.
   *
   * @param emailAddress The email ID of the user for whom the token must be generated.
   *                     Callers must provide a valid SIP user as this parameter.
   *
   * @param password The password of the user
   *                 Callers must provide a valid password as this parameter
   *
   * @return An access token for the configured user
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the the token request.
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(String emailAddress, String password) throws AuthorizationHelperException, HttpResponseException;

  /**
   * Obtain an access token for that can be used with persistent identity APIs.
   * The resource owner credentials provided to this method must be valid for APIs to accessed with the token.
   *
   * @param emailAddress The email ID of the user for which the token must be generated.
   *                     Callers must provide a valid SIP user as this parameter
   *
   * @param password The password of the user
   *                 Callers must provide a valid password as this parameter
   *
   * @param scopes A string array of scopes that must be associated with
   *               the access token.
   *               The scopes array provided must be a subset of the scopes configured for the client
   *
   * @return An access token for the configured user
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while executing the token request.
   * @throws HttpResponseException
   *           if recieved bad server resposne with 4xx or 5xx status code
   */
  public AccessToken getAccessTokenForUser(String emailAddress, String password, List<String> scopes) throws AuthorizationHelperException, HttpResponseException;

  /**
   * Shut down I/O threads and close open connections.
   * Once this method is called, the AccessTokenProvider cannot be used to obtain tokens
   *
   * @throws AuthorizationHelperException
   *           If an error occurs while closing any open resources.
   */
  public void shutDown() throws AuthorizationHelperException;
}
