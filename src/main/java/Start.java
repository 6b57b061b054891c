import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone calls. It creates the one MidletController, which runs the game on
 * its own thread and switches every screen through display.
 */
public class Start extends MIDlet {

	/**
	 * Static so that the tests can read the current screen without a reference to the MIDlet.
	 */
	public static Display display;

	private MidletController controller;

	public void startApp() {
		// The phone calls this again when it resumes the MIDlet; only the first call starts.
		if(controller != null)
			return;
		display = Display.getDisplay(this);
		try {
			controller = new MidletController(this);
			display.setCurrent(controller);
		} catch(IOException ioe) {
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		// notifyDestroyed does not call destroyApp, so it runs here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
