/*
 * Lists the four HTTP request methods this web code supports.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.resource;

public enum RequestMethod {
    GET, PUT, POST, PATCH
}
