/*
 * STAND-IN for the platform's supplier of naming contexts.
 */
package com.jaltatia.zephyr.utilities;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public interface InitialContextSupplier
{
    InitialContext get() throws NamingException;
}
