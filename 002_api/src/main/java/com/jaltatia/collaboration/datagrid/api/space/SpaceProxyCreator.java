package com.jaltatia.collaboration.datagrid.api.space;

import com.jaltatia.collaboration.datagrid.api.Constants;
import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.openspaces.core.GigaSpace;

/**
 * This class is a factory for the SpaceProxy objects that are used to expose  the methods to interact with the 
 * DataCenteral Space.  This class provides the methods to create the SpaceProxy synchronously and asynchronously.
 * 
 * The returned SpaceProxy instance is used to create/retrieve/query the Space entry objects. A SpaceProxy instance is 
 * created for a particular Space and for a particular user. 
 * 
 * The SpaceProxy creation is protected by a lock per space/lookup locators/user, ensuring that only one proxy is
 * created at a time for the same key. This class caches the SpaceProxy objects.
 * 
 * The synchronous methods wait for the space to appear up to the given timeout and may therefore block the calling
 * thread for that time. The asynchronous methods retry locating the space and notify the caller through a callback.
 */
public class SpaceProxyCreator implements ISpaceProxyCreator
{
    private static final Logger logger = Logger.getLogger(SpaceProxyCreator.class);

    private static SpaceProxyCreator instance = null;

    private ConcurrentHashMap<ProxyKey, SpaceProxy> cachedProxies = new ConcurrentHashMap<ProxyKey, SpaceProxy>();

    private ConcurrentHashMap<SpaceFinder.SpaceFinderCallBack, SpaceFinder> ongoingTasks = new ConcurrentHashMap<SpaceFinder.SpaceFinderCallBack, SpaceFinder>(); 
    
    private Map<ProxyKey, ReentrantLock> locksStore = new HashMap<ProxyKey, ReentrantLock>();

    private List<SpaceFinder> spaceFinders = new CopyOnWriteArrayList<SpaceFinder>();

    protected SpaceProxyCreator() {
        // Singleton
    }

    public static synchronized SpaceProxyCreator getInstance() {
        if (instance == null) {
            // The instance is created lazily inside the synchronized accessor, so concurrent first
            // calls still get one instance.
            instance = new SpaceProxyCreator();
        }
        return instance;
    }

    @Override
    public SpaceProxy create(String spaceName) {
        // The default wait is 10000 ms, which is 10 seconds, both for the key's lock and for the
        // space lookup.
        return create(spaceName, Constants.CREATE_SPACE_TIMEOUT_IN_MS, false);
    }

    @Override
    public SpaceProxy create(String spaceName, boolean isOptimisticLocking) {
        return create(spaceName, Constants.CREATE_SPACE_TIMEOUT_IN_MS, isOptimisticLocking);
    }

    @Override
    public SpaceProxy create(String spaceName, int timeOutInMillis) {
        return create(spaceName, timeOutInMillis, false);
    }
    
    private boolean acquireLock(ReentrantLock lock, int timeOutInMillis) {
    	boolean lockAquired = false;
        
        // wait up to the timeout to acquire the lock
        try
        {
        	// If the wait is interrupted, this returns false with the thread's interrupt status
        	// set again, so the caller sees the interruption.
        	lockAquired = lock.tryLock(timeOutInMillis, TimeUnit.MILLISECONDS);
        }
        catch(InterruptedException e)
        {
            logger.error("acquireLock: InterruptedException exception while waiting to acquire the lock");            
            Thread.currentThread().interrupt();
        }	
		
		return lockAquired;
    }

    @Override
    public SpaceProxy create(String spaceName, int timeOutInMillis, boolean isOptimisticLocking) {
        String methodName = "create";
        SpaceProxy spaceProxy = null;
        String lookupLocators = getLookupLocatorsStr();
        UserInfo userInfo = getUserInfo();

        ProxyKey key = new ProxyKey(spaceName, lookupLocators, userInfo);
        spaceProxy = cachedProxies.get(key);
        if (spaceProxy != null) {
            logFinest(methodName + "(" + this + "): SpaceProxy is available in the cache, returning for spaceName = "
                    + spaceName + "; lookupLocators = " + lookupLocators + "; User = "
                    + ((userInfo != null) ? userInfo.getUserName() : ""));
            return spaceProxy;
        }

        // The proxy is not in cache... go ahead proxy
        ReentrantLock lock = getLock(key);
        // The wait for this per-key lock uses the same timeout as the later space lookup. A thread
        // still waiting while another thread holds the lock for a slow lookup can time out, and
        // this method then returns null.
        if (acquireLock(lock, timeOutInMillis)){
            // lock acquired go ahead and check the cache again
            try {
                // Check the cache again to see that some other request might have initialized the proxy while we were waiting for lock
                spaceProxy = cachedProxies.get(key);
                if (spaceProxy == null) {
                    logFinest(methodName + "(" + this
                            + "): SpaceProxy is not available in the cache for spaceName = " + spaceName
                            + "; lookupLocators = " + lookupLocators + "; User = "
                            + ((userInfo != null) ? userInfo.getUserName() : "") + ". Going to create one.");
                    spaceProxy = createProxy(spaceName, lookupLocators, userInfo, timeOutInMillis, isOptimisticLocking);
                    // A null proxy is never cached, so a failed lookup is tried again on the next
                    // call instead of being remembered.
                    addToCache(key, spaceProxy);
                }
            } finally {
                lock.unlock();
            }
        } else {
            // could not acquire the lock in the given time
            // assume that another request is being processed for the same proxy but the space is not yet available
        	// so time out and let the caller decide upon re trying or taking any other action
            logFinest(methodName + "(" + this
                    + "): Can not acquire a lock in specific time." +
            		"May be another request is being processed for the same proxy but the space is not yet available for spaceName = " + spaceName
                    + "; lookupLocators = " + lookupLocators + "; User = " + ((userInfo != null) ? userInfo.getUserName() : ""));
        	
        }
        logger.finest(methodName + "(" + this + "): SpaceProxy = " + spaceProxy + " returning for spaceName = "
                + spaceName + "; lookupLocators = " + lookupLocators + "; User = "
                + ((userInfo != null) ? userInfo.getUserName() : ""));
        // This returns null when the lock was not acquired in time or the space was not found
        // before the timeout.
        return spaceProxy;
    }

    /**
     * These values are read on every call, so a change in the locator string or the user produces
     * a different cache key.
     */
    String getLookupLocatorsStr() {
        return DCMUtil.getInstance().getLookupLocatorsStr();
    }

    UserInfo getUserInfo() {
        return DCMUtil.getInstance().createUserInfo();
    }

    private SpaceProxy createProxy(String spaceName, String lookupLocators, UserInfo userInfo, int timeOutInMillis, boolean isOptimisticLocking) {
        String methodName = "createProxy";
        SpaceProxy spaceProxy = null;
        logger.finest(methodName + ": enter");
        SpaceFinder spaceFinder = new SpaceFinder(isOptimisticLocking);
        spaceFinders.add(spaceFinder);

        GigaSpace space = null;
        try {
        	// this is a blocking synchronous call and therefore a timeout is given to avoid blocking the calling thread
        	// indefinitely while the space is not available.
            space = spaceFinder.blockingFindSpace(spaceName, lookupLocators, userInfo, timeOutInMillis);
        } catch (Exception e) {
            logger.error(methodName + ": Exception while trying to connect to the Space : " + spaceName + " / " + e.getMessage(), e);
        }

        // Space can be null here... as the space was probably not available at that moment
        if (space != null) {
            spaceProxy = new SpaceProxy(space);
        } else {
            // space is null
            logFinest(methodName + ": Can not find space. Space name/lookuplocators : "
                    + spaceName + "/" + lookupLocators);
        }
        return spaceProxy;
    }

    @Override
    public void createAsynchronously(String spaceName, int numberOfRetries, long timeDelayInMillis, Callback callBack) {
    	createAsynchronously(spaceName, numberOfRetries, timeDelayInMillis, callBack, false);
    }
    @Override
    public void createAsynchronously(String spaceName, int numberOfRetries, long timeDelayInMillis, Callback callBack, boolean isOptimisticLocking) {
        SpaceProxy spaceProxy = null;
        String lookupLocators = getLookupLocatorsStr();
        UserInfo userInfo = getUserInfo();

        ProxyKey requestKey = new ProxyKey(spaceName, lookupLocators, userInfo);
        spaceProxy = cachedProxies.get(requestKey);
        if (spaceProxy == null) {
            logFinest("createAsynchronously: SpaceProxy is not available in the cache for spaceName = " + spaceName
                    + "; lookupLocators = " + lookupLocators + "; User = "
                    + ((userInfo != null) ? userInfo.getUserName() : ""));
            
            SpaceFinder spaceFinder = new SpaceFinder(isOptimisticLocking);
            spaceFinders.add(spaceFinder);

            spaceFinder.setNumberOfRetries(numberOfRetries);
            spaceFinder.setTimeDelayInMillis(timeDelayInMillis);
            
            SpaceFinder.SpaceFinderCallBack spaceFinderCallBack = new CallBackListener(requestKey, callBack);
            
            // remember this task so that we can clean up other resources if asked to; it is put
            // before the search starts, as the search may end and remove it at once.
            ongoingTasks.put(spaceFinderCallBack, spaceFinder);
            
            spaceFinder.findSpaceAsynchronously(spaceName, lookupLocators, userInfo, spaceFinderCallBack);
        } else {
            logFinest("createAsynchronously: SpaceProxy is already available in the cache for spaceName = " + spaceName
                    + "; lookupLocators = " + lookupLocators + "; User = "
                    + ((userInfo != null) ? userInfo.getUserName() : ""));
            // On a cache hit, the callback runs synchronously on the calling thread before this
            // method returns.
            callBack.spaceProxyCreated(spaceProxy);
        }
    }

    /**
     * This class is used as a identification of a space proxy.
     */
    protected static class ProxyKey {
        private String spaceName;
        private String lookUpLocators;
        private UserInfo userInfo;

        ProxyKey(String spaceName, String lookUpLocators, UserInfo userInfo) {
            this.spaceName = spaceName;
            this.lookUpLocators = lookUpLocators;
            this.userInfo = userInfo;
        }

        @Override
        public int hashCode() {
            // The spaceName and lookUpLocators must be non-null. Both hashCode and equals
            // dereference them, and every cache or lock-map access calls them.
            int hashCode = spaceName.hashCode() + lookUpLocators.hashCode();
            if (userInfo != null) {
                hashCode += userInfo.getUserName().hashCode() + userInfo.getPassword().hashCode();
            }
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ProxyKey) {
                ProxyKey otherObject = (ProxyKey) obj;
                if (spaceName.equals(otherObject.spaceName)
                        && lookUpLocators.equals(otherObject.lookUpLocators)) {
                    // keys without user info only match each other; otherwise the users are compared
                    if (userInfo == null) {
                        return otherObject.userInfo == null;
                    } else if (otherObject.userInfo != null) {
                        // The user name and the password are compared, as hashCode uses both.
                        return userInfo.getUserName().equals(otherObject.userInfo.getUserName())
                                && userInfo.getPassword().equals(otherObject.userInfo.getPassword());
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ProxyKey [").append("spaceName = ").append(this.spaceName).append(", lookUpLocators = ")
                    .append(this.lookUpLocators).append(", userInfo = ").append(this.userInfo).append(" ]");

            return builder.toString();
        }
    }

    private ReentrantLock getLock(ProxyKey key) {
        String methodName = "getLock";
        // This synchronized block runs the HashMap check and insert as one step, so every thread
        // asking for the same key gets the same lock object.
        synchronized (this) {
            ReentrantLock lock = locksStore.get(key);
            if (lock == null) {
                // The lock is fair, so threads waiting on the same key acquire it in arrival
                // order.
                lock = new ReentrantLock(true);
                locksStore.put(key, lock);
                logFinest(methodName + ": a lock is not available in the cache for " + key
                        + ". creating a new one ...");
            } else {
                logFinest(methodName + ": already a lock is available for : " + key);
            }
            return lock;
        }
    }

    private void addToCache(ProxyKey proxyKey, SpaceProxy proxy) {
        if (proxy != null) {
            cachedProxies.put(proxyKey, proxy);
        }
    }

    class CallBackListener implements SpaceFinder.SpaceFinderCallBack {
        private ProxyKey requestKey;
        private Callback clientCallback;

        public CallBackListener(ProxyKey requestKey, Callback clientCallback) {
            this.requestKey = requestKey;
            this.clientCallback = clientCallback;
        }

        @Override
        public void spaceLocated(GigaSpace space) {
            SpaceProxy proxy = null;
            ReentrantLock lock = getLock(this.requestKey);
            // This waits without a timeout, so it can block behind a synchronous create holding
            // the same key's lock for up to that call's timeout.
            lock.lock();
            try {
                if (space != null) {
                    // double checking... maybe another request comes in beteen and it might have put some proxy in the cache.
                    if (cachedProxies.get(this.requestKey) != null) {
                        logger.finest("spaceLocated: A space proxy is already available in the cache. Notifying the client with that proxy instance.");
                        proxy = cachedProxies.get(this.requestKey);
                    } else {
                        logger.finest("spaceLocated: A space proxy is created. cache it and notify the client.");
                        proxy = new SpaceProxy(space);
                        addToCache(requestKey, proxy);
                    }
                } else {
                    logger.finest("spaceLocated: Space not found.Notifying the client.");
                }

                // The task map is keyed by this listener, so the finished search removes its own
                // entry.
                ongoingTasks.remove(this);
            } finally {
                lock.unlock();
            }
            // The client is notified after the lock is released, so client code never runs while
            // holding it. The proxy is null when no space was found.
            clientCallback.spaceProxyCreated(proxy);

        }
    }

    @Override
	public void clearResources() {
        // Clear the cache
        for (Map.Entry<ProxyKey, SpaceProxy> entry : cachedProxies.entrySet()) {
            ProxyKey proxyKey = entry.getKey();
            // ConcurrentHashMap iterators allow removal during iteration, so entries can be
            // removed inside this loop.
            SpaceProxy spaceProxy = cachedProxies.get(proxyKey);
            spaceProxy.clearResources();
            cachedProxies.remove(proxyKey);
        }

        for (SpaceFinder.SpaceFinderCallBack spaceFinderCallBack : ongoingTasks.keySet()) {
            ongoingTasks.remove(spaceFinderCallBack);
                logger.finest("clearResources: a SpaceFinder task is stopped.");
        }

        for (int i = 0; i < spaceFinders.size(); i++) {
            // Every finder created by this instance is stopped, whether synchronous or
            // asynchronous.
            spaceFinders.get(i).stop();
        }
        spaceFinders.clear();
        
        logger.finest("clearResources: SpaceProxy cache is cleared and the running SpaceFinder tasks (if any) are stopped.");
	}

    Map<SpaceFinder.SpaceFinderCallBack, SpaceFinder> getRunningTasks() {
        // This returns the live map, not a copy.
        return ongoingTasks;
    }
    
    private void logFinest(String logMessage){
        if (logger.isFinestEnabled()) {
            logger.finest(logMessage);
        }

    }
}
