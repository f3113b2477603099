/*
 * Draws twenty random phones and checks four things: their uids all differ, each uid is "uid-"
 * plus the DID, no phone is both busy and registered, and unread voicemails stay between 0 and 99.
 */
package com.dranetor.nexusapi.client;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RandomizerTest {

    @Test
    void randomPhonesAreDistinctAndConsistent() {
        Set<String> uids = new HashSet<String>();
        for (int i = 0; i < 20; i++) {
            Phone phone = Randomizer.rPhone();
            uids.add(phone.getUid());
            assertEquals("uid-" + phone.getDid(), phone.getUid());
            assertFalse(phone.isBusy() && phone.isRegistered());
            assertTrue(phone.getUnreadVms() >= 0 && phone.getUnreadVms() < 100);
        }
        assertEquals(20, uids.size());
    }
}
