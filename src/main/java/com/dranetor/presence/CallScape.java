/*
 * Starts the desktop client and places calls through the user's own phone. The constructor builds
 * the shared Config and every window, then on the Swing event thread either logs in automatically
 * or shows the login prompt. login stores the account and PIN in Config, opens a NexusConnection
 * and attaches an EventAdapter that holds all the windows. loadTemplate reads a per-model
 * properties template whose URL, HTTP method, content type and bodies drive push requests. A call
 * formats those templates with the user phone's private IP and the dialed number and sends them
 * over HTTP on a background thread, and canCallOut and canCall gate each call on phone state and
 * on a loaded template.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.NexusConnection;
import com.dranetor.nexusapi.client.Phone;
import com.dranetor.nexusapi.common.DisconnectStatus;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class CallScape {

	static final Logger log = Logger.getLogger(CallScape.class.getCanonicalName());
	/**
	 * Holds the whole loaded template, so performPushByCfg can look up bodies by key (such as
	 * INCOMING_ANSWER_BODY) beyond the four cached values.
	 */
	Properties pushCfg = new Properties();
	Config cfg = new Config();
	/**
	 * Null while logged out; set by login and cleared by logout and exit.
	 */
	NexusConnection connection;
	Contact contacts;
	PhoneTransferHandler phoneDnD;
	LoginF login;
	CallHistoryF callHistory;
	DialPadF dialpad;
	CallScapeF callscape;
	NotificationD notification;
	/**
	 * Property keys read from a model template; the value under PUSH_BODY is the body that
	 * call(String, String) sends.
	 */
	public final static String PUSH_CONTENT_TYPE = "push.contentType";
	public final static String PUSH_METHOD = "push.method";
	public final static String PUSH_URL = "push.url";
	public final static String PUSH_BODY = "call.body";
	public final static String INCOMING_ANSWER_BODY = "incomingAnswer.body";
	public final static String INCOMING_IGNORE_BODY = "incomingIgnore.body";
	/**
	 * Filled by loadTemplate; a non-null pushUrl is the only thing isPushRequestSupported checks.
	 */
	private String pushHttpMethod, pushContentType, pushUrl, pushCallBody;

	public String getPushHttpMethod() {
		return pushHttpMethod;
	}

	public String getPushContentType() {
		return pushContentType;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public String getPushCallBody() {
		return pushCallBody;
	}

	/**
	 * Construction order matters: Constant is built first from cfg, and each window receives those
	 * created before it, so CallScapeF needs login, dialpad and callHistory, and NotificationD
	 * needs callscape. A failure is only logged, so later fields stay null while construction
	 * still completes.
	 */
	public CallScape() {

		try {

			new Constant(cfg);	// Initialize Global App Constants

			contacts = new Contact();
			phoneDnD = new PhoneTransferHandler(cfg, this); // DND
			login = new LoginF(cfg, this);
			callHistory = new CallHistoryF(cfg, this, contacts, true);
			dialpad = new DialPadF(cfg, this, contacts, phoneDnD);
			callscape = new CallScapeF(cfg, this, login, dialpad, callHistory, phoneDnD);
			notification = new NotificationD(cfg, this, callscape);
			
		} catch (Throwable t) {
			log.log(Level.SEVERE, "exception on instantiating fields", t);

		} //ignore any error

		// Auto-login needs autoLogin plus a non-empty saved DID and PIN; otherwise the main window
		// is put in its logged-out state with a prompt.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					if (cfg.autoLogin && cfg.did != null && !cfg.did.isEmpty() && cfg.pin != null && !cfg.pin.isEmpty()) {
						log.info("auto-login");
						callscape.show(login);
						login(cfg.did, cfg.pin, cfg.saveDid);
						login.loginB.setEnabled(false);
					} else {
						callscape.logout(Constant.INFO, "Please enter your Phone Number & PIN");
					}
				} catch (Throwable t) {
					log.log(Level.SEVERE, "exception on main", t);
				}
			}
		});
	}

	public void displayMsg(String msg) {

		displayMsg(callscape, msg);
	}

	public void displayMsg(GradientFrame f, String msg) {

		MessageF msgF = new MessageF(msg);
		f.show(msgF);
	}

	public void show(GradientFrame f) {

		callscape.show(f);
	}

	/**
	 * Reads java.util.logging settings from logging.cfg in the working directory; a missing or bad
	 * file is only reported on stderr and the default logging setup stays. It then logs the
	 * version, JVM, OS and user details.
	 */
	public static void initLogger() {

		FileInputStream in = null;
		try {
			in = new FileInputStream("logging.cfg");
			LogManager.getLogManager().readConfiguration(in);
		} catch (Exception e) {
			System.err.println("can't init loging " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					System.err.println("can't close log config " + e);
				}
			}
		}

		log.info(Label.NAME + " " + Constant.FULL_VERSION + "\n"
				+ "Java " + System.getProperty("java.home") + " " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + "\n"
				+ "OS " + System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\n"
				+ "User " + System.getProperty("user.dir") + " " + System.getProperty("user.home") + " " + System.getProperty("user.name"));
	}

	public static void main(final String args[]) {

		// Logging and the look-and-feel colors are set up before any window is built.
		initLogger();
		NimbusLF.initColor();

		try {
			new CallScape();
		} catch (Throwable t) {
			log.log(Level.SEVERE, "exception on main", t);
		} //ignore any error
	}

	/**
	 * Tries the file named from model and firmware, then model alone, then a vendor-wide file
	 * chosen by a case-insensitive prefix of the model. Example: model X100 with firmware 2.1
	 * tries X100-2.1.cfg, then X100.cfg. An unrecognized model with neither file leaves push
	 * unsupported. The version argument is only logged.
	 */
	void loadTemplate(String leid, String model, String firmwareVersion, int version) {

		log.log(Level.INFO, "loadTemplate {0}, {1}, {2}, {3}", new Object[]{leid, model, firmwareVersion, version});

		// Clear all four values and the bodies of an earlier template first, so a missing or
		// unreadable template leaves push unsupported (isPushRequestSupported() returns false).
		pushContentType = pushHttpMethod = pushUrl = pushCallBody = null;
		pushCfg.clear();

		if (model == null) {
			return;
		}

		FileInputStream in = null;
		try {
			// File names are relative, so they resolve against the working directory.
			String file = model + "-" + firmwareVersion + ".cfg";
			if (!new File(file).exists()) {
				file = model + ".cfg";
			}
			if (!new File(file).exists()) {
				if (model.toLowerCase().startsWith("polycom")) {
					file = "polycom.cfg";
				} else if (model.toLowerCase().startsWith("cisco")) {
					file = "cisco.cfg";
				} else {
					log.log(Level.WARNING, "not recognized model {0}", model);
					return;
				}
			}

			// Reached when a vendor-wide name was chosen but that file is absent.
			if (!new File(file).exists()) {
				return;
			}

			in = new FileInputStream(file);
			pushCfg.load(in);
			pushContentType = pushCfg.getProperty(PUSH_CONTENT_TYPE);
			pushHttpMethod = pushCfg.getProperty(PUSH_METHOD);
			pushUrl = pushCfg.getProperty(PUSH_URL);
			// Any other keys stay in pushCfg for performPushByCfg.
			pushCallBody = pushCfg.getProperty(PUSH_BODY);
		} catch (Exception e) {
			log.log(Level.SEVERE, "can't open 'cfg' config", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Looks up a template body by key and sends it asynchronously through performPush; a missing
	 * key is only reported on stderr.
	 */
	public void performPushByCfg(String key, String arg) {
		String body = pushCfg.getProperty(key);
		if (body == null) {
			System.err.println("can't find " + key);
		} else {
			performPush(body, arg);
		}

	}

	/**
	 * Same lookup, but it sends on the calling thread through _performPush and discards the
	 * response code.
	 */
	public void _performPushByCfg(String key, String arg) {

		String body = pushCfg.getProperty(key);
		if (body == null) {
			System.err.println("can't find " + key);
		} else {
			_performPush(body, arg);
		}
	}

	/**
	 * Tries local contacts first, then the DID or extension of each phone on the connection;
	 * returns null when nothing matches.
	 */
	public String findName(String nbr) {
		try {
			if (nbr == null) {
				return null;
			}

			String name = contacts.findName(nbr);
			if (name != null) {
				return name;
			}

			for (Phone phone : connection.getPhones()) {
				if (nbr.equals(phone.getDid()) || nbr.equals(phone.getExtension())) {
					return phone.getName();
				}
			}
		} catch (ConnectException ex) {
			// A ConnectException from getPhones is logged and the lookup returns null.
			log.log(Level.SEVERE, "Exception on findName", ex);
		}

		return null;
	}

	public boolean isPushRequestSupported() {
		return (pushUrl != null);
	}

	/**
	 * An outgoing call needs a user phone that is registered and not busy, plus a loaded push
	 * template; false before the main window exists.
	 */
	public boolean canCallOut() {
		if (callscape == null) {
			return false;
		}
		Phone phone = callscape.getUserPhone();
		return (phone != null && !phone.isBusy() && phone.isRegistered() && isPushRequestSupported());
	}

	public boolean canCall(String number) {

		if (!canCallOut()) {
			return false;	//no point to check number
		}

		// Both length bounds are inclusive.
		return (number != null && number.length() >= Constant.MIN_DIAL_STRING && number.length() <= Constant.MAX_DIAL_STRING);
	}

	public boolean canCall(Phone other) {
		if (other == null) {
			return false;
		}

		// canCall(String) also checks the user's own phone, so both ends must be registered.
		return (isPushRequestSupported() && other.isRegistered() && canCall(other.getDid()));
	}

	/**
	 * The listener is detached before closing, and the field is nulled so a later logout or exit
	 * does not close it a second time.
	 */
	public void logout() {
		if (this.connection != null) {
			this.connection.setEventListener(null);
			this.connection.close();
			this.connection = null;
		}
		callscape.logout(Constant.MESSAGE, "Logout successful");
	}

	/**
	 * Same teardown as logout, but it leaves the windows alone and ends the JVM with status 0.
	 */
	void exit() {
		if (this.connection != null) {
			this.connection.setEventListener(null);
			this.connection.close();
			this.connection = null;
		}
		log.log(Level.INFO, "exit CallScape {0}\n\n", cfg.did);
		System.exit(0);
	}

	/**
	 * Credentials are saved before they are checked, so even rejected input reaches the preference
	 * file; a non-numeric PIN such as 12a4 fails Long.parseLong, is cleared and saved again.
	 */
	public NexusConnection login(String _did, String _pin, boolean _saveDid) {
		cfg.did = _did;
		cfg.pin = _pin;
		cfg.saveDid = _saveDid;
		cfg.saveConfig();

		if (Helper.empty(cfg.did) || Helper.empty(cfg.pin)) {
			callscape.logout(Constant.ERROR, "Account & PIN are required");
			return null;
		}

		try {
			Long.parseLong(cfg.pin);
		} catch (Exception e) {
			cfg.pin = null;
			cfg.saveConfig();
			callscape.logout(Constant.ERROR, "PIN must be a numeric value");
			return null;
		}

		try {
			// If anything below throws, logout() tears down the half-built connection and the
			// login screen shows CONNECT_FAILED.
			login.loginB.setEnabled(false); //do not allow re-login
			connection = new NexusConnection(cfg.config);
			// The adapter gets every window so connection events can update them.
			EventAdapter adapter = new EventAdapter(cfg, this, connection, callscape, callHistory, dialpad, login, notification);
			connection.setEventListener(adapter);
			connection.connect(true);
			login.setReason(Constant.MESSAGE, "Connecting ...", -1);
			// Both the main history list and the dial pad's own list are filled.
			callHistory.populate();
			dialpad.callHistory.populate();
		} catch (Exception e) {
			log.log(Level.SEVERE, "login:connecting problem", e);
			logout();
			login.setReason(Constant.ERROR, "" + DisconnectStatus.CONNECT_FAILED, 0);
			return null;
		}

		login.setVisible(true);
		callscape.setConnection(connection);
		callscape.setAlwaysOnTop(cfg.top);

		return connection;
	}

	/**
	 * The label becomes "Ext. " plus extension plus name, with a null name as empty: extension 204
	 * with no name gives "Ext. 204 ".
	 */
	public void call(Phone target) {
		if (target == null || !canCall(target)) {
			log.log(Level.FINEST, "Not calling {0}", target == null ? null : target.getDid());
			return;
		}

		String name = target.getName();
		if (name == null) {
			name = "";
		}

		call(target.getDid(), "Ext. " + target.getExtension() + " " + name);
	}

	/**
	 * The push runs asynchronously, so the dial pad and notification update at once; a failure is
	 * reported later by _performPush.
	 */
	public void call(String number, String name) {
		if (!canCall(number)) {
			log.log(Level.FINEST, "Not calling {0}", number);
			return;
		}

		performPush(pushCallBody, number);
		dialpad.setDialNumber(number, name);
		notification.setText(Constant.busy, "Calling", "<html><center><b>" + name + "</b><br>" + number + "</center></html>", null, false, false);
	}

	/**
	 * Returns the HTTP status code, or -1 when the phone has no private IP or an IOException
	 * occurs. Both the URL and body templates are formatted with the phone's private IP as the
	 * first argument and arg as the second.
	 */
	public int _performPush(final String body, final String arg) {
		String urlTxt = null, bodyTxt = null;

		try {
			Phone phone = callscape.getUserPhone();
			// setDefault is JVM-wide, so the latest phone's push credentials answer every later
			// HTTP authentication challenge in the process.
			Authenticator.setDefault(new PhoneAuthenticator(phone));

			if (phone.getPrivateIp() == null) {
				displayMsg(Constant.ERR_NO_PRIVATE_IP_ADDR);
				return -1;
			}

			// String.format ignores surplus arguments, so a template that uses only the IP still
			// works.
			urlTxt = String.format(pushUrl, phone.getPrivateIp(), arg);
			bodyTxt = String.format(body, phone.getPrivateIp(), arg);
			URL url = new URL(urlTxt);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod(pushHttpMethod);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", pushContentType);

			OutputStream output = conn.getOutputStream();
			// getBytes uses the platform default charset.
			output.write(bodyTxt.getBytes());
			output.flush();

			// getResponseCode sends the request and waits for the status; the response body is
			// never read.
			int code = conn.getResponseCode();
			log.log(Level.INFO, "_performPush {0}", new Object[]{bodyTxt});
			return code;
		} catch (IOException e) {
			log.log(Level.INFO, "can't call " + arg + " -> " + bodyTxt, e);
			dialpad.setName("Push Request Failed");
			displayMsg(Constant.ERR_CANT_CONNECT_TO_PHONE);
			// A null arg gets a generic failure text instead of naming the number.
			if (arg == null) {
				notification.setText(Constant.offline, "Calling", "Push Call Failed", null, false, false);
			} else {
				notification.setText(Constant.offline, "Calling", "Call to " + arg + " Failed", null, false, false);
			}
		}

		return -1;
	}

	/**
	 * Does nothing when no template URL is loaded; otherwise _performPush runs on a new thread so
	 * the caller does not wait on the network, and its code is dropped.
	 */
	public void performPush(final String body, final String arg) {
		if (pushUrl == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				_performPush(body, arg);
			}
		}.start();
	}

	/**
	 * Captures the phone's push username and password when created and returns them for any HTTP
	 * authentication request.
	 */
	class PhoneAuthenticator extends Authenticator {

		String username, password;

		PhoneAuthenticator(Phone phone) {
			username = phone.getPushUsername();
			password = phone.getPushPassword();
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return (new PasswordAuthentication(username, password.toCharArray()));
		}
	}
}
