/*
 * Dials a number on the phone by sending each character as a separate push, built from BASE
 * through controller._performPush, on a background thread with a 50 ms pause between keys, so dial
 * returns immediately.
 */
package com.dranetor.presence;

import java.io.IOException;
import java.util.logging.Logger;

public class Polycom {
	static final Logger log = Logger.getLogger(Polycom.class.getCanonicalName());

	final String BASE = "<PolycomIPPhone><Data priority='Critical'>Key:DialPad%2$s</Data></PolycomIPPhone>";

	CallScape controller;

	public Polycom(CallScape controller) {
		this.controller = controller;
	}

	public void dial(final String number) throws IOException {
		new Thread() {
			public void run() {
				for (int i = 0; i < number.length(); i++) {
					controller._performPush(BASE, number.charAt(i) + "");
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}
}
