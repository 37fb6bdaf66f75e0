/*
 * A singleton controller for a JavaFX login window, holding the OAuth2 provider, the community
 * configuration, the selected country and every registered control, scene and stage as shared
 * mutable state. Call bootstrap first, then the register methods, before onShowUi or any action
 * handler, because most handlers use these fields without null checks. Authentication and opening
 * help run on one background worker thread. Each change to the window is posted back to the JavaFX
 * application thread through Platform.runLater. Whether the provider reports the user as
 * authenticated decides what each button does and which scene is shown.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import com.google.common.collect.Lists;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.SupportUrl;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2ConfigDiskLoader;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2DataProvider;

import java.awt.Desktop;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum UpCommunityUiController {

  INSTANCE;

  private final static Logger LOGGER = LoggerFactory.getLogger(UpCommunityUiController.class);

  /**
   * One daemon thread runs the authentication and help tasks one after another, and being a daemon
   * it does not keep the JVM alive on exit.
   */
  private final ExecutorService executorService =
    Executors.newSingleThreadExecutor(runnable -> {
      Thread uiControllerThread = new Thread(runnable, "ui-controller-thread");
      uiControllerThread.setDaemon(true);
      return uiControllerThread;
    });

  private OAuth2DataProvider oAuth2DataProvider;

  private CommunityConfiguration communityConfiguration;

  private CountryConfiguration selectedCountryConfiguration;
  private List<ComboBox<Locale>> i18nComboBoxes = Lists.newArrayList();
  private Text textGreeting;
  private Text textDescription;
  private Button buttonAction;
  private Button buttonBack;
  private Button buttonClose;
  private Button buttonNext;
  private Stage primaryStage;
  private Scene countrySelectionScene;
  private Scene loginScene;
  private BorderPane loginActionPane;

  /**
   * Loads the stored country choice from disk, or a default from the community configuration, so
   * onShowUi and onAction have a country before the user picks one.
   */
  public void bootstrap(OAuth2DataProvider oAuth2DataProvider, CommunityConfiguration communityConfiguration) {
    this.oAuth2DataProvider = oAuth2DataProvider;
    this.communityConfiguration = communityConfiguration;
    this.selectedCountryConfiguration =
      OAuth2ConfigDiskLoader.INSTANCE.loadCountryConfigOrDefault(communityConfiguration);
  }

  public List<CountryConfiguration> getCountries() {
    return this.communityConfiguration.getCountries();
  }

  /**
   * Stops new tasks from being accepted, though a task already queued, such as a running
   * authentication, still finishes.
   */
  public void shutdown() {
    this.executorService.shutdown();
  }

  /**
   * Passes false so that an unauthenticated start shows country selection without the login error
   * text.
   */
  public void onShowUi() {
    updateUiAfterAuthentication(false);
  }

  /**
   * Null is allowed and disables Next, and the Next button may not be registered yet when
   * bootstrap or early UI code calls this.
   */
  public void setSelectedCountryConfiguration(CountryConfiguration country) {
    this.selectedCountryConfiguration = country;
    if (buttonNext != null) {
      buttonNext.setDisable(this.selectedCountryConfiguration == null);
    }
  }

  public CountryConfiguration getSelectedCountryConfiguration() {
    return this.selectedCountryConfiguration;
  }

  public void registerI18nComboBox(ComboBox<Locale> i18nComboBox) {
    this.i18nComboBoxes.add(i18nComboBox);
  }

  public void registerGreetingText(Text textGreeting) {
    this.textGreeting = textGreeting;
  }

  public void registerDescriptionText(Text textDescription) {
    this.textDescription = textDescription;
  }

  public void registerActionButton(Button buttonAction) {
    this.buttonAction = buttonAction;
  }

  public void registerBackButton(Button backButton) {
    this.buttonBack = backButton;
  }

  public void registerCloseButton(Button closeButton) {
    this.buttonClose = closeButton;
  }

  public void registerNextButton(Button nextButton) {
    this.buttonNext = nextButton;
  }

  public void registerPrimaryStage(Stage primaryStage) {
    this.primaryStage = primaryStage;
  }

  public void registerCountrySelectionScene(Scene countrySelectionScene) {
    this.countrySelectionScene = countrySelectionScene;
  }

  public void registerLoginScene(Scene loginScene) {
    this.loginScene = loginScene;

  }

  public void registerLoginActionPane(BorderPane loginActionPane) {
    this.loginActionPane = loginActionPane;
  }

  /**
   * Sets the global locale first so that every string and font binding recomputes, then keeps each
   * registered combo box showing the same locale.
   */
  public void synchronizeSelectedLocaleInComboBoxes(Locale selectedItem) {
    UpI18n.setLocale(selectedItem);
    this.i18nComboBoxes.forEach(localeComboBox -> localeComboBox.getSelectionModel().select(selectedItem));
  }

  /**
   * The action button closes the window once logged in and starts login otherwise.
   */
  public void onAction() {
    if (oAuth2DataProvider.isAuthenticated()) {
      exitWindow();
    } else {
      startAuthentication();
    }
  }

  /**
   * When logged in, Back acts as log out: it logs out, flags the application for restart, then
   * closes the window; otherwise it returns to country selection.
   */
  public void backButtonOnAction() {
    if (oAuth2DataProvider.isAuthenticated()) {
      oAuth2DataProvider.logout();
      Kernel.INSTANCE.enableFlags(Flag.RESTART_APP);
      exitWindow();
    } else {
      primaryStage.setScene(countrySelectionScene);
    }
  }

  /**
   * Does nothing where the desktop browser is not supported, and runs the URL lookup and browse on
   * the worker thread so the JavaFX thread is not blocked.
   */
  public void openHelp() {
    if (!Desktop.isDesktopSupported()) {
      return;
    }
    executorService.submit(() -> getTargetUri().ifPresent(uri -> {
      try {
        Desktop.getDesktop().browse(uri);
      } catch (Exception e) {
        LOGGER.error("Cannot open help", e);
      }
    }));
  }

  public void exitWindow() {
    Platform.runLater(() -> {
      // Falls back to the close button's scene when the action button is not attached to a scene.
      var scene = buttonAction.getScene() != null ? buttonAction.getScene() : buttonClose.getScene();
      var stage = (Stage) scene.getWindow();
      stage.close();
    });
  }

  // Support URL for the current locale, falling back to the application's default locale
  private Optional<URI> getTargetUri() {
    var supportUrls = INSTANCE.getSelectedCountryConfiguration().getSupportUrls();
    if (supportUrls != null) {
      // Matches the whole language tag, ignoring case, so locale de-DE matches a language of
      // "de-de" but not "de".
      return supportUrls.stream().filter(supportUrl -> forLanguage(supportUrl, UpI18n.getLocale())).findAny()
        .or(() -> supportUrls.stream().filter(supportUrl -> forLanguage(supportUrl, UpI18n.getApplicationDefaultLocale())).findAny())
        .map(SupportUrl::getUrl);
    }
    // Without support URLs the help action silently does nothing.
    return Optional.empty();
  }

  private boolean forLanguage(SupportUrl supportUrl, Locale locale) {
    return supportUrl.getLanguage().equalsIgnoreCase(locale.toLanguageTag());
  }

  private void startAuthentication() {
    // authenticate blocks the worker thread until it returns, and only then is the UI refresh
    // posted.
    executorService.execute(() -> {
      oAuth2DataProvider.authenticate(selectedCountryConfiguration);
      updateUiAfterAuthentication(true);
    });
  }

  private void updateUiAfterAuthentication(boolean postLogin) {
    Platform.runLater(() -> {
      // The greeting, description and Back label are rebound to logged-in texts, and the close
      // button is placed in the pane's right slot.
      if (oAuth2DataProvider.isAuthenticated()) {
        this.textGreeting.textProperty().bind(UpI18n.createStringBinding("app.ui.greeter.welcomeText", oAuth2DataProvider.getName()));
        this.textDescription.textProperty().bind(UpI18n.createStringBinding("app.ui.greeter.description.loggedIn",
          UpI18n.get("app.ui.title"),
          selectedCountryConfiguration.getCommunityName()));
        this.buttonBack.textProperty().bind(UpI18n.createStringBinding("app.ui.action.logOut"));
        this.loginActionPane.setRight(buttonClose);
        primaryStage.setScene(loginScene);
      } else {
        primaryStage.setScene(countrySelectionScene);
        // The error text is shown only after a failed login attempt, not on first display.
        if (postLogin) {
          this.textDescription.textProperty().bind(UpI18n.createStringBinding("app.ui.greeter.description.error", UpI18n.get("app.ui.greeter.description.login")));
        }
      }
    });
  }
}
