/*
 * A callback that Contact.save invokes before writing favorites to disk.
 */
package com.dranetor.presence;

public interface ContactListener {

    public void updated();
}
