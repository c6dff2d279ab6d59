package com.jaltatia.collaboration.authorization.impl;

import com.jaltatia.collaboration.authorization.AccessToken;
import com.jaltatia.collaboration.authorization.AccessTokenProvider;
import com.jaltatia.collaboration.authorization.AuthorizationHelperException;
import com.jaltatia.collaboration.authorization.HttpResponseException;
import com.jaltatia.collaboration.authorization.http.HttpClientProvider;
import com.jaltatia.collaboration.authorization.http.HttpRequestExecutor;
import com.jaltatia.collaboration.authorization.modules.KeyProvider;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * A generic wrapper implementation of the AccessTokenProvider interface which serves as a convenience.
 *
 */
public class AccessTokenProviderImpl implements AccessTokenProvider
{
    private final HttpClientProvider clientProvider;
    private final String tokenEndpoint;
    private final String clientId;
    private static final String AUTH_CODE = "code";
    // The signed JWT is accepted by the token endpoint for five minutes after it is issued.
    private static final long JWT_LIFETIME_MILLIS = 5 * 60 * 1000;
    private JWSSigner signer;

    /**
     *
     * Constructor.
     *
     * @param clientProvider
     * @param clientPrivateKeyProvider The class that provides the client's private key as a RSAPrivate key instance
     * @param tokenEndpoint
     * @param clientId
     *
     * @throws AuthorizationHelperException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     *
     */
    @Inject
    public AccessTokenProviderImpl(final HttpClientProvider clientProvider,
            final KeyProvider<RSAPrivateKey> clientPrivateKeyProvider,
            @Named("tokenEndpoint") final String tokenEndpoint,
            @Named("clientId") final String clientId) throws AuthorizationHelperException,
            UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
    {
        this.clientProvider = clientProvider;
        this.tokenEndpoint = tokenEndpoint;
        this.clientId = clientId;

        setJwtSigner(clientPrivateKeyProvider.get());
    }

    /**
     *
     * Calls the token endpoint to retrieve an Access Token.
     *
     * It uses the client_credentials grant type to retrieve an access token
     * without requesting specific scopes.
     *
     * @return An AccessToken object if retrieving the token succeeds.
     * @throws AuthorizationHelperException
     * @throws HttpResponseException
     */
    @Override
    public AccessToken getAccessToken() throws AuthorizationHelperException, HttpResponseException
    {
        // client_id and subject are the same in this case
        // build the JWT claims
        JWTClaimsSet jwtClaimsSet = buildJwtClaimsSet(clientId, clientId);

        // build the signed JWT
        String clientCredentials = buildSignedJwt(jwtClaimsSet);

        try
        {
            // prepare token request
            OAuthClientRequest tokenRequest = OAuthClientRequest
                    .tokenLocation(tokenEndpoint)
                    .setGrantType(GrantType.CLIENT_CREDENTIALS)
                    .setParameter("client_assertion_type",
                            "urn:ietf:params:oauth:client-assertion-type:jwt-bearer")
                    .setParameter("client_assertion", clientCredentials)
                    .buildBodyMessage();
            tokenRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

            return getTokenResponse(tokenRequest);
        }
        catch (OAuthSystemException exception)
        {
            throw new AuthorizationHelperException("Caught exception while building token request: ",
                    exception);
        }
    }

    /**
     * Calls the token endpoint to retrieve an Access Token.
     *
     * This method will retrieve an access token and request the
     * provided scopes
     *
     * @param scopes scopes for which access token is requested
     * @return AccessToken if the request succeeds
     *
     * @throws AuthorizationHelperException
     * @throws HttpResponseException
     *
     */
    @Override
    public AccessToken getAccessToken(final List<String> scopes) throws
                AuthorizationHelperException, HttpResponseException
    {
        // client_id and subject are the same in this case
        // build the JWT claims
        JWTClaimsSet jwtClaimsSet = buildJwtClaimsSet(clientId, clientId);

        // build the signed JWT
        String clientCredentials = buildSignedJwt(jwtClaimsSet);

        try
        {
            if (scopes == null || scopes.size() <= 0 || scopes.contains(null) || scopes.contains(""))
            {
                throw new AuthorizationHelperException("Requested scopes are empty.");
            }
            String scope = StringUtils.join(scopes, " ");
            // prepare token request
            OAuthClientRequest tokenRequest = OAuthClientRequest
                    .tokenLocation(tokenEndpoint)
                    .setGrantType(GrantType.CLIENT_CREDENTIALS)
                    .setParameter("client_assertion_type",
                            "urn:ietf:params:oauth:client-assertion-type:jwt-bearer")
                    .setParameter("client_assertion", clientCredentials)
                    .setScope(scope)
                    .buildBodyMessage();
            tokenRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

            return getTokenResponse(tokenRequest);
        }
        catch (OAuthSystemException exception)
        {
            throw new AuthorizationHelperException("Caught exception while building token request: ",
                    exception);
        }
    }

    /**
     *
     * Calls the token endpoint to retrieve an Access Token.
     *
     * <p>
     * The service will invoke the token endpoint to retrieve the access token
     * using the authorization code from the request.
     * </p>
     * <p>
     * No specific scopes are requested.
     * </p>
     *
     * @param servletRequest The HttpServletRequest instance containing the authorization code
     * @return AccessToken AccessToken if the request succeeds
     * @throws AuthorizationHelperException
     * @throws HttpResponseException
     *
     */
    @Override
    public AccessToken getAccessTokenForUser(final ServletRequest servletRequest)
            throws AuthorizationHelperException, HttpResponseException
    {
        HttpServletRequest httpServletRequest = (HttpServletRequest)servletRequest;

        String authCode = servletRequest.getParameter(AUTH_CODE);

        // client_id and subject are the same in this case
        // build the JWT claims
        JWTClaimsSet jwtClaimsSet = buildJwtClaimsSet(clientId, clientId);

        // build the signed JWT
        String clientCredentials = buildSignedJwt(jwtClaimsSet);

        try
        {
            // prepare token request
            OAuthClientRequest tokenRequest = OAuthClientRequest
                    .tokenLocation(tokenEndpoint)
                    .setGrantType(GrantType.AUTHORIZATION_CODE)
                    .setCode(authCode)
                    .setRedirectURI(httpServletRequest.getRequestURL().toString())
                    .setClientId(clientId).buildBodyMessage();

            tokenRequest.addHeader("Authorization", "Bearer " + clientCredentials);
            tokenRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

            return getTokenResponse(tokenRequest);
        }
        catch (OAuthSystemException exception)
        {
            throw new AuthorizationHelperException("Caught exception while building token request: ",
                    exception);
        }
    }

    /**
     *
     * Calls the token endpoint to retrieve an Access Token.
     *
     * Uses the password grant type with the user's credentials.
     *
     * @param userName username/userAlias of the user
     * @param userPassword password of the user
     * @return AccessToken access token if the request is successful
     *
     * @throws AuthorizationHelperException
     * @throws HttpResponseException
     */
     @Override
    public AccessToken getAccessTokenForUser(final String userName, final String userPassword)
            throws AuthorizationHelperException, HttpResponseException
    {
        // the user is the subject here
        // build the JWT claims
        JWTClaimsSet jwtClaimsSet = buildJwtClaimsSet(clientId, userName);

        // build the signed JWT
        String clientCredentials = buildSignedJwt(jwtClaimsSet);

        try
        {
            if ((Strings.isNullOrEmpty(userName)) || (Strings.isNullOrEmpty(userPassword)))
            {
                throw new AuthorizationHelperException("Username/Password cannot be null/empty.");
            }

            // prepare token request
            OAuthClientRequest tokenRequest = OAuthClientRequest.tokenLocation(tokenEndpoint)
                    .setGrantType(GrantType.PASSWORD).setUsername(userName)
                    .setPassword(userPassword)
                    .buildBodyMessage();
            tokenRequest.addHeader("Authorization", "Bearer " + clientCredentials);
            tokenRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

            return getTokenResponse(tokenRequest);
        }
        catch (OAuthSystemException exception)
        {
            throw new AuthorizationHelperException("Caught exception while getting token request: ",
                    exception);
        }
    }

    /**
     *
     * Calls the token endpoint to retrieve an Access Token.
     *
     * Uses the password grant type with the user's credentials and the given scopes.
     *
     * @param userName userName/userAlias of the user
     * @param userPassword password of the user
     * @param scopes list of scopes
     * @return AccessToken access token if the request is successful
     *
     * @throws AuthorizationHelperException
     * @throws HttpResponseException
     */
    @Override
    public AccessToken getAccessTokenForUser(final String userName, final String userPassword,
            final List<String> scopes) throws AuthorizationHelperException, HttpResponseException
    {
        // the user is the subject here
        // build the JWT claims
        JWTClaimsSet jwtClaimsSet = buildJwtClaimsSet(clientId, userName);

        // build the signed JWT
        String clientCredentials = buildSignedJwt(jwtClaimsSet);

        try
        {
            if ((isNullOrEmpty(scopes)) || (Strings.isNullOrEmpty(userName))
                    || (Strings.isNullOrEmpty(userPassword)))
            {
                throw new AuthorizationHelperException(
                        "Scopes/Username/Password cannot be null/empty");
            }

            String scope = StringUtils.join(scopes, " ");

            OAuthClientRequest tokenRequest = OAuthClientRequest
                    .tokenLocation(tokenEndpoint)
                    .setGrantType(GrantType.PASSWORD).setUsername(userName)
                    .setPassword(userPassword)
                    .setScope(scope)
                    .buildBodyMessage();
            tokenRequest.addHeader("Authorization", "Bearer " + clientCredentials);
            tokenRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

            return getTokenResponse(tokenRequest);
        }
        catch (OAuthSystemException exception)
        {
            throw new AuthorizationHelperException("Caught exception while building token request: ",
                    exception);
        }
    }

    /**
     *
     * Attempts to gracefully shutdown the authorization API.
     *
     * @throws AuthorizationHelperException
     *
     */
    @Override
    public void shutDown() throws AuthorizationHelperException
    {
        try
        {
            clientProvider.shutDown();
        }
        catch (IOException e)
        {
            throw new AuthorizationHelperException("Caught exception while shutting down provider: ",
                    e);
        }
    }

    /**
     *
     * Checks if the given collection of strings is empty.
     *
     * Treats a null object as empty collection.
     *
     * @param collection The collection to check for empty
     * @return True if the collection is null, empty or contains an empty string
     *         or a null object, False otherwise
     *
     */
    private boolean isNullOrEmpty(final Collection<?> collection)
    {
        return collection == null || collection.isEmpty() || collection.contains(null) ||
                collection.contains("");
    }

    private void setJwtSigner(final RSAPrivateKey privateKey) throws AuthorizationHelperException
    {
        if (privateKey == null)
        {
            throw new AuthorizationHelperException(
                    "Unable to determine signer key for client. Check if the keystore has a "
                    + "valid private key.");
        }

        signer = new RSASSASigner(privateKey);
    }

    private HttpPost preparePostRequest(final OAuthClientRequest request,
            final Map<String, String> headers) throws AuthorizationHelperException
    {
        HttpPost postRequest = new HttpPost(request.getLocationUri());
        if ((headers != null) && (!headers.isEmpty()))
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                postRequest.addHeader(header.getKey(), header.getValue());
            }
        }

        try
        {
            postRequest.setEntity(new StringEntity(request.getBody()));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AuthorizationHelperException("Caught exception while building POST request: ",
                    e);
        }

        return postRequest;
    }

    private JWTClaimsSet buildJwtClaimsSet(final String jwtIssuer, final String jwtSubject)
    {
        Date now = new Date();
        return new JWTClaimsSet.Builder().issuer(jwtIssuer).subject(jwtSubject)
                .audience(tokenEndpoint).issueTime(now)
                .expirationTime(new Date(now.getTime() + JWT_LIFETIME_MILLIS))
                .jwtID(UUID.randomUUID().toString()).build();
    }

    private String buildSignedJwt(final JWTClaimsSet claimsSet)
            throws AuthorizationHelperException
    {
        SignedJWT signedJWT = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), claimsSet);

        try
        {
            signedJWT.sign(signer);
        }
        catch (JOSEException e)
        {
            throw new AuthorizationHelperException("Caught exception while building JWT request: ",
                    e);
        }
        return signedJWT.serialize();
    }

    private AccessToken getTokenResponse(final OAuthClientRequest tokenRequest)
            throws AuthorizationHelperException, HttpResponseException
    {
        HttpPost postRequest = preparePostRequest(tokenRequest, tokenRequest.getHeaders());

        HttpRequestExecutor requestExecutor = new HttpRequestExecutor(
                clientProvider.getClientIntance(), postRequest);
        return requestExecutor.execute();
    }
}
