package com.jaltatia.collaboration.authorization;

/**
 * The TokenAggregate is a representation of the access token along with a refresh token.
 */
public interface TokenAggregate
{
    AccessToken getAccessToken();

    /**
     * Refresh token paired with the access token returned by getAccessToken.
     */
    RefreshToken getRefreshToken();
}
