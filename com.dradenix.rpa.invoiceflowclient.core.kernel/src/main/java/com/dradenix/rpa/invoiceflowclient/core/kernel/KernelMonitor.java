package com.dradenix.rpa.invoiceflowclient.core.kernel;

import java.util.List;
import java.util.Objects;

/**
 * Holds the list of notification endpoint strings that Kernel installs, and its equality and
 * hashing depend only on that list.
 */
public class KernelMonitor {

    private final List<String> endpointsSendNotification;

    public KernelMonitor(final List<String> endpointsSendNotification) {
        // The caller's list is stored without copying, and null is accepted. Later changes to the
        // list therefore show through the getter, equals and hashCode.
        this.endpointsSendNotification = endpointsSendNotification;
    }

    public List<String> getEndpointsSendNotification() {
        return this.endpointsSendNotification;
    }

    @Override
    public String toString() {
        return "KernelMonitor{" +
                "endpointsSendNotification=" + endpointsSendNotification +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof KernelMonitor)) return false;

        final KernelMonitor that = (KernelMonitor) o;

        // Objects.equals treats two null lists as equal.
        return Objects.equals(this.endpointsSendNotification, that.endpointsSendNotification);
    }

    @Override
    public int hashCode() {
        return Objects.hash(endpointsSendNotification);
    }
}
