/*
 * Jackson bean for one phone: the string fields and the nested DialData map one to one onto JSON
 * properties, unknown properties are skipped on reading, and null ones are left out on writing.
 * Most fields have setters, but puid and macAddress have only getters, so outside this package and
 * its subclasses they are set by deserialization alone. DialData has no setters, so its two values
 * come from its constructor or the JSON.
 */
package com.dranetor.nexusapi.message.state;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A phone of the enterprise, written with "data":"PHONE_DATA". Null fields are left out of the
 * JSON.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class PhoneData extends DataType {

	/**
	 * Credentials the phone accepts for HTTP push requests.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	public static class DialData {

		@JsonProperty
		protected String username;

		@JsonProperty
		protected String password;

		public DialData() {
			// Default cstr - required for deserialize
		}

		/**
		 * Either value may be null, and a null one is then left out of the JSON.
		 */
		public DialData(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}

	@JsonProperty
	protected String did;

	@JsonProperty
	protected String firstName;

	@JsonProperty
	protected String lastName;

	@JsonProperty
	protected String extension;

	@JsonProperty
	protected String uid;

	@JsonProperty
	protected String puid;

	@JsonProperty
	protected String model;

	@JsonProperty
	protected String firmwareVersion;

	@JsonProperty
	protected String macAddress;

	/**
	 * Written as a nested object holding username and password, or left out entirely while null.
	 */
	@JsonProperty
	protected DialData dialData;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Read-only here, like getMacAddress.
	 */
	public String getPuid() {
		return puid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public DialData getDialData() {
		return dialData;
	}

	/**
	 * Replaces the whole credentials object; outside this package a DialData cannot be changed
	 * after it is built.
	 */
	public void setDialData(DialData dialData) {
		this.dialData = dialData;
	}
}
