/*
 * Pushes a list of events to the other side as "NOTIFY_REQUEST" with a NOTIFY transaction; each
 * event carries its own "event" type name, so a list mixing subclasses survives the round trip.
 */
package com.dranetor.nexusapi.message.msg;

import com.dranetor.nexusapi.message.event.EventType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusNotifyRequest extends NexusMsgType {

	/**
	 * Package-private; Jackson reaches it through getEvents and setEvents.
	 */
	List<EventType> events;
	
	public List<EventType> getEvents() {
		return events;
	}
	
	public void setEvents(List<EventType> events) {
		this.events = events;
	}
	
	public NexusNotifyRequest() {}
	
	public NexusNotifyRequest(String transactionId, List<EventType> events) {
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.NOTIFY, "NEXUS/1.1", transactionId);
		this.events = events;
	}
}
