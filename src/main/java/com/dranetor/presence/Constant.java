/*
 * Shared application settings: HTML error messages, dial-string limits, colors, layout sizes, sort
 * codes and the image icons the UI draws. Icons and the mutable widths are static fields filled in
 * by the constructor. The constructor stores the Config, loads the size-independent images from
 * the package root, then calls init() for the status and toolbar icons and initTile(3) for the
 * tile backgrounds, both taken from the folder named by cfg.size. scale, init and initTile all
 * read the static cfg, so the constructor must run before any of them. initTile caches on
 * extension length and size, rebuilding tile images and widths only when either changes.
 */
package com.dranetor.presence;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

public class Constant {

    public static final String VERSION = "2.2.1";
    /**
     * Built once at class load from VERSION, "-r" and whatever Helper.getManifest returns for
     * Build-Revision.
     */
    public static final String FULL_VERSION = VERSION + "-r" + Helper.getManifest("Build-Revision");

    /**
     * Static and assigned only by the constructor; until then it is null, and scale, init and
     * initTile throw NullPointerException on cfg.size.
     */
    static Config cfg;

    /**
     * These messages start with <html>, so Swing labels render the bold red heading and the line
     * break.
     */
    public static final String ERR_NO_PRIVATE_IP_ADDR = "<html><b><font color=red>Error - Local network address for phone is unavailable.</font></b><br>" +
            "Try restarting your phone. If the problem persists, please contact Customer Service.";
    public static final String ERR_CANT_CONNECT_TO_PHONE = "<html><b><font color=red>Error - Can't connect to phone.</font></b><br>Make sure your phone is in the same local " +
            "network as the computer that is running " + Label.NAME + ".</html>";

    public static final String ERR_FAV_IMPORT_NO_CONTENT = "<html><b><font color=red>Error - Unable to import favorites.</font></b><br>File error or file is empty.</html>";
    public static final String ERR_FAV_IMPORT_INVALID_FORMAT = "<html><b><font color=red>Error - Unable to import favorites.</font></b><br>No contacts were imported.</html>";

    /**
     * Inclusive bounds that Contact.isValidPhone applies to the raw string's length, separators
     * included.
     */
    public static final int MIN_DIAL_STRING = 3;
    public static final int MAX_DIAL_STRING = 23;

    static final String CALLER_NUMBER = "%callers_number%";
    static final String CALLER_NAME = "%callers_name%";
    static final String GROUP_NAME = "%group_name%";

    static final int ERROR = -1;
    static final int INFO = 0;
    static final int MESSAGE = 1;

    /**
     * RED and GREEN equal the No and Yes button colors in ConfirmD, and GREEN also colors the call
     * buttons in DialOptionF; GRADIENT_A and GRADIENT_B equal the shades of the ConfirmD title
     * gradient.
     */
    static final Color RED = new Color(91, 32, 32);
    static final Color RED2 = new Color(126, 53, 53);
    static final Color GREEN = new Color(56, 91, 32);
    static final Color GREEN2 = new Color(83, 126, 53);
    static final Color GRAY = new Color(76, 76, 76);
    static final Color GRAY2 = new Color(43, 43, 43);
    static final Color BLUE = new Color(51, 98, 140);
    static final Color GRADIENT_A = new Color(68, 67, 67);
    static final Color GRADIENT_B = new Color(43, 43, 43);
    static final Color TEXT_BG_COLOR = new Color(66, 66, 68);

    static final int LOC_TOP_LEFT = 0;
    static final int LOC_BOTTOM_LEFT =1;
    static final int LOC_TOP_RIGHT = 2;
    static final int LOC_BOTTOM_RIGHT = 3;

    /**
     * Pixel sizes at 100 percent; appMinWidth adds APP_SLIDER and APP_BORDER without scaling them.
     */
    static final int APP_TITLE = 42;
    static final int APP_SLIDER = 19;
    static final int APP_BORDER = 8;
    /**
     * These are percentage values of cfg.size. cfg.size also names the resource folder,
     * "/com/dranetor/presence/<size>/", so each size in use needs its own folder of images.
     */
    static final int SIZE_LARGE = 100;
    static final int SIZE_MEDIUM = 80;
    static final int SIZE_SMALL = 65;
    static final int ENTERPRISE_FONT_SIZE = 16;
    static final int USER_EXT_WIDTH = 57;
    /**
     * Scaled tile width plus the fixed slider and border allowances. For example, cfg.size 80 with
     * extension length 3 gives ceil(0.8*236) = 189, plus 19 and 8, for 216. It reads
     * TOTAL_TILE_WIDTH, so the result follows the last initTile call.
     */
    static int appMinWidth(){
        return scale(TOTAL_TILE_WIDTH) + APP_SLIDER + APP_BORDER;
    }
    /**
     * initTile widens this by 15 for each extension digit beyond 3; it starts at the 3-digit width
     * of 57.
     */
    static int TOTAL_USER_EXT_WIDTH = USER_EXT_WIDTH;
    static final int USER_VM_WIDTH = 43;
    static final int USER_HEIGHT = 82;
    static final int VM_FONT_SIZE = 10;
    static final int STATUS_FONT_SIZE = 14;
    static final int EXT_FONT_SIZE = 20;
    static final int NAME_FONT_SIZE = 16;
    static final int PHONE_ONLY_FONT_SIZE = 20;
    /**
     * Base tile width for extensions of up to 3 digits. Each further digit adds
     * TILE_ADD_EXT_WIDTH, so a 5-digit extension gives 236 + 2*15 = 266 before scaling.
     */
    static final int TILE_WIDTH = 236;
    static final int TILE_ADD_EXT_WIDTH = 15;
    /**
     * Recomputed by initTile and kept unscaled, so readers apply scale themselves, as appMinWidth
     * does.
     */
    static int TOTAL_TILE_WIDTH = TILE_WIDTH;
    static final int TILE_HEIGHT = 56;
    static final long DISPLAY_TIME = 8000;
    static final long ACTIONABLE_DISPLAY_TIME = 10000;

    /**
     * Not final, so it can be reassigned at run time; it carries the numbered brace placeholders
     * {0} and {1}.
     */
    static String DEFAULT_TELEWEB_URL = "https://route.example/im/route.action?did={0}&epin={1}&login";

    static final int SORTBY_EXT = 0;
    static final int SORTBY_FIRST_NAME = 1;
    static final int SORTBY_LAST_NAME = 2;
    static final int SORTBY_NUMBER = 3;
    static final int SORTBY_STATUS = 4;

    /**
     * Null until the constructor, init or initTile assigns them; initTile rebuilds the Bg tiles
     * whenever the extension length or size changes.
     */
    static ImageIcon busy;
    static ImageIcon busyCallable;
    static ImageIcon idle;
    static ImageIcon idleCallable;
    static ImageIcon offline;
    static ImageIcon busyBg;
    static ImageIcon idleBg;
    static ImageIcon offlineBg;
    static ImageIcon company;
    static ImageIcon companyLogo;
    static ImageIcon userBusyBg;
    static ImageIcon userIdleBg;
    static ImageIcon userOfflineBg;

    static ImageIcon vm;
    static ImageIcon on_vm;
    static ImageIcon dialpad;
    static ImageIcon on_dialpad;
    static ImageIcon callHistory;
    static ImageIcon on_callHistory;

    static ImageIcon callNotify;
    static ImageIcon vmNotify;
    static ImageIcon vmUrgentNotify;

    static ImageIcon maximize;
    static ImageIcon on_maximize;
    static ImageIcon restore;
    static ImageIcon on_restore;
    static ImageIcon collapse;
    static ImageIcon on_collapse;

    static ImageIcon error;
    static ImageIcon msg;

    static ImageIcon dialpadText;

    /**
     * Cache keys for initTile. Both start at 0, and the busyBg null check forces the first build
     * even if the keys happen to match.
     */
    static int currentExtLength;
    static int currentSize;

    public Constant(Config cfg) {
        Constant.cfg = cfg;
        // These paths sit at the package root rather than in a size folder, so these images do not
        // change with cfg.size.
        company = new ImageIcon(getClass().getResource("/com/dranetor/presence/company.png")); // NOI18N
        companyLogo = new ImageIcon(getClass().getResource("/com/dranetor/presence/companyLogo.png")); // NOI18N
        maximize = new ImageIcon(getClass().getResource("/com/dranetor/presence/maximize.png")); // NOI18N
        on_maximize = new ImageIcon(getClass().getResource("/com/dranetor/presence/on_maximize.png")); // NOI18N
        restore = new ImageIcon(getClass().getResource("/com/dranetor/presence/restore.png")); // NOI18N
        on_restore = new ImageIcon(getClass().getResource("/com/dranetor/presence/on_restore.png")); // NOI18N
        collapse = new ImageIcon(getClass().getResource("/com/dranetor/presence/collapse.png")); // NOI18N
        on_collapse = new ImageIcon(getClass().getResource("/com/dranetor/presence/on_collapse.png")); // NOI18N
        error = new ImageIcon(getClass().getResource("/com/dranetor/presence/error.png")); // NOI18N
        msg = new ImageIcon(getClass().getResource("/com/dranetor/presence/info.png")); // NOI18N
        callNotify = new ImageIcon(getClass().getResource("/com/dranetor/presence/callNotifyIcon.png")); // NOI18N
        vmNotify = new ImageIcon(getClass().getResource("/com/dranetor/presence/mailNotifyIcon.png")); // NOI18N
        vmUrgentNotify = new ImageIcon(getClass().getResource("/com/dranetor/presence/urgentMailNotifyIcon.png")); // NOI18N
        dialpadText = new ImageIcon(getClass().getResource("/com/dranetor/presence/dialpadText.png")); // NOI18N
        // Must come after cfg is assigned, because init reads cfg.size to pick its folder.
        init();
        // Length 3 is the extension length that adds no extra width.
        initTile(3);
    }

    /**
     * Multiplies by cfg.size / 100 and rounds up. For example, size 65 and 57 pixels give 0.65*57
     * = 37.05, returned as 38; size 100 returns the input unchanged.
     */
    static int scale(int size){
        double ratio = ((double)cfg.size)/SIZE_LARGE;
        return (int)Math.ceil(ratio * size);
    }

    static void initTile(int extLength){
        // Skips reloading when extension length and size match the last build and the tiles exist;
        // the formulas below treat lengths under 3 as 3.
        if(currentExtLength==extLength && currentSize == cfg.size && busyBg != null) {
            return;
        }
        currentExtLength = extLength;
        currentSize = cfg.size;
        // Unscaled widths; for example, extLength 5 adds 15*(5-3) = 30 to each.
        TOTAL_TILE_WIDTH = TILE_WIDTH + TILE_ADD_EXT_WIDTH * (extLength < 3 ? 0 : extLength - 3);
        TOTAL_USER_EXT_WIDTH = USER_EXT_WIDTH + TILE_ADD_EXT_WIDTH * (extLength < 3 ? 0 : extLength - 3);

        Class klass = cfg.getClass();
        {
            // Loads from an absolute path through the class of cfg, with cfg.size naming the
            // folder; a size with no folder of its own makes getResource return null.
            busyBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/redTile.png"));
            // The extra width is scaled like the images. At size 80 with extLength 5, scale(30) =
            // 24, so the tile ends up 24 pixels wider than the stored image.
            int extWidth = busyBg.getIconWidth() + scale(TILE_ADD_EXT_WIDTH * (extLength < 3 ? 0 : extLength - 3));
            // getScaledInstance stretches the image horizontally to extWidth and keeps its own
            // height; SCALE_SMOOTH favors quality over speed.
            busyBg = new ImageIcon(busyBg.getImage().getScaledInstance(extWidth, busyBg.getIconHeight(), Image.SCALE_SMOOTH));

            // The green and grey tiles are stretched to extWidth, which was computed from the red
            // tile, so all three share one width.
            idleBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/greenTile.png"));
            idleBg = new ImageIcon(idleBg.getImage().getScaledInstance(extWidth, idleBg.getIconHeight(), Image.SCALE_SMOOTH));

            offlineBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/greyTile.png"));
            offlineBg = new ImageIcon(offlineBg.getImage().getScaledInstance(extWidth, offlineBg.getIconHeight(), Image.SCALE_SMOOTH));

            userBusyBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/redUserTile.png"));
            // User tiles take their own width from the red user tile's image, plus the same scaled
            // extra.
            int userWidth = userBusyBg.getIconWidth() + scale(TILE_ADD_EXT_WIDTH * (extLength < 3 ? 0 : extLength - 3));
            userBusyBg = new ImageIcon(userBusyBg.getImage().getScaledInstance(userWidth, userBusyBg.getIconHeight(), Image.SCALE_SMOOTH));

            userIdleBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/greenUserTile.png"));
            userIdleBg = new ImageIcon(userIdleBg.getImage().getScaledInstance(userWidth, userIdleBg.getIconHeight(), Image.SCALE_SMOOTH));

            userOfflineBg = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/greyUserTile.png"));
            userOfflineBg = new ImageIcon(userOfflineBg.getImage().getScaledInstance(userWidth, userOfflineBg.getIconHeight(), Image.SCALE_SMOOTH));
        }

    }

    /**
     * Has no cache check and reloads every icon from the cfg.size folder on each call; initTile
     * does not call it, so a change to cfg.size needs both calls.
     */
    static void init() {
        Class klass = cfg.getClass();

        busy = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/busyIcon.png"));
        busyCallable = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/busyCallableIcon.png"));
        idle = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/idleIcon.png"));
        idleCallable = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/idleCallableIcon.png"));
        offline = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/offlineIcon.png"));

        vm = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/mailIcon.png"));
        on_vm = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/on_mailIcon.png"));
        dialpad = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/dialpadIcon.png"));
        on_dialpad = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/on_dialpadIcon.png"));
        callHistory = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/callHistoryIcon.png"));
        on_callHistory = new ImageIcon(klass.getResource("/com/dranetor/presence/" + cfg.size + "/on_callHistoryIcon.png"));
    }
}
