/*
 * STAND-IN for the platform's bean name helper.
 */
package com.jaltatia.zephyr.utilities;

public interface BeanLookupAgent
{
    /**
     * @return the portable JNDI name of the bean's view: prefix/bean!interface
     */
    String lookup(String prefix, String beanName, String interfaceName);
}
