/*
 * Asks for the current state of one or more URIs, sent as "GET_REQUEST" with a GET transaction
 * built from REQUEST_STATUS and the protocol string.
 */
package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NexusGetRequest extends NexusMsgType {

	/**
	 * Serialized through its getter as "uriList"; it is null after the no-argument constructor and
	 * is then left out of the JSON.
	 */
	protected List<String> uriList;

	public List<String> getUriList() {
		return this.uriList;
	}

	public void setUriList(List<String> uriList) {
		this.uriList = uriList;
	}

	public NexusGetRequest() {
	}

	public NexusGetRequest(String uri) {
		uriList = new ArrayList<String>();
		uriList.add(uri);
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.GET, "NEXUS/1.1", ""); 
	}

	public NexusGetRequest(String transactionId, List<String> uriList) {
		this.uriList = uriList; 
		transaction = new Transaction(REQUEST_STATUS, Transaction.Method.GET, "NEXUS/1.1", transactionId);
	}
}
