/*
 * Builds a two-scene JavaFX flow on one stage, a country selection scene and a login scene,
 * switched by the Next button. start creates both scenes and registers them with the
 * UpCommunityUiController singleton before either is populated. It then builds the login content,
 * then the country content, shows the country scene and notifies the controller. The buttons,
 * greeting texts, language boxes and login action pane are handed to that controller, and every
 * click or selection other than Next is forwarded to it, so behaviour after display is driven from
 * there.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.SupportUrl;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.component.LanguageListCell;

import java.util.List;
import java.util.Locale;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.StringConverter;

/**
 * Chain of steps:
 * - User selects a country and presses "Next"
 * - User is taken to the login scene, where a back button is available
 */

public class UpCommunityGreeterUi extends Application {

    /**
     * Kept so the Next handler can swap scenes on the same stage; it is also registered with the
     * controller in start.
     */
    private Stage primaryStage;

    /**
     * Both scenes share the one stage and only one is attached at a time, starting with country
     * selection.
     */
    private Scene loginScene;
    private Scene countrySelectionScene;

    @Override
    public void start(Stage primaryStage) {
        this.primaryStage = primaryStage;
        UpCommunityUiController.INSTANCE.registerPrimaryStage(this.primaryStage);

        // Scenes are created and registered before any content is built, so the controller already
        // holds both scenes when the button and text registrations in the setUp methods run.
        BorderPane rootLoginPane = initializeLoginScene();
        BorderPane rootCountrySelectionPane = initializeCountrySelectionScene();

        // Login content is built first. The country actions pane reads the controller's selected
        // country configuration at build time.
        setUpLoginScene(rootLoginPane);
        setUpCountrySelectionScene(rootCountrySelectionPane);

        primaryStage.setScene(countrySelectionScene);
        UpUiFactory.bootstrapPrimaryStage(primaryStage);

        primaryStage.show();

        // Called after show, so the controller is notified once the stage is on screen.
        UpCommunityUiController.INSTANCE.onShowUi();
    }

    /**
     * This is called once per scene because a JavaFX node can have only one parent, so each scene
     * needs its own header instance.
     */
    private Pane getTitlePane() {
        Text text = new Text();

        text.fontProperty().bind(UpFont.createFontBinding(UpFontSelector.HEADER));
        text.setFill(UpColor.HEADER_TEXT);
        text.setTextAlignment(TextAlignment.LEFT);
        text.textProperty().bind(UpI18n.createStringBinding("app.ui.title"));

        ImageView upgLogo = new ImageView(UpImage.UPG_LOGO);
        upgLogo.setPreserveRatio(true);
        upgLogo.setFitWidth(200);

        BorderPane welcomePane = UpUiFactory.defaultBorderPane();
        welcomePane.setLeft(text);
        welcomePane.setRight(upgLogo);

        return welcomePane;
    }

    /**
     * Creates only the empty root and its scene; content is added later by
     * setUpCountrySelectionScene.
     */
    private BorderPane initializeCountrySelectionScene() {
        BorderPane rootCountrySelectionPane = UpUiFactory.bootstrapRootPane();
        countrySelectionScene = UpUiFactory.bootstrapScene(rootCountrySelectionPane);
        UpCommunityUiController.INSTANCE.registerCountrySelectionScene(countrySelectionScene);

        return rootCountrySelectionPane;
    }

    private void setUpCountrySelectionScene(BorderPane rootCountrySelectionPane) {
        rootCountrySelectionPane.setTop(getTitlePane());
        rootCountrySelectionPane.setCenter(getCountrySelectionMainPane());
        rootCountrySelectionPane.setBottom(getCountrySelectionActionsPane());
    }

    private Pane getCountrySelectionMainPane() {
        Text title = UpUiFactory.getText(UpFontSelector.NORMAL, UpColor.NORMAL_TEXT, "app.ui.greeter.selectYourCountryText", "");
        title.setTextAlignment(TextAlignment.CENTER);

        VBox vBox = UpUiFactory.defaultVBox();
        vBox.getChildren().addAll(title, createCountryComboBox());

        vBox.setAlignment(Pos.BASELINE_CENTER);

        return vBox;
    }

    private ComboBox<CountryConfiguration> createCountryComboBox() {
        ComboBox<CountryConfiguration> comboBox = new ComboBox<>();

        comboBox.setItems(
                FXCollections.observableArrayList(
                        UpCommunityUiController.INSTANCE.getCountries()
                )
        );
        // Null maps to an empty string, so an empty selection renders blank instead of failing.
        comboBox.setConverter(new StringConverter<CountryConfiguration>() {
            @Override
            public String toString(CountryConfiguration countryConfiguration) {
                return (countryConfiguration == null ? "" : countryConfiguration.getCountryName());
            }

            @Override
            public CountryConfiguration fromString(String string) {
                return null;
            }
        });
        // Starting with no selection leaves the value null, so the bound prompt text is displayed
        // until a country is picked.
        comboBox.getSelectionModel().clearSelection();
        comboBox.promptTextProperty().bind(UpI18n.createStringBinding("app.ui.greeter.selectYourCountryText"));

        // Each value change passes the selected item to the controller, and that item can be null
        // if the selection is cleared.
        comboBox.setOnAction(e -> selectCountry(comboBox.getSelectionModel().getSelectedItem()));

        return comboBox;
    }

    private void selectCountry(CountryConfiguration selectedCountry) {
        UpCommunityUiController.INSTANCE.setSelectedCountryConfiguration(selectedCountry);
    }

    private Pane getCountrySelectionActionsPane() {
        Button nextButton = new Button();
        nextButton.textProperty().bind(UpI18n.createStringBinding("app.ui.action.next"));
        // loginScene is read at click time, not when the handler is created; it was assigned
        // earlier in initializeLoginScene.
        nextButton.setOnAction(e -> primaryStage.setScene(loginScene));

        // Starts disabled, and no code here enables it again; the button is handed to the
        // controller below.
        nextButton.setDisable(true);

        UpCommunityUiController.INSTANCE.registerNextButton(nextButton);

        ImageView helpIcon = new ImageView(UpImage.HELP_ICON);
        helpIcon.setPreserveRatio(true);
        helpIcon.setFitWidth(20);
        helpIcon.setOnMouseClicked(this::onOpenHelpAction);

        HBox bottomControls = new HBox();
        bottomControls.setSpacing(10);
        bottomControls.getChildren().add(nextButton);

        // The help icon is added only if the configuration selected when this pane is built has
        // support URLs, and a null or empty list leaves it out. The controller must already hold a
        // selected configuration at this point, since a null one would throw here.
        List<SupportUrl> supportUrls = UpCommunityUiController.INSTANCE.getSelectedCountryConfiguration().getSupportUrls();
        if(supportUrls != null && !supportUrls.isEmpty()) {
            bottomControls.getChildren().add(helpIcon);
        }

        bottomControls.setAlignment(Pos.CENTER_LEFT);

        BorderPane actionsPane = UpUiFactory.defaultBorderPane();

        // Each scene gets its own language box because a node cannot sit in two scenes. Both are
        // registered with the controller, and a choice in either is passed to
        // synchronizeSelectedLocaleInComboBoxes.
        ComboBox<Locale> countrySelectionI18nComboBox = new ComboBox<>();
        UpCommunityUiController.INSTANCE.registerI18nComboBox(countrySelectionI18nComboBox);

        actionsPane.setLeft(createI18nComboBox(countrySelectionI18nComboBox));
        actionsPane.setRight(bottomControls);

        return actionsPane;
    }

    private BorderPane initializeLoginScene() {
        BorderPane rootLoginPane = UpUiFactory.bootstrapRootPane();
        loginScene = UpUiFactory.bootstrapScene(rootLoginPane);
        UpCommunityUiController.INSTANCE.registerLoginScene(loginScene);

        return rootLoginPane;
    }

    private void setUpLoginScene(BorderPane rootLoginPane) {
        rootLoginPane.setTop(getTitlePane());
        rootLoginPane.setCenter(getLoginMainPane());
        rootLoginPane.setBottom(getLoginActionsPane());
    }

    private Pane getLoginMainPane() {
        // The greeting and description texts are registered so the controller can reach them after
        // construction.
        Text textGreeting = UpUiFactory.getText(UpFontSelector.NORMAL, UpColor.NORMAL_TEXT, "app.ui.greeter.welcomeText", "");
        UpCommunityUiController.INSTANCE.registerGreetingText(textGreeting);

        Text textDescription = UpUiFactory.getText(UpFontSelector.TEXT, UpColor.NORMAL_TEXT, "app.ui.greeter.description.login");
        UpCommunityUiController.INSTANCE.registerDescriptionText(textDescription);

        VBox vBox = UpUiFactory.defaultVBox();
        vBox.getChildren().addAll(textGreeting, textDescription);

        return vBox;
    }

    private Pane getLoginActionsPane() {
        Button backButton = new Button();
        backButton.textProperty().bind(UpI18n.createStringBinding("app.ui.action.back"));
        backButton.setOnAction(this::backButtonOnAction);
        UpCommunityUiController.INSTANCE.registerBackButton(backButton);

        // Login and Close share the onAction handler, and the controller's onAction takes no
        // arguments, so it is not told which button was pressed.
        Button loginButtonAction = new Button();
        loginButtonAction.textProperty().bind(UpI18n.createStringBinding("app.ui.action.logIn"));
        loginButtonAction.setOnAction(this::onAction);
        UpCommunityUiController.INSTANCE.registerActionButton(loginButtonAction);

        Button closeButtonAction = new Button();
        closeButtonAction.textProperty().bind(UpI18n.createStringBinding("app.ui.action.close"));
        closeButtonAction.setOnAction(this::onAction);
        UpCommunityUiController.INSTANCE.registerCloseButton(closeButtonAction);

        BorderPane loginActionsPane = UpUiFactory.defaultBorderPane();

        ComboBox<Locale> loginI18nComboBox = new ComboBox<>();
        UpCommunityUiController.INSTANCE.registerI18nComboBox(loginI18nComboBox);

        loginActionsPane.setLeft(createI18nComboBox(loginI18nComboBox));
        loginActionsPane.setCenter(backButton);
        loginActionsPane.setRight(loginButtonAction);

        // The whole pane is registered as well as its individual buttons.
        UpCommunityUiController.INSTANCE.registerLoginActionPane(loginActionsPane);

        return loginActionsPane;
    }

    private void onAction(ActionEvent actionEvent) {
        UpCommunityUiController.INSTANCE.onAction();
    }

    private void backButtonOnAction(ActionEvent actionEvent) {
        UpCommunityUiController.INSTANCE.backButtonOnAction();
    }

    /**
     * Uses a mouse-click handler because an ImageView has no action event.
     */
    private void onOpenHelpAction(MouseEvent mouseEvent) {
        UpCommunityUiController.INSTANCE.openHelp();
    }

    private ComboBox<Locale> createI18nComboBox(ComboBox<Locale> comboBox) {
        ObservableList<Locale> options = FXCollections.observableArrayList(UpI18n.getSupportedLocales());
        comboBox.setItems(options);

        // Each language is named in its own language, so a German locale shows "Deutsch" whatever
        // the current UI language; the error window instead uses the default locale. fromString is
        // only called for editable boxes.
        comboBox.setConverter(new StringConverter<Locale>() {
            @Override
            public String toString(Locale locale) {
                return locale.getDisplayLanguage(locale);
            }

            @Override
            public Locale fromString(String string) {
                return null;
            }
        });

        comboBox.setCellFactory(f -> new LanguageListCell());
        // The current locale is preselected before the handler is attached, so building the box
        // does not notify the controller.
        comboBox.getSelectionModel().select(UpI18n.getLocale());

        // Unlike the error window, the choice goes to the controller rather than directly to
        // UpI18n.
        comboBox.setOnAction(e -> UpCommunityUiController.INSTANCE.synchronizeSelectedLocaleInComboBoxes(comboBox.getSelectionModel().getSelectedItem()));

        return comboBox;
    }

    /**
     * Application.launch infers this class from the caller, can run only once per JVM and blocks
     * until the JavaFX application exits.
     */
    public static void show() {
        launch(new String[]{});
    }
}
