/*
 * Checks three Helper utilities against fixed inputs: phone formatting, including re-formatting
 * its own output and leaving other strings as given; the PIN encrypt and decrypt round trip; and
 * the config path, which is chosen from the os.name system property.
 */
package com.dranetor.presence;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class HelperTest {

    @Test
    void formatPhoneFormatsTenAndElevenDigitsAndItsOwnOutput() {
        assertEquals("(206) 555-6789", Helper.formatPhone("2065556789"));
        assertEquals("(206) 555-6789", Helper.formatPhone("(206) 555-6789"));
        assertEquals("1 (206) 555-6789", Helper.formatPhone("12065556789"));
        assertEquals("1 (206) 555-6789", Helper.formatPhone("1 (206) 555-6789"));
        // An eleven-digit number that does not start with 1, such as 22065556789, and a star code
        // such as *97 come back as given, and null stays null.
        assertEquals("22065556789", Helper.formatPhone("22065556789"));
        assertEquals("*97", Helper.formatPhone("*97"));
        assertNull(Helper.formatPhone(null));
    }

    @Test
    void pinEncryptionIsReversibleAndHidesThePin() {
        String encrypted = Helper.encrypt("1234");
        assertNotEquals("1234", encrypted);
        assertEquals("1234", Helper.decrypt(encrypted));
        assertEquals("", Helper.decrypt(""));
        assertEquals(Helper.safe(encrypted), Helper.ePin("1234"));
    }

    @Test
    void configPathFollowsTheSystem() {
        String os = System.getProperty("os.name");
        String home = System.getProperty("user.home");
        try {
            // Setting os.name is enough to switch the path, and the finally block puts the real
            // value back so that later tests in the same JVM see the real system.
            System.setProperty("os.name", "Windows 10");
            assertEquals(home + Label.WIN_CONFIG_PATH + "x.cfg", Helper.getConfigPath("x.cfg"));
            System.setProperty("os.name", "Mac OS X");
            assertEquals(home + Label.MAC_CONFIG_PATH + "x.cfg", Helper.getConfigPath("x.cfg"));
            System.setProperty("os.name", "Linux");
            assertEquals(home + File.separator + "x.cfg", Helper.getConfigPath("x.cfg"));
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
