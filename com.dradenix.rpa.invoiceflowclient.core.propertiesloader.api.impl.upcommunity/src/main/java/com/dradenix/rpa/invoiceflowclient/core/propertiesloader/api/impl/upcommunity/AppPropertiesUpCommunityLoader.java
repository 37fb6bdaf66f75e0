/*
 * Loads app properties by signing the user in with OAuth2 against a community service. It fetches
 * a community configuration document through a ResourceService, parses it with Gson and installs
 * the kernel monitor from it. If that fails, an error UI is shown and nothing is returned.
 * Otherwise a stored OAuth2 config is refreshed when expired, and a greeter UI is offered when no
 * authentication exists or config mode is on. Only an authenticated provider yields AppProperties,
 * built from the stored OAuth2 config, the country's system monitor config and a localized title.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity;

import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoader;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoaderOrder;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.SystemMonitorConfig;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.exception.AppPropertiesNotFoundException;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2ConfigDiskLoader;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2DataProvider;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.UpOAuth2Endpoint;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.UpCommunityErrorUi;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.UpCommunityGreeterUi;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.UpCommunityUiController;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.UpI18n;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.util.ServiceLoaderUtil;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AppPropertiesLoaderOrder(order = 30)
public class AppPropertiesUpCommunityLoader implements AppPropertiesLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppPropertiesUpCommunityLoader.class);

    @Override
    public Optional<AppProperties> load() {
        Optional<CommunityConfiguration> communityConfiguration = loadCommunityConfiguration();

        if (communityConfiguration.isPresent()) {
            LOGGER.info("Trying to authenticate with UP Community...");
            OAuth2ConfigDiskLoader.INSTANCE.testPermissions();

            OAuth2DataProvider oAuth2DataProvider = new OAuth2DataProvider();
            CommunityConfiguration configuration = communityConfiguration.get();

            authenticate(oAuth2DataProvider, configuration);
            return authenticatedPropertiesOrEmpty(oAuth2DataProvider, configuration);
        }

        UpCommunityErrorUi.show();
        return Optional.empty();
    }

    /**
     * Fetching, parsing, deleting the temporary file and installing the kernel monitor all happen
     * here. The monitor is therefore installed before authentication is tried, even if
     * authentication later fails. Only IOException becomes empty; Gson parse errors are unchecked
     * and propagate to the caller.
     */
    private Optional<CommunityConfiguration> loadCommunityConfiguration() {
        String communityConfigUrl = UpOAuth2Endpoint.ENDPOINT_CONFIGURATION;

        try {
            File communityConfigFile = fetchCommunityConfigFile(communityConfigUrl);
            CommunityConfiguration communityConfiguration;

            // close the reader before deleting the file
            try (FileReader communityConfigFileReader = new FileReader(communityConfigFile)) {
                communityConfiguration = new Gson()
                        .fromJson(communityConfigFileReader, CommunityConfiguration.class);
            }

            communityConfigFile.delete();

            installKernelMonitor(communityConfiguration);
            return Optional.of(communityConfiguration);
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /**
     * Delegates the download to the ResourceService that ServiceLoaderUtil provides, which hands
     * back the content as a File.
     */
    private File fetchCommunityConfigFile(String communityConfigUrl) throws IOException {
        RequestParameters requestParameters = RequestParameters.newBuilder()
                .withEndpoint(communityConfigUrl)
                .build();

        return ServiceLoaderUtil.getResourceService().fetch(requestParameters);
    }

    /**
     * A valid stored config is refreshed first, so the greeter is needed only when the provider is
     * still unauthenticated afterwards or config mode is on. In config mode the process exits at
     * the end.
     */
    private void authenticate(OAuth2DataProvider oAuth2DataProvider,
                              CommunityConfiguration communityConfiguration) {
        Optional<OAuth2Config> oAuth2Config = loadOAuth2Config();

        // try refreshing authentication
        oAuth2Config.ifPresent(auth2Config -> oAuth2DataProvider.refreshIfExpired(auth2Config, communityConfiguration));

        // ask greeter ui if we're missing something
        if (!oAuth2DataProvider.isAuthenticated() || inConfigMode()) {
            presentAuthnGreeterIfPossible(oAuth2DataProvider, communityConfiguration);
        }
        shutdownIfRunningInConfigMode();
    }

    private boolean inConfigMode() {
        return Kernel.INSTANCE.isFlagEnabled(Flag.CONFIG_MODE);
    }

    /**
     * Chooses one of three outcomes by kernel flags, checked in order. With BACKGROUND_PROCESS it
     * only logs, since no UI may be shown. With CONFIG_PERMISSIONS_ERROR it shows the error UI.
     * Otherwise the controller is bootstrapped with the provider and configuration before the
     * greeter is shown, and shut down after it.
     */
    private void presentAuthnGreeterIfPossible(OAuth2DataProvider oAuth2DataProvider,
                                               CommunityConfiguration communityConfiguration) {
        // if we've been activated as background only, no ui can be shown
        if (Kernel.INSTANCE.isFlagEnabled(Flag.BACKGROUND_PROCESS)) {
            LOGGER.info("No valid tokens found and running as background process, cannot present greeter...");
        } else if (Kernel.INSTANCE.isFlagEnabled(Flag.CONFIG_PERMISSIONS_ERROR)) { // or show error ui if insufficient permissions
            LOGGER.info("Config permissions error detected");
            UpCommunityErrorUi.show();
        } else {
            // nope! go present the greeter
            LOGGER.info("No valid tokens found or running in config mode, presenting user with greeter...");
            UpCommunityUiController.INSTANCE.bootstrap(oAuth2DataProvider, communityConfiguration);
            UpCommunityGreeterUi.show();
            UpCommunityUiController.INSTANCE.shutdown();
        }
    }

    private void shutdownIfRunningInConfigMode() {
        if (inConfigMode()) {
            LOGGER.info("Running in config mode, shutting down...");
            // Exit status is 99 when RESTART_APP is enabled and 0 otherwise. The JVM stops here,
            // so nothing after this call runs in config mode.
            System.exit(Kernel.INSTANCE.isFlagEnabled(Flag.RESTART_APP) ? 99 : 0);
        }
    }

    /**
     * Three cases give empty: no config on disk (AppPropertiesNotFoundException), a null result,
     * and a config that fails isValid. Only a valid config reaches refreshIfExpired.
     */
    private Optional<OAuth2Config> loadOAuth2Config() {
        try {
            OAuth2Config oAuth2Config = OAuth2ConfigDiskLoader.INSTANCE.loadAndGet();

            if (oAuth2Config != null && !oAuth2Config.isValid()) {
                return Optional.empty();
            }

            return Optional.ofNullable(oAuth2Config);
        } catch (AppPropertiesNotFoundException e) {
            return Optional.empty();
        }
    }

    private Optional<AppProperties> authenticatedPropertiesOrEmpty(OAuth2DataProvider oAuth2DataProvider,
                                                                   CommunityConfiguration communityConfiguration) {
        if (oAuth2DataProvider.isAuthenticated()) {
            // Uses the country configuration that the disk loader picks from the community
            // configuration.
            return loadProperties(OAuth2ConfigDiskLoader.INSTANCE.loadCountryConfigOrDefault(communityConfiguration));
        }
        return Optional.empty();
    }

    /**
     * Reads the OAuth2 config from disk again instead of reusing the one read in authenticate, and
     * returns empty if it is no longer found. The app name comes from the localized app.ui.title
     * entry.
     */
    private Optional<AppProperties> loadProperties(CountryConfiguration countryConfiguration) {
        try {
            OAuth2Config oAuth2Config = OAuth2ConfigDiskLoader.INSTANCE.loadAndGet();
            SystemMonitorConfig systemMonitorConfig = countryConfiguration.getSystemMonitorConfig();
            String name = UpI18n.get("app.ui.title");
            return Optional.of(new AppProperties(name, oAuth2Config, systemMonitorConfig));
        } catch (AppPropertiesNotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Passes the notification endpoints from the chosen country's system monitor config to the
     * kernel. This runs on every successful configuration load.
     */
    private void installKernelMonitor(CommunityConfiguration communityConfiguration) {
        CountryConfiguration countryConfiguration = OAuth2ConfigDiskLoader.INSTANCE.loadCountryConfigOrDefault(communityConfiguration);
        Kernel.INSTANCE.installKernelMonitor(countryConfiguration.getSystemMonitorConfig().getEndpointsSendNotification());
    }
}
