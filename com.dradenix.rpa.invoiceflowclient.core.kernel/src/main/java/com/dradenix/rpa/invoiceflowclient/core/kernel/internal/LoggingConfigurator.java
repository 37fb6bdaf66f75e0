/*
 * Loads Logback configuration for a named environment. The logger context is reset, then the name
 * picks one of four remote XML locations and that file is applied. Any failure, including an
 * unknown or null name, falls back to logback.xml from the classpath and logs the error.
 */
package com.dradenix.rpa.invoiceflowclient.core.kernel.internal;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides logic for configuring project logging based on the runtime environment.
 */
public class LoggingConfigurator {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingConfigurator.class);

    private static final String CONFIG_ENDPOINT_DEV =   "https://logging-config.example/dev/logback.xml";
    private static final String CONFIG_ENDPOINT_TEST =  "https://logging-config.example/test/logback.xml";
    private static final String CONFIG_ENDPOINT_UAT =   "https://logging-config.example/uat/logback.xml";
    private static final String CONFIG_ENDPOINT_PROD =  "https://logging-config.example/prod/logback.xml";

    private static final String DEFAULT_LOGBACK_LOCATION = "logback.xml";

    public static void configureLogging(String env) {
        final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The reset drops the current appenders and logger settings, so the new file, or the
        // default one on failure, replaces them instead of adding to them.
        context.reset();

        try {
            final URL logbackFileLocation;

            // For example, "uat" picks the UAT location, "staging" throws IllegalArgumentException
            // and a null name throws NullPointerException. Both exceptions are caught below.
            switch (env) {
                case "dev":
                    logbackFileLocation = new URL(CONFIG_ENDPOINT_DEV);
                    break;
                case "test":
                    logbackFileLocation = new URL(CONFIG_ENDPOINT_TEST);
                    break;
                case "uat":
                    logbackFileLocation = new URL(CONFIG_ENDPOINT_UAT);
                    break;
                case "production":
                    logbackFileLocation = new URL(CONFIG_ENDPOINT_PROD);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported environment: " + env);
            }

            configurator.doConfigure(logbackFileLocation);
        } catch (Throwable t) {
            reinstallDefaultConfig(configurator);

            // The error is logged after the fallback, so the message goes through the reinstalled
            // configuration.
            LOGGER.error("Can't configure logging from remote location, using default config", t);
        }
    }

    private static void reinstallDefaultConfig(final JoranConfigurator configurator) {
        try {
            URL defaultLogback = LoggingConfigurator.class.getClassLoader().getResource(DEFAULT_LOGBACK_LOCATION);
            configurator.doConfigure(defaultLogback);
        } catch (Throwable t) {
            LOGGER.error("Can't reinstall default configuration", t);
        }
    }

}
