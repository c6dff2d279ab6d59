/*
 * Lazily builds and caches a single DataGrid behind an eagerly created singleton. getGrid()
 * delegates with a five-second wait. getGrid(long) asks DCMUtil to wait for an active grid service
 * manager and creates a DataGridImpl from the lookup locators and user info only when one is
 * found. Until then each call returns null and the next call tries again; once created, the cached
 * grid is returned with no further checks.
 */
package com.jaltatia.collaboration.datagrid.api.grid;

import com.jaltatia.collaboration.datagrid.api.user.UserInfo;
import com.jaltatia.collaboration.datagrid.api.util.DCMUtil;
import com.jaltatia.common.logging.client.Logger;

import org.openspaces.admin.Admin;
import org.openspaces.admin.gsm.GridServiceManager;

public class GridManagerImpl implements GridManager
{

   private static final Logger LOG = Logger.getLogger(GridManagerImpl.class);

   /**
    * Default wait for getGrid(); 5000 ms becomes 5 seconds when handed to the GSM wait.
    */
   private static final long MAX_WAIT_MS = 5000L;
   protected DataGrid                       grid;

   private static GridManagerImpl           instance = new GridManagerImpl();

   protected GridManagerImpl()
   {
   }

   public static GridManagerImpl getInstance()
   {
      return GridManagerImpl.instance;
   }

   /**
    * Returns the Grid Instance.
    * <p>
    */
   public DataGrid getGrid()
   {
      return getGrid(MAX_WAIT_MS);
   }

   /**
    * Get the Grid Instance. The Grid is created once an active GSM is available.
    *
    * @see #getGrid()
    * @param maxWaitInMillis
    * @return the Grid Instance
    */
   public synchronized DataGrid getGrid(final long maxWaitInMillis)
   {
      String methodName = "getGrid";
      try
      {
         // Because the method is synchronized, concurrent first calls cannot build two grids; a
         // non-null grid skips all of the creation work.
         if (grid == null)
         {
            final String lookUpLocators = getLookupLocatorsStr();
            final UserInfo userInfo = getUserInfo();
            final Admin admin = getAdmin();

            // Milliseconds are truncated to whole seconds, so 1500 becomes 1 and anything under
            // 1000 becomes 0.
            boolean isActiveGSMAvailable = isActiveGSMAvailable(admin, maxWaitInMillis / 1000L);

            if (isActiveGSMAvailable)
            {
               if (LOG.isFinestEnabled())
               {
                  LOG.finest(methodName + ":  ###################### An DataGrid object is created. ######################");
               }
               grid = new DataGridImpl(lookUpLocators, userInfo);
            }
            else {
               LOG.error(methodName + ": Active GSM is not available yet, so DataGrid is not created!!!");
            }

            if (LOG.isFinestEnabled())
            {
               LOG.finest(methodName + ":  ###################### An DataGrid object is created. ######################");
            }
         }
      }
      catch(Exception e)
      {
         // Any failure while gathering inputs or constructing the grid is logged and swallowed, so
         // the caller gets whatever grid is cached, possibly null.
         LOG.error(methodName + ": Exception while creating a Grid." + e, e);
      }
      return grid;
   }

   /**
    * These package-private hooks over DCMUtil can be overridden by a subclass in the same package.
    */
   String getLookupLocatorsStr()
   {
      return DCMUtil.getInstance().getLookupLocatorsStr();
   }

   UserInfo getUserInfo()
   {
      return DCMUtil.getInstance().createUserInfo();
   }

   Admin getAdmin()
   {
      return DCMUtil.getInstance().getAdmin();
   }

   private boolean isActiveGSMAvailable(Admin admin, long maxWaitInSec)
   {
      String methodName = "isActiveGSMAvailable";

      // A null result means no active GSM appeared within the allowed seconds.
      GridServiceManager gsm = DCMUtil.getInstance().waitForActiveGsm(admin, maxWaitInSec);

      if (gsm == null)
      {
         if (LOG.isFinestEnabled())
         {
            LOG.finest(methodName + ": Active GSM is not available yet.");
         }
         return false;
      }

      if (LOG.isFinestEnabled())
      {
         LOG.finest(methodName + ": Active GSM is available.");
      }
      return true;

   }

}
