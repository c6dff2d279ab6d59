package com.jaltatia.collaboration.datagrid.api.space;

import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.common.logging.client.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.openspaces.core.GigaSpace;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;

/**
 * This class is used by the client to find a Space.
 *
 */
class SpaceFinder
{
    private static final Logger LOG = Logger.getLogger(SpaceFinder.class);
    /**
     * With the defaults, an asynchronous find makes five attempts one second apart before
     * reporting failure.
     */
    private static final int FIVE = 5;
    private static final long THOUSAND = 1000 ;
    private int numberOfRetries = FIVE;
    private long timeDelayInMillis = THOUSAND;
    /**
     * This lookup timeout applies to the asynchronous path; connectToSpace overrides it on the
     * shared configurer.
     */
    private static final int LOOKUP_TIMEOUT = 1000;
    private final static String SPACE_URL = "jini://*/*/";
    private static final long ZERO = 0;
    private ScheduledExecutorService retryExecutorService;
    /**
     * Only counts 0, 10, 20 and so on are logged, so with five retries just the first failure is
     * logged.
     */
    private static final int NUMBER_OF_LOGS_TO_SKIP = 10; //Log every 10th occurrence
    /**
     * This is built on first use and then reused by every find until stop() closes it.
     */
    private UrlSpaceConfigurer urlSpaceConfigurer = null;

    private boolean isOptimisticLocking = false;

    public SpaceFinder(boolean isOptimisticLocking)
    {
        LOG.finest("SpaceFinder created");
        this.isOptimisticLocking = isOptimisticLocking;
    }

    /**
     * Set the number of times <code>SpaceFinder</code> should retry the space connection
     *
     * @param numberOfRetries
     *            no of retries for space find
     */
    void setNumberOfRetries(int numberOfRetries)
    {
        this.numberOfRetries = numberOfRetries;
    }

    /**
     * Set the delay (in millisecond) for retrying space connection
     *
     * @param timeDelayInMillis
     *            delay for retry in milli seconds
     */
    void setTimeDelayInMillis(long timeDelayInMillis)
    {
        this.timeDelayInMillis = timeDelayInMillis;
    }

    /**
     * This API is used to find a Space. The method will block till the Space specified is available
     *
     * @param spaceName
     *            Name of the space
     * @param lookUpLocator a
     *            String that contains the locator in the form of host:port, where host name is the host in which 
     *            LUS is running. Optional parameter.
     * @param userInfo
     *            authentication info
     * @return GigaSpace
     */
    GigaSpace blockingFindSpace(String spaceName, String lookUpLocator, UserInfo userInfo, int timeOutInMillis) {

        GigaSpace gigaSpace = null;
        if(spaceName == null || spaceName.length() == 0) {
            throw new IllegalArgumentException("Space name : " + spaceName + " is not valid.");
        }

        // This returns null, rather than throwing, when the space cannot be reached.
        gigaSpace = connectToSpace(spaceName, lookUpLocator, userInfo, timeOutInMillis);

        return gigaSpace;
    }

    /**
     * This API is used to find a Space in an asynchronous manner. If the Space is not available, it will try for five
     * times for every one second. This API will return immediately. Once the Space is found, the callback will be
     * called.
     *
     * @param spaceName
     *            Name of the space
     * @param lookUpLocator a
     *            String that contains the locator in the form of host:port, where host name is the host in which 
     *            LUS is running. Optional parameter.
     * @param userInfo
     *            authentication info
     * @param callBack
     *            Callback to be invoked once the space is found
     */
    void findSpaceAsynchronously(String spaceName, String lookUpLocator, UserInfo userInfo, SpaceFinderCallBack callBack)
    {
        if (spaceName == null || spaceName.length() == 0)
        {
            throw new IllegalArgumentException("Space name : " + spaceName + " is not valid.");
        }
        // The executor is created lazily, and anew once a finished find has shut it down; one
        // thread runs all retry attempts in order.
        if (retryExecutorService == null || retryExecutorService.isShutdown())
        {
            retryExecutorService = Executors.newScheduledThreadPool(1, new SpaceFinderThreadPool());
        }
        final ClassLoader tccl = Thread.currentThread().getContextClassLoader();

        // The context loader is switched only when it differs from the library's loader, and it is
        // restored once scheduling is done.
        final boolean osgiApp = isOsgi(UrlSpaceConfigurer.class);

        if (osgiApp) {
            Thread.currentThread().setContextClassLoader(UrlSpaceConfigurer.class.getClassLoader());
        }

        UrlSpaceConfigurer urlSpaceConfigurer = getSpaceConfigurer(spaceName, lookUpLocator, userInfo);

        // The retry count is shared by all tasks of this finder and restarts at zero for each
        // asynchronous find.
        count = 0;
        // The first attempt runs immediately, then one runs every timeDelayInMillis until the
        // executor is shut down.
        retryExecutorService.scheduleAtFixedRate(new SpaceConnectorTask(spaceName, urlSpaceConfigurer, callBack,
                retryExecutorService), ZERO, timeDelayInMillis, TimeUnit.MILLISECONDS);

        if (osgiApp) {
            Thread.currentThread().setContextClassLoader(tccl);
        }
    }



    private GigaSpace connectToSpace(String spaceName, String lookUpLocator, UserInfo userInfo, int timeOutInMillis) {

        GigaSpace gigaSpace = null;

        // For timeouts above 10 seconds, 5 seconds of the timeout are taken off the lookup timeout
        // and spent sleeping after the space has been found instead.

        int lookuptimeout = timeOutInMillis;
        int sleepTime = 0;
        // The check is strictly greater, so 10000 ms is used whole. A value of 15000 gives a 10000
        // ms lookup and then a 5000 ms sleep.
        if (lookuptimeout > 10000) {
        	sleepTime = 5000;
        	lookuptimeout -= sleepTime;
        }

        // Here, we set the lookupTimeout to lookuptimeout, so that UrlSpaceConfigurer won't block
        // for more than that time.
        UrlSpaceConfigurer urlSpaceConfigurer = getSpaceConfigurer(spaceName, lookUpLocator, userInfo);
        // This changes the cached configurer, so later finds inherit this timeout.
        urlSpaceConfigurer.lookupTimeout(lookuptimeout);

        try {
            gigaSpace = new GigaSpaceConfigurer(urlSpaceConfigurer.space()).gigaSpace();

            if (LOG.isFinestEnabled())
            {
                LOG.finest("connectToSpace: found space : " + spaceName);
            }
            // Here, we sleep for sleepTime in case timeOutInMillis > 10 seconds.
            if ( sleepTime > 0) {
            	// The sleep adds to the time taken, so a successful call blocks for roughly the
            	// whole timeout.
            	Thread.sleep(sleepTime);
            }
        } catch (Exception e) {
            // Log the error and return null
            LOG.error("connectToSpace: Exception while trying to connect to the Space : " + spaceName + " / "  + e.getMessage());
        }

        return gigaSpace;
    }

    private UrlSpaceConfigurer getSpaceConfigurer(String spaceName, String lookUpLocator, UserInfo userInfo) {

        // Later calls return this instance whatever space name, locator or credentials they pass.
        if (this.urlSpaceConfigurer != null) {
            return this.urlSpaceConfigurer;
        }

        this.urlSpaceConfigurer = new UrlSpaceConfigurer(SPACE_URL + spaceName);

        LOG.info("SpaceFinder.getSpaceConfigurer: created urlSpaceConfigurer: " + this.urlSpaceConfigurer);

        if(userInfo != null){
            this.urlSpaceConfigurer.credentials(userInfo.getUserName(), userInfo.getPassword());
        }

        // The value is in milliseconds, as a string, because it is passed as a raw space property.
        this.urlSpaceConfigurer.addProperty("space-config.proxy.router.active-server-lookup-timeout", "500");
        this.urlSpaceConfigurer.lookupTimeout(LOOKUP_TIMEOUT);

        if (lookUpLocator!=null && lookUpLocator.length()>0) {
            this.urlSpaceConfigurer.lookupLocators(lookUpLocator);
        }

        // Versioned entries are what let the grid apply optimistic locking.
        this.urlSpaceConfigurer.versioned(this.isOptimisticLocking);
        return this.urlSpaceConfigurer;
    }

    /**
     * This is a <code>Runnable</code> class which is used to find a Space using custom threads
     *
     */
    class SpaceConnectorTask implements Runnable
    {
        private UrlSpaceConfigurer urlSpaceConfigurer;
        private SpaceFinderCallBack callBack;
        private ScheduledExecutorService retryExecutorService;
        private String spaceName;

        public SpaceConnectorTask(String spaceName, UrlSpaceConfigurer urlSpaceConfigurer, SpaceFinderCallBack callBack,
                ScheduledExecutorService retryExecutorService)
        {
            this.spaceName = spaceName;
            this.urlSpaceConfigurer = urlSpaceConfigurer;
            this.callBack = callBack;
            this.retryExecutorService = retryExecutorService;
        }

        @Override
        public void run()
        {
            // This sets the context loader of the pool thread, which belongs to this finder.
            if (isOsgi(GigaSpaceConfigurer.class))
            	Thread.currentThread().setContextClassLoader(GigaSpaceConfigurer.class.getClassLoader());

            try
            {
                if (LOG.isFinestEnabled())
                {
                    LOG.finest("spaceConnectorTask: trying to connect to the space " + this.spaceName + " ...");
                }
                // Attempts run while count is below numberOfRetries. The run after that delivers
                // null, so the callback always fires exactly once.
                if (count < numberOfRetries)
                {
                    GigaSpace gigaSpace = new GigaSpaceConfigurer(urlSpaceConfigurer.space()).gigaSpace();

                    if (LOG.isFinestEnabled())
                    {
                        LOG.finest("spaceConnectorTask: found space : " + this.spaceName);
                    }
                    // A null handle does not stop the schedule, so the next run tries again.
                    if (gigaSpace != null)
                    {
                        // Shutting down the executor cancels the fixed-rate schedule, so no
                        // further attempts or callbacks follow; it is done before the callback,
                        // so a find that the callback starts gets a new executor.
                        this.retryExecutorService.shutdown();
                        this.retryExecutorService = null;
                        callBack.spaceLocated(gigaSpace);
                    }
                }
                else
                {
                    // If the space is not found even after all the retries,
                    // return null in call back
                    this.retryExecutorService.shutdown();
                    this.retryExecutorService = null;
                    callBack.spaceLocated(null);
                }
            }
            catch (Exception e)
            {
                // Failed attempts are swallowed here. The count still advances below, so repeated
                // failures end in the null callback.
                if (count == 0 || (count % NUMBER_OF_LOGS_TO_SKIP == 0))
                {
                    LOG.info("spaceConnectorTask: exception while trying to create a space proxy for " + this.spaceName
                            + ", the retry count is : " + count);
                }
            }

            // The count advances after success, failure and the final null report alike.
            count++;
        }
    }

    private int count = 0;


    static class SpaceFinderThreadPool implements ThreadFactory
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r);
            String threadName = "SpaceFinderThread-" + t.getName();
            t.setName(threadName);
            // Daemon threads keep a pending retry from holding the JVM open.
            t.setDaemon(true);
            return t;
        }
    }

    /**
     * Stop any threads
     */
    void stop()
    {
        // Destroy urlSpaceConfigurer if one was obtained
        try {
            // Clearing the configurer lets the next find build a new one for its own arguments.
            if (null != urlSpaceConfigurer) {
                LOG.info("SpaceFinder.stop: destroy urlSpaceConfigurer: " + this.urlSpaceConfigurer);
                this.urlSpaceConfigurer.close();
                this.urlSpaceConfigurer = null;
            }
        } catch (Exception e) {
            LOG.error("urlSpaceConfigurer.destroy:" + this.urlSpaceConfigurer, e);
        }

        // Shut down the retryExecutorService
        try {
            if (null != retryExecutorService) {
                retryExecutorService.shutdownNow();
                retryExecutorService = null;
            }
        } catch (Exception e) {
            LOG.error("retryExecutorService.shutdownNow" , e);
        }        
    }
    
    /**
     * This is the method that is called from all other classes to invoke the call back once the Space is located.
     */
    public interface SpaceFinderCallBack
    {
        void spaceLocated(GigaSpace gigaSpace);
    }

    /**
     * Return true if this is running in OSGi with the given class ,
     * i.e. the context classloader is different from the class's loader
     * 
     * @param containerCls a class that will be running in an application server
     * @return true if the context classloader differs from the class's loader
     */
    private boolean isOsgi(Class containerCls) {
        // The same loader means no OSGi-style separation, so no switch is needed.
        return Thread.currentThread().getContextClassLoader() != containerCls.getClassLoader();
    }

} // end of class
