/*
 * An annotation that holds an integer order, defaulting to 0, and is kept at runtime for
 * reflection.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AppPropertiesLoaderOrder {

  int order() default 0;
}
