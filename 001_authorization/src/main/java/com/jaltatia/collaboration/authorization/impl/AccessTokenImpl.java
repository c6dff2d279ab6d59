package com.jaltatia.collaboration.authorization.impl;

import com.jaltatia.collaboration.authorization.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Access token holder filled by Gson from the token response, whose keys are lower case with
 * underscores (access_token, token_type, expires_in, scope, subject).
 */
public final class AccessTokenImpl implements AccessToken
{

    private String accessToken;

    private String tokenType;

    private int expiresIn;

    /**
     * The granted scopes, separated by spaces.
     */
    private String scope;

    private String subject;

    @Override
    public String toString()
    {
        // Yields the raw token string itself, or null if never set.
        return accessToken;
    }

    @Override
    public String getSubject()
    {
        return subject;
    }

    @Override
    public String getTokenType()
    {
        return tokenType;
    }

    @Override
    public List<String> getScopes()
    {
        if (scope == null || scope.trim().isEmpty())
        {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(scope.trim().split("\\s+")));
    }

    @Override
    public int getExpiresIn()
    {
        return expiresIn;
    }
}
