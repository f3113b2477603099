/*
 * Opens a session as "LOGIN_REQUEST", carrying login details and a keepalive value with a LOGIN
 * transaction; the one-argument constructor leaves loginInfo null, so it is omitted from the JSON,
 * and leaves keepalive at 0.
 */
package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusLoginRequest extends NexusMsgType {
	
	protected LoginInfo loginInfo;
	/**
	 * An int, so NON_NULL never drops it, and a login built without it sends 0.
	 */
	protected int keepalive;
	
	public LoginInfo getLoginInfo() {
		return this.loginInfo;
	}
	
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	public int getKeepalive() {
		return this.keepalive;
	}
	
	public void setKeepalive(int keepalive) {
		this.keepalive = keepalive;
	}
	
	public NexusLoginRequest() {
	}

	public NexusLoginRequest(String transactionId) {
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.LOGIN, "NEXUS/1.1", transactionId);
	}

	public NexusLoginRequest(String transactionId, LoginInfo loginInfo, int keepalive) {
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.LOGIN, "NEXUS/1.1", transactionId);
		this.loginInfo = loginInfo;
		this.keepalive = keepalive;
	}
}
