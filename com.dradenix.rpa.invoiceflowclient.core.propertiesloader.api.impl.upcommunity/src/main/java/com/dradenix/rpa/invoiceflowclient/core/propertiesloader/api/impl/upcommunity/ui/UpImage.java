/*
 * Loads the application icon, a landscape logo and a help icon once, from the classpath root, when
 * the class initializes. Each path must exist for the class to load correctly.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import javafx.scene.image.Image;

public class UpImage {

  private static final String APP_LOGO_LOCATION = "/logo-512x512.png";
  private static final String UPG_LOGO_LOCATION = "/UPG_RGB_Landscape_Green.png";
  private static final String HELP_ICON_LOCATION = "/help.png";

  /**
   * Used as the window icon by UpUiFactory.bootstrapPrimaryStage.
   */
  public static final Image APP_ICON = new Image(UpImage.class.getResourceAsStream(APP_LOGO_LOCATION));
  public static final Image UPG_LOGO = new Image(UpImage.class.getResourceAsStream(UPG_LOGO_LOCATION));

  public static final Image HELP_ICON = new Image(UpImage.class.getResourceAsStream(HELP_ICON_LOCATION));

}
