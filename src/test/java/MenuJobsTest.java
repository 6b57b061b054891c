/*
 * Launches one emulated phone for the whole class and runs the menu jobs in name order, so each
 * job starts on the screen the one before left. Most jobs end with Phone.back() to return to the
 * cycle. Job 1 checks the loading bar and the order of the cycle's screens, which Phone.shows
 * tells apart by colour. Later jobs open the left-soft-key menu, pick items by label prefix, and
 * check labels, forms and the bytes of the "Options" record. The exit job ends the MIDlet, so it
 * has to sort last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;

/**
 * The launch and the jobs of both menus, from one launch, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	/**
	 * Runs once before any job: it starts the emulator and waits for the loading screen, which
	 * sets Phone.controller for every test.
	 */
	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	/**
	 * Waits up to 60 s for any Form, then reads its first item, which must be a StringItem or the
	 * cast throws.
	 */
	static String formText() throws Exception {
		Phone.waitFor("a form", () -> Phone.current() instanceof Form);
		return ((StringItem) ((Form) Phone.current()).get(0)).getText();
	}

	@Test
	public void job01LaunchFillsTheBarThenShowsTheSplashThenTheCycle() throws Exception {
		MidletController c = Phone.controller;
		Phone.waitFor("the splash", () -> Phone.shows(Phone.SPLASH));
		// progress is private, so it is read by reflection, and only after the splash shows, by
		// which time the bar should be full at 22.
		Field progress = MidletController.class.getDeclaredField("progress");
		progress.setAccessible(true);
		assertEquals("the bar ends full", 22, progress.getInt(c));
		// The left soft key during the splash; once the logo shows, the controller must still be
		// current, with no menu List in its place.
		c.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.waitFor("the logo", () -> Phone.shows(Phone.LOGO));
		assertSame("the menu key does nothing during the splash", c, Phone.current());
		Phone.waitFor("the prompt", () -> Phone.shows(Phone.PROMPT));
		Phone.waitFor("the top ten", () -> Phone.shows(Phone.TOP_TEN));
		Phone.waitFor("the logo again", () -> Phone.shows(Phone.LOGO));
		Phone.openMenu();
		Phone.back();
	}

	@Test
	public void job07TopTenRestartsTheListing() throws Exception {
		Phone.waitFor("the top ten", () -> Phone.shows(Phone.TOP_TEN));
		Phone.waitFor("the logo", () -> Phone.shows(Phone.LOGO));
		Phone.openMenu();
		// The clock starts before choose, and the logo has only just appeared. If the top ten
		// shows within 2500 ms, the item restarted the listing, because the cycle itself would
		// first keep the logo up for 3 s.
		long chosen = System.currentTimeMillis();
		Phone.choose("Top ten");
		Phone.waitFor("the top ten", () -> Phone.shows(Phone.TOP_TEN));
		assertTrue("the listing starts before the logo's 3 s are up", System.currentTimeMillis() - chosen < 2500);
	}

	@Test
	public void job09SoundToggleIsShownAndSaved() throws Exception {
		// The returned List is the one the toggles relabel, so getString reads the new labels
		// without reopening the menu.
		List menu = Phone.openMenu();
		try {
			// Any exception from loadRecord counts as "no record yet"; reaching fail means an
			// Options record already existed.
			ResourceStore.loadRecord("Options");
			fail("no options are stored before the first toggle");
		} catch (Exception none) {
		}
		assertEquals("Sound (on)", menu.getString(1));
		Phone.choose("Sound");
		assertEquals("Sound (off)", menu.getString(1));
		// With sound turned off the record reads 0, 1, and job10 expects 0, 0 once vibra is off
		// too. The first byte therefore follows sound and the second follows vibra.
		assertArrayEquals(new byte[] { 0, 1 }, ResourceStore.loadRecord("Options"));
		Phone.back();
	}

	@Test
	public void job10VibraToggleIsShownAndSaved() throws Exception {
		List menu = Phone.openMenu();
		assertEquals("Vibra (on)", menu.getString(2));
		Phone.choose("Vibra");
		assertEquals("Vibra (off)", menu.getString(2));
		assertArrayEquals(new byte[] { 0, 0 }, ResourceStore.loadRecord("Options"));
		Phone.back();
	}

	@Test
	public void job11InstructionsShowTheHelpText() throws Exception {
		Phone.openMenu();
		Phone.choose("Instructions");
		assertTrue(formText().startsWith("Welcome to Ninja Master!"));
		Phone.back();
	}

	@Test
	public void job12AboutShowsNameVersionAndCopyright() throws Exception {
		Phone.openMenu();
		Phone.choose("About");
		assertTrue(formText().startsWith("Ninja Master 1.0.0\nCopyright 2002"));
		Phone.back();
	}

	@Test
	public void job13InGameMenuPausesResumesAndEndsTheGame() throws Exception {
		Phone.openMenu();
		Phone.choose("Start game");
		Phone.waitFor("the game", () -> Phone.current() instanceof GameScreen);
		GameScreen game = (GameScreen) Phone.current();
		Phone.waitFor("the hero choice", () -> game.scene == game.STATE_CHOOSE_HERO);
		// Phone.press waits until keyCode is 0 before pressing, so a key never lands on one the
		// game has not taken yet.
		Phone.press(game, Canvas.KEY_NUM5, "the level intro", () -> game.scene == game.STATE_LEVEL_GOAL);
		Phone.press(game, Canvas.KEY_NUM5, "play", () -> game.scene == game.STATE_GAMEPLAY);
		game.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.waitFor("the in-game menu", () -> Phone.current() instanceof List);
		assertEquals("New game", ((List) Phone.current()).getString(0));
		assertTrue("play pauses", game.hidden);
		Phone.back();
		Phone.waitFor("play again", () -> Phone.current() == game && !game.hidden);
		// Making an unrelated Form current, as an incoming call would, must bring back the in-game
		// menu with play still paused.
		Start.display.setCurrent(new Form("Incoming call"));
		Phone.waitFor("the menu over the call", () -> Phone.current() instanceof List && game.hidden);
		Phone.back();
		Phone.waitFor("play again", () -> Phone.current() == game && !game.hidden);
		game.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.waitFor("the in-game menu", () -> Phone.current() instanceof List);
		// "New game" returns to the controller's cycle at the logo, not to a new hero choice.
		Phone.choose("New game");
		Phone.waitFor("the cycle", () -> Phone.current() == Phone.controller && Phone.shows(Phone.LOGO));
	}

	@Test
	public void job14ExitSavesTheOptionsAndEndsTheMidlet() throws Exception {
		Phone.openMenu();
		Phone.choose("Exit game");
		// The exit counts as done once MicroEmulator's current MIDlet is no longer a Start.
		Phone.waitFor("the phone's launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Start));
		// Both toggles from jobs 9 and 10 are still saved after the exit.
		assertArrayEquals(new byte[] { 0, 0 }, ResourceStore.loadRecord("Options"));
	}
}
