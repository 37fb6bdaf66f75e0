/*
 * Checks the built application version against newer, equal and older versions, and that
 * VersionNumber compares parts numerically, treats a missing part as 0, drops a suffix such as
 * -SNAPSHOT and rejects text with no leading digits.
 */
package com.dradenix.rpa.invoiceflowclient.core.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.versioning.internal.VersionNumber;

import org.junit.jupiter.api.Test;

class AppVersionTest {

    @Test
    void theBuiltVersionIsOutdatedOnlyAgainstANewerOne() {
        assertEquals("1.0.0", AppVersion.INSTANCE.get());
        assertTrue(AppVersion.INSTANCE.isOutdated("1.0.1"));
        assertFalse(AppVersion.INSTANCE.isOutdated("1.0.0"));
        // 0.10.0 is older than 1.0.0 because the first parts compare as 0 against 1.
        assertFalse(AppVersion.INSTANCE.isOutdated("0.10.0"));
    }

    @Test
    void versionsCompareByNumberPartByPart() {
        assertTrue(VersionNumber.parse("1.10.0").compareTo(VersionNumber.parse("1.9.2")) > 0);
        assertEquals(0, VersionNumber.parse("1.2").compareTo(VersionNumber.parse("1.2.0-SNAPSHOT")));
        assertThrows(IllegalArgumentException.class, () -> VersionNumber.parse("latest"));
    }
}
