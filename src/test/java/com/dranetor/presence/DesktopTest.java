/*
 * Drives the Swing desktop program end to end against the stub NexusServer, loaded from a
 * properties file, and a DeskPhone that logs the push requests it receives. Server and phone start
 * once for the class and keep their state across tests, so a test that changes a phone's presence
 * sets it back afterwards. Each test begins without saved config or contacts and ends with a
 * logout and hidden windows. Swing state is read and changed on the event dispatch thread through
 * invokeAndWait, and waitFor polls there because server events arrive asynchronously.
 */
package com.dranetor.presence;

import com.dranetor.stub.DeskPhone;
import com.dranetor.stub.NexusServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The desktop program as CallScape puts it together, against the Nexus stand-in of stubs/.
 * Needs a display (xvfb-run).
 */
class DesktopTest {

    /**
     * Account the tests log in with. After login the user's own phone is uid-101 with extension
     * 101, which is where pushes reach the DeskPhone.
     */
    static final String DID = "2065550101";
    static final String PIN = "1234";
    static NexusServer server;
    static int port;
    static DeskPhone phone;
    /**
     * Everything the DeskPhone prints collects here and is never cleared. phoneSaid searches the
     * whole text, so each search needs text that earlier tests did not already produce.
     */
    static final ByteArrayOutputStream phoneOutput = new ByteArrayOutputStream();
    /**
     * Config and contacts files are read from and written to this directory.
     */
    static File home = new File(System.getProperty("user.home"));
    /**
     * Set by start(); closeWindows checks it for null because some tests never create a program.
     */
    CallScape app;

    @BeforeAll
    static void startServer() throws Exception {
        // Server output goes to a buffer that is never read. The returned port is the one the
        // program is later pointed at.
        server = new NexusServer("stubs/nexus-data.properties", new PrintStream(new ByteArrayOutputStream(), true));
        port = server.start(0, null, null);
        phone = new DeskPhone(0, "push", "push123", new PrintStream(phoneOutput, true));
        // Registers the user's phone at the DeskPhone's address so pushes for uid-101 go there.
        // pushFailuresAreShown changes this address for a while and restores it.
        server.command("reg uid-101,true,localhost:" + phone.getPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        phone.stop();
    }

    static void phoneSaid(String text) throws Exception {
        waitFor(() -> phoneOutput.toString().contains(text));
    }

    @BeforeEach
    void freshHome() {
        home.mkdirs();
        // Removing the saved config and contacts means no DID, PIN or auto-login carries over.
        // Without this, the saved PIN of savedPinIsEncryptedAndLogsInByItself would log later
        // tests in by itself.
        new File(home, Label.CONFIG_FILENAME).delete();
        new File(home, "contacts.cfg").delete();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Logging out first ends the server connection. Windows are only hidden, not disposed, so
        // they stay in Window.getWindows(), which is why messageShown also checks visibility.
        EventQueue.invokeAndWait(() -> {
            if (app != null && app.connection != null) {
                app.logout();
            }
            for (Window window : Window.getWindows()) {
                window.setVisible(false);
            }
        });
    }

    static void idle() throws Exception {
        // An empty event returns only after every event queued before it has run.
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Waits until the condition, read on the event dispatch thread, holds.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] holds = new boolean[1];
        // 200 tries 50 ms apart give the condition roughly ten seconds. After that, assertTrue
        // fails with the last reading.
        for (int i = 0; i < 200; i++) {
            EventQueue.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
            if (holds[0]) {
                // Lets events queued together with the change finish before the caller goes on.
                idle();
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(holds[0]);
    }

    /**
     * Points the program at the stand-in before its first event (an automatic login) runs.
     */
    void start() throws Exception {
        EventQueue.invokeAndWait(() -> {
            app = new CallScape();
            app.cfg.config.setProperty("server", "ws://localhost:" + port + "/");
        });
        // Lets the program's first queued event run before the test continues.
        idle();
    }

    void loggedIn() throws Exception {
        start();
        EventQueue.invokeAndWait(() -> app.login(DID, PIN, true));
        // Five tiles mark the full board; later tests look up tiles by uid and count on all of
        // them being there.
        waitFor(() -> app.callscape.isVisible() && app.callscape.tiles.size() == 5);
    }

    static Properties prefs() {
        Properties prefs = new Properties();
        // Reads the saved file afresh on each call. The IOException is rethrown unchecked so
        // prefs() can be used inside BooleanSupplier conditions, which cannot throw checked
        // exceptions.
        try (FileInputStream in = new FileInputStream(new File(home, Label.CONFIG_FILENAME))) {
            prefs.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return prefs;
    }

    List<String> lastNames() {
        List<String> names = new ArrayList<String>();
        for (Component c : app.callscape.tilesP.getComponents()) {
            // Follows the order of the tile components on the board, so the list shows the effect
            // of sorting and hiding.
            names.add(((Tile) c).phone.getLastName());
        }
        return names;
    }

    static boolean messageShown(String text) {
        for (Window window : Window.getWindows()) {
            // Counts only a visible MessageF whose label matches the text exactly.
            if (window instanceof MessageF && window.isVisible() && text.equals(((MessageF) window).messageL.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    void startOpensTheLoginWindow() throws Exception {
        start();
        // With the home files removed there is no saved login, so the first event shows the login
        // window with its default prompt.
        waitFor(() -> app.login.isVisible() && "Please enter your Phone Number & PIN".equals(app.login.reasonL.getText()));
    }

    @Test
    void loginShowsTheBoardTheOwnPhoneAndTheWelcome() throws Exception {
        loggedIn();
        EventQueue.invokeAndWait(() -> {
            assertFalse(app.login.isVisible());
            assertEquals(DID, app.callscape.getUserPhone().getDid());
            assertEquals("101", app.callscape.userExtL.getText());
        });
        waitFor(() -> messageShown("Welcome to the Nexus stand-in of Example Enterprise."));
    }

    @Test
    void loginRefusesMissingLetteredAndWrongPins() throws Exception {
        start();
        EventQueue.invokeAndWait(() -> {
            // Empty and non-numeric PINs are refused within the login call itself, since the
            // assertions run in the same event.
            app.login(DID, "", true);
            assertEquals("Account & PIN are required", app.login.reasonL.getText());
            app.login(DID, "12a4", true);
            assertEquals("PIN must be a numeric value", app.login.reasonL.getText());

            // Saving PINs is switched on so the test can check that the refusal also removes the
            // saved PIN.
            app.cfg.savePin = true;
            app.login(DID, "9999", true);
        });
        // The stand-in's refusal arrives later, in an event of its own that shows the reason and
        // clears the PIN.
        waitFor(() -> "Invalid Number or PIN".equals(app.login.reasonL.getText()) && app.login.loginB.isEnabled()
                && app.cfg.pin == null && prefs().getProperty("pin") == null);

        EventQueue.invokeAndWait(() -> {
            // A host containing a space fails inside the login call, and the button is usable
            // again at once.
            app.cfg.config.setProperty("server", "ws://local host/");
            app.login(DID, PIN, true);
            assertEquals("Connection Failure", app.login.reasonL.getText());
            assertTrue(app.login.loginB.isEnabled());
        });
    }

    @Test
    void unreachableServerKeepsReconnecting() throws Exception {
        start();
        // These properties are set off the event thread, before the login event runs. Nothing is
        // expected to answer on port 1, so the program keeps retrying, with its login button
        // disabled meanwhile.
        app.cfg.config.setProperty("server", "ws://localhost:1/");
        app.cfg.config.setProperty("reconnectDelay", "1");
        app.cfg.config.setProperty("maxReconnectDelay", "1");
        EventQueue.invokeAndWait(() -> app.login(DID, PIN, true));
        waitFor(() -> "Reconnecting ...".equals(app.login.reasonL.getText()) && !app.login.loginB.isEnabled());
    }

    @Test
    void presenceEventsChangeTilesAndTheUserPanel() throws Exception {
        loggedIn();
        // Waits for idle first so each later step starts from a known icon.
        waitFor(() -> app.callscape.tiles.get("uid-103").bgB.getIcon() == Constant.idleBg);

        server.command("busy uid-103,true");
        waitFor(() -> app.callscape.tiles.get("uid-103").bgB.getIcon() == Constant.busyBg);
        // While busy, the tile keeps the busy icon even after the phone unregisters; only the
        // registered flag changes.
        server.command("reg uid-103,false");
        waitFor(() -> app.callscape.tiles.get("uid-103").bgB.getIcon() == Constant.busyBg
                && !app.callscape.tiles.get("uid-103").phone.isRegistered());
        server.command("busy uid-103,false");
        // Once the phone is neither busy nor registered, the tile goes offline.
        waitFor(() -> app.callscape.tiles.get("uid-103").bgB.getIcon() == Constant.offlineBg);
        // Registers uid-103 again, because the server's state outlives this test.
        server.command("reg uid-103,true,localhost:8083");

        // The first number after the uid is the voicemail count shown on the user panel's button.
        server.command("mwi uid-101,3,1,0,0");
        waitFor(() -> "3".equals(app.callscape.vmB.getText()));
    }

    @Test
    void settingsSortResizeFilterAndAreSaved() throws Exception {
        loggedIn();
        EventQueue.invokeAndWait(() -> {
            SettingF settings = new SettingF(app.cfg, app.connection, app.callscape, app.login);
            settings.setVisible(true);
            settings.sortByCB.setSelectedIndex(Constant.SORTBY_LAST_NAME);
            // Size index 2 is saved as 65 and gives tiles 154 pixels wide, as the assertions below
            // check.
            settings.sizeCB.setSelectedIndex(2);
            settings.hideUnregisteredPhonesCB.setSelected(true);
            settings.saveB.doClick();
            // Sorted by last name with unregistered phones hidden, four of the five tiles remain.
            // Saving applies at once, within the same event.
            assertEquals(List.of("Adams", "Jones", "Lee", "Smith"), lastNames());
            assertEquals(154, app.callscape.tiles.get("uid-101").getPreferredSize().width);
            assertEquals("2", prefs().getProperty("sortBy"));
            assertEquals("65", prefs().getProperty("size"));

            settings.setVisible(true);
            settings.sortByCB.setSelectedIndex(Constant.SORTBY_STATUS);
            settings.useListRB.setSelected(true);
            settings.hideUnregisteredPhonesCB.setSelected(false);
            // In list mode, rows 1 and 2 of the phone table's first column pick the monitored
            // phones, so only those two tiles are shown.
            settings.phonesT.getModel().setValueAt(true, 1, 0);
            settings.phonesT.getModel().setValueAt(true, 2, 0);
            settings.saveB.doClick();
            assertEquals(2, lastNames().size());
            assertEquals(2, app.cfg.monitoreds.size());
            assertEquals("false", prefs().getProperty("showAllPhones"));

            settings.setVisible(true);
            // A call URL containing a space is refused: the dialog stays open, and neither the
            // preferences nor the config get a callUrl.
            settings.callUrlTF.setText("http://crm.example/find?number= %callers_number%");
            settings.saveB.doClick();
            assertTrue(settings.isVisible());
            assertNull(prefs().getProperty("callUrl"));
            assertNull(app.cfg.callUrl);
            // A URL without a scheme is refused too; only the well-formed one closes the dialog
            // and is saved.
            settings.callUrlTF.setText("crm.example/find");
            settings.saveB.doClick();
            assertTrue(settings.isVisible());
            settings.callUrlTF.setText("http://crm.example/find?number=%callers_number%");
            settings.saveB.doClick();
            assertFalse(settings.isVisible());
            assertEquals("http://crm.example/find?number=%callers_number%", prefs().getProperty("callUrl"));
        });
    }

    @Test
    void logoutReturnsToTheLoginWindow() throws Exception {
        start();
        EventQueue.invokeAndWait(() -> {
            // Logs in through the window's own fields and button, with the DID to be saved.
            app.login.didTF.setText(DID);
            app.login.pinPF.setText(PIN);
            app.login.saveDidCB.setSelected(true);
            app.login.loginB.doClick();
        });
        waitFor(() -> app.callscape.isVisible());
        EventQueue.invokeAndWait(() -> {
            SettingF settings = new SettingF(app.cfg, app.connection, app.callscape, app.login);
            settings.setVisible(true);
            settings.saveDidCB.setSelected(false);
            settings.saveB.doClick();
            app.logout();
            assertFalse(app.callscape.isVisible());
            assertTrue(app.login.isVisible());
            assertEquals("Logout successful", app.login.reasonL.getText());
            // Unticking saveDid in the settings also clears the checkbox in the login window that
            // logout shows.
            assertFalse(app.login.saveDidCB.isSelected());
            // Logs in again with the values still in the login fields.
            app.login.loginB.doClick();
        });
        waitFor(() -> app.callscape.isVisible());
        assertEquals("false", prefs().getProperty("saveDid"));
    }

    @Test
    void savedPinIsEncryptedAndLogsInByItself() throws Exception {
        start();
        // Both flags are set directly on the config, off the event thread, before the login event.
        app.cfg.savePin = true;
        app.cfg.autoLogin = true;
        EventQueue.invokeAndWait(() -> app.login(DID, PIN, true));
        waitFor(() -> app.callscape.isVisible());
        String stored = prefs().getProperty("pin");
        // The saved PIN differs from the typed one, and Helper.decrypt gives the typed one back.
        assertNotEquals(PIN, stored);
        assertEquals(PIN, Helper.decrypt(stored));
        EventQueue.invokeAndWait(() -> app.logout());

        // A second program in the same home reads the saved PIN and the auto-login flag and
        // reaches the full board without any login call.
        start();
        waitFor(() -> app.callscape.isVisible() && app.callscape.tiles.size() == 5);
    }

    @Test
    void preferencesMoveFromTheLegacyFile() throws Exception {
        // The real OS name is kept so the finally block can restore it for the other tests.
        String os = System.getProperty("os.name");
        File legacy = new File(home, Label.CONFIG_FILENAME);
        try (FileWriter out = new FileWriter(legacy)) {
            out.write("did=2065550102\n");
        }
        // Claiming Windows makes Config move the old file to PREF_CFG: the old file disappears and
        // its did is kept. The new file is deleted afterwards.
        System.setProperty("os.name", "Windows 10");
        try {
            Config cfg = new Config();
            assertFalse(legacy.exists());
            assertTrue(new File(Config.PREF_CFG).exists());
            assertEquals("2065550102", cfg.did);
            new File(Config.PREF_CFG).delete();
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    void favoritesAreEditedImportedKeptAndNameRecentCalls() throws Exception {
        loggedIn();
        File file = new File(home, "import.csv");
        File empty = new File(home, "empty.csv");
        File twoFields = new File(home, "two.csv");
        try (FileWriter out = new FileWriter(file); FileWriter none = new FileWriter(empty); FileWriter two = new FileWriter(twoFields)) {
            // Three lines: one valid, one malformed, and one whose number matches the favorite
            // added below, only written differently.
            out.write("Yan,Wu,2065550177\nbad line\nZed,Park,(206) 555-0199\n");
            two.write("only,two\n");
        }
        DialPadF dialpad = app.dialpad;
        EventQueue.invokeAndWait(() -> {
            EditContactD edit = new EditContactD(dialpad, app.contacts);
            // An empty phone marks a new contact.
            edit.phone = "";
            edit.firstTF.setText("Zoe");
            edit.lastTF.setText("Park");
            edit.phoneTF.setText("206-555-0199");
            edit.saveB.doClick();
            assertEquals(1, dialpad.favoritesT.getRowCount());

            edit = new EditContactD(dialpad, app.contacts);
            // Giving the existing number opens the contact for editing rather than adding a second
            // row. The lookup below finds it by digits alone, so formatting is ignored when
            // numbers are compared.
            edit.phone = "(206) 555-0199";
            edit.firstTF.setText("Zoe");
            edit.lastTF.setText("Parker");
            edit.phoneTF.setText("(206) 555-0199");
            edit.saveB.doClick();
            assertEquals("Zoe Parker", app.findName("2065550199"));

            // The import counts one new, one duplicate (the same digits as Zoe's number in another
            // format) and one invalid line.
            assertEquals("<html>Favorites imported: 1<br>Duplicates: 1<br>Invalid: 1</html>", dialpad.importMessage(file));
            // The import does not overwrite the name of the existing favorite, and saving keeps
            // the row order.
            assertEquals("Parker", dialpad.favoritesT.getValueAt(0, 1));
            app.contacts.save();
            assertEquals("Parker", dialpad.favoritesT.getValueAt(0, 1));
            assertEquals("Wu", dialpad.favoritesT.getValueAt(1, 1));
            assertEquals(Constant.ERR_FAV_IMPORT_NO_CONTENT, dialpad.importMessage(empty));
            assertEquals(Constant.ERR_FAV_IMPORT_INVALID_FORMAT, dialpad.importMessage(twoFields));

            // Removing by the formatted number leaves only the edited favorite.
            app.contacts.remove("(206) 555-0177");
            app.contacts.save();
            assertEquals(1, dialpad.favoritesT.getRowCount());
        });
        // A new Contact reads the saved file, showing that the edit and the removal were written
        // out.
        assertEquals("Zoe Parker", new Contact().findName("(206) 555-0199"));
        assertNull(new Contact().findName("2065550177"));

        server.command("call uid-101,2065550199,Caller,Sales,true");
        // The call may land in either history window, depending on whether pushes are supported,
        // so the rows of both are added up.
        waitFor(() -> dialpad.callHistory.historyT.getRowCount() + app.callHistory.historyT.getRowCount() == 1);
        CallHistoryF history = app.isPushRequestSupported() ? dialpad.callHistory : app.callHistory;
        // The history names the caller by the matching favorite, not by the name the server sent.
        EventQueue.invokeAndWait(() -> assertEquals("Zoe Parker", history.historyT.getValueAt(0, 3)));
    }

    @Test
    void recentCallsAreTheOwnPhonesNewestFirstAndLimited() throws Exception {
        loggedIn();
        // Keeps at most two calls.
        app.cfg.callHistory = 2;
        CallHistoryF history = app.callHistory;
        com.dranetor.nexusapi.client.Phone other = app.connection.getPhone("uid-102");
        EventQueue.invokeAndWait(() -> {
            // A call on another phone is left out of the user's history.
            history.add(other, "2065550111", "Other", null, true, false, false);
            history.add(app.callscape.getUserPhone(), "2065550122", "First", null, true, false, false);
            history.add(app.callscape.getUserPhone(), "2065550133", "Second", "Sales", false, false, false);
            history.add(app.callscape.getUserPhone(), "2065550144", "Third", null, true, false, false);
            // Of the user's three calls, only the newest two remain. The third is on top with its
            // number formatted and marked In; the second, made with false in that position, shows
            // as Out.
            assertEquals(2, history.historyT.getRowCount());
            assertEquals("(206) 555-0144", history.historyT.getValueAt(0, 2));
            assertEquals("In", history.historyT.getValueAt(0, 1));
            assertEquals("Second", history.historyT.getValueAt(1, 3));
            assertEquals("Out", history.historyT.getValueAt(1, 1));
        });
    }

    void press(String keys) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Component key : app.dialpad.keysP.getComponents()) {
                // Clicks happen in the panel's component order, not the string's, and each
                // matching key is clicked once however often it appears.
                if (keys.contains(((javax.swing.JButton) key).getText())) {
                    ((javax.swing.JButton) key).doClick();
                }
            }
        });
    }

    @Test
    void doubleClickOnACallableTileCallsIt() throws Exception {
        loggedIn();
        EventQueue.invokeAndWait(() -> {
            Tile carol = app.callscape.tiles.get("uid-103");
            // A click count of 2 makes this a double click on the tile.
            carol.clickTile(new MouseEvent(carol, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        // The DeskPhone logs the push request that dials uid-103's number.
        phoneSaid("POST /push application/x-com-polycom-spipx <PolycomIPPhone><Data priority='Critical'>tel:\\\\2065550103</Data>");
    }

    @Test
    void dialPadDialsAndPressesKeysDuringACall() throws Exception {
        loggedIn();
        press("20");
        EventQueue.invokeAndWait(() -> {
            assertEquals("20", app.dialpad.numberTF.getText());
            app.dialpad.numberTF.setText("2065550102");
            app.dialpad.dialB.doClick();
        });
        phoneSaid("tel:\\\\2065550102</Data>");
        waitFor(() -> "Bob Smith".equals(app.dialpad.nameL.getText()));

        // While the user's phone is busy, a keypad press is sent to the phone as a key instead of
        // being typed into the number field. Busy is cleared in the finally block for later tests.
        server.command("busy uid-101,true");
        try {
            waitFor(() -> app.callscape.getUserPhone().isBusy());
            press("7");
            phoneSaid("Key:DialPad7</Data>");
        } finally {
            server.command("busy uid-101,false");
        }
    }

    @Test
    void incomingCallPopsUpAndIsAnsweredRejectedAndListed() throws Exception {
        loggedIn();
        // The caller's digits replace the placeholder in this URL on the popup.
        app.cfg.callUrl = "http://crm.example/find?number=%callers_number%";
        app.contacts.add("Zoey", "Fav", "2065550199");
        server.command("call uid-101,2065550199,Zoe Park,Sales,true");
        waitFor(() -> app.notification.isVisible());
        EventQueue.invokeAndWait(() -> {
            assertEquals("Incoming Call", app.notification.titleL.getText());
            assertTrue(app.notification.contentL.getText().contains("Sales</td>"));
            // The favorite's name is shown instead of the name the server sent, and the number is
            // formatted.
            assertTrue(app.notification.contentL.getText().contains("Zoey Fav<br>(206) 555-0199"));
            assertEquals("http://crm.example/find?number=2065550199", app.notification.url);
            assertEquals("View Contact", app.notification.urlB.getText());
            assertEquals("Zoey Fav", app.dialpad.callHistory.historyT.getValueAt(0, 3));
            app.notification.answerB.doClick();
        });
        // Answering pushes a key press to the DeskPhone; rejecting pushes a different one.
        phoneSaid("Key:Handsfree</Data>");

        server.command("call uid-101,2065550188,Sam Gray,Support,true");
        waitFor(() -> app.notification.contentL.getText().contains("Sam Gray"));
        EventQueue.invokeAndWait(() -> app.notification.rejectB.doClick());
        phoneSaid("Key:Softkey3</Data>");

        // With popups off and focus on, a call brings the board forward without a notification,
        // and it is still added to the history.
        app.cfg.notifyCall = false;
        app.cfg.focusCall = true;
        EventQueue.invokeAndWait(() -> app.callscape.setVisible(false));
        server.command("call uid-101,2065550177,Kim Lo,Sales,true");
        waitFor(() -> app.callscape.isVisible() && !app.notification.isVisible()
                && app.dialpad.callHistory.historyT.getRowCount() == 3);
    }

    @Test
    void risingVoicemailCountPopsUpUrgentFirst() throws Exception {
        loggedIn();
        server.command("mwi uid-101,1,0,0,0");
        // The count is shown, and this report brings no popup.
        waitFor(() -> "1".equals(app.callscape.vmB.getText()) && !app.notification.isVisible());
        server.command("mwi uid-101,2,0,1,0");
        // A higher count that includes an urgent message gives the urgent text and a link to the
        // voicemail page.
        waitFor(() -> app.notification.isVisible());
        EventQueue.invokeAndWait(() -> {
            assertEquals("New Urgent Voicemail", app.notification.contentL.getText());
            assertEquals("View Voicemail(s)", app.notification.urlB.getText());
            assertEquals(app.cfg.getVmUrl(), app.notification.url);
        });

        // With focusMail on, a new voicemail also brings the hidden board to the front.
        app.cfg.focusMail = true;
        EventQueue.invokeAndWait(() -> app.callscape.setVisible(false));
        server.command("mwi uid-101,3,0,1,0");
        waitFor(() -> "New Voicemail".equals(app.notification.contentL.getText()) && app.callscape.isVisible());

        // A falling count brings nothing forward; the busy tile shows that the count was handled.
        EventQueue.invokeAndWait(() -> app.callscape.setVisible(false));
        server.command("mwi uid-101,2,1,1,0");
        server.command("busy uid-103,true");
        try {
            waitFor(() -> "2".equals(app.callscape.vmB.getText()) && app.callscape.tiles.get("uid-103").bgB.getIcon() == Constant.busyBg);
            EventQueue.invokeAndWait(() -> assertFalse(app.callscape.isVisible()));
        } finally {
            server.command("busy uid-103,false");
        }
    }

    @Test
    void droppedTextWithOneNumberDialsItAndWithSeveralOffersThem() throws Exception {
        loggedIn();
        // Text holding one number dials it at once.
        drop("Please call 206-555-0105 today");
        phoneSaid("tel:\\\\2065550105</Data>");
        // Text holding two numbers opens a choice window whose first row ends with a button for
        // the second number.
        drop("Ann 2065550101 or Bob 2065550102");
        waitFor(() -> app.phoneDnD.dialOption.isVisible()
                && "2065550102".equals(((javax.swing.JButton) ((java.awt.Container) app.phoneDnD.dialOption.textP.getComponent(0)).getComponent(4)).getText()));
    }

    /**
     * Drags the text with the mouse from a field of its own onto the board.
     */
    void drop(String text) throws Exception {
        // Arrays let the lambdas hand back what they create on the event thread.
        javax.swing.JFrame[] source = new javax.swing.JFrame[1];
        javax.swing.JTextField[] field = new javax.swing.JTextField[1];
        java.awt.Point[] fromTo = new java.awt.Point[2];
        EventQueue.invokeAndWait(() -> {
            source[0] = new javax.swing.JFrame();
            field[0] = new javax.swing.JTextField(text);
            for (Window window : Window.getWindows()) {
                // Message windows such as the welcome are closed so none covers the drop target.
                if (window instanceof MessageF) {
                    window.dispose();
                }
            }
            field[0].setDragEnabled(true);
            source[0].add(field[0]);
            // The source window sits to the right of the board, with no overlap, so the drag
            // crosses from one to the other.
            source[0].setBounds(700, 50, 300, 60);
            source[0].setVisible(true);
            app.callscape.setBounds(0, 0, 300, 600);
            app.callscape.toFront();
        });
        // Gives the windows time to appear on screen before their positions are read.
        Thread.sleep(500);
        EventQueue.invokeAndWait(() -> {
            field[0].selectAll();
            fromTo[0] = field[0].getLocationOnScreen();
            fromTo[1] = app.callscape.phonesSP.getLocationOnScreen();
        });
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(20);
        java.awt.Point from = fromTo[0];
        java.awt.Point to = fromTo[1];
        // Presses 30 by 8 pixels inside the field, over the selected text.
        robot.mouseMove(from.x + 30, from.y + 8);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 40; i++) {
            // Moves in 40 steps along a straight line to 150 pixels right and down inside the
            // phone panel. For example, step 20 is halfway, and integer division ends exactly on
            // the target at step 40. Gradual movement lets Swing recognise a drag.
            robot.mouseMove(from.x + 30 + (to.x + 150 - from.x - 30) * i / 40, from.y + 8 + (to.y + 150 - from.y - 8) * i / 40);
        }
        // Pauses over the target before releasing so the drop lands there.
        Thread.sleep(300);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        EventQueue.invokeAndWait(() -> source[0].dispose());
    }

    @Test
    void pushFailuresAreShown() throws Exception {
        loggedIn();
        // No DeskPhone listens on port 1, so the push fails and the program shows its
        // cannot-connect message.
        server.command("reg uid-101,true,localhost:1");
        try {
            waitFor(() -> "localhost:1".equals(app.callscape.getUserPhone().getPrivateIp()));
            EventQueue.invokeAndWait(() -> app.call("2065550103", "Carol Jones"));
            waitFor(() -> messageShown(Constant.ERR_CANT_CONNECT_TO_PHONE));
        } finally {
            server.command("reg uid-101,true,localhost:" + phone.getPort());
        }
        EventQueue.invokeAndWait(() -> app.logout());

        start();
        // Logs in as the account whose phone is uid-104.
        EventQueue.invokeAndWait(() -> app.login("2065550104", "4321", true));
        waitFor(() -> app.callscape.isVisible());
        // Registers uid-104 without an address, so calling out reports that the phone has no
        // private IP.
        server.command("reg uid-104,true");
        try {
            waitFor(() -> app.canCallOut());
            EventQueue.invokeAndWait(() -> app.call("2065550103", "Carol Jones"));
            waitFor(() -> messageShown(Constant.ERR_NO_PRIVATE_IP_ADDR));
        } finally {
            // Leaves uid-104 unregistered again, as the other tests expect.
            server.command("reg uid-104,false");
        }
    }

    @Test
    void pushDashboardLaysOutItsTemplate() throws Exception {
        EventQueue.invokeAndWait(() -> {
            PushDashboardF dashboard = new PushDashboardF(null);
            // Loading the template fills a three-column grid, starting with the line label and
            // having the voicemail label fourth.
            dashboard.loadTemplate("9614", "Polycom_IP650", "4.0.1.14498", 1);
            assertEquals(3, ((java.awt.GridLayout) dashboard.dashboardP.getLayout()).getColumns());
            assertEquals("Line 1", ((javax.swing.JLabel) dashboard.dashboardP.getComponent(0)).getText());
            assertEquals("Voicemail", ((javax.swing.JLabel) dashboard.dashboardP.getComponent(3)).getText());
        });
    }

    @Test
    void windowsClampOntoTheScreenMaximizeAndClose() throws Exception {
        start();
        MessageF[] frame = new MessageF[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new MessageF("<html>test</html>");
            frame[0].setVisible(true);
            // Puts the message window far off screen.
            frame[0].setLocation(-500, -500);
        });
        Thread.sleep(300);
        // Releasing the title bar pulls the window back to the top-left corner of its screen.
        EventQueue.invokeAndWait(() -> frame[0].titleBMouseReleased());
        waitFor(() -> frame[0].getX() == frame[0].getScreen().x && frame[0].getY() == frame[0].getScreen().y);

        EventQueue.invokeAndWait(() -> {
            CallScapeF main = app.callscape;
            main.setVisible(true);
            // The maximize button switches between maximized and restored, and its icon changes to
            // match.
            main.maximizedB.doClick();
            assertEquals(Constant.restore, main.maximizedB.getIcon());
            main.maximizedB.doClick();
            assertEquals(Constant.maximize, main.maximizedB.getIcon());

            frame[0].okB.doClick();
            // OK disposes the message window, not just hiding it.
            assertFalse(frame[0].isDisplayable());
        });
    }
}
