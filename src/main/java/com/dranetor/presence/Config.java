/*
 * Keeps the user's preferences and the connection parameters. The constructor first moves a
 * preference file from the home directory to the path Helper.getConfigPath gives when those
 * differ, then openConfig loads preferences, or a template on first run, into typed fields and
 * reads nexus.cfg into the connection properties. saveConfig copies the DID and PIN into those
 * connection properties, which login passes to NexusConnection, and writes the fields back to the
 * preference file. Saved PINs pass through Helper.encrypt and Helper.decrypt.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.NexusConnection.ConnectionParameters;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Config {

	static final Logger log = Logger.getLogger(Config.class.getCanonicalName());
	/**
	 * Static, so every instance shares it; the constructor reassigns it from the home-directory
	 * path.
	 */
	public static String PREF_CFG = System.getProperty("user.home") + File.separator + Label.CONFIG_FILENAME;
	/**
	 * pref mirrors the preference file; config is what NexusConnection is built from.
	 */
	Properties pref = new Properties();
	Properties config = new Properties();
	String fontName = "Tahoma";
	String did, pin;
	boolean top, dialpadTop;
	boolean saveDid, savePin, autoLogin;
	boolean newMail, focusMail, soundMail, notifyMail;
	boolean newCall, focusCall, soundCall, notifyCall;
	boolean nameOnlyTile;
	int notificationLocation = Constant.LOC_BOTTOM_RIGHT;
	int notificationOffset;
	int callHistory;
	boolean showAllPhones, hideUnregisteredPhones;
	int size = Constant.SIZE_MEDIUM, sortBy = Constant.SORTBY_EXT;
	int x, y, width, height;
	boolean autoPopUrl;
	String callUrl;
	int transparency;
	boolean debugDnD;
	/**
	 * Kept in order and saved as one comma-joined value.
	 */
	List<String> monitoreds = new Vector<String>();
	MessageFormat vmUrl;
	String homeUrl;

	/**
	 * Fills argument 0 with the DID and argument 1 with Helper.ePin of the PIN.
	 */
	String getVmUrl() {
		return vmUrl.format(new String[]{did, Helper.ePin(pin)});
	}

	public Config() {	// opening configuration files
		String oldCfg = PREF_CFG;
		PREF_CFG = Helper.getConfigPath(Label.CONFIG_FILENAME);
		// Migrates only when the paths differ and the old file exists; renameTo can fail, and its
		// result is only logged.
		if (!PREF_CFG.equals(oldCfg) && new File(oldCfg).exists()) {	// moving pref up from old location
			boolean result = new File(PREF_CFG).getParentFile().mkdirs();	//result may turn false because of parent dir exists
			log.log(Level.INFO, "create parent directory: success: {0}", result);
			result = new File(oldCfg).renameTo(new File(PREF_CFG));
			log.log(Level.INFO, "move configuration file: success: {0}", result);
		}

		openConfig();
	}

	/**
	 * The connection properties are updated before the file is opened, so they change even if the
	 * write fails. pref is cleared and rebuilt from the fields, so keys left out are dropped: the
	 * DID is kept only with saveDid, and the PIN and autoLogin only with both saveDid and savePin.
	 */
	public void saveConfig() {
		config.setProperty(ConnectionParameters.USERNAME, did);
		if (pin != null) {
			config.setProperty(ConnectionParameters.PASSWORD, pin);
		}

		FileOutputStream out = null;
		try {
			// FileOutputStream truncates the file before anything is written.
			out = new FileOutputStream(Config.PREF_CFG);
			pref.clear();

			if (monitoreds != null && monitoreds.size() > 0) {
				String tmp = "";
				for (String m : monitoreds) {
					// Two entries a and b build ",a,b", and substring(1) gives "a,b".
					tmp += "," + m;
				}
				pref.setProperty("monitoreds", tmp.substring(1));
			}
			pref.setProperty("top", top + "");
			pref.setProperty("dialpadTop", dialpadTop + "");
			pref.setProperty("saveDid", saveDid + "");
			pref.setProperty("savePin", savePin + "");
			if (saveDid) {
				pref.setProperty("did", did);
				if (savePin) {
					if (pin != null){
						pref.setProperty("pin", Helper.encrypt(pin));
					}
					pref.setProperty("autoLogin", autoLogin + "");
				}
			}
			pref.setProperty("newMail", newMail + "");
			pref.setProperty("focusMail", focusMail + "");
			pref.setProperty("soundMail", soundMail + "");
			pref.setProperty("notifyMail", notifyMail + "");
			pref.setProperty("newCall", newCall + "");
			pref.setProperty("focusCall", focusCall + "");
			pref.setProperty("soundCall", soundCall + "");
			pref.setProperty("notifyCall", notifyCall + "");
			pref.setProperty("nameOnlyTile", nameOnlyTile + "");
			pref.setProperty("showAllPhones", showAllPhones + "");
			pref.setProperty("hideUnregisteredPhones", hideUnregisteredPhones + "");
			pref.setProperty("sortBy", sortBy + "");
			// Size -1 and zero dimensions or coordinates are left out, so openConfig falls back to
			// its defaults for them.
			if (size != -1) {
				pref.setProperty("size", size + "");
			}
			if (width != 0) {
				pref.setProperty("width", width + "");
			}
			if (height != 0) {
				pref.setProperty("height", height + "");
			}
			if (x != 0) {
				pref.setProperty("x", x + "");
			}
			if (y != 0) {
				pref.setProperty("y", y + "");
			}
			pref.setProperty("autoPopUrl", autoPopUrl + "");
			if (callUrl != null) {
				pref.setProperty("callUrl", callUrl);
			}
			pref.setProperty("notificationLocation", notificationLocation + "");
			pref.setProperty("notificationOffset", notificationOffset + "");
			pref.setProperty("callHistory", callHistory + "");
			pref.setProperty("transparency", transparency + "");
			pref.setProperty("debugDnD", debugDnD + "");

			pref.store(out, "--- Prefs Configuration ---");
		} catch (Exception e) {
			log.log(Level.SEVERE, "can't save config", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Missing or non-integer text such as 12px returns def.
	 */
	int getInt(String key, int def) {
		String tmp = pref.getProperty(key);
		if (tmp == null) return def;

		try {
			return Integer.parseInt(tmp);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Only exact lowercase true or false count; TRUE returns def.
	 */
	boolean getBool(String key, boolean def) {
		String tmp = pref.getProperty(key);
		if (tmp == null) return def;

		if (tmp.equals("true")) return true;
		if (tmp.equals("false")) return false;
		return def;
	}

	/**
	 * On first run prefTempl.cfg is read from the working directory and the parent directory is
	 * created so a later save can write there. An exception stops the pref fields partway, but
	 * nexus.cfg is still loaded.
	 */
	public void openConfig() {
		FileInputStream in = null;
		try {
			if (new File(Config.PREF_CFG).exists()) {
				in = new FileInputStream(Config.PREF_CFG);
			} else {
				in = new FileInputStream("prefTempl.cfg");
				boolean result = new File(Config.PREF_CFG).getParentFile().mkdirs();	//result may turn false because of parent dir exists
				log.log(Level.FINE, "loading from template - mkdir {0}", result);
			}

			pref.load(in);
			String s = pref.getProperty("monitoreds");
			if (s != null) {
				monitoreds = new Vector<String>();
				// split keeps empty entries between commas, so "a,,b" gives three entries.
				String tmp[] = s.split(",");
				for (String m : tmp) {
					monitoreds.add(m);
				}
			}
			top = getBool("top", false);
			// dialpadTop defaults to the value just read for top.
			dialpadTop = getBool("dialpadTop", top);
			did = pref.getProperty("did", "");
			pin = Helper.decrypt(pref.getProperty("pin", ""));
			saveDid = getBool("saveDid", false);
			savePin = getBool("savePin", false);
			autoLogin = getBool("autoLogin", false);
			newMail = getBool("newMail", false);
			focusMail = getBool("focusMail", false);
			soundMail = getBool("soundMail", false);
			notifyMail = getBool("notifyMail", false);
			newCall = getBool("newCall", true);
			focusCall = getBool("focusCall", false);
			soundCall = getBool("soundCall", false);
			notifyCall = getBool("notifyCall", true);
			nameOnlyTile = getBool("nameOnlyTile", false);
			showAllPhones = getBool("showAllPhones", false);
			hideUnregisteredPhones = getBool("hideUnregisteredPhones", false);
			notificationLocation = getInt("notificationLocation", Constant.LOC_BOTTOM_RIGHT);
			notificationOffset = getInt("notificationOffset", 30);
			callHistory = getInt("callHistory", 100);
			transparency = getInt("transparency", 0);
			debugDnD = getBool("debugDnD", false);
			sortBy = getInt("sortBy", Constant.SORTBY_EXT);

			size = getInt("size", Constant.SIZE_MEDIUM);
			// An unknown size becomes SIZE_LARGE, not the medium default.
			if (size != Constant.SIZE_LARGE && size != Constant.SIZE_MEDIUM && size != Constant.SIZE_SMALL) size = Constant.SIZE_LARGE;

			width = getInt("width", 0);
			height = getInt("height", 0);
			int savedX = getInt("x", 0);
			int savedY = getInt("y", 0);

			// The saved position is restored only if it lies strictly inside some screen's bounds;
			// otherwise x and y keep 0. With a single screen at 0,0 sized 1920 by 1080, a saved x
			// of 2500 is discarded.
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = ge.getScreenDevices();
			for (GraphicsDevice gd : gs) {
				GraphicsConfiguration gcs = gd.getDefaultConfiguration();
				Rectangle bounds = gcs.getBounds();
				if (savedX > bounds.x && savedY> bounds.y && savedX <bounds.x + bounds.width && savedY < bounds.y + bounds.height) {
					x = savedX;
					y = savedY;
					break;
				}
			}

			autoPopUrl = getBool("autoPopUrl", false);
			callUrl = pref.getProperty("callUrl");
		} catch (Exception e) {
			log.log(Level.SEVERE, "can't open 'pref' config", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}

		try {
			in = new FileInputStream("nexus.cfg");
			config.load(in);
			config.put(ConnectionParameters.APP_VERSION, Label.NAME + "/" + Constant.FULL_VERSION);
		} catch (Exception e) {
			log.log(Level.SEVERE, "can't open 'nexus' config", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}

		// Runs even when either file failed to load, so the defaults apply.
		vmUrl = new MessageFormat(config.getProperty("teleweb.vm.url", Constant.DEFAULT_TELEWEB_URL));
		homeUrl = config.getProperty("home.url", Label.HOME_URL);
	}
}
