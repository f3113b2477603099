/*
 * Ends a session as "LOGOUT_REQUEST", naming the user in a username field beside a LOGOUT
 * transaction built from REQUEST_STATUS; a null username is left out of the JSON.
 */
package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusLogoutRequest extends NexusMsgType {
	
	protected String username;
	
	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public NexusLogoutRequest() {
	}
	
	public NexusLogoutRequest(String transactionId, String username) {
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.LOGOUT, "NEXUS/1.1", transactionId);
		this.username = username;
	}
}
