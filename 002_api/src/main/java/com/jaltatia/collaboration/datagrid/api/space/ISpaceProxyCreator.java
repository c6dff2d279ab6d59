package com.jaltatia.collaboration.datagrid.api.space;

/**
 * <code>ISpaceProxyCreator</code> is used by clients to get an instance of <code>SpaceProxy</code>. This is the only
 * programmatic way to get the space proxy handle.
 *
 */
public interface ISpaceProxyCreator
{
    /**
     * Interface to be implemented by classes which wish to receive notifications from the
     * <code>SpaceProxyCreator</code> when the Space proxy is successfully created.
     */
    interface Callback
    {
        /**
         * This method is called by <code>SpaceProxyCreator</code> when the relevant space proxy creation was
         * successful. At this time client can start using the returned <code>SpaceProxy</code> object.
         *
         * @param spaceProxy
         *            - <code>SpaceProxy</code> object
         */
        void spaceProxyCreated(SpaceProxy spaceProxy);
    }

    /**
     * Synchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide space unique name. Default configurations will be used for timeout and optimistic lock, as defined in 
     * SpaceProxyCreatorImpl. 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     * 
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @return the space proxy
     * @throws IllegalArgumentException in case the arguments are invalid
     */
    SpaceProxy create(String nameOfTheSpace);

    /**
     * Synchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide ,
     * a) space unique name
     * b) if space optimistic lock should be enabled
     * 
     * Default configurations will be used for timeout as defined in SpaceProxyCreatorImpl.
     * 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     * 
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @param isOptimisticLockEnabled
     *            - whether space optimistic based locking is enabled
     * @return the space proxy
     * @throws IllegalArgumentException in case the arguments are invalid
     */
    SpaceProxy create(String nameOfTheSpace, boolean isOptimisticLockEnabled);

    /**
     * Synchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide ,
     * a) space unique name
     * b) space find timeout ( timeout is in milliseconds )
     * 
     * Default configuration will be used to define space optimistic lock, as defined in SpaceProxyCreatorImpl.
     * 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     * 
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @param spaceFindTimeOut
     *            - the timeout period within which the space is expected to be found.
     * @return the space proxy
     * @throws IllegalArgumentException in case the arguments are invalid
     */

    SpaceProxy create(String nameOfTheSpace, int spaceFindTimeOut);

    /**
     * Synchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide ,
     * a) space unique name
     * b) space find timeout ( timeout is in milliseconds )
     * c) if space optimistic lock should be enabled
     * 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     * 
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @param spaceFindTimeOut
     *            - the timeout period within which the space is expected to be found.
     * @param isOptimisticLockEnabled
     *            - whether space optimistic based locking is enabled
     * @return the space Proxy
     * @throws IllegalArgumentException in case the arguments are invalid
     */
    SpaceProxy create(String nameOfTheSpace, int spaceFindTimeOut, boolean isOptimisticLockEnabled);

    /**
     * Asynchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide ,
     * a) space unique name
     * b) number of attempts to find the space
     * c) delay in milliseconds between two attempts
     * d) callback instance to be notified when SpaceProxy is created
     * 
     * Default configuration will be used to define space optimistic lock, as defined in SpaceProxyCreatorImpl.
     * 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     * 
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @param numberOfRetries
     *            - the number of attempts to find the space before the callback is given null.
     * @param timeDelayInMillis
     *            - the delay in milliseconds between two attempts
     * @param callback
     *            - the callback to be notified when <code>SpaceProxy</code> is created
     */
    void createAsynchronously(String nameOfTheSpace, int numberOfRetries, long timeDelayInMillis, Callback callback);

    /**
     * Asynchronously create an object of <code>SpaceProxy</code>. This is the only programmatic way to get
     * the space proxy handle.
     * 
     * This api allows caller to connect to a space from any partition across cluster. Caller
     * must provide ,
     * a) space unique name
     * b) number of attempts to find the space
     * c) delay in milliseconds between two attempts
     * d) callback instance to be notified when SpaceProxy is created
     * e) if space optimistic lock should be enabled
     * 
     * To allow clients from same partition to connect to its collocated space, caller must set the property
     * <strong>"space.noPartitionCluster"</strong> to false in <code>IDataGridEngine</code>.
     *
     * @param nameOfTheSpace
     *            - the name of the space
     * @param numberOfRetries
     *            - the number of attempts to find the space before the callback is given null.
     * @param timeDelayInMillis
     *            - the delay in milliseconds between two attempts
     * @param callback
     *            - the callback to be notified when <code>SpaceProxy</code> is created
     * @param isOptimisticLockEnabled
     *            - whether space optimistic based locking is enabled
     */
    void createAsynchronously(String nameOfTheSpace, int numberOfRetries, long timeDelayInMillis, Callback callback,
            boolean isOptimisticLockEnabled);

    /**
     * Clears all the contextual resources that were used by a Client during creation of SpaceProxy.
     */
    void clearResources();
}
