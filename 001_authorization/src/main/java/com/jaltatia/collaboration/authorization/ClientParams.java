/*
 * Carries the token endpoint, the client identity and the key material into ClientModule, which
 * reads every field while it is constructed and configured. It is a plain mutable holder with no
 * checks of its own; the tests expect building the helper to refuse a null client identifier, key
 * store or trust store, or a non-https endpoint.
 */
package com.jaltatia.collaboration.authorization;

import java.security.KeyStore;

/**
 * The parameters collected by AuthorizationClientHelper.Builder and handed to the client module.
 */
public class ClientParams
{
  private String tokenEndpoint;
  private String clientId;
  private KeyStore keyStore;
  /**
   * ClientModule uses this password both to open the key managers and to read the private key
   * under keyAlias, so it must unlock that entry as well as the store.
   */
  private String keyStorePassword;
  private String keyAlias;
  private KeyStore trustStore;

  public String getTokenEndpoint()
  {
    return tokenEndpoint;
  }

  public void setTokenEndpoint(String tokenEndpoint)
  {
    this.tokenEndpoint = tokenEndpoint;
  }

  public String getClientId()
  {
    return clientId;
  }

  public void setClientId(String clientId)
  {
    this.clientId = clientId;
  }

  public KeyStore getKeyStore()
  {
    return keyStore;
  }

  public void setKeyStore(KeyStore keyStore)
  {
    this.keyStore = keyStore;
  }

  public String getKeyStorePassword()
  {
    return keyStorePassword;
  }

  public void setKeyStorePassword(String keyStorePassword)
  {
    this.keyStorePassword = keyStorePassword;
  }

  public String getKeyAlias()
  {
    return keyAlias;
  }

  public void setKeyAlias(String keyAlias)
  {
    this.keyAlias = keyAlias;
  }

  public KeyStore getTrustStore()
  {
    return trustStore;
  }

  public void setTrustStore(KeyStore trustStore)
  {
    this.trustStore = trustStore;
  }
}
