/*
 * Runs the invoice client as a scheduled background service. Bootstrap sets up the logging
 * context, flags, DNS caching, configuration and a thread pool, then schedules one OAuth2 account
 * task and a system monitor task on that pool. Teardown cancels those tasks and shuts the pool
 * down. Providers for configuration, the account and the monitor come from service-loader
 * factories, so any of them may be absent; for the account and the monitor, the matching step then
 * only logs a warning. Both tasks receive signalHalt as a callback, which lets them stop the whole
 * application from inside a pool thread.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.networking.DnsCache;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationId;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;
import com.dradenix.rpa.invoiceflowclient.core.versioning.AppVersion;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.InvoiceFlowOAuthAccount;
import com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.InvoiceFlow;
import com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader.AppPropertiesFactory;
import com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader.InvoiceFlowOAuthAccountFactory;
import com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader.SystemMonitorFactory;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class RpaInvoiceFlow
        implements InvoiceFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(RpaInvoiceFlow.class);
    private static final String LOGGER_MDC_KEY_USERNAME = "username";
    private static final String LOGGER_MDC_KEY_DELAY = "delayInSeconds";
    private static final String LOGGER_MDC_INSTALLATION_ID = "installationId";

    /**
     * Initial delay for the system monitor, so its first check runs as soon as it is scheduled.
     */
    private static final long NO_DELAY = 0;

    /**
     * Null until bootstrapAppProperties runs; afterwards read by scheduling, by the monitor task
     * and for teardown timeouts.
     */
    private AppProperties appProperties;
    private ScheduledExecutorService executorService;
    /**
     * Futures kept so teardown can cancel them; recreated on each bootstrap, and this code adds at
     * most one entry.
     */
    private List<ScheduledFuture<?>> scheduledAccounts;
    /**
     * Stays null when no valid monitor configuration or implementation exists, which
     * teardownSystemMonitor checks for.
     */
    private ScheduledFuture<?> scheduledSystemMonitor;
    /**
     * Volatile because teardown can run on the separate thread started by signalHalt, which must
     * see what bootstrap wrote.
     */
    private volatile boolean running = false;


    @Override
    public void bootstrap(Flag... flags) {
        if (!running) {
            LOGGER.info("Bootstrapping application...");

            // The order matters. The installation id goes into the MDC first, so later log lines
            // from this thread carry it. Flags are enabled before properties are loaded, because
            // loadPropertiesFromModule checks them.
            prepareMdc();
            bootstrapFlags(flags);
            bootstrapLogging();
            bootstrapDnsTtl();
            registerBoot();
            bootstrapAppProperties();
            // The pool must exist before the account and monitor tasks are scheduled on it.
            bootstrapExecutorService();
            bootstrapAndScheduleAccounts();
            // Set before the monitor is scheduled, since its first check runs at once and may
            // request a halt; if an earlier step throws, such as a missing configuration
            // provider, running stays false.
            running = true;
            bootstrapSystemMonitor();

            LOGGER.info("Bootstrap done! '{}' version '{}' is running, and processing {} account(s)!",
                    appProperties.getName(),
                    AppVersion.INSTANCE.get(),
                    scheduledAccounts.size());
        } else {
            LOGGER.debug("Application already running");
        }
    }

    @Override
    public void teardown() {
        if (running) {
            LOGGER.info("Tearing down application...");

            // Cleared first, so a halt signalled by a task while teardown is under way finds
            // running false and only logs.
            running = false;
            // Tasks are cancelled before the pool is shut down so periodic runs stop; cancel(true)
            // interrupts a task that is mid-run.
            teardownScheduledAccounts();
            teardownSystemMonitor();
            teardownExecutorServiceAndAwaitTermination();

            LOGGER.info("Teardown completed!");
        } else {
            LOGGER.debug("Application already shut down");
        }
    }

    private void prepareMdc() {
        final Optional<InstallationId> installationId = InstallationIdLoader.load();
        // When no installation id loads, the key is not set. MDC entries are per thread, so this
        // tags only logs from the bootstrapping thread.
        installationId.ifPresent(id -> MDC.put(LOGGER_MDC_INSTALLATION_ID, id.getInstallationId()));
    }

    private void bootstrapFlags(Flag... flags) {
        Kernel.INSTANCE.enableFlags(flags);
    }

    private void bootstrapLogging() {
        Kernel.INSTANCE.installLogging(AppVersion.INSTANCE.get());
    }

    private void bootstrapDnsTtl() {
        DnsCache.setTtl();
    }

    private void registerBoot() {
        final Optional<SystemMonitor> systemMonitor = getSystemMonitor();
        // Boot is reported before properties are loaded, so it still happens if loading
        // configuration fails later.
        systemMonitor.ifPresent(SystemMonitor::registerBoot);
    }

    private void bootstrapAppProperties() {
        this.appProperties = loadPropertiesFromModule();
    }

    private void bootstrapExecutorService() {
        // count available processors to determine thread count for executor service
        final int executorThreadCount = Runtime.getRuntime().availableProcessors();
        // One thread per available processor, e.g. 8 threads on an 8-core machine, although at
        // most two tasks are scheduled here.
        this.executorService = Executors.newScheduledThreadPool(executorThreadCount);
    }

    private void bootstrapAndScheduleAccounts() {
        scheduledAccounts = new ArrayList<>();
        // Only OAuth2-based configuration schedules an account; otherwise the list stays empty and
        // bootstrap reports 0 account(s).
        if (appProperties.isOAuth2ConfigBased()) {
            // Relies on the OAuth2 config being present whenever isOAuth2ConfigBased returns true.
            bootstrapAndScheduleOauth2Account(appProperties.getOAuth2Config().get());
        }
    }

    private void bootstrapAndScheduleOauth2Account(OAuth2Config oAuth2Config) {
        // Username and delay go into the MDC so the scheduling logs below carry them; both are
        // removed at the end in either branch.
        MDC.put(LOGGER_MDC_KEY_USERNAME, oAuth2Config.getId());

        final Optional<InvoiceFlowOAuthAccount> invoiceFlowAccount = getInvoiceFlowOAuthAccount();

        if (invoiceFlowAccount.isPresent()) {
            final long delayInSeconds = appProperties.getDelayConfig().getCooldownAccountancyPackageInSeconds();
            MDC.put(LOGGER_MDC_KEY_DELAY, String.format("%d", delayInSeconds));

            // Initial delay equals the cooldown. With 300 seconds, the first run starts 300
            // seconds after bootstrap, and each later run starts 300 seconds after the previous
            // one ends.
            scheduledAccounts.add(executorService.scheduleWithFixedDelay(
                    getOauth2AccountRunnable(invoiceFlowAccount.get(), oAuth2Config),
                    delayInSeconds,
                    delayInSeconds,
                    TimeUnit.SECONDS));
            LOGGER.info("Scheduled account implementation");
        } else {
            LOGGER.warn("There's no account implementation available! Client won't be processed!");
        }

        MDC.remove(LOGGER_MDC_KEY_DELAY);
        MDC.remove(LOGGER_MDC_KEY_USERNAME);
    }

    private void bootstrapSystemMonitor() {
        if (appProperties.hasValidSystemMonitorConfig()) {
            final Optional<SystemMonitor> systemMonitor = getSystemMonitor();
            if (systemMonitor.isPresent()) {
                final long delayInSeconds = appProperties.getDelayConfig().getCooldownSystemMonitorInSeconds();
                MDC.put(LOGGER_MDC_KEY_DELAY, String.format("%d", delayInSeconds));

                // Fixed delay counts from the end of one run to the start of the next, so a slow
                // check never overlaps the following one.
                scheduledSystemMonitor = executorService.scheduleWithFixedDelay(
                        getSystemMonitorRunnable(systemMonitor.get()),
                        NO_DELAY,
                        delayInSeconds,
                        TimeUnit.SECONDS);
                LOGGER.info("Scheduled system monitor");

                // Removed only here, since the delay key is put only in this branch.
                MDC.remove(LOGGER_MDC_KEY_DELAY);
            } else {
                LOGGER.warn("There's no system monitor implementation. Application will never update nor report status.");
            }
        } else {
            LOGGER.warn("There's no valid system monitor configuration. Application will never update nor report status.");
        }
    }

    private Runnable getOauth2AccountRunnable(InvoiceFlowOAuthAccount invoiceFlowAccount, OAuth2Config oAuth2Config) {
        // Every Throwable is caught because scheduleWithFixedDelay suppresses all later runs once
        // a task throws; logging instead keeps the account on its schedule.
        return () -> {
            try {
                invoiceFlowAccount.processInvoices(
                        oAuth2Config,
                        this::signalHalt
                );
            } catch (Throwable t) {
                LOGGER.error("An unknown error occurred while trying to process invoices", t);
            }
        };
    }

    private Runnable getSystemMonitorRunnable(SystemMonitor systemMonitor) {
        return () -> {
            try {
                // Each run gets the shared appProperties, plus signalHalt so the monitor can stop
                // the application.
                systemMonitor.verifyResources(
                        appProperties,
                        this::signalHalt
                );
            } catch (Throwable t) {
                LOGGER.error("An unknown error occurred while trying to run system monitor", t);
            }
        };
    }

    /**
     * Signals to app that the teardown sequence must be called.
     * <p>
     * The reason why a new thread is opened is because the call to this method is done from running threads that can be scheduled.
     * If the same thread where this is called is also to be teared down we get a dead lock while awaiting for tear down.
     */
    private void signalHalt() {
        new Thread(this::teardown).start();
    }

    /**
     * Signals the app that the oauth2 token request failed with an unauthorized status code
     */
    private void onOAuth2Unauthorized() {
        // The monitor is notified first, then the halt is requested on its own thread.
        getSystemMonitor().ifPresent(systemMonitor -> systemMonitor.onOAuth2Unauthorized(appProperties));
        signalHalt();
    }

    private void teardownScheduledAccounts() {
        // With no account scheduled the list is empty and this does nothing.
        scheduledAccounts.forEach(scheduledFuture -> scheduledFuture.cancel(true));
    }

    private void teardownSystemMonitor() {
        if (scheduledSystemMonitor != null) {
            scheduledSystemMonitor.cancel(true);
        }
    }

    private void teardownExecutorServiceAndAwaitTermination() {
        // Stops accepting new tasks; running ones continue until they finish or the wait below
        // expires.
        executorService.shutdown();

        try {
            LOGGER.info("Awaiting executor service to gracefully terminate... Will wait for {} seconds...", appProperties.getDelayConfig().getTeardownExecutorServiceInSeconds());
            // Waits up to the configured teardown time twice. With 30 seconds, there is a graceful
            // wait of 30 seconds, then after shutdownNow another 30, so about 60 seconds at most
            // before giving up with an error log.
            if (!awaitTerminationOfExecutorService()) {
                forcefullyTeardownExecutorService();
                if (!awaitTerminationOfExecutorService()) {
                    LOGGER.error("The executor service could not gracefully nor forcefully terminate.");
                }
            }
        } catch (InterruptedException e) {
            // On interruption the pool is forced down without waiting, and the interrupt flag is
            // restored so callers further up still see it.
            forcefullyTeardownExecutorService();
            Thread.currentThread().interrupt();
        }
    }

    private boolean awaitTerminationOfExecutorService() throws InterruptedException {
        return executorService.awaitTermination(appProperties.getDelayConfig().getTeardownExecutorServiceInSeconds(), TimeUnit.SECONDS);
    }

    private void forcefullyTeardownExecutorService() {
        LOGGER.warn("The executor service could not gracefully terminate within {} seconds or thread was interrupted, forcefully terminating...", appProperties.getDelayConfig().getTeardownExecutorServiceInSeconds());
        // shutdownNow interrupts running tasks and drops queued ones.
        executorService.shutdownNow();
    }

    private AppProperties loadPropertiesFromModule() {
        // Empty when no loader is found or every loader returned no properties.
        final Optional<AppProperties> appProperties = AppPropertiesFactory.loadAppProperties();

        // immediate error when there's no valid AppPropertiesLoader AND is running on background process AND oauth2-invalid flag set
        if (appProperties.isEmpty() && Kernel.INSTANCE.isFlagEnabled(Flag.BACKGROUND_PROCESS) &&
                Kernel.INSTANCE.isFlagEnabled(Flag.OAUTH2_INVALID)) {
            // Notifies the monitor and requests a halt, but this method still throws below since
            // no properties exist.
            onOAuth2Unauthorized();
        }

        return appProperties.orElseThrow(() -> new RuntimeException("There's no configuration provider available"));
    }

    private Optional<SystemMonitor> getSystemMonitor() {
        // Each call performs a fresh service-loader lookup, so registerBoot,
        // bootstrapSystemMonitor and onOAuth2Unauthorized may each get their own instance.
        return SystemMonitorFactory.loadSystemMonitor();
    }

    private Optional<InvoiceFlowOAuthAccount> getInvoiceFlowOAuthAccount() {
        return InvoiceFlowOAuthAccountFactory.loadInvoiceFlowOAuthAccount();
    }

}
