/*
 * Receives connection events and turns them into window changes and alerts. connected loads the
 * phone list, finds the user's own phone by cfg.did, loads a template and swaps the login window
 * for the main window. disconnected shows a reconnect message, leaves the session as it is, or
 * logs out, depending on the status. Status and registration changes refresh the phone list and
 * update busyCount for the user's phone. New calls and voicemail count changes raise
 * notifications, sounds and URLs according to cfg flags. The msgCount field and busyCount carry
 * state between events.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.EventListener;
import com.dranetor.nexusapi.client.NexusConnection;
import com.dranetor.nexusapi.client.Phone;
import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.event.MsgCountEvent;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventAdapter implements EventListener {
	static final Logger log = Logger.getLogger(EventAdapter.class.getCanonicalName());
	Config cfg;
	NexusConnection connection;
	CallScapeF callscape;
	CallHistoryF callHistory;
	DialPadF dialpad;
	LoginF login;
	CallScape controller;
	NotificationD notification;
	/**
	 * This holds the previous voicemail count event for the user's phone. It is null until the
	 * first one arrives.
	 */
	MsgCountEvent msgCount;
	/**
	 * The counter goes up on each update where the user's phone is registered and busy, and resets
	 * to 0 when it is registered and idle. phoneNewCall passes busyCount <= 1 to the notification.
	 */
	int busyCount;

	public EventAdapter(Config cfg, CallScape controller, NexusConnection connection, CallScapeF callscape, CallHistoryF callHistory, DialPadF dialpad, LoginF login, NotificationD notification) {
		this.cfg = cfg;
		this.controller = controller;
		this.connection = connection;
		this.callscape = callscape;
		this.callHistory = callHistory;
		this.dialpad = dialpad;
		this.login = login;
		this.notification = notification;
	}
	
	@Override
	public void connected() {
		log.log(Level.INFO, "connected {0}", cfg.did);
		try {
			List<Phone> phones = connection.getPhones();
			callscape.setPhones(phones);
			for (Phone phone : phones) {
				// Only the phone whose DID equals cfg.did is the user's own. The loop stops at the
				// first match.
				if (!cfg.did.equals(phone.getDid()))
					continue;
				log.log(Level.INFO, "msg count {0}", phone.getMsgCountEvent());
				controller.loadTemplate(connection.getEnterpriseLeid(), phone.getModel(), phone.getFirmwareVersion(), 1);
				callscape.setUserInfo(phone);
				if (phone.isRegistered() && phone.isBusy())
					busyCount++;
				break;
			}
			callscape.resizeSkin();
		} catch (Exception ex) {
			log.log(Level.SEVERE, "connected: setPhones & setInfo", ex);
		}
		callscape.phonesSPComponentResized();
		login.setVisible(false);
		callscape.setVisible(true);

		// A non-empty server message is displayed once the main window is visible.
		String msg = connection.getMessage();
		if (msg != null && !msg.isEmpty()) {
			callscape.setVisible(true);
			controller.displayMsg(msg);
		}
		log.finer("connected (end)");
	}

	@Override
	public void disconnected(DisconnectStatus disconnectStatus) {
		// The windows change on the event dispatch thread only, and not once a logout there has
		// detached this adapter.
		if (CallScapeF.handedToEdt(() -> disconnected(disconnectStatus)) || connection.getEventListener() != this)
			return;
		log.log(Level.INFO, "disconnected {0}", disconnectStatus);
		// With auto-reconnect on, only the login status text changes and both windows stay as they
		// are.
		if (connection.isAutoReconnect()) {
			login.setReason(Constant.MESSAGE, "Reconnecting ...", -1);
			return;
		}
		
		// Keep-alive timeouts and server-side closes leave the session as it is
		if (disconnectStatus == DisconnectStatus.KEEP_ALIVE_TIMEOUT 
				|| disconnectStatus == DisconnectStatus.SERVER_CLOSED_THE_CONNECTION){
			return;
		}
		callscape.logout(Constant.ERROR, "" + disconnectStatus);
		// Bad credentials clear the saved pin and write the config.
		if (disconnectStatus == DisconnectStatus.INVALID_USERNAME_OR_PASSWORD){
			cfg.pin = null; 
			cfg.saveConfig(); 
		}

		callscape.setVisible(false);
		login.setVisible(true);
		log.finer("disconnected (end)");
	}
	
	void updatePhone(Phone phone) {
		callscape.setPhone(phone);
		// The whole phone list is refreshed only when the sort is not by status.
		if (cfg.sortBy != Constant.SORTBY_STATUS)
			callscape.setPhones();
		// Example: busy, busy, then idle updates give busyCount values of 1, 2, then 0, and the
		// idle one also disposes the notification.
		if (cfg.did.equals(phone.getDid())) {
			callscape.setUserInfo(phone);
			if (phone.isRegistered() && !phone.isBusy()) {
				notification.dispose();
				busyCount = 0;
			}
			if (phone.isRegistered() && phone.isBusy())
				busyCount++;
		}
	}
	
	@Override
	public void phoneStatusChanged(Phone phone, boolean busy) {
		log.fine("phoneStatusChanged did:" + phone.getDid() + " busy:" + busy);
		updatePhone(phone);
	}
	
	@Override
	public void phoneRegistrationChanged(Phone phone, boolean registered, String privateIp) {
		log.fine("phoneRegistrationChanged did:" + phone.getDid() + " registered:" + registered);
		updatePhone(phone);
		callscape.redrawScrollPane();
	}

	@Override
	public void phoneNewCall(Phone phone, String remotePartyNumber, String remotePartyName, String groupName, boolean termination, boolean extToExt, boolean page) {
		log.log(Level.FINE, "phoneNewCall remotePartyNumber:{0} remotePartyName:{1} groupName:{2} termination:{3} extToExt:{4} page:{5}",
				new Object[]{remotePartyNumber, remotePartyName, groupName, termination, extToExt, page});				
		// Calls are recorded in the history window, or in the dial pad when push requests are
		// supported.
		if (!controller.isPushRequestSupported()) 
			callHistory.add(phone, remotePartyNumber, remotePartyName, groupName, termination, extToExt, page);
		else
			dialpad.add(phone, remotePartyNumber, remotePartyName, groupName, termination, extToExt, page);		
		if (!cfg.newCall)
			return;		
		if (!termination)
			return;
		// Everything after this point applies only to incoming calls when cfg.newCall is set.
		if (cfg.soundCall)
			Helper.play("call.wav");
				
		String content = "<html><table>";
		if (groupName != null) 
			content += "<tr><td align=right><b>To:</b></td><td>" + escapeHtml(groupName) + "</td></tr>";		
		// A name found by the controller takes precedence over the name sent with the call.
		String name = controller.findName(remotePartyNumber);
		if (name == null)
			name = remotePartyName;
		// The From row is added only when a name or a number is known; whichever one is null is
		// left blank.
		if (remotePartyNumber != null || name != null)		
			content += "<tr><td valign=top><b>From:</b></td><td>" + (name == null ? "" : escapeHtml(name)) + "<br>" + (remotePartyNumber == null ? "" : escapeHtml(Helper.formatPhone(remotePartyNumber))) + "</td></tr>";		
		content += "</table><html>";
		
		String url = null;
		// The URL is built only when a template is configured, the caller's number is known, and
		// the call is neither extension-to-extension nor a page. Each placeholder is filled with
		// the Helper.safe form of its value.
		if (cfg.callUrl!= null && remotePartyNumber != null && !extToExt && !page) 
			url = cfg.callUrl.replace(Constant.CALLER_NUMBER, Helper.safe(remotePartyNumber)).replace(Constant.CALLER_NAME, Helper.safe(remotePartyName)).replace(Constant.GROUP_NAME, Helper.safe(groupName));
		
		if (cfg.notifyCall)
			notification.setText(Constant.callNotify, "Incoming Call", content, url, true, busyCount <= 1);
		if (cfg.focusCall)
			callscape.show(callscape);
		if (cfg.autoPopUrl && url != null)
			Helper.browse(url);
	}

	@Override
	public void phoneMsgCountChanged(Phone phone, MsgCountEvent msgCountEvent) {
		log.log(Level.FINE, "phoneMsgCountChanged event:{0}", new Object[]{msgCountEvent});		
		if (!cfg.did.equals(phone.getDid()))
			return;
		callscape.updateMail(phone);
		// The first event after start only sets the baseline (msgCount is null), so it never
		// notifies or plays a sound; a later one does only for a rise in unread or urgent unread.
		if (cfg.newMail && msgCount != null && (phone.getUnreadUrgentVms() > msgCount.getUnreadUrgentVms()
				|| phone.getUnreadVms() > msgCount.getUnreadVms())) {
			if (cfg.notifyMail) { 
				// An urgent rise takes precedence, so a single event produces at most one
				// notification.
				if (phone.getUnreadUrgentVms() > msgCount.getUnreadUrgentVms())
					notification.setText(Constant.vmUrgentNotify, "New Voicemail", "New Urgent Voicemail", cfg.getVmUrl(), false, false);
				else if (phone.getUnreadVms() > msgCount.getUnreadVms())
					notification.setText(Constant.vmNotify, "New Voicemail", "New Voicemail", cfg.getVmUrl(), false, false);	
			}
			if (cfg.soundMail)
				Helper.play("mail.wav");
			if (cfg.focusMail)
				callscape.show(callscape);
		}
		// The baseline moves on every event for the user's phone, so each comparison is against
		// the event just before it.
		msgCount = msgCountEvent;
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public boolean acceptCertificate(String message, X509Certificate x509Certificate) {
		log.log(Level.FINE, "acceptCertificate message:{0} X509Certificate:{1}", new Object[]{message, x509Certificate});
		return false;
	}
}
