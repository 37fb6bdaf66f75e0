/*
 * Checks that UpI18n texts fill in their arguments and that a binding, once made, follows later
 * locale changes. It also checks that each supported locale has a non-blank text for each listed
 * key. The locale is static, so it is reset to the default after each test.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import javafx.beans.binding.StringBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpI18nTest {

    @AfterEach
    void backToTheDefault() {
        UpI18n.setLocale(UpI18n.getApplicationDefaultLocale());
    }

    @Test
    void textsTakeTheirArgumentsAndFollowTheLocale() {
        UpI18n.setLocale(Locale.ENGLISH);
        // The binding is made once under English; the later assertions read the same binding after
        // each locale change, which shows that it re-evaluates.
        StringBinding welcome = UpI18n.createStringBinding("app.ui.greeter.welcomeText", "Jan");
        assertEquals("Welcome Jan", welcome.get());
        // The argument "x" replaces the {0} placeholder at the end of the pattern.
        assertEquals("Logging in didn't succeed. x", UpI18n.get("app.ui.greeter.description.error", "x"));

        UpI18n.setLocale(new Locale("nl"));
        assertEquals("Welkom Jan", welcome.get());
        UpI18n.setLocale(new Locale("el"));
        assertEquals("Καλώς ήρθατε Jan", welcome.get());
    }

    @Test
    void everySupportedLocaleHasEveryText() {
        for (Locale locale : UpI18n.getSupportedLocales()) {
            UpI18n.setLocale(locale);
            for (String key : new String[] {"app.ui.title", "app.ui.configErrorText", "app.ui.noConnectionText",
                    "app.ui.action.close", "app.ui.action.next", "app.ui.action.back", "app.ui.action.logIn",
                    "app.ui.action.logOut", "app.ui.greeter.selectYourCountryText", "app.ui.greeter.description.login",
                    "app.ui.greeter.description.loggedIn"}) {
                // The extra arguments fill any placeholders; a key missing from a bundle would
                // throw rather than return blank.
                assertTrue(!UpI18n.get(key, "a", "b").isBlank(), locale + " " + key);
            }
        }
    }
}
