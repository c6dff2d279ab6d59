/*
 * Turns ClientParams into Guice bindings for the token provider and the HTTP client, exposing the
 * endpoint and client id as named strings and the two stores under their own qualifiers. Key and
 * trust managers are built eagerly in the constructor. The SSL context and the private key come
 * through checked providers, so their security exceptions reach whoever asks for them rather than
 * failing when the injector is created.
 */
package com.jaltatia.collaboration.authorization.modules;

import com.jaltatia.collaboration.authorization.AccessTokenProvider;
import com.jaltatia.collaboration.authorization.ClientParams;
import com.jaltatia.collaboration.authorization.http.HttpClientProvider;
import com.jaltatia.collaboration.authorization.http.HttpClientProviderImpl;
import com.jaltatia.collaboration.authorization.impl.AccessTokenProviderImpl;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.google.inject.throwingproviders.CheckedProvides;
import com.google.inject.throwingproviders.ThrowingProviderBinder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.RSAPrivateKey;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Binds the token provider, the HTTP client and the key material taken from the client parameters.
 */
public class ClientModule extends AbstractModule
{
  private final ClientParams clientParams;
  private final KeyManagerFactory keyManagerFactory;
  private final TrustManagerFactory trustManagerFactory;

  /**
   * The key and trust managers are made here, so a key store that cannot be opened with the given
   * password fails before any injector is created.
   */
  public ClientModule(ClientParams clientParams) throws IOException, GeneralSecurityException
  {
    this.clientParams = clientParams;
    keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The same password later unlocks the key entry in provideClientKey; a null password fails
    // here with NullPointerException.
    keyManagerFactory.init(clientParams.getKeyStore(), clientParams.getKeyStorePassword().toCharArray());
    trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null store would make the factory fall back to the platform's default trust, so the
    // endpoint's certificate is checked against this store only when one is given.
    trustManagerFactory.init(clientParams.getTrustStore());
  }

  @Override
  protected void configure()
  {
    bind(AccessTokenProvider.class).to(AccessTokenProviderImpl.class);
    bind(HttpClientProvider.class).to(HttpClientProviderImpl.class);
    bind(String.class).annotatedWith(Names.named("tokenEndpoint")).toInstance(clientParams.getTokenEndpoint());
    bind(String.class).annotatedWith(Names.named("clientId")).toInstance(clientParams.getClientId());
    bind(KeyStore.class).annotatedWith(ClientKeyStore.class).toInstance(clientParams.getKeyStore());
    bind(KeyStore.class).annotatedWith(ClientTrustStore.class).toInstance(clientParams.getTrustStore());
    // Registers the two @CheckedProvides methods below; without it SslProvider and KeyProvider
    // would have no binding.
    install(ThrowingProviderBinder.forModule(this));
  }

  @CheckedProvides(SslProvider.class)
  SSLContext provideSslContext() throws KeyManagementException, NoSuchAlgorithmException
  {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // A null SecureRandom lets the platform choose its default source; each call builds a new
    // context from the managers made once in the constructor.
    sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
    return sslContext;
  }

  @CheckedProvides(KeyProvider.class)
  RSAPrivateKey provideClientKey(@ClientKeyStore KeyStore keyStore)
      throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
  {
    // KeyStore.getKey returns null when the alias has no key, and a key that is not RSA fails the
    // cast with ClassCastException.
    return (RSAPrivateKey) keyStore.getKey(clientParams.getKeyAlias(), clientParams.getKeyStorePassword().toCharArray());
  }
}
