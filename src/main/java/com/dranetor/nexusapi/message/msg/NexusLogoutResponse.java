/*
 * Acknowledges a logout as "LOGOUT_RESPONSE"; it has no body, so its JSON holds only the type name
 * and the transaction with the given status.
 */
package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusLogoutResponse extends NexusMsgType {
		
	public NexusLogoutResponse() {}
	
	public NexusLogoutResponse(String transactionId, String status) {
		transaction = new Transaction(status, Transaction.Method.LOGOUT, "NEXUS/1.1", transactionId); 
	}
}
