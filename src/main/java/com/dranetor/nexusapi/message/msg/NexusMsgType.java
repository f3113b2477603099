/*
 * Base for every protocol message: holds the Transaction that requests and responses share,
 * converts to and from JSON through JSONSerializer, and lets Jackson pick the concrete message
 * class from a "message" type name.
 */
package com.dranetor.nexusapi.message.msg;

import com.dranetor.nexusapi.message.JSONSerializer;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * On writing, Jackson adds a "message" property with the subtype's name, such as LOGIN_REQUEST; on
 * reading into NexusMsgType, it builds the matching subclass, so a new message class needs an
 * entry here.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="message")
@JsonSubTypes({
	@JsonSubTypes.Type(value=NexusLoginRequest.class, name="LOGIN_REQUEST"),
	@JsonSubTypes.Type(value=NexusLoginResponse.class, name="LOGIN_RESPONSE"),
	@JsonSubTypes.Type(value=NexusNotifyRequest.class, name="NOTIFY_REQUEST"),
	@JsonSubTypes.Type(value=NexusNotifyResponse.class, name="NOTIFY_RESPONSE"),
	@JsonSubTypes.Type(value=NexusGetRequest.class, name="GET_REQUEST"),
	@JsonSubTypes.Type(value=NexusGetResponse.class, name="GET_RESPONSE"),
	@JsonSubTypes.Type(value=NexusLogoutRequest.class, name="LOGOUT_REQUEST"),
	@JsonSubTypes.Type(value=NexusLogoutResponse.class, name="LOGOUT_RESPONSE")
})
public class NexusMsgType {
	
	public static final String REQUEST_STATUS = "REQUEST";
	
	protected Transaction transaction;

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}
	
	public String serialize() {
		return JSONSerializer.serialize(this);
	}
	
	public String serializePretty() {
		return JSONSerializer.serializePretty(this);
	}
	
	public NexusMsgType deserialize(String json) {
		return JSONSerializer.deserialize(json, this.getClass());
	}
}
