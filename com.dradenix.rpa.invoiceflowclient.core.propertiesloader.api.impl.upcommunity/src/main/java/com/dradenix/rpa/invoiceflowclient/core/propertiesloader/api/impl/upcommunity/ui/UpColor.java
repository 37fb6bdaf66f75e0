/*
 * Holds the shared UI palette, parsed from hex strings by Color.web, and a Background that fills a
 * region with the background color, with no corner radii or insets.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;

public class UpColor {

    public static final Color BACKGROUND = Color.web("#322b78");
    public static final Color HEADER_TEXT = Color.web("#50e2d0");
    public static final Color NORMAL_TEXT = Color.web("#ffffff");

    public static final Background BACKGROUND_REGION = new Background(new BackgroundFill(UpColor.BACKGROUND, null, null));

}
