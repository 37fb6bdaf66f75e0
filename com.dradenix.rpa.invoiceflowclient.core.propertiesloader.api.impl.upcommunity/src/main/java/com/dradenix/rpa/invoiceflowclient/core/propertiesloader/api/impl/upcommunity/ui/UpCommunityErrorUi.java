/*
 * Shows a single-scene error window with three parts: a header holding the title and logo, a
 * message chosen from a kernel flag, and a bottom bar with a language selector and a close button.
 * The panes are placed top, center and bottom in a root pane, which is then wrapped in a scene,
 * and the shared factory configures the stage before it is shown. Closing goes through the shared
 * UpCommunityUiController singleton, while language changes go straight to UpI18n.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.component.LanguageListCell;

import java.util.Locale;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class UpCommunityErrorUi extends Application {

    @Override
    public void start(Stage primaryStage) {
        BorderPane rootPane = UpUiFactory.bootstrapRootPane();

        rootPane.setTop(getTitlePane());
        rootPane.setCenter(getDescriptionPane());
        rootPane.setBottom(getActionsPane());

        Scene scene = UpUiFactory.bootstrapScene(rootPane);

        primaryStage.setScene(scene);
        UpUiFactory.bootstrapPrimaryStage(primaryStage);

        primaryStage.show();
    }

    private Pane getTitlePane() {
        Text text = new Text();

        // Font and text are bound rather than set, so they follow any later change in the UpFont
        // and UpI18n bindings; setting a bound JavaFX property directly throws.
        text.fontProperty().bind(UpFont.createFontBinding(UpFontSelector.HEADER));
        text.setFill(UpColor.HEADER_TEXT);
        text.setTextAlignment(TextAlignment.LEFT);
        text.textProperty().bind(UpI18n.createStringBinding("app.ui.title"));

        ImageView upgLogo = new ImageView(UpImage.UPG_LOGO);
        upgLogo.setPreserveRatio(true);
        // The width is fixed with the ratio preserved, so the height comes from the image's
        // aspect: a 400x100 logo, for example, renders at 200x50.
        upgLogo.setFitWidth(200);

        BorderPane headerPane = UpUiFactory.defaultBorderPane();
        headerPane.setLeft(text);
        headerPane.setRight(upgLogo);

        return headerPane;
    }

    private Pane getDescriptionPane() {
        Text noConnectionText;
        // A configuration permission error takes precedence. In every other case, including when
        // the flag is off, the no-connection message is shown.
        if(Kernel.INSTANCE.isFlagEnabled(Flag.CONFIG_PERMISSIONS_ERROR)) {
            noConnectionText = UpUiFactory.getText(UpFontSelector.NORMAL, UpColor.NORMAL_TEXT, "app.ui.configErrorText", "");
        }
        else {
            noConnectionText = UpUiFactory.getText(UpFontSelector.NORMAL, UpColor.NORMAL_TEXT, "app.ui.noConnectionText", "");
        }

        VBox vBox = UpUiFactory.defaultVBox();
        vBox.getChildren().addAll(noConnectionText);

        return vBox;
    }

    private Pane getActionsPane() {
        Button closeButton = new Button();
        closeButton.textProperty().bind(UpI18n.createStringBinding("app.ui.action.close"));
        closeButton.setOnAction(this::exitWindow);

        // The button is handed to the controller so it can be reached outside this pane; its click
        // still goes through exitWindow below.
        UpCommunityUiController.INSTANCE.registerActionButton(closeButton);

        BorderPane actionsPane = UpUiFactory.defaultBorderPane();
        actionsPane.setRight(closeButton);
        actionsPane.setLeft(createI18nComboBox());

        return actionsPane;
    }

    private void exitWindow(ActionEvent actionEvent) {
        UpCommunityUiController.INSTANCE.exitWindow();
    }

    private ComboBox<Locale> createI18nComboBox() {
        ComboBox<Locale> comboBox = new ComboBox<>();

        ObservableList<Locale> options = FXCollections.observableArrayList(UpI18n.getSupportedLocales());
        comboBox.setItems(options);

        // Each language is named in the JVM's default display locale, so with an English default a
        // German locale appears as "German". ComboBox only calls fromString when editable, and
        // this one is not made editable.
        comboBox.setConverter(new StringConverter<Locale>() {
            @Override
            public String toString(Locale object) {
                return object.getDisplayLanguage();
            }

            @Override
            public Locale fromString(String string) {
                return null;
            }
        });

        comboBox.setCellFactory(f -> new LanguageListCell());
        // The current locale is preselected before the action handler is attached, so this initial
        // selection does not call setLocale.
        comboBox.getSelectionModel().select(UpI18n.getLocale());

        // ComboBox fires its action whenever its value changes, and the chosen locale is passed
        // directly to UpI18n.
        comboBox.setOnAction(e -> UpI18n.setLocale(comboBox.getSelectionModel().getSelectedItem()));

        return comboBox;
    }

    /**
     * Application.launch infers this class from the caller. It can run at most once per JVM and
     * blocks until the JavaFX application exits.
     */
    public static void show() {
        launch(new String[]{});
    }
}
