/*
 * Plays real games on one launch, in name order, so the static game field that job02 sets is
 * reused by every later test. Jobs drive the GameScreen with keys through Phone.press and force
 * outcomes by writing its public fields, such as score, lives and the item arrays. They then poll
 * the scene values that the game's own thread sets. The "rule" tests sort after the jobs and call
 * checkHeroHit, checkItemHit and loadResources directly on the now idle game screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Games played from one launch, in order, then the rules of play on the idle game screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {

	/**
	 * The table that "Reset top ten" must restore: ten "AAA" names with scores falling from 1000
	 * to 20.
	 */
	static final String[] DEFAULT_NAMES = { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
	static final int[] DEFAULT_VALUES = { 1000, 800, 600, 400, 200, 100, 80, 60, 40, 20 };

	static GameScreen game;

	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	/**
	 * Waits for the cycle's prompt colour, then presses 0 every 500 ms, up to 100 tries (about 50
	 * s), until a GameScreen is current. If none appears, the cast below throws.
	 */
	static void startGame() throws Exception {
		Phone.waitFor("the prompt of the cycle", () -> Phone.current() == Phone.controller && Phone.shows(Phone.PROMPT));
		// A key that lands while the cycle repaints is missed, as on the phone: press again.
		for (int tries = 0; tries < 100 && !(Phone.current() instanceof GameScreen); tries++) {
			Phone.controller.keyPressed(Canvas.KEY_NUM0);
			Thread.sleep(500);
		}
		game = (GameScreen) Phone.current();
	}

	/** From the level intro: play until the last heart is lost. */
	static void playToGameOver(int score) throws Exception {
		// Sets the final score directly and leaves one heart, so the next hit ends the game. The
		// wait then needs scene 15 with its timer run out.
		Phone.waitFor("the level intro", () -> game.scene == game.STATE_LEVEL_GOAL);
		Phone.press(game, Canvas.KEY_NUM5, "play", () -> game.scene == game.STATE_GAMEPLAY);
		game.score = score;
		game.lives = 1;
		Phone.waitFor("the game over prompt", () -> game.scene == 15 && game.sceneTimer == 0);
	}

	/** Whether the game's thread waits for the OK of the name box, as it does once a player types. */
	static boolean waitsForTheName() {
		// Scans every thread's stack for a promptText frame in the WAITING state. This proves the
		// game thread is blocked on the name box before the test sends OK.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getMethodName().equals("promptText") && thread.getKey().getState() == Thread.State.WAITING)
					return true;
		return false;
	}

	/**
	 * Puts slot index into play at (x, y) with state 1, the given type and velocity (-2, 0), the
	 * start the rule tests need.
	 */
	static void item(int index, int type, int x, int y) {
		game.itemState[index] = 1;
		game.itemType[index] = type;
		game.itemX[index] = x;
		game.itemY[index] = y;
		game.itemVelX[index] = -2;
		game.itemVelY[index] = 0;
	}

	@Test
	public void job02AnyKeyDuringTheCycleStartsAGame() throws Exception {
		startGame();
		Phone.waitFor("the hero choice", () -> game.scene == game.STATE_CHOOSE_HERO);
	}

	@Test
	public void job03HeroesCycleWithLeftRightAndFiveConfirms() throws Exception {
		// From hero 0, key 4 wraps back to hero 2 and key 6 wraps forward to 0, so there are three
		// heroes.
		Phone.press(game, Canvas.KEY_NUM4, "the last hero", () -> game.heroIndex == 2);
		Phone.press(game, Canvas.KEY_NUM6, "the first hero", () -> game.heroIndex == 0);
		Phone.press(game, Canvas.KEY_NUM5, "the level start", () -> game.scene == game.STATE_LEVEL_START);
	}

	@Test
	public void job04LevelIntroShowsTheTargetThenAKeyStartsPlay() throws Exception {
		// Level 0 asks for 10 deflections; job05 checks that level 1 asks for 20.
		Phone.waitFor("the prompt under the intro", () -> game.scene == game.STATE_LEVEL_GOAL && game.sceneTimer == 0);
		assertEquals(0, game.level);
		assertEquals(10, game.deflectTarget);
		Phone.press(game, Canvas.KEY_NUM5, "play", () -> game.scene == game.STATE_GAMEPLAY);
	}

	@Test
	public void job05PlayCostsHeartsSetsPosesAndClearsTheLevel() throws Exception {
		// Lives start at 3, so this waits until an item has reached the hero unhit.
		Phone.waitFor("an item to reach the hero", () -> game.lives < 3);
		// Each key's pose: 4 gives state 2 facing 1, 3 gives state 1 facing 0, and 8 gives state
		// 3.
		Phone.press(game, Canvas.KEY_NUM4, "the punch to the left", () -> game.heroState == 2 && game.heroFacing == 1);
		Phone.press(game, Canvas.KEY_NUM3, "the jump to the right", () -> game.heroState == 1 && game.heroFacing == 0);
		Phone.press(game, Canvas.KEY_NUM8, "the shield", () -> game.heroState == 3);
		// The rest of the level's items go by.
		game.spawnCount = 0;
		for (int i = 0; i < 8; i++)
			game.itemState[i] = 0;
		Phone.waitFor("Level Clear!", () -> game.scene == game.STATE_LEVEL_CLEAR);
		Phone.waitFor("the next level's intro", () -> game.scene == game.STATE_LEVEL_GOAL);
		assertEquals(1, game.level);
		assertEquals(20, game.deflectTarget);
	}

	@Test
	public void job06GameOverAsksTheNameOfAHighScoreAndSavesTheTable() throws Exception {
		// 500 beats the fourth default entry, 400, so the game must ask for a name.
		playToGameOver(500);
		Phone.press(game, Canvas.KEY_NUM5, "the name box", () -> Phone.current() instanceof TextBox);
		TextBox box = (TextBox) Phone.current();
		assertEquals(10, box.getMaxSize());
		box.setString("NINJA");
		Phone.waitFor("the game to wait for the name", PlayJobsTest::waitsForTheName);
		Phone.controller.commandAction(Phone.controller.okCommand, box);
		// NINJA enters at place 4 and each lower entry moves down one, so the last default, 20,
		// drops off.
		Phone.waitFor("the table", () -> Phone.current() == Phone.controller && Phone.shows(Phone.TOP_TEN));
		assertArrayEquals(new String[] { "AAA", "AAA", "AAA", "NINJA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" }, game.scoreNames);
		assertArrayEquals(new int[] { 1000, 800, 600, 500, 400, 200, 100, 80, 60, 40 }, game.scoreValues);
		// Each of the ten entries is saved as a UTF name followed by a 4-byte int, the layout
		// DataOutputStream writes; ruleLoading writes the same layout.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(ResourceStore.loadRecord("Scores")));
		for (int i = 0; i < 10; i++) {
			assertEquals(game.scoreNames[i], saved.readUTF());
			assertEquals(game.scoreValues[i], saved.readInt());
		}
	}

	@Test
	public void job06LowScoreAsksNothingAfterTheCountdownChoseTheHero() throws Exception {
		// No key is pressed at the level start, so the countdown picks the hero by itself.
		startGame();
		Phone.waitFor("the countdown to choose", () -> game.scene == game.STATE_LEVEL_START);
		playToGameOver(0);
		// A score of 0 earns no place; the lambda fails at once if a TextBox appears before the
		// cycle returns.
		game.keyPressed(Canvas.KEY_NUM5);
		Phone.waitFor("the cycle", () -> {
			assertFalse("no name box", Phone.current() instanceof TextBox);
			return Phone.current() == Phone.controller;
		});
		// NINJA from job06 is still fourth, so the zero score left the table unchanged.
		assertEquals("NINJA", game.scoreNames[3]);
	}

	@Test
	public void job08ResetTopTenRestoresTheDefaultTable() throws Exception {
		Phone.openMenu();
		Phone.choose("Reset top ten");
		// The reset takes effect before choose returns, with no confirmation step.
		assertArrayEquals(DEFAULT_NAMES, game.scoreNames);
		assertArrayEquals(DEFAULT_VALUES, game.scoreValues);
	}

	@Test
	public void ruleDeflectionScoresFiveTimesTheLevelOnceAndTurnsTheItemBack() {
		// Item 0 sits at hand and item 1 sits 4 pixels beyond it, both at y 100; checkHeroHit is
		// called with hand, 90 and 110.
		int hand = GameScreen.centerX + 13;
		game.level = 2;
		game.score = 0;
		item(0, 1, hand, 100);
		item(1, 1, hand + 4, 100);
		game.checkHeroHit(hand, 90, 110);
		game.checkHeroHit(hand, 90, 110);
		// Levels count from 0, so level 2 scores 5 × (2 + 1) = 15. Two calls still give only 15
		// because item 0, now state 3, scores once. Item 0 turns back at velocity (6, -1), and
		// item 1 stays untouched.
		assertEquals(15, game.score);
		assertEquals(3, game.itemState[0]);
		assertEquals(6, game.itemVelX[0]);
		assertEquals(-1, game.itemVelY[0]);
		assertEquals("out of the hand's reach", 1, game.itemState[1]);
	}

	@Test
	public void ruleHitsCostHeartsHeartItemsGiveUpToThreeAndNoneEndsTheGame() {
		// Items start 10 pixels above the bottom at the centre, where hero 0 stands. Type 0 adds a
		// heart up to 3, while types 1 and 2 take one. A hit sets effectTimer to 15, and an item
		// 11 pixels right of centre misses.
		int body = GameScreen.screenHeight - 10;
		game.heroIndex = 0;
		game.heroState = 0;
		game.lives = 3;
		item(0, 0, GameScreen.centerX, body);
		game.checkItemHit(0);
		assertEquals("at most 3 hearts", 3, game.lives);
		item(0, 1, GameScreen.centerX, body);
		game.checkItemHit(0);
		assertEquals(2, game.lives);
		assertEquals("the bubble", 15, game.effectTimer);
		item(0, 0, GameScreen.centerX, body);
		game.checkItemHit(0);
		assertEquals(3, game.lives);
		item(0, 1, GameScreen.centerX + 11, body);
		game.checkItemHit(0);
		assertEquals("beside the hero", 3, game.lives);
		game.lives = 1;
		item(0, 2, GameScreen.centerX, body);
		game.checkItemHit(0);
		assertEquals(0, game.lives);
		assertEquals("the spring of the game over", 11, game.scene);
	}

	@Test
	public void ruleLoadingReadsTheSavedTable() throws Exception {
		// Writes P0..P9 with scores 90 down to 81, replacing the saved "Scores" record.
		// loadResources must then read it back, so the last score is 90 − 9 = 81.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream record = new DataOutputStream(bytes);
		for (int i = 0; i < 10; i++) {
			record.writeUTF("P" + i);
			record.writeInt(90 - i);
		}
		ResourceStore.saveRecord("Scores", bytes.toByteArray());
		game.loadResources();
		assertEquals("P0", game.scoreNames[0]);
		assertEquals(81, game.scoreValues[9]);
	}
}
