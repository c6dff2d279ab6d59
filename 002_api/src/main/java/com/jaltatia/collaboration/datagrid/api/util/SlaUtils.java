/*
 * Converts between a per-container memory capacity and a total maximum capacity for a partitioned
 * grid. The factor between them is the partition count times one plus the number of backups.
 * getNoOfbackup derives the backup count from the HighlyAvailable setting.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.collaboration.datagrid.api.grid.HighlyAvailable;
import com.jaltatia.common.logging.client.Logger;

public final class SlaUtils {

    private static final Logger LOG = Logger.getLogger(SlaUtils.class);

    private SlaUtils() {
    }

    public static int calculateMaxMemoryCap(final HighlyAvailable higlyAvailable, final int containerCap,
            final int partition) {
        final int backup = getNoOfbackup(higlyAvailable);

        // Example: containerCap 100, 4 partitions and ALWAYS (1 backup) give 100 * 4 * 2 = 800.
        final int maxcap = containerCap * partition * (1 + backup);

        LOG.info("calculateMaxMemoryCap: New max Cap = " + containerCap + " / " + partition + " * (1+" + backup + ") = "
                + maxcap);

        return maxcap;
    }

    public static int calculateContainerCapacity(final HighlyAvailable higlyAvailable, final int maxCapacity,
            final int partition) {
        final int backup = getNoOfbackup(higlyAvailable);

        // Integer division truncates: 801 with 4 partitions and 1 backup gives 801 / 8 = 100. A
        // partition count of 0 throws ArithmeticException.
        final int contCap = maxCapacity / (partition * (1 + backup));

        LOG.info("calculateContainerCapacity: New max Cap = " + maxCapacity + " / " + partition + " * (1+" + backup
                + ") = " + contCap);

        return contCap;
    }

    public static int getNoOfbackup(final HighlyAvailable haStatus) {
        // A null setting means no backup.
        if (haStatus == null) {
            return 0;
        }
        switch (haStatus) {
        case ALWAYS:
            return 1;
        case DISABLED:
            return 0;
        case SYSTEM: {
            // Backups are used only when the cluster has at least two instances.
            return DCMUtil.getInstance().numberOfInstancesInCluster() < 2 ? 0 : 1;
        }

        }
        // Reached by any constant that the switch does not handle.
        return 1;
    }
}
