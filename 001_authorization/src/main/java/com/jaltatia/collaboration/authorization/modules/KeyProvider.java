package com.jaltatia.collaboration.authorization.modules;

import com.google.inject.throwingproviders.CheckedProvider;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * A checked provider interface used to provide key material.
 *
 */
public interface KeyProvider<T> extends CheckedProvider<T>
{
    @Override
    T get() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException;
}
