/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * Only what the two games' GameCanvas classes need: a Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
