/**
 * Declares the module that supplies the cloud-backed implementation of the SystemMonitor API. It
 * builds on the monitor API, kernel, properties loader, versioning, resource service and
 * filesystem modules, plus SLF4J, Gson, OSHI, Commons Lang and Guava.
 */
module com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud {
    requires com.dradenix.rpa.invoiceflowclient.model.system.monitor.api;
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;
    requires com.dradenix.rpa.invoiceflowclient.core.versioning;
    requires com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;
    requires com.dradenix.rpa.invoiceflowclient.io.filesystem.api;
    requires org.slf4j;
    requires com.google.gson;
    requires com.github.oshi;
    requires org.apache.commons.lang3;
    requires com.google.common;

    // Code that looks up SystemMonitor through ServiceLoader gets RpaCloudSystemMonitor from this
    // module.
    provides com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor with com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.RpaCloudSystemMonitor;

    // These declarations let this module find ResourceService, FileSystem and AppPropertiesLoader
    // implementations through ServiceLoader at runtime.
    uses com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
    uses com.dradenix.rpa.invoiceflowclient.io.filesystem.api.FileSystem;
    uses com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoader;

    // Gson needs reflective access to read and write the types in these packages, so each one is
    // opened to Gson only.
    opens com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.updater to com.google.gson;
    opens com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health to com.google.gson;
    opens com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.system.io to com.google.gson;
}
