/*
 * Chooses the community-configuration download URL once, when the class first loads, from the
 * kernel's environment name. Four environment names are accepted, and any other name stops the
 * class from loading.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;

public class UpOAuth2Endpoint {

    private static final String CONFIG_ENDPOINT_DEV = "https://downloads-dev.example/community-configuration.json";
    private static final String CONFIG_ENDPOINT_TEST = "https://downloads-test.example/community-configuration.json";
    private static final String CONFIG_ENDPOINT_UAT = "https://downloads-uat.example/community-configuration.json";
    private static final String CONFIG_ENDPOINT_PROD = "https://downloads-prod.example/community-configuration.json";
    /**
     * Assigned only in the static block below; it is public and non-final, so other code could
     * still replace it.
     */
    public static String ENDPOINT_CONFIGURATION;

    static {
        // Lower-casing makes "Production" match "production", but a shortened name like "prod"
        // still fails.
        String env = Kernel.INSTANCE.getEnvironment().toLowerCase();

        switch (env) {
            case "dev":
                ENDPOINT_CONFIGURATION = CONFIG_ENDPOINT_DEV;
                break;
            case "test":
                ENDPOINT_CONFIGURATION = CONFIG_ENDPOINT_TEST;
                break;
            case "uat":
                ENDPOINT_CONFIGURATION = CONFIG_ENDPOINT_UAT;
                break;
            case "production":
                ENDPOINT_CONFIGURATION = CONFIG_ENDPOINT_PROD;
                break;
            default:
                // Throwing in a static initializer makes the first use fail with
                // ExceptionInInitializerError, and every later use of the class fails with
                // NoClassDefFoundError.
                throw new IllegalArgumentException("Invalid environment: " + env);
        }
    }
}
