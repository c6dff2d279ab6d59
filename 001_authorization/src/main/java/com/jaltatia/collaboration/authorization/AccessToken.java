package com.jaltatia.collaboration.authorization;

import java.util.List;

/**
 * Represents the successful response for an Access token request
 */
public interface AccessToken
{

  /**
   * The subject the token was granted for, as read from the token response.
   */
  public String getSubject();

  /**
   * Get the token type.
   *
   * @return the type of the granted token
   */
  public String getTokenType();

  /**
   * The different scopes that this token has access to
   *
   * @return A list of valid scopes for the user.
   *         Returns an empty list if there are no scopes present in the token.
   */
  public List<String> getScopes();

  /**
   * Expected lifetime of token in seconds.
   * Application is expected to retrieve a new token before the value of this parameter has elapsed
   *
   * @return Number of seconds after which the token expires.
   */
  public int getExpiresIn();

}
