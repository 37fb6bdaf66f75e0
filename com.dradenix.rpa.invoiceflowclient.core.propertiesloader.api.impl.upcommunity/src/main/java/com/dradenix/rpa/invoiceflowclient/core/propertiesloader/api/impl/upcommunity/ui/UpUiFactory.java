/*
 * Static helpers that build the window's shared JavaFX pieces: root pane, scene, stage settings,
 * padded layout boxes and text nodes. The helpers share one fixed size of 500 by 300 and the same
 * 15-pixel padding and spacing. Text titles and contents are bound to UpI18n, so they follow
 * locale changes without being rebuilt.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class UpUiFactory {

  private static final int WIDTH = 500;
  private static final int HEIGHT = 300;
  private static final double SPACING = 15;
  /**
   * The same 15-pixel padding on every side, reused by each layout helper and by the text wrapping
   * width.
   */
  private static final Insets PADDING = new Insets(SPACING, SPACING, SPACING, SPACING);

  public static BorderPane bootstrapRootPane() {
    var rootPane = new BorderPane();
    rootPane.setId("rootPane");
    rootPane.setBackground(UpColor.BACKGROUND_REGION);
    // The minimum size matches the scene size, so the pane always covers at least the whole scene.
    rootPane.setMinHeight(HEIGHT);
    rootPane.setMinWidth(WIDTH);
    return rootPane;
  }

  public static Scene bootstrapScene(Parent root) {
    var scene = new Scene(root, WIDTH, HEIGHT);
    scene.setFill(UpColor.BACKGROUND);
    return scene;
  }

  public static void bootstrapPrimaryStage(Stage primaryStage) {
    primaryStage.titleProperty().bind(UpI18n.createStringBinding("app.ui.title"));
    primaryStage.getIcons().add(UpImage.APP_ICON);
    primaryStage.setFullScreen(false);
    // The window stays on top and cannot be resized, so the fixed 500 by 300 layout is never
    // stretched.
    primaryStage.setAlwaysOnTop(true);
    primaryStage.setMinHeight(HEIGHT);
    primaryStage.setMinWidth(WIDTH);
    primaryStage.setResizable(false);
  }

  public static BorderPane defaultBorderPane() {
    var borderPane = new BorderPane();
    borderPane.setPadding(PADDING);
    return borderPane;
  }

  public static HBox defaultHBox() {
    var hBox = new HBox();
    hBox.setPadding(PADDING);
    hBox.setSpacing(SPACING);
    return hBox;
  }

  public static VBox defaultVBox() {
    var vBox = new VBox();
    vBox.setPadding(PADDING);
    vBox.setSpacing(SPACING);
    return vBox;
  }

  /**
   * The arguments are passed to the string binding, so the text is rebuilt with them whenever the
   * locale changes.
   */
  public static Text getText(UpFontSelector upFontSelector, Color fillColor, String i18nKey, Object... i18nArgs) {
    var text = new Text();
    text.fontProperty().bind(UpFont.createFontBinding(upFontSelector));
    text.setFill(fillColor);
    text.setTextAlignment(TextAlignment.LEFT);
    text.textProperty().bind(UpI18n.createStringBinding(i18nKey, i18nArgs));
    // Wrapping width is 500 minus 2 times 15, which gives 470, so text wraps inside the padded
    // area of a full-width pane.
    text.setWrappingWidth(WIDTH - 2 * PADDING.getLeft());
    return text;
  }


}
