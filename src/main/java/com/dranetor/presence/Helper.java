package com.dranetor.presence;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Static helpers: config paths, the jar manifest, the PIN encryption of the preferences file, phone
 * number formatting, sounds and the browser.
 */
public class Helper {

	static final Logger log = Logger.getLogger(Helper.class.getCanonicalName());

	/**
	 * Key of the reversible PIN encryption (AES, 128 bit).
	 */
	static final SecretKeySpec PIN_KEY = new SecretKeySpec("Ring-Scape/PIN.k".getBytes(StandardCharsets.UTF_8), "AES");

	/**
	 * Windows and Mac keep the file in their per-user settings folders; elsewhere it lies in the
	 * home folder itself.
	 */
	public static String getConfigPath(String name) {
		String os = System.getProperty("os.name").toLowerCase();
		String home = System.getProperty("user.home");
		if (os.startsWith("windows")) {
			return home + Label.WIN_CONFIG_PATH + name;
		} else if (os.startsWith("mac")) {
			return home + Label.MAC_CONFIG_PATH + name;
		}
		return home + File.separator + name;
	}

	/**
	 * The attribute of the application jar's manifest, or "" when not run from a jar or absent.
	 */
	public static String getManifest(String key) {
		try {
			File jar = new File(Helper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (jar.isFile()) {
				try (JarFile file = new JarFile(jar)) {
					String value = file.getManifest().getMainAttributes().getValue(key);
					return value == null ? "" : value;
				}
			}
		} catch (Exception e) {
			log.log(Level.FINE, "no manifest", e);
		}
		return "";
	}

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, PIN_KEY);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "" stays "", and so does a value that does not decrypt.
	 */
	public static String decrypt(String text) {
		if (text.isEmpty()) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, PIN_KEY);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			log.log(Level.WARNING, "can't decrypt", e);
			return "";
		}
	}

	/**
	 * The PIN as the voicemail URL carries it: encrypted, then URL-encoded.
	 */
	public static String ePin(String pin) {
		return safe(encrypt(pin));
	}

	/**
	 * Digits only: "(206) 555-6789" gives "2065556789".
	 */
	public static String normalized(String number) {
		return number.replaceAll("[^0-9]", "");
	}

	/**
	 * 10 digits give "(206) 555-6789" and 11 starting with 1 give "1 (206) 555-6789"; anything
	 * else stays as given. Formatted numbers format to themselves.
	 */
	public static String formatPhone(String number) {
		if (number == null) {
			return null;
		}
		String digits = normalized(number);
		if (digits.length() == 11 && digits.startsWith("1")) {
			return "1 " + formatPhone(digits.substring(1));
		}
		if (digits.length() == 10) {
			return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
		}
		return number;
	}

	public static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/**
	 * URL-encoded; null gives "".
	 */
	public static String safe(String text) {
		return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Plays a wav of the working folder; a failure is only logged.
	 */
	public static void play(String file) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new File(file)));
			clip.start();
		} catch (Exception e) {
			log.log(Level.WARNING, "can't play " + file, e);
		}
	}

	/**
	 * Opens the URL in the desktop's browser; a failure is only logged.
	 */
	public static void browse(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			log.log(Level.WARNING, "can't browse " + url, e);
		}
	}
}
