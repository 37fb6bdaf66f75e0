/*
 * Names the process-wide feature flags that the Kernel keeps. ENV also carries a value, the
 * environment name, set through updateValue.
 */
package com.dradenix.rpa.invoiceflowclient.core.kernel;

public enum Flag {
    BACKGROUND_PROCESS,
    CONFIG_MODE,
    ENV,
    OAUTH2_INVALID,
    CONFIG_PERMISSIONS_ERROR,
    RESTART_APP;

    private volatile String value;

    public Flag updateValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return value;
    }
}
