/*
 * Base for pushed event payloads: holds the id, puid and sequence number common to every event,
 * and sends JSON conversion through JSONSerializer, with Jackson choosing the concrete subclass
 * from an "event" type name.
 */
package com.dranetor.nexusapi.message.event;

import com.dranetor.nexusapi.message.JSONSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * On writing, Jackson adds an "event" property with the subtype's name, such as CALL for
 * PhoneStatusEvent; on reading, it uses that property to pick the subclass to build, so a new
 * event class needs an entry in the list below.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="event")
@JsonSubTypes({
	@JsonSubTypes.Type(value=PhoneStatusEvent.class, name="CALL"),
	@JsonSubTypes.Type(value=MsgCountEvent.class, name="MWI"),
	@JsonSubTypes.Type(value=RegistrationEvent.class, name="REGISTRATION"),
	@JsonSubTypes.Type(value=EnterpriseEvent.class, name="ENTERPRISE"),
	@JsonSubTypes.Type(value=NewCallEvent.class, name="NEW_CALL")
})
public abstract class EventType {
	
	@JsonProperty
	protected String id = null;

	@JsonProperty
	protected String puid = null;

	@JsonProperty("sn")
	protected int sequenceNumber = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPuid() {
		return this.puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public int getSequenceNumber() {
		return this.sequenceNumber;	
	}
	
	public void setSequenceNumber(final int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;	
	}

	public EventType() {
		// Default cstr - required for deserialize
	}

	public EventType(final String id, final int sequenceNumber) {
		this.id = id;
		this.sequenceNumber = sequenceNumber;
	}

	public String serialize() {
		return JSONSerializer.serialize(this);
	}
	
	public String serializePretty() {
		return JSONSerializer.serializePretty(this);
	}
	
	// Returns a new object of this instance's runtime class parsed from json and leaves this
	// instance unchanged; null json returns null.
	public EventType deserialize(String json) {
		return JSONSerializer.deserialize(json, this.getClass());
	}
}
