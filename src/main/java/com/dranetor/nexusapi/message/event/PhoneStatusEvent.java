/*
 * Reports whether a phone is busy, sent under the "CALL" event name with a single "busy" flag
 * beside the common id, puid and sequence number.
 */
package com.dranetor.nexusapi.message.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class PhoneStatusEvent extends EventType {
	
	@JsonProperty
	private boolean busy;

	public boolean isBusy() {
		return this.busy;
	}

	public void setBusy(final boolean busy) {
		this.busy = busy;
	}

	/**
	 * Jackson needs this to build the object when reading.
	 */
	public PhoneStatusEvent() {
	}

	public PhoneStatusEvent(final String id, final int sequenceNumber, final boolean busy) {
		super(id, sequenceNumber);
		this.busy = busy;
	}
}
