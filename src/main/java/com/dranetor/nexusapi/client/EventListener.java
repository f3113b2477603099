package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.event.MsgCountEvent;

import java.security.cert.X509Certificate;

/**
 * Event listener handler
 */
public interface EventListener {

    /**
     * Notification that the NexusConnection has successfully connected to the Nexus server.
     */
    void connected();

    /**
     * Notification that the NexusConnection has disconnected from the Nexus server.
     *
     * @param disconnectStatus - reason for disconnection
     */
    void disconnected(DisconnectStatus disconnectStatus);

    /**
     * Notification that the busy status of the phone has changed.
     *
     * @param phone - phone with changed status
     * @param busy  - busy status
     */
    void phoneStatusChanged(Phone phone, boolean busy);

    /**
     * Notification of a new call on the phone.
     *
     * @param phone               - phone with new call
     * @param remotePartyNumber   - remote party phone number
     * @param remotePartyName     - remote party name
     * @param groupName           - DMS or ICD group name for terminating call
     * @param termination         - true if new call is terminating on phone
     * @param extToExt            - true if new call is extension to extension
     * @param page                - true if new call is page
     */
    void phoneNewCall(Phone phone, String remotePartyNumber, String remotePartyName, String groupName,
                      boolean termination, boolean extToExt, boolean page);

    /**
     * Notification of a change in the phone's registration state.
     *
     * @param phone        - phone with registration status change
     * @param registered   - is phone now registered?
     * @param privateIpStr - private IP of registered phone
     */
    void phoneRegistrationChanged(Phone phone, boolean registered, String privateIpStr);

    /**
     * Notification of a new number of messages for the phone.
     *
     * @param phone     - phone with new message counts
     * @param msgCount  - number of new and read messages
     */
    void phoneMsgCountChanged(Phone phone, MsgCountEvent msgCount);

    /**
     * If the server certificate can not be verified, this callback is triggered to find out if
     * client should continue anyway.
     *
     * @param message           - message to display to user
     * @param remoteCertificate - certificate received from server
     * @return true if user wishes to continue, false otherwise
     */
    boolean acceptCertificate(String message, X509Certificate remoteCertificate);
}
