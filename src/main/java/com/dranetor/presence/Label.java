/*
 * Public static strings used across the program: the name used as the window title, an
 * organisation name, help and home links, the configuration file name, and its per-platform folder
 * paths. It also holds a message for users who are still on a temporary PIN.
 */
package com.dranetor.presence;

public class Label {

    /**
     * GradientFrame reads this as its window title.
     */
    public static String NAME = "Ring-Scape";
    public static String COMPANY = "Example Voice, Inc.";
    public static String HOME_URL = "https://www.voiceco.example/visitor/voice/ringscape/index.asp";
    public static String HELP_URL = "https://www.voiceco.example/visitor/voice/ringscape/index.asp";

    public static String CONFIG_FILENAME = "ringscape.cfg";

    /**
     * Path segments that begin and end with a slash; the Windows and macOS variants differ.
     */
    public static String WIN_CONFIG_PATH = "/AppData/Roaming/VoiceCo/RingScape/";
    public static String MAC_CONFIG_PATH = "/Library/Preferences/RingScape/";

    /**
     * A vertical bar splits this value into a leading link and an HTML body that uses a line break
     * and an anchor.
     */
    public static String UNINITIALIZED_PIN_MSG =
            "http://cp.voiceco.example/voice/|<html>You have entered your temporary PIN. The temporary PIN must be updated prior to logging into Ring-Scape.<br>"
            + "You may update your PIN at <a href=#>http://cp.voiceco.example/voice/</a> or by accessing your voicemail directly through your phone.</html>";

}
