/*
 * Carries message-waiting counts as unread and read pairs for voicemail, urgent voicemail and
 * faxes, sent under the "MWI" event name with short JSON keys; unknown incoming keys are ignored,
 * and toString renders the pairs as one line.
 */
package com.dranetor.nexusapi.message.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MsgCountEvent extends EventType {
	
    /**
     * Each count defaults to 0 and, being an int, is written even when zero, since NON_NULL only
     * omits null values.
     */
    @JsonProperty("unread")   
	private int unreadVms = 0;

    @JsonProperty("read")
	private int readVms = 0;

    @JsonProperty("unreadUrg")
	private int unreadUrgentVms = 0;
    
    @JsonProperty("readurg")
    private int readUrgentVms = 0;
    
    @JsonProperty("unreadFax")
	private int unreadFaxes = 0;

    @JsonProperty("readFax")
	private int readFaxes = 0;

	public int getUnreadVms() {
		return this.unreadVms;
	}

	public void setUnreadVms(final int unreadVms) {
		this.unreadVms = unreadVms;
	}

	public int getReadVms() {
		return this.readVms;
	}

	public void setReadVms(final int readVms) {
		this.readVms = readVms;
	}

	public int getUnreadUrgentVms() {
		return this.unreadUrgentVms;
	}

	public void setUnreadUrgentVms(final int unreadUrgentVms) {
		this.unreadUrgentVms = unreadUrgentVms;
	}

	public int getReadUrgentVms() {
		return this.readUrgentVms;
	}

	public void setReadUrgentVms(final int readUrgentVms) {
		this.readUrgentVms = readUrgentVms;
	}

	public int getUnreadFaxes() {
		return this.unreadFaxes;
	}

	public void setUnreadFaxes(final int unreadFaxes) {
		this.unreadFaxes = unreadFaxes;
	}

	public int getReadFaxes() {
		return this.readFaxes;
	}

	public void setReadFaxes(final int readFaxes) {
		this.readFaxes = readFaxes;
	}
	
	@Override
	public String toString() {
		
		// Each pair is unread/read, urgent voicemail first: urgent counts 1 and 2, voicemail 3 and
		// 4, and faxes 0 and 5 give "urgent vm 1/2 vm 3/4 fax 0/5".
		String msg =   "urgent vm " + unreadUrgentVms + "/" + readUrgentVms + 
				       " vm "       + unreadVms       + "/" + readVms +
				       " fax "      + unreadFaxes     + "/" + readFaxes;
		
		return msg;
	}
}
