/*
 * Drives the greeter window on the JavaFX application thread and checks the controller's help-link
 * choice. Before each test the config loader is pointed at a temporary file and the
 * UpCommunityUiController singleton is bootstrapped again with two countries, so no selection
 * carries over. The UI locale lives in a static property, so it is reset to the application
 * default after each test. Controls are found by their place in the layout, for example the
 * country box as the second child of the centre VBox, so a change to the greeter layout breaks
 * these lookups.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.SupportUrl;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2ConfigDiskLoader;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2.OAuth2DataProvider;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb on CI) for the JavaFX toolkit.
 */
class UpCommunityGreeterUiTest {

    /**
     * Belgium has help pages in en and nl but none in el, so the help test can show the fallback
     * to the default language.
     */
    private static final CountryConfiguration BELGIUM = new CountryConfiguration("BE", "Belgium", "Community BE", null,
            List.of(new SupportUrl("en", URI.create("https://help/en")), new SupportUrl("nl", URI.create("https://help/nl"))),
            null, null);
    /**
     * Greece has no support URLs; it is only used to select a country.
     */
    private static final CountryConfiguration GREECE = new CountryConfiguration("GR", "Greece", "Community GR", null,
            List.of(), null, null);

    @TempDir
    Path folder;

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may run only once per JVM, hence @BeforeAll.
        Platform.startup(() -> { });
    }

    @BeforeEach
    void bootstrapController() {
        OAuth2ConfigDiskLoader.INSTANCE.clearPossibleLocations();
        OAuth2ConfigDiskLoader.INSTANCE.addLiteralPath(folder.resolve("config.json").toString());
        // A fresh OAuth2DataProvider and configuration reset the singleton's state for each test.
        UpCommunityUiController.INSTANCE.bootstrap(new OAuth2DataProvider(), new CommunityConfiguration(List.of(BELGIUM, GREECE)));
    }

    @AfterEach
    void backToTheDefault() {
        UpI18n.setLocale(UpI18n.getApplicationDefaultLocale());
    }

    @Test
    @SuppressWarnings("unchecked")
    void greeterNeedsACountryForNextAndSwitchesItsLanguage() throws Exception {
        // Stages must be created and shown on the FX thread, so the greeter is built inside
        // onFxThread.
        Stage stage = onFxThread(() -> {
            Stage greeter = new Stage();
            new UpCommunityGreeterUi().start(greeter);
            return greeter;
        });
        onFxThread(() -> {
            Scene countrySelection = stage.getScene();
            BorderPane root = (BorderPane) countrySelection.getRoot();
            ComboBox<CountryConfiguration> countries = (ComboBox<CountryConfiguration>) ((VBox) root.getCenter()).getChildren().get(1);
            BorderPane actions = (BorderPane) root.getBottom();
            ComboBox<Locale> languages = (ComboBox<Locale>) actions.getLeft();
            Button next = (Button) ((HBox) actions.getRight()).getChildren().get(0);

            // Next stays disabled until a country is selected, and selecting one is expected to
            // reach the controller.
            assertTrue(next.isDisabled());
            countries.getSelectionModel().select(GREECE);
            assertFalse(next.isDisabled());
            assertSame(GREECE, UpCommunityUiController.INSTANCE.getSelectedCountryConfiguration());

            // Picking Greek in the language box is expected to change the UI locale, so Next's
            // bound text switches to its Greek label.
            languages.getSelectionModel().select(new Locale("el"));
            assertEquals("Επόμενο", next.getText());

            // The language list names each language in itself, whatever the current language.
            ListCell<Locale> cell = languages.getCellFactory().call(null);
            // The cell is made outside the combo box, so it gets a ListView over the same items;
            // updateIndex(1) then loads the second locale, nl, which must show its own name
            // although the UI is Greek.
            cell.updateListView(new ListView<>(languages.getItems()));
            cell.updateIndex(1);
            assertEquals("Nederlands", cell.getText());

            // Next replaces the scene with the login scene, whose own language box must already
            // show the Greek locale.
            next.fire();
            assertNotSame(countrySelection, stage.getScene());
            BorderPane loginActions = (BorderPane) ((BorderPane) stage.getScene().getRoot()).getBottom();
            assertEquals(new Locale("el"), ((ComboBox<Locale>) loginActions.getLeft()).getValue());
            ((Button) loginActions.getCenter()).fire();
            assertSame(countrySelection, stage.getScene());
            stage.close();
            return null;
        });
    }

    /**
     * getTargetUri is private, so it is reached through reflection. nl has its own page, while el
     * has none and falls back to the English page.
     */
    @Test
    void helpOpensTheSupportUrlOfTheLanguageOrElseOfTheDefaultLanguage() throws Exception {
        UpCommunityUiController.INSTANCE.setSelectedCountryConfiguration(BELGIUM);
        Method targetUri = UpCommunityUiController.class.getDeclaredMethod("getTargetUri");
        targetUri.setAccessible(true);

        UpI18n.setLocale(new Locale("nl"));
        assertEquals(Optional.of(URI.create("https://help/nl")), targetUri.invoke(UpCommunityUiController.INSTANCE));
        UpI18n.setLocale(new Locale("el"));
        assertEquals(Optional.of(URI.create("https://help/en")), targetUri.invoke(UpCommunityUiController.INSTANCE));
    }

    /**
     * Runs a step on the FX thread and hands back its result. An exception or failed assertion
     * inside completes the future exceptionally, so get rethrows it here, wrapped in an
     * ExecutionException. Waiting more than 10 seconds throws a TimeoutException.
     */
    private static <T> T onFxThread(FxStep<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(step.run());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private interface FxStep<T> {
        T run() throws Exception;
    }
}
