/*
 * A combo box cell that names each language in that language itself, so Greek shows as
 * "Ελληνικά" whatever the current UI language.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui.component;

import java.util.Locale;

import javafx.scene.control.ListCell;

public class LanguageListCell extends ListCell<Locale> {

  @Override
  protected void updateItem(Locale locale, boolean empty) {
    super.updateItem(locale, empty);
    setText(empty || locale == null ? null : locale.getDisplayLanguage(locale));
  }
}
