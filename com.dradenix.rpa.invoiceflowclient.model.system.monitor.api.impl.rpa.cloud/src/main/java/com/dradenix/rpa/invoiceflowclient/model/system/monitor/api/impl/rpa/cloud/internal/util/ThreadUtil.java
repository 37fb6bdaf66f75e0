/*
 * Sleeps without making callers handle InterruptedException, restoring the thread's interrupt flag
 * so an interruption is not lost.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util;

public class ThreadUtil {

    public static void sleepUnchecked(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
