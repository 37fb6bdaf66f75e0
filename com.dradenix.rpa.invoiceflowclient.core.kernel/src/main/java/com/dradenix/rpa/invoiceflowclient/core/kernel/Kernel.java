/*
 * Keeps process-wide feature flags in one enum instance, backed by a static concurrent set, and
 * writes the set's text into the logging MDC after every change. The value of the ENV flag selects
 * the environment. installLogging passes that environment on to choose where the logging
 * configuration is loaded from. One optional monitor holding notification endpoints is also kept,
 * and each install replaces it.
 */
package com.dradenix.rpa.invoiceflowclient.core.kernel;

import com.google.common.collect.Sets;
import com.dradenix.rpa.invoiceflowclient.core.kernel.internal.LoggingConfigurator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Provides main runtime control and configures the system and tools.
 *
 * By default no flags are enabled--they must be specifically enabled
 */
public enum Kernel {

    // Singleton
    INSTANCE;

    // Logging
    private static final Logger LOGGER = LoggerFactory.getLogger(Kernel.class);

    /** Constants for logging */
    private static final String LOGGER_MDC_KERNEL_FLAGS = "kernelFlags";

    private static final String DEFAULT_ENV = "production";

    /** The master list of enabled flags */
    private static final Set<Flag> KERNEL_FLAGS = Sets.newConcurrentHashSet();

    /** Used to alloc/manage the kernel monitor */
    private KernelMonitor kernelMonitor = null;

    static {
        // Enum static fields are set after INSTANCE but before this block, in text order, so the
        // set already exists here and the MDC starts as "[]".
        updateMdc();
    }

    public void enableFlag(Flag flag) {
        enableFlags(flag);
    }

    public void enableFlags(Flag... flags) {
        if (flags != null) {
            LOGGER.debug(String.format("Enabling flags '%s'...", Arrays.toString(flags)));

            // The set ignores duplicates, but a null element inside the array makes the backing
            // concurrent map throw NullPointerException.
            KERNEL_FLAGS.addAll(Arrays.asList(flags));
            // MDC values are per thread, so only the calling thread's log context sees the new
            // flag list.
            updateMdc();

            LOGGER.debug("Flags enabled");
        }
    }

    public void disableFlag(Flag flag) {
        disableFlags(flag);
    }

    public void disableFlags(Flag... flags) {
        if (flags != null) {
            LOGGER.debug(String.format("Disabling flags '%s'...", Arrays.toString(flags)));

            Arrays.asList(flags).forEach(KERNEL_FLAGS::remove);
            updateMdc();

            LOGGER.debug("Flags disabled");
        }
    }

    public Set<Flag> getEnabledFlags() {
        return Collections.unmodifiableSet(KERNEL_FLAGS);
    }

    public boolean isFlagEnabled(final Flag flag) {
        return KERNEL_FLAGS.contains(flag);
    }

    /**
     * Given the {@link Flag} value and returns the value associated for this flag (if any)
     *
     * @param flag The flag to check
     * @return {@link Optional} of {@link String} or {@link Optional#empty()} if the flag is not enabled
     */
    public Optional<String> getEnabledFlagValue(Flag flag) {
        // Returns the value held by the enabled element that equals the argument. The result is
        // empty when no equal flag is enabled or when its value is null.
        return KERNEL_FLAGS.stream().filter(flag::equals).findAny().map(Flag::getValue);
    }

    public void resetFlags() {
        LOGGER.debug("Resetting flags...");
        KERNEL_FLAGS.clear();
        updateMdc();
        LOGGER.debug("Flags reset");
    }

    public Optional<KernelMonitor> getKernelMonitor() {
        return Optional.ofNullable(this.kernelMonitor);
    }

    public void installKernelMonitor(List<String> endpointsSendNotification) {
        this.kernelMonitor = new KernelMonitor(endpointsSendNotification);
    }

    public String getEnvironment() {
        // With no ENV flag enabled this yields "production", which LoggingConfigurator maps to its
        // production location.
        return INSTANCE.getEnabledFlagValue(Flag.ENV).orElse(DEFAULT_ENV);
    }

    public void installLogging(String forVersion) {
        // This must be set before configuring, so the loaded Logback file can substitute the
        // property while it is parsed.
        System.setProperty("projectVersion", forVersion);

        LoggingConfigurator.configureLogging(getEnvironment());
    }

    /**
     * Updates MDC for logging
     */
    private static void updateMdc() {
        MDC.put(LOGGER_MDC_KERNEL_FLAGS, KERNEL_FLAGS.toString());
    }

}
