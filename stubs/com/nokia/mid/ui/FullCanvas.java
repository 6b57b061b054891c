package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API: a canvas that takes the whole screen. MIDP 2.0's
 * full-screen mode does that work in the emulator.
 */
public abstract class FullCanvas extends Canvas {

	/** The soft key codes that Nokia phones send: left, right and middle. */
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_SOFTKEY3 = -5;

	/**
	 * Nokia's FullCanvas throws on addCommand; this stub does not.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
