/*
 * Defines string keys for logging diagnostic context entries.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web;

public class LoggerMdcConstants {

    public final static String LOGGER_MDC_KEY_VALUES = "keyValues";
    public final static String LOGGER_MDC_REMOTE_LOCATION = "remoteLocation";
    public final static String LOGGER_MDC_DOWNLOAD_LOCATION = "downloadLocation";
    public final static String LOGGER_MDC_PAYLOAD = "payload";
    /**
     * The key text is httpCode, shorter than the constant name suggests.
     */
    public final static String LOGGER_MDC_HTTP_RESPONSE_CODE = "httpCode";

}
