package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The transaction part of every message. Requests carry NexusMsgType.REQUEST_STATUS as their
 * status, responses a status line such as "200 OK"; a response repeats the id of its request.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Transaction {

	public enum Method {
		GET,
		LOGIN,
		LOGOUT,
		NOTIFY
	}

	@JsonProperty
	protected String status;

	@JsonProperty
	protected Method method;

	@JsonProperty
	protected String version;

	@JsonProperty
	protected String id;

	public Transaction() {
		// Default cstr - required for deserialize
	}

	public Transaction(String status, Method method, String version, String id) {
		this.status = status;
		this.method = method;
		this.version = version;
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public Method getMethod() {
		return method;
	}

	public String getVersion() {
		return version;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
