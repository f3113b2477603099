/*
 * Orders phones for tile display by the key chosen at construction, comparing strings in natural
 * order and placing nulls last.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.Phone;

import java.util.Comparator;

public class TileComparator implements Comparator<Phone> {
    
    /**
     * Sort type: 0 extension, 1 first name, 2 last name, 3 DID, 4 status
     */
    int type;
    
    public TileComparator(int type) {
        this.type = type;
    }   // TileComparator
    
    /**
     * Compare two strings, sorting nulls last
     */
    private int compareTo(String s1, String s2) {
        // Two nulls are equal, and a null sorts after any string, e.g. a phone with no DID comes
        // after one that has a DID.
        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return 1;
        } else if (s2 == null) {
            return -1;
        } else {
            return s1.compareTo(s2);
        }
    }   // compareTo

    public int compare(Phone p1, Phone p2) {
        int result;
        // Name sorts fall through on ties: first name goes on to last name, then first name again,
        // then extension. An unknown type treats all phones as equal.
        switch (type) {
            case Constant.SORTBY_FIRST_NAME:
                result = compareTo(p1.getFirstName(), p2.getFirstName());
                if (result != 0) {
                    return result;
                }
                // falls through to last name
            case Constant.SORTBY_LAST_NAME:
                result = compareTo(p1.getLastName(), p2.getLastName());
                if (result != 0) {
                    return result;
                }
                result = compareTo(p1.getFirstName(), p2.getFirstName());
                if (result != 0) {
                    return result;
                }
                // falls through to extension
            case Constant.SORTBY_EXT:
                return compareTo(p1.getExtension(), p2.getExtension());
            case Constant.SORTBY_NUMBER:
                return compareTo(p1.getDid(), p2.getDid());
            case Constant.SORTBY_STATUS:
                // Lower scores come first: busy and registered scores 2, idle and registered 3,
                // busy and unregistered 4, and neither busy nor registered 5.
                int s1 = (p1.isBusy() ? 0 : 1) + (p1.isRegistered() ? 2 : 4);
                int s2 = (p2.isBusy() ? 0 : 1) + (p2.isRegistered() ? 2 : 4);
                return Integer.compare(s1, s2);
            default:
                return 0;
        }
    }

}
