/*
 * Static helpers that fill phones, phone data and message counts with random values. Most values
 * come from Math.random, while rString draws from a SecureRandom.
 */
package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.message.event.MsgCountEvent;
import com.dranetor.nexusapi.message.state.PhoneData;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Randomizer {

    private static SecureRandom random = new SecureRandom();

    public static boolean rBool() {
        // True about half the time.
        return Math.random() > 0.5;
    }

    public static int rInt() {
        // An integer from 0 to 99.
        return (int) (Math.random() * 100);
    }

    public static String rPhoneNumber() {
        // The product lies in 0 to 9999999999, and adding 1000000000 gives 1000000000 to
        // 10999999999, which is ten or eleven digits. For example, 0.5 gives 6000000000.
        return (long) (Math.random() * 10000000000L) + 1000000000L + "";
    }

    public static String rId() {
        // An integer from 0 to 999, as text.
        return (int) (Math.random() * 1000) + "";
    }

    public static String rString() {
        // A 130-bit random number written in base 32, cut to its first ten characters.
        return new BigInteger(130, random).toString(32).substring(0, 10);
    }

    public static PhoneData rPhoneData() {
        PhoneData phoneData = new PhoneData();
        phoneData.setDid(rPhoneNumber());
        // Each name is set with probability 0.25, so both names are often null.
        if (Math.random() > 0.75) {
            phoneData.setFirstName(rString());
        }
        if (Math.random() > 0.75) {
            phoneData.setLastName(rString());
        }
        phoneData.setExtension(rId());
        // The uid is built from the DID, so two phones with the same DID share a uid and are
        // equal.
        phoneData.setUid("uid-" + phoneData.getDid());
        return phoneData;
    }

    public static Phone rPhone() {
        Phone result = new Phone(rPhoneData());
        result.setMsgCount(rMsgCountEvent());
        boolean busy = Math.random() > 0.5;
        result.setBusy(busy);
        // Only idle phones get a random registered flag. Busy phones keep false.
        if (!busy) {
            result.setRegistered(Math.random() > 0.5);
        }
        return result;
    }

    public static MsgCountEvent rMsgCountEvent() {
        MsgCountEvent event = new MsgCountEvent();
        event.setUnreadFaxes(rInt());
        event.setReadFaxes(rInt());
        event.setUnreadVms(rInt());
        event.setReadVms(rInt());
        event.setUnreadUrgentVms(rInt());
        event.setReadUrgentVms(rInt());
        return event;
    }
}
