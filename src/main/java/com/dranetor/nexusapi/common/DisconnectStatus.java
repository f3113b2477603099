/*
 * Enumerates the ways a connection can end, each carrying a fixed display message that toString
 * returns instead of the constant name, so printing a status shows that text while name() still
 * gives the constant.
 */
package com.dranetor.nexusapi.common;

public enum DisconnectStatus {
	CONNECT_FAILED ("Connection Failure"),
	CERTIFICATE_NOT_TRUSTED ("Certificate mismatch. Please call Customer Service."),
	CONNECT_CANCELLED ("Connection Cancelled"),
	LOGIN_FAILED ("Login unsuccessful"),
	INVALID_USERNAME_OR_PASSWORD ("Invalid Number or PIN"),
	SERVER_CLOSED_THE_CONNECTION ("Server closed the connection"),
	KEEP_ALIVE_TIMEOUT ("Keep alive timeout"),
	TCP_TIMEOUT ("Timeout [1]"),
	TIMEOUT ("Timeout [2]"),	
	ENTERPRISE_DATA_TIMEOUT ("Timeout [3]"),	
	OTHER_FAILURE ("Unknown Failure");



	String msg;

	private DisconnectStatus(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return this.msg;
	}
}
