/*
 * Answers a login as "LOGIN_RESPONSE": the transaction carries the given status, and the body
 * carries a version string, a keepalive value and an enterprise event.
 */
package com.dranetor.nexusapi.message.msg;

import com.dranetor.nexusapi.message.event.EnterpriseEvent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusLoginResponse extends NexusMsgType {
	
	protected String version;
	protected int keepalive;
	/**
	 * Typed as EnterpriseEvent, the ENTERPRISE subtype of EventType; it is null by default and is
	 * then left out of the JSON.
	 */
	protected EnterpriseEvent enterpriseEvent;
	
	public String getVersion() {
		return this.version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getKeepalive() {
		return this.keepalive;
	}
	
	public void setKeepalive(int keepalive) {
		this.keepalive = keepalive;
	}
	
	public EnterpriseEvent getEnterpriseEvent() {
		return this.enterpriseEvent;
	}
	
	public void setEnterpriseEvent(EnterpriseEvent enterpriseEvent) {
		this.enterpriseEvent = enterpriseEvent;
	}
	
	public NexusLoginResponse() {
	}

	/**
	 * The status is passed to the transaction unchanged, whereas the request classes always pass
	 * REQUEST_STATUS.
	 */
	public NexusLoginResponse(String transactionId, String status, String version, int keepalive, EnterpriseEvent event) {
		transaction = new Transaction(status, Transaction.Method.LOGIN, "NEXUS/1.1", transactionId);
		this.version = version;
		this.keepalive = keepalive;
		this.enterpriseEvent = event;
	}
}
