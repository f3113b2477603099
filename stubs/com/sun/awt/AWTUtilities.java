package com.sun.awt;

import java.awt.Window;

/**
 * Stand-in for the JDK 8 class com.sun.awt.AWTUtilities, which JDK 17 no longer has: only the
 * member that NotificationD calls, passing on to Window.setOpacity.
 */
public class AWTUtilities {

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }
}
