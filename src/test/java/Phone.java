import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.nokia.mid.ui.FullCanvas;

/**
 * Starts the game's own MIDlet in MicroEmulator's Headless mode and drives it as a player does.
 */
class Phone {

	/** Colours of the placeholder art, as the player sees them. */
	static final int SPLASH = 0x005aa0, LOGO = 0xb41e1e, PROMPT = 0x505050, TOP_TEN = 0x282878;

	static MidletController controller;

	static void start() throws Exception {
		// The system class loader gives the MIDlet the same classes as the tests, so Start.display
		// and the controller read here are the game's own.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				"src/main/resources/META-INF/MANIFEST.MF", "Start" });
		waitFor("the loading screen", () -> current() instanceof MidletController);
		controller = (MidletController) current();
	}

	static Displayable current() {
		// Null until startApp has run.
		return Start.display == null ? null : Start.display.getCurrent();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 60 s, and names the screen shown when it gives up.
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " on " + current());
	}

	/** Presses a key once the game waits for one, then waits for its effect. */
	static void press(GameScreen game, int key, String effect, BooleanSupplier done) throws Exception {
		// A keyCode back at 0 means the game has taken the previous key.
		waitFor("the game to wait for a key", () -> game.keyCode == 0);
		game.keyPressed(key);
		waitFor(effect, done);
	}

	/** Whether the controller's screen, as it paints it now, shows the colour anywhere. */
	static boolean shows(int colour) {
		Image screen = Image.createImage(controller.getWidth(), controller.getHeight());
		controller.paint(screen.getGraphics());
		int[] rgb = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) == colour)
				return true;
		return false;
	}

	/** The left soft key during the cycle. */
	static List openMenu() throws Exception {
		waitFor("the cycle", () -> current() == controller);
		controller.keyPressed(FullCanvas.KEY_SOFTKEY1);
		waitFor("the menu", () -> current() instanceof List);
		return (List) current();
	}

	/** Picks the item of the current menu whose label starts with label. */
	static void choose(String label) {
		List menu = (List) current();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).startsWith(label)) {
				menu.setSelectedIndex(i, true);
				// Calls the controller directly in place of the phone's select key; the menu's
				// selected index tells it which item.
				controller.commandAction(List.SELECT_COMMAND, menu);
				return;
			}
		fail("no menu item " + label);
	}

	static void back() {
		controller.commandAction(controller.backCommand, current());
	}
}
