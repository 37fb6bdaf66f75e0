/*
 * Holds one country's four service endpoint addresses: one for retrieving invoices and three for
 * reporting delivered, processed and error feedback. Gson matches JSON keys to the field names
 * exactly, because no SerializedName is given.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration;

public class OAuth2Urls {
    /**
     * Fields are not final and stay null when the JSON omits their keys.
     */
    private String upCommunityEndpointRetrieveInvoices;
    private String upCommunityEndpointFeedbackDelivered;
    private String upCommunityEndpointFeedbackProcessed;
    private String upCommunityEndpointFeedbackError;

    /**
     * Gson calls this no-arg constructor when creating instances, so only keys present in the JSON
     * overwrite the null defaults.
     */
    public OAuth2Urls() {
    }

    /**
     * Takes the endpoints in field order, for building instances directly in code.
     */
    public OAuth2Urls(String upCommunityEndpointRetrieveInvoices,
                      String upCommunityEndpointFeedbackDelivered,
                      String upCommunityEndpointFeedbackProcessed,
                      String upCommunityEndpointFeedbackError) {
        this.upCommunityEndpointRetrieveInvoices = upCommunityEndpointRetrieveInvoices;
        this.upCommunityEndpointFeedbackDelivered = upCommunityEndpointFeedbackDelivered;
        this.upCommunityEndpointFeedbackProcessed = upCommunityEndpointFeedbackProcessed;
        this.upCommunityEndpointFeedbackError = upCommunityEndpointFeedbackError;
    }

    public String getUpCommunityEndpointRetrieveInvoices() {
        return upCommunityEndpointRetrieveInvoices;
    }

    public String getUpCommunityEndpointFeedbackDelivered() {
        return upCommunityEndpointFeedbackDelivered;
    }

    public String getUpCommunityEndpointFeedbackProcessed() {
        return upCommunityEndpointFeedbackProcessed;
    }

    public String getUpCommunityEndpointFeedbackError() {
        return upCommunityEndpointFeedbackError;
    }

    @Override
    public String toString() {
        return "OAuth2Urls{" +
                "upCommunityEndpointRetrieveInvoices='" + upCommunityEndpointRetrieveInvoices + '\'' +
                ", upCommunityEndpointFeedbackDelivered='" + upCommunityEndpointFeedbackDelivered + '\'' +
                ", upCommunityEndpointFeedbackProcessed='" + upCommunityEndpointFeedbackProcessed + '\'' +
                ", upCommunityEndpointFeedbackError='" + upCommunityEndpointFeedbackError + '\'' +
                '}';
    }
}
