/*
 * Stand-in for the outside full-screen canvas class that no package serves: written from its
 * callers (CellResize, MessageScreen, SheetScreen), on the MIDP 2.0 setFullScreenMode.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the whole screen.
 */
public abstract class FullCn extends Canvas {

    protected FullCn() {
        setFullScreenMode(true);
    }

}
