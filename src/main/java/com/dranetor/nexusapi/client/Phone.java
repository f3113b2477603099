package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.message.event.MsgCountEvent;
import com.dranetor.nexusapi.message.state.PhoneData;

/**
 * Phone information kept by the NexusConnection.
 */
public class Phone {

    /**
     * phoneData must be non-null, since every data getter dereferences it. The other fields are
     * held apart, so replacing phoneData keeps them.
     */
    protected PhoneData phoneData;
    protected MsgCountEvent msgCount;
    protected boolean registered;
    protected boolean busy;
    protected String privateIp = null;


    /**
     * Gets a DID associated with this phone.
     *
     * @return the Did
     */
    public String getDid() {
        return phoneData.getDid();
    }

    /**
     * Gets the first name associated with this phone.
     *
     * @return the first name
     */
    public String getFirstName() {
        return phoneData.getFirstName();
    }

    /**
     * Gets the last name associated with this phone.
     *
     * @return the last name
     */
    public String getLastName() {
        return phoneData.getLastName();
    }

    /**
     * Gets first and last name associated with this phone.
     *
     * @return the name
     */
    public String getName() {
        // Both null gives null, and one null gives the other. Otherwise the two are joined with a
        // space, e.g. "Ann" and "Lee" give "Ann Lee".
        if (phoneData.getFirstName() == null) {
            return phoneData.getLastName();
        } else if (phoneData.getLastName() == null) {
            return phoneData.getFirstName();
        } else {
            return phoneData.getFirstName() + " " + phoneData.getLastName();
        }
    }

    /**
     * Gets the extension associated with this phone.
     *
     * @return the extension
     */
    public String getExtension() {
        return phoneData.getExtension();
    }

    /**
     * Gets the unique user ID associated with this phone.
     *
     * @return the uid
     */
    public String getUid() {
        return phoneData.getUid();
    }

    /**
     * Gets the {@link MsgCountEvent} associated with this phone
     *
     * @return the msgCount
     */
    public MsgCountEvent getMsgCountEvent() {
        return msgCount;
    }

    /**
     * Gets the number of unread voice mails associated with this phone.
     *
     * @return unreadVms
     */
    public int getUnreadVms() {
        // Throws NullPointerException if no message count was set. NexusConnection always sets
        // one, but the public constructor does not.
        return msgCount.getUnreadVms();
    }

    /**
     * Gets the number of read voice mails associated with this phone.
     *
     * @return readVms
     */
    public int getReadVms() {
        return msgCount.getReadVms();
    }

    /**
     * Gets the number of unread urgent voice mails associated with this phone.
     *
     * @return unreadUrgentVms
     */
    public int getUnreadUrgentVms() {
        return msgCount.getUnreadUrgentVms();
    }

    /**
     * Gets the number of read urgent voice mails associated with this phone.
     *
     * @return readUrgentVms
     */
    public int getReadUrgentVms() {
        return msgCount.getReadUrgentVms();
    }

    /**
     * Gets the number of unread faxes associated with this phone.
     *
     * @return unreadFaxes
     */
    public int getUnreadFaxes() {
        return msgCount.getUnreadFaxes();
    }

    /**
     * Gets the number of read faxes associated with this phone.
     *
     * @return readFaxes
     */
    public int getReadFaxes() {
        return msgCount.getReadFaxes();
    }

    /**
     * @return the msgCount
     */
    protected MsgCountEvent getMsgCount() {
        return msgCount;
    }

    /**
     * @param msgCount the msgCount to set
     */
    protected void setMsgCount(MsgCountEvent msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Gets whether the phone is registered.
     *
     * @return registered
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * @param registered the registered to set
     */
    protected void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * @return the busy
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * @param busy the busy to set
     */
    protected void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * @return private IP address string
     */
    public String getPrivateIp() {
        return privateIp;
    }

    /**
     * @param privateIp the private IP address string
     */
    public void setPrivateIp(String privateIp) {
        this.privateIp = privateIp;
    }

    /**
     * Gets the model of the phone.
     *
     * @return model
     */
    public String getModel() {
        return phoneData.getModel();
    }

    /**
     * Gets the current phone's firmware version.
     *
     * @return the firmware version
     */
    public String getFirmwareVersion() {
        return phoneData.getFirmwareVersion();
    }

    /**
     * Gets the current phone's MAC address.
     *
     * @return the MAC address
     */
    public String getMacAddress() {
        return phoneData.getMacAddress();
    }

    /**
     * @return PhoneData for this Phone
     */
    protected PhoneData getPhoneData() {
        return phoneData;
    }

    /**
     * @param phoneData the PhoneData to set for this Phone
     */
    protected void setPhoneData(PhoneData phoneData) {
        this.phoneData = phoneData;
    }

    /**
     * Constructs a Phone from PhoneData.
     *
     * @param phoneData the PhoneData to initialize with
     */
    public Phone(PhoneData phoneData) {
        // The message count stays null until setMsgCount is called.
        this.phoneData = phoneData;
    }

    /**
     * Push dialing is never supported, and the URL, body, content type and method getters always
     * return null.
     */
    public boolean isPushDialSupported() {
        return false;
    }

    public String getPushUsername() {
        // Without dial data the credentials are null rather than an exception.
        if (phoneData.getDialData() == null) {
            return null;
        }
        return phoneData.getDialData().getUsername();
    }

    public String getPushPassword() {
        if (phoneData.getDialData() == null) {
            return null;
        }
        return phoneData.getDialData().getPassword();
    }

    public String getPushCallUrl() {
        return null;
    }

    public String getPushCallBody() {
        return null;
    }

    public String getPushHangupUrl() {
        return null;
    }

    public String getPushHangupBody() {
        return null;
    }

    public String getPushContentType() {
        return null;
    }

    public String getPushHttpMethod() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof Phone))) {
            return false;
        }

        Phone phone = (Phone) obj;
        // Equality rests on uid alone, so a phone with refreshed data still equals its older
        // instance. A null uid throws NullPointerException here.
        return this.getUid().equals(phone.getUid());
    }

    @Override
    public int hashCode() {
        return this.getUid().hashCode();
    }

    @Override
    public String toString() {
        return "Phone " + this.getUid() + " " + this.getExtension();
    }
}
