package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry): a Canvas that puts itself
 * in full-screen mode, so the soft keys reach keyPressed as -6 (left) and -7 (right), select as
 * -5.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Commands can still be added here, unlike Nokia's FullCanvas, whose addCommand throws.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
