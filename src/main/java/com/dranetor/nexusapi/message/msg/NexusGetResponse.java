/*
 * Answers a get request as "GET_RESPONSE", carrying the caller's status string in the transaction
 * and a list of events, each element written with its own "event" type name so that a reader
 * rebuilds the right subclasses.
 */
package com.dranetor.nexusapi.message.msg;

import com.dranetor.nexusapi.message.event.EventType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusGetResponse extends NexusMsgType {

	protected List<EventType> events;

	public List<EventType> getEvents() {
		return this.events;
	}

	public void setEvents(List<EventType> events) {
		this.events = events;
	}

	public NexusGetResponse() {
	}

	public NexusGetResponse(String transactionId, String response, List<EventType> events) {
		transaction = new Transaction(response, Transaction.Method.GET, "NEXUS/1.1", transactionId);
		this.events = events;
	}
}
