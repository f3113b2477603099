/*
 * Describes a new call under the "NEW_CALL" event name: the remote party's number and name, a
 * group name and three flags, each mapped to a short JSON key; null strings are left out of the
 * output and unknown incoming keys are ignored.
 */
package com.dranetor.nexusapi.message.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class NewCallEvent extends EventType {
	
	@JsonProperty("num")
	private String remotePartyNumber;

	@JsonProperty("name")
	private String remotePartyName;

	@JsonProperty("group")
	private String groupName;

	/**
	 * The three booleans default to false and are always written, since NON_NULL only drops null
	 * values.
	 */
	@JsonProperty("term")
	private boolean termination;

	@JsonProperty("ext")	
	private boolean extToExt;

	@JsonProperty("page")
	private boolean page;

	/**
	 * No-argument constructor that Jackson uses when reading JSON; every field starts as null or
	 * false until set.
	 */
	public NewCallEvent(){}	
	
	public NewCallEvent(final String id,
			            final int sequenceNumber,
			            final String remotePartyNumber,
			            final String remotePartyName,
			            final String groupName,
			            final boolean termination,
			            final boolean extToExt,
			            final boolean page) {
		
		// The id and sequence number go to EventType; puid stays null here and must be set through
		// setPuid when it is needed.
		super(id, sequenceNumber);
		this.remotePartyName = remotePartyName;
		this.remotePartyNumber = remotePartyNumber;
		this.groupName = groupName;
		this.termination = termination;
		this.extToExt = extToExt;
		this.page = page;
	}
	
	public String getRemotePartyNumber() {
		return remotePartyNumber;
	}

	public void setRemotePartyNumber(final String remotePartyNumber) {
		this.remotePartyNumber = remotePartyNumber;
	}

	public String getRemotePartyName() {
		return remotePartyName;
	}

	public void setRemotePartyName(final String remotePartyName) {
		this.remotePartyName = remotePartyName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(final String groupName) {
		this.groupName = groupName;
	}

	public boolean isTermination() {
		return termination;
	}

	public void setTermination(final boolean termination) {
		this.termination = termination;
	}

	public boolean isExtToExt() {
		return extToExt;
	}

	public void setExtToExt(final boolean extToExt) {
		this.extToExt = extToExt;
	}

	public boolean isPage() {
		return page;
	}

	public void setPage(final boolean page) {
		this.page = page;
	}
}
