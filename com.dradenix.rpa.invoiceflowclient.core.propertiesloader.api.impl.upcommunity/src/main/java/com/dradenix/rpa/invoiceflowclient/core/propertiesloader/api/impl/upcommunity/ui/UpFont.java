/*
 * Gives text nodes fonts that follow the current locale, using the bundled font, or Arial for
 * languages it cannot render. Each binding depends on UpI18n's locale property, so changing the
 * locale makes every bound text recompute its font. All six fonts are created once when the class
 * initializes.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class UpFont {

  private static final String UP_FONT_NAME_BOLD = "/BatonTurbo-Bold.otf";
  private static final String UP_FONT_NAME_REGULAR = "/BatonTurbo-Regular.otf";

  private static final String UP_FONT_NAME_FALLBACK = "Arial";

  // Languages whose script the bundled font cannot render; these use the fallback font
  private static final Set<String> UNSUPPORTED_LANGUAGE_CODES_FOR_UP_FONT =
    Sets.newHashSet(Locale.forLanguageTag("el").getLanguage());

  private static final int UP_FONT_SIZE_BIG = 45;
  private static final int UP_FONT_SIZE_MEDIUM = 25;
  private static final int UP_FONT_SIZE_SMALL = 15;

  /**
   * The font files are read from the classpath root when the class initializes; if a file is
   * missing, getResource returns null and class initialization fails.
   */
  private static final Font HEADER_FONT = Font.loadFont(UpFont.class.getResource(UP_FONT_NAME_BOLD).toExternalForm(), UP_FONT_SIZE_BIG);
  /**
   * Normal text uses the bold file at a medium size, so only the smallest size uses the regular
   * file.
   */
  private static final Font NORMAL_FONT = Font.loadFont(UpFont.class.getResource(UP_FONT_NAME_BOLD).toExternalForm(), UP_FONT_SIZE_MEDIUM);
  private static final Font TEXT_FONT = Font.loadFont(UpFont.class.getResource(UP_FONT_NAME_REGULAR).toExternalForm(), UP_FONT_SIZE_SMALL);

  /**
   * The fallback fonts are looked up by family name on the system and keep the bold weight of
   * their counterparts.
   */
  private static final Font FALLBACK_HEADER_FONT = Font.font(UP_FONT_NAME_FALLBACK, FontWeight.BOLD, UP_FONT_SIZE_BIG);
  private static final Font FALLBACK_NORMAL_FONT = Font.font(UP_FONT_NAME_FALLBACK, FontWeight.BOLD, UP_FONT_SIZE_MEDIUM);
  private static final Font FALLBACK_TEXT_FONT = Font.font(UP_FONT_NAME_FALLBACK, UP_FONT_SIZE_SMALL);

  public static ObjectBinding<Font> createFontBinding(UpFontSelector upFontSelector) {
    // The binding recomputes whenever the locale property changes, which swaps fonts when the user
    // switches to or from an unsupported language.
    return Bindings.createObjectBinding(() -> getFont(upFontSelector), UpI18n.localeProperty());
  }

  private static Font getFont(UpFontSelector upFontSelector) {
    boolean isUpFontSupportedForCurrentLocale = isUpFontSupportedForCurrentLocale();
    switch (upFontSelector) {
      case TEXT:
        return isUpFontSupportedForCurrentLocale ? TEXT_FONT : FALLBACK_TEXT_FONT;
      case NORMAL:
        return isUpFontSupportedForCurrentLocale ? NORMAL_FONT : FALLBACK_NORMAL_FONT;
      case HEADER:
        return isUpFontSupportedForCurrentLocale ? HEADER_FONT : FALLBACK_HEADER_FONT;
      // Any other selector gets the small text font.
      default:
        return isUpFontSupportedForCurrentLocale ? TEXT_FONT : FALLBACK_TEXT_FONT;
    }
  }

  private static boolean isUpFontSupportedForCurrentLocale() {
    // Compares only the language subtag, so a locale such as el-GR gives "el" and selects the
    // fallback font.
    return !UNSUPPORTED_LANGUAGE_CODES_FOR_UP_FONT.contains(UpI18n.getLocale().getLanguage());
  }
}
