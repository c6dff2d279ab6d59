/*
 * STAND-IN for the platform's OAuth2 token endpoint (a sign-in service, not rebuilt here).
 * HTTPS on loopback; honours the grant types client_credentials (RS256 client_assertion),
 * password and authorization_code (RS256 Bearer JWT of the client), verifying each JWT against the
 * client's certificate, its expiry and its audience (this endpoint's URL), and answers
 * {access_token, token_type, expires_in, scope, subject} computed from the request, or 400/401
 * with an OAuth error body. Clients, users and issued codes come from
 * token-server.properties.
 */
package com.jaltatia.stubs.oauth;

import com.google.gson.Gson;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TokenEndpointServer
{
    public static final String TOKEN_PATH = "/oauth2/token";
    private static final String DEFAULT_SETTINGS = "oauth/token-server.properties";
    private static final String JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

    private final Properties settings;
    private final Path folder;
    private final KeyStore clients;
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    /**
     * @param settingsFile the properties file, or null for the one on the classpath
     */
    public TokenEndpointServer(String settingsFile) throws Exception
    {
        settings = new Properties();
        folder = settingsFile == null ? null : Paths.get(settingsFile).toAbsolutePath().getParent();
        try (InputStream in = open(settingsFile == null ? DEFAULT_SETTINGS : settingsFile))
        {
            settings.load(in);
        }
        clients = loadStore(settings.getProperty("clients.truststore"), settings.getProperty("clients.truststore.password"));
    }

    /** Opens a file beside the settings, or a classpath resource when the settings came from there. */
    public InputStream open(String name) throws IOException
    {
        if (folder != null)
        {
            return new FileInputStream(folder.resolve(name).toFile());
        }
        String resource = name.contains("/") ? name : "oauth/" + name;
        InputStream in = TokenEndpointServer.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
        {
            throw new IOException("no resource " + resource);
        }
        return in;
    }

    public KeyStore loadStore(String name, String password) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = open(name))
        {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param port the port, 0 for any free one, or -1 for the one in the settings
     */
    public TokenEndpointServer start(int port) throws Exception
    {
        String password = settings.getProperty("keystore.password");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(loadStore(settings.getProperty("keystore"), password), password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        int listenPort = port < 0 ? Integer.parseInt(settings.getProperty("port")) : port;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(TOKEN_PATH, this::handle);
        server.start();
        return this;
    }

    public void stop()
    {
        server.stop(0);
    }

    public String getTokenEndpoint()
    {
        return "https://127.0.0.1:" + server.getAddress().getPort() + TOKEN_PATH;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        Map<String, Object> body;
        try
        {
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                throw new OAuthError(400, "invalid_request", "the token endpoint takes POST only");
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String audience = "https://" + exchange.getRequestHeaders().getFirst("Host") + TOKEN_PATH;
            body = grant(form, exchange.getRequestHeaders().getFirst("Authorization"), audience);
        }
        catch (OAuthError e)
        {
            status = e.status;
            body = new LinkedHashMap<String, Object>();
            body.put("error", e.error);
            body.put("error_description", e.getMessage());
        }
        byte[] answer = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        // No Cache-Control: no-store header is set on the token answer here, while OAuth 2.0
        // requires it on responses that carry tokens.
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer);
        }
    }

    private Map<String, Object> grant(Map<String, String> form, String authorization, String audience) throws OAuthError
    {
        String grantType = required(form, "grant_type");
        String subject;
        if ("client_credentials".equals(grantType))
        {
            if (!JWT_BEARER.equals(form.get("client_assertion_type")))
            {
                throw new OAuthError(400, "invalid_request", "client_assertion_type must be " + JWT_BEARER);
            }
            subject = verifyClient(required(form, "client_assertion"), null, audience);
        }
        else if ("password".equals(grantType))
        {
            String user = required(form, "username");
            verifyClient(bearer(authorization), user, audience);
            String password = settings.getProperty("user." + user + ".password");
            if (password == null || !password.equals(form.get("password")))
            {
                throw new OAuthError(401, "invalid_grant", "wrong user name or password");
            }
            subject = user;
        }
        else if ("authorization_code".equals(grantType))
        {
            String clientId = verifyClient(bearer(authorization), null, audience);
            if (form.get("client_id") != null && !clientId.equals(form.get("client_id")))
            {
                throw new OAuthError(401, "invalid_client", "client_id does not match the client's JWT");
            }
            String code = required(form, "code");
            // A code is only looked up in the settings and is never marked as used, so the same
            // code can be exchanged any number of times here; OAuth 2.0 allows an authorization
            // code to be used only once.
            subject = settings.getProperty("code." + code + ".user");
            if (subject == null)
            {
                throw new OAuthError(400, "invalid_grant", "unknown authorization code");
            }
            String redirectUri = settings.getProperty("code." + code + ".redirect_uri");
            if (redirectUri != null && !redirectUri.equals(form.get("redirect_uri")))
            {
                throw new OAuthError(400, "invalid_grant", "redirect_uri differs from the one the code was issued for");
            }
        }
        else
        {
            throw new OAuthError(400, "unsupported_grant_type", "grant type " + grantType + " is not supported");
        }

        byte[] token = new byte[24];
        random.nextBytes(token);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("access_token", Base64.getUrlEncoder().withoutPadding().encodeToString(token));
        answer.put("token_type", "Bearer");
        answer.put("expires_in", Integer.parseInt(settings.getProperty("expires_in", "3600")));
        if (form.get("scope") != null)
        {
            answer.put("scope", form.get("scope"));
        }
        answer.put("subject", subject);
        return answer;
    }

    /**
     * Checks the RS256 signature of a client's JWT against the certificate stored under its issuer,
     * its subject where one is expected (the client itself when null), that it has not expired and
     * that its audience names this endpoint.
     *
     * @return the client id
     */
    private String verifyClient(String jwt, String expectedSubject, String audience) throws OAuthError
    {
        try
        {
            SignedJWT signed = SignedJWT.parse(jwt);
            String clientId = signed.getJWTClaimsSet().getIssuer();
            Certificate certificate = clientId == null ? null : clients.getCertificate(clientId);
            if (certificate == null)
            {
                throw new OAuthError(401, "invalid_client", "unknown client " + clientId);
            }
            JWSVerifier verifier = new RSASSAVerifier((RSAPublicKey) certificate.getPublicKey());
            if (!signed.verify(verifier))
            {
                throw new OAuthError(401, "invalid_client", "the client's JWT signature does not verify");
            }
            String subject = expectedSubject == null ? clientId : expectedSubject;
            if (!subject.equals(signed.getJWTClaimsSet().getSubject()))
            {
                throw new OAuthError(401, "invalid_client", "the JWT subject must be " + subject);
            }
            Date expiry = signed.getJWTClaimsSet().getExpirationTime();
            if (expiry == null || expiry.before(new Date()))
            {
                throw new OAuthError(401, "invalid_client", "the client's JWT has no expiry or has expired");
            }
            if (!signed.getJWTClaimsSet().getAudience().contains(audience))
            {
                throw new OAuthError(401, "invalid_client", "the JWT audience must be " + audience);
            }
            return clientId;
        }
        catch (OAuthError e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new OAuthError(401, "invalid_client", "unreadable client JWT: " + e.getMessage());
        }
    }

    private static String bearer(String authorization) throws OAuthError
    {
        if (authorization == null || !authorization.startsWith("Bearer "))
        {
            throw new OAuthError(401, "invalid_client", "an Authorization: Bearer header with the client's JWT is required");
        }
        return authorization.substring("Bearer ".length()).trim();
    }

    private static String required(Map<String, String> form, String name) throws OAuthError
    {
        String value = form.get(name);
        if (value == null || value.isEmpty())
        {
            throw new OAuthError(400, "invalid_request", "missing parameter " + name);
        }
        return value;
    }

    private static Map<String, String> parseForm(String body)
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static final class OAuthError extends Exception
    {
        private static final long serialVersionUID = 1L;
        private final int status;
        private final String error;

        OAuthError(int status, String error, String description)
        {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    /**
     * Runs the endpoint until the process is stopped. Arguments: [settings file] [port].
     */
    public static void main(String[] args) throws Exception
    {
        TokenEndpointServer server = new TokenEndpointServer(args.length > 0 ? args[0] : null)
                .start(args.length > 1 ? Integer.parseInt(args[1]) : -1);
        System.out.println("token endpoint listening at " + server.getTokenEndpoint());
    }
}
