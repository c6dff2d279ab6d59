package com.jaltatia.collaboration.authorization;

/**
 * A refresh token, exposing how long it remains valid.
 */
public interface RefreshToken
{
    /**
     * Validity period of the refresh token; primitive int, so never null.
     */
    public int getRefreshExpiresIn();
}
