/*
 * Jackson data object for one enterprise snapshot. leid, name and message come from the
 * three-argument constructor or from the JSON. The three lists have no setters, so they are filled
 * by deserialization or by callers adding to the lists the getters hand out. Null strings are left
 * out when the event is written.
 */
package com.dranetor.nexusapi.message.event;

import com.dranetor.nexusapi.message.state.PhoneData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of an enterprise, sent under type id ENTERPRISE: its phones with their busy status and
 * registration. A list missing from the JSON stays empty.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class EnterpriseEvent extends EventType {

	@JsonProperty
	private String leid;

	@JsonProperty
	private String name;

	@JsonProperty
	private String message;

	@JsonProperty
	private List<PhoneData> phoneDataList = new ArrayList<PhoneData>();

	@JsonProperty
	private List<PhoneStatusEvent> phoneStatusEventList = new ArrayList<PhoneStatusEvent>();

	@JsonProperty
	private List<RegistrationEvent> registrationEventList = new ArrayList<RegistrationEvent>();

	/**
	 * No-argument constructor Jackson uses before filling the fields; all three strings stay null.
	 */
	public EnterpriseEvent() {
	}

	public EnterpriseEvent(String leid, String name, String message) {
		this.leid = leid;
		this.name = name;
		this.message = message;
	}

	public String getLeid() {
		return leid;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the field itself, so changes made through it change this event.
	 */
	public List<PhoneData> getPhoneDataList() {
		return phoneDataList;
	}

	public List<PhoneStatusEvent> getPhoneStatusEventList() {
		return phoneStatusEventList;
	}

	public List<RegistrationEvent> getRegistrationEventList() {
		return registrationEventList;
	}
}
