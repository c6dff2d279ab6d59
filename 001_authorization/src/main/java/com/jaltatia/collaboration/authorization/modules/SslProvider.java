package com.jaltatia.collaboration.authorization.modules;

import com.google.inject.throwingproviders.CheckedProvider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * A checked provider interface used to provide SSL related objects.
 *
 */
public interface SslProvider<T> extends CheckedProvider<T>
{
    @Override
    T get() throws KeyManagementException, NoSuchAlgorithmException;
}
