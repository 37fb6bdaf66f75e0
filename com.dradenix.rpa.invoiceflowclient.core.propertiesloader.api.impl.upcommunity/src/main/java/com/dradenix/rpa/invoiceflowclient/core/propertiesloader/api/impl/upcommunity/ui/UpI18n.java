/*
 * Holds the UI locale in one JavaFX property and looks up texts for it in the messages bundle next
 * to this class. Texts are MessageFormat patterns, so {0} and {1} take the given arguments. String
 * bindings depend on the locale property, so every bound text follows a locale change. The start
 * locale is the system's when it is supported, and the application default (English) otherwise.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class UpI18n {

  private static final String BUNDLE_NAME = UpI18n.class.getPackageName() + ".messages";

  private static final Locale APPLICATION_DEFAULT_LOCALE = Locale.ENGLISH;
  private static final List<Locale> SUPPORTED_LOCALES =
    List.of(Locale.ENGLISH, new Locale("nl"), new Locale("el"));

  private static final ObjectProperty<Locale> LOCALE = new SimpleObjectProperty<>(getSystemLocaleOrDefault());

  public static List<Locale> getSupportedLocales() {
    return SUPPORTED_LOCALES;
  }

  public static Locale getApplicationDefaultLocale() {
    return APPLICATION_DEFAULT_LOCALE;
  }

  public static Locale getLocale() {
    return LOCALE.get();
  }

  public static void setLocale(Locale locale) {
    LOCALE.set(locale);
  }

  public static ObjectProperty<Locale> localeProperty() {
    return LOCALE;
  }

  public static String get(String key, Object... args) {
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, getLocale());
    return new MessageFormat(bundle.getString(key), getLocale()).format(args);
  }

  public static StringBinding createStringBinding(String key, Object... args) {
    return Bindings.createStringBinding(() -> get(key, args), LOCALE);
  }

  private static Locale getSystemLocaleOrDefault() {
    String systemLanguage = Locale.getDefault().getLanguage();
    return SUPPORTED_LOCALES.stream()
      .filter(locale -> locale.getLanguage().equals(systemLanguage))
      .findFirst()
      .orElse(APPLICATION_DEFAULT_LOCALE);
  }
}
