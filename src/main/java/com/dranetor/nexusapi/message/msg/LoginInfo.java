package com.dranetor.nexusapi.message.msg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Credentials and client description sent inside NexusLoginRequest. Null values are left out of
 * the JSON; updateOnlyUser is a primitive and always written.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class LoginInfo {

	@JsonProperty
	protected String username;

	@JsonProperty
	protected String password;

	@JsonProperty
	protected String apiVersion;

	@JsonProperty
	protected String appName;

	@JsonProperty
	protected String osVersion;

	@JsonProperty
	protected String appVersion;

	@JsonProperty
	protected boolean updateOnlyUser;

	public LoginInfo() {
		// Default cstr - required for deserialize
	}

	public LoginInfo(String username, String password, String apiVersion, String appName, String osVersion,
			String appVersion, boolean updateOnlyUser) {
		this.username = username;
		this.password = password;
		this.apiVersion = apiVersion;
		this.appName = appName;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.updateOnlyUser = updateOnlyUser;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getAppVersion() {
		return appVersion;
	}
}
