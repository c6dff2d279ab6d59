/*
 * Holds a refresh token string and its validity period, both set through setters, with toString
 * giving back the raw token text.
 */
package com.jaltatia.collaboration.authorization.impl;

import com.jaltatia.collaboration.authorization.RefreshToken;
import com.google.gson.annotations.SerializedName;

/**
 * Refresh token holder used with Gson.
 */
public final class RefreshTokenImpl implements RefreshToken
{

    private String refreshToken;

    private Integer refreshExpiresIn;

    @Override
    @SerializedName("refresh_token")
    public String toString()
    {
        // Returns null until setRefreshToken has been called.
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    @Override
    public int getRefreshExpiresIn()
    {
        // Unboxing the Integer throws NullPointerException if no expiry was ever set.
        return refreshExpiresIn;
    }

    public void setRefreshExpiresIn(Integer refreshExpiresIn)
    {
        this.refreshExpiresIn = refreshExpiresIn;
    }
}
