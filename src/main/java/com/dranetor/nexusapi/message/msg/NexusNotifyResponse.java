/*
 * Acknowledges a notify as "NOTIFY_RESPONSE"; it carries only a transaction holding the given
 * response status, so its JSON has no other fields.
 */
package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusNotifyResponse extends NexusMsgType {
		
	public NexusNotifyResponse() {}
	
	public NexusNotifyResponse(String transactionId, String response) {
		transaction = new Transaction(response, Transaction.Method.NOTIFY, "NEXUS/1.1", transactionId);
	}
}
