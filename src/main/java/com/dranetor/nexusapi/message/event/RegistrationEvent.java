/*
 * Reports a registration state under the "REGISTRATION" event name: whether the phone is
 * registered, the last registration time, private and public IP strings and a proxy string, each
 * under a short JSON key; null values are omitted when writing.
 */
package com.dranetor.nexusapi.message.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class RegistrationEvent extends EventType {
	
	@JsonProperty("reg")
	protected boolean registered;

	/**
	 * A java.util.Date, which a default ObjectMapper writes as a numeric epoch-millisecond
	 * timestamp.
	 */
	@JsonProperty("last")
	protected Date lastRegistrationTime = null;

	@JsonProperty("prvIp")
	protected String privateIp = null;

	@JsonProperty("pubIp")
	protected String publicIp = null;

	@JsonProperty
	protected String proxy = null;

	public boolean isRegistered() {
		return this.registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public Date getLastRegistrationTime() {
		return this.lastRegistrationTime;
	}

	public void setLastRegistrationTime(Date lastRegistrationTime) {
		this.lastRegistrationTime = lastRegistrationTime;
	}

	public String getPrivateIp() {
		return this.privateIp;
	}

	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
	}

	public String getPublicIp() {
		return this.publicIp;
	}

	public void setPublicIp(String publicIp) {
		this.publicIp = publicIp;
	}

	public String getProxy() {
		return this.proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public RegistrationEvent() {
	}
	
	/**
	 * Sets the inherited fields directly rather than calling super(id, sequenceNumber), with the
	 * same result; puid and the optional fields stay null.
	 */
	public RegistrationEvent(String id, int sequenceNumber, boolean registered) {
		this.id = id;
		this.sequenceNumber = sequenceNumber;
		this.registered = registered;		
	}	 
}
