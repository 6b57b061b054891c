import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that owns the whole game: a scene number plus sceneTimer drive both
 * updateScene and paint, and the numbered scenes 9, 10, 11 and 15 have no named constant.
 */
final class GameScreen extends FullCanvas {

	/*-========================================-*
	 * CONSTANTS:  SCENES
	 *-========================================-*/
	final int STATE_TITLE = 0;
	final int STATE_SELECT = 1;
	final int STATE_CHOOSE_HERO = 2;
	final int STATE_LEVEL_START = 3;
	final int STATE_LEVEL_SLIDE = 4;
	final int STATE_LEVEL_INTRO = 5;
	final int STATE_LEVEL_GOAL = 6;
	final int STATE_GAMEPLAY = 7;
	final int STATE_LEVEL_CLEAR = 8;

	/*-========================================-*
	 * ATTRIBUTES
	 *-========================================-*/

	public Image scoreBoard;
	public Image topTenImage;

	public Sprite textSprite;
	public Sprite backgroundSprite;
	public Sprite faceSprite;
	public Sprite itemSprite;
	public Sprite springSprite;
	public Sprite saySprite;
	public Sprite textBoxSprite;
	public Sprite[] heroSprites;
	public Sprite[] shieldSprites;

	Image[] scoreImages;

	String[] scoreNames = new String[10];
	int[] scoreValues = new int[10];

	static String[] characterNames = { "Kintaro-Kun", "Reiko-Chan", "Mach Hachi" };

	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;

	public static int offsetX = 0;
	public static int offsetY = 0;

	public int scene;

	public int sceneTimer;

	public int score;

	public int flashCount;
	public int effectTimer;

	public int lives;
	public int activeCount;
	public int hitFlag;
	public int tickCounter;

	public int tempCounter;
	public int tempValue;

	public int playerY;

	public int animFrame;
	public int animTimer;

	public int heroIndex;
	public int deflectTarget;
	public int textWidth;
	public int lineHeight;
	public int heroState;
	public int heroFacing;

	public int spawnCount;
	public int spawnTimer;

	public int level;

	public int[] itemX;
	public int[] itemY;
	public int[] itemVelX;
	public int[] itemVelY;
	public int[] itemState;
	public int[] itemType;

	public int[] heroSizes;

	static final int ANCHOR_TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
	static final int ANCHOR_BOTTOM_CENTER = Graphics.BOTTOM | Graphics.HCENTER;

	static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	static final int ANCHOR_TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
	static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;
	static final int ANCHOR_BOTTOM_RIGHT = Graphics.BOTTOM | Graphics.RIGHT;

	public boolean stopped;
	public boolean hidden;

	/*-========================================-*
	 * ATTRIBUTES:  Buttons
	 *-========================================-*/

	public boolean leftPressed = false;
	public boolean rightPressed = false;
	public boolean upPressed = false;
	public boolean firePressed = false;

	/*-========================================-*
	 * ATTRIBUTES:  Misc
	 *-========================================-*/
	Graphics graphics;
	MidletController midlet;

	Font plainFont;
	Font boldFont;
	Font titleFont;

	Object showLock = new Object();

	private boolean quitRequested = false;
	private boolean running = true;
	private boolean ignoreHide = false;

	static long timerOverhead;
	Object sleepLock = new Object();

	int keyCode;
	int gameAction;

	static Random random;

	static {
		// Grab the time (in milliseconds) before and after a loop that takes some
		// tiny amount of time (one msec should do it).
		long then = System.currentTimeMillis();
		long now;

		// Busy-waits until the millisecond clock ticks once, so the measured step is the clock's
		// granularity and is at least 1 msec.
		while (then == (now = System.currentTimeMillis())) {
		}

		// Use the timestamp for the new (post-change) value to estimate the overhead
		// of doing a timer wait. Exploits the fact that the system timers probably
		// have a finite granularity > 1msec.
		timerOverhead = now - then;

		// Init the randomizer with the system clock
		random = new Random(System.currentTimeMillis());
	}

	/*-========================================-*
	 * CONSTRUCTOR
	 *-========================================-*/

	GameScreen(MidletController mc) {
		screenWidth = getWidth();
		screenHeight = getHeight();

		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;

		midlet = mc;

	}

	/*-========================================-*
	 * METHODS:  Vibration
	 *-========================================-*/

	void vibrate(int ms) {
		SoundPlayer.vibrate(ms);
	}

	/*-========================================-*
	 * METHODS:  Threads
	 *-========================================-*/
	protected void pauseGame() {
		hidden = true;
	}

	protected void resumeGame() {
		hidden = false;
		synchronized (showLock) {
			showLock.notifyAll();
		}
	}

	protected void stopGame() {
		stopped = true;
	}

	public void quit() {
		quitRequested = true;
		stopGame();
	}

	public void idle() {
	}

	/*-========================================-*
	 * METHODS:  Scoreboard
	 *-========================================-*/
	public void resetScores() {
		for (int i = 0; i < 10; i++) {
			scoreNames[i] = "AAA";
			// Default table: 1000, 800, 600, 400, 200, then 100, 80, 60, 40, 20, keeping the list
			// in descending order for recordScore.
			scoreValues[i] = i < 5 ? 1000 - (i * 200) : 100 - ((i - 5) * 20);
		}

		buildScoreBoard();
	}

	protected void waitWhileHidden() {
		try {
			// Re-checks every 5 seconds so a stop request is noticed even if resumeGame never
			// notifies.
			while (!stopped && hidden) {
				synchronized (showLock) {
					showLock.wait(5000);
				}
			}
		} catch (InterruptedException ie) {
		}
	}

	protected void hideNotify() {
		// A hide we caused ourselves (menu key, name prompt, end of runGame) is let through
		// without opening the menu; showNotify clears the flag again.
		if (!ignoreHide) {
			midlet.showMenu(this);
		}
		pauseGame();
	}

	protected void showNotify() {
		resumeGame();
		ignoreHide = false;
	}

	public Image[] getScoreImages() {
		return scoreImages;
	}

	/*-========================================-*
	 * METHODS:  Resources
	 *-========================================-*/

	
	public void loadResources() {

		try {
			// Must match the number of loadStep calls below, 22, or the progress display will not
			// end full.
			midlet.setLoadSteps(22);

			topTenImage = ResourceStore.loadImage("topten");

			midlet.loadStep();

			// --Create Fonts
			plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			midlet.loadStep();

			boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

			midlet.loadStep();

			titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			
			midlet.loadStep();

			// --Allocate the score image
			scoreBoard = Image.createImage(screenWidth > topTenImage.getWidth() ? topTenImage.getWidth() : screenWidth, topTenImage.getHeight() + 5 + (plainFont.getHeight() * 10));

			// --Create List of score boards
			scoreImages = new Image[1];

			scoreImages[0] = scoreBoard;

			SoundPlayer.init();

			midlet.loadStep();

			// --Create Sprites

			textSprite = new Sprite(1, "text");

			midlet.loadStep();

			backgroundSprite = new Sprite(1, "bg");

			midlet.loadStep();

			// On screens larger than the background, shrink the play area to it and center it
			if (backgroundSprite.getFrame(0).getWidth() < screenWidth) {
				screenWidth = backgroundSprite.getFrame(0).getWidth();
				centerX = screenWidth >> 1;

				offsetX = ((getWidth() - screenWidth) >> 1);
			}
			if (backgroundSprite.getFrame(0).getHeight() < screenHeight) {
				screenHeight = backgroundSprite.getFrame(0).getHeight();
				centerY = screenHeight >> 1;

				offsetY = ((getHeight() - screenHeight) >> 1);
			}

			faceSprite = new Sprite(3, "face");
			midlet.loadStep();

			// --Create Hero sprites
			heroSprites = new Sprite[3];

			midlet.loadStep();

			textBoxSprite = new Sprite(1, "txtbox");

			midlet.loadStep();

			heroSprites[0] = new Sprite(3, 3, "hero0");

			midlet.loadStep();

			heroSprites[1] = new Sprite(3, 3, "hero1");

			midlet.loadStep();

			heroSprites[2] = new Sprite(3, 3, "hero2");

			midlet.loadStep();

			shieldSprites = new Sprite[3];

			midlet.loadStep();

			shieldSprites[0] = new Sprite(2, "shield0");
			midlet.loadStep();

			shieldSprites[1] = new Sprite(2, "shield1");
			midlet.loadStep();

			shieldSprites[2] = new Sprite(2, "shield2");
			midlet.loadStep();

			itemSprite = new Sprite(5, "item");
			midlet.loadStep();

			springSprite = new Sprite(3, "spring");
			midlet.loadStep();

			saySprite = new Sprite(1, "say");
			midlet.loadStep();

			itemX = new int[8];
			itemY = new int[8];
			itemVelX = new int[8];
			itemVelY = new int[8];
			itemState = new int[8];
			itemType = new int[8];

			heroSizes = new int[3];

			// Frame heights can only be read after the hero sprites have loaded.
			heroSizes[0] = heroSprites[0].getFrameHeight();
			heroSizes[1] = heroSprites[1].getFrameHeight();
			heroSizes[2] = heroSprites[2].getFrameHeight();

			// --Reset the high scores
			resetScores();

			// --Load them from record store (doesn't make a difference if it is there or not)
			loadScores();
			midlet.loadStep();

			// --Create scoreboard
			buildScoreBoard();
			midlet.loadStep();

		} catch (Exception e) {
		}
	}

	private void repaintAndWait() {

		repaint();
		serviceRepaints();

		try {
			Thread.sleep(30);
		} catch (Exception e) {
		}
	}

	/*-========================================-*
	 * METHOD:  resetLevel
	 *-========================================-*/
	void resetLevel() {

		heroIndex = 0;
		level = 0;
		score = 0;

		setScene(STATE_TITLE, 10);

		lives = 3;

		// --Clear stop flag
		stopped = false;
	}

	/*-========================================-*
	 * METHOD: resetRound
	 *-========================================-*/

	public void resetRound() {
		heroState = 0;
		// Ten items per level, counting from level 0.
		deflectTarget = (level + 1) * 10;

		spawnCount = deflectTarget;

		// Shorter gaps at higher levels: level 0 gives 25 to 40 frames, level 2 gives 9 to 24.
		// This first value is not floored at 5, unlike the respawn below.
		spawnTimer = 40 - (level << 3) - (nextRandom() & 0xF);

		heroFacing = 0;
		playerY = screenHeight - 5;
		effectTimer = 0;

		for (int i = 0; i < 8; i++) {
			itemState[i] = 0;
		}
	}

	/*-========================================-*
	 * METHOD: Processing loop
	 *-========================================-*/

	void runUntilInput() {
		keyCode = 0;

		while (keyCode == 0 && !stopped) {
			updateFrame();
		}
	}

	boolean updateFrame() {

		if (stopped) {
			return false;
		}

		if (hidden) {
			waitWhileHidden();
		}

		long timeStart = System.currentTimeMillis();

		// Update the scene
		activeCount = 0;
		updateScene();

		// Repaint the screen
		repaintAndWait();

		// Calculate the length of time to use for the timer
		long elapsed = System.currentTimeMillis() - timeStart;

		// Aims for 50 msec per frame; a frame shorter than the clock step is charged the full
		// step, because a shorter wait cannot be timed. E.g. a step of 10 and 4 msec of work gives
		// a 40 msec wait; 60 msec of work gives a negative delay, clamped to 0 below.
		long timerDelay = (1000 / 20) - (elapsed < timerOverhead ? timerOverhead : elapsed); // 20 == target for
																								// FPS
		if (timerDelay < 0) {
			timerDelay = 0;
		}

		// Wait out the rest of the frame, or until a key is pressed
		if (timerDelay > 0) {
			synchronized (sleepLock) {
				try {
					// keyPressed notifies sleepLock, so a key press cuts the wait short and the
					// loop reacts in the same frame.
					sleepLock.wait(timerDelay);
				} catch (InterruptedException ie) {
					// Nothing.
				}
			}
		}

		// Reports true once any non-menu key has landed during this frame; runUntilInput stops
		// on this.
		return keyCode != 0;
	}

	private boolean sleepFor(int msec) throws Exception {

		// If the application is hidden, wait until shown.
		if (hidden) {
			waitWhileHidden();
		}

		// Wait for a key press.
		keyCode = 0;
		synchronized (sleepLock) {
			sleepLock.wait(msec);
		}

		// If the application is hidden now, wait until shown.
		if (hidden) {
			waitWhileHidden();
		}

		return keyCode != 0;
	}

	protected void keyPressed(int keyCode) {
		if (ResourceStore.isMenuKey(keyCode)) {

			// --When the menu key is pressed, hand over to the midlet's menu
			ignoreHide = true;

			pauseGame();

			midlet.showMenu(this);

		} else {

			// Only the first key since keyCode was cleared is kept, so a second press in the same
			// frame is dropped, though it still wakes the sleeper.
			if (this.keyCode == 0) {
				this.keyCode = keyCode;
				this.gameAction = getGameAction(keyCode);
			}
			synchronized (sleepLock) {
				sleepLock.notifyAll();
			}
		}
	}

	/*-========================================-*
	 * METHOD: setScene
	 *-========================================-*/
	public void setScene(int targetScene, int defaultTimer) {
		// Set the scene
		scene = targetScene;
		sceneTimer = defaultTimer;
	}

	static int nextRandom() {
		// Unsigned shift keeps the result non-negative, so the % and & below never give negative
		// indices.
		return random.nextInt() >>> 1;
	}

	/*-========================================-*
	 * METHODS:  Scoreboard
	 *-========================================-*/

	void buildScoreBoard() {
		drawScoreBoard(scoreBoard, topTenImage, scoreNames, scoreValues);
	}

	void drawScoreBoard(Image targetImage, Image titleImage, String[] names, int[] values) {		
		
		// --Get the graphics
		Graphics g = targetImage.getGraphics();

		// --Set the font
		Font mainFont = plainFont;

		g.setFont(mainFont);

		// --Background is white
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, targetImage.getWidth(), targetImage.getHeight());

		// --Text color is black
		g.setColor(0, 0, 0);

		// --Title
		g.drawImage(titleImage, targetImage.getWidth() >> 1, 0, ANCHOR_TOP_CENTER);

		// --Position of number
		int numPos = 2 + mainFont.stringWidth("10.");

		// --Position of score
		int scorePos = (targetImage.getWidth() - 8);

		// --Draw each high score entry
		for (int i = 0, yPos = 20 + mainFont.getBaselinePosition(); i < 10; i++, yPos += mainFont.getHeight()) {

			// --Draw the score number
			g.drawString((i + 1) + ".", numPos, yPos, Graphics.BASELINE | Graphics.RIGHT);

			// --Draw the name
			g.drawString(names[i], numPos + 1, yPos, Graphics.BASELINE | Graphics.LEFT);

			// --Draw the score value
			g.drawString(Integer.toString(values[i]), scorePos, yPos, Graphics.BASELINE | Graphics.RIGHT);

			// --Calculate string start
			int lineStart = scorePos - mainFont.stringWidth(Integer.toString(values[i])) - 2;

			// --Line end is based on string position
			int x = (numPos + 7 + mainFont.stringWidth(names[i]));

			// --Round the x value down to a multiple of 5
			x = (x / 5) * 5;

			// --Draw the dotted line
			if (x < lineStart) {
				for (; x < lineStart; x += 5) {
					g.drawLine(x, yPos, x, yPos);
				}
			}
		} // for
	}

	/*-========================================-*
	 * METHOD:  recordScore
	 *-========================================-*/
	private void recordScore() {

		// --Loop through high scores, find first match
		for (int i = 0; i < scoreValues.length; i++) {

			// --Check for match
			if (scoreValues[i] <= score) {

				// -- Backup all but one
				for (int j = scoreNames.length - 1; j > i; j--) {
					scoreNames[j] = scoreNames[j - 1];
					scoreValues[j] = scoreValues[j - 1];
				}

				// --Prompt for the name
				
				ignoreHide = true;

				scoreNames[i] = midlet.promptText("New high score!", "Enter your name:");

				// --Save new name/score
				scoreValues[i] = score;

				// --Rebuild the scoreboard
				buildScoreBoard();

				// --Save the list of new scores
				try {
					saveScores();
				} catch (Exception e) {
				}

				// --Only one match possible, so exit
				return;
			}

		} // for

	}

	/*-========================================-*
	 * METHOD:  saveScores
	 *-========================================-*/
	private void saveScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bytes);

			for (int i = 0; i < scoreValues.length; i++) {
				// Record layout: ten pairs of a UTF name and an int score, in table order;
				// loadScores reads the same layout back.
				os.writeUTF(scoreNames[i]);
				os.writeInt(scoreValues[i]);
			}

			ResourceStore.saveRecord("Scores", bytes.toByteArray());

		} catch (Exception e) {
		}

	}

	private void loadScores() {

		try {
			byte[] buffer = ResourceStore.loadRecord("Scores");

			ByteArrayInputStream bytes = new ByteArrayInputStream(buffer);
			DataInputStream is = new DataInputStream(bytes);

			// --Read back the names & values
			for (int i = 0; i < scoreValues.length; i++) {
				// A short or bad record stops at the failing slot; earlier slots keep the loaded
				// values, later ones the defaults.
				scoreNames[i] = is.readUTF();
				scoreValues[i] = is.readInt();
			}
		} catch (Exception e) {
		}
	}

	/*-========================================-*
	 * METHOD:  runGame
	 *-========================================-*/
	public int runGame() {
		// --Make the in-game menu the one that the menu key opens
		midlet.showGameMenu();

		// --Clear quit flag
		quitRequested = false;

		// Control loop

		try {
			resetLevel();

			// The scene logic runs inside runUntilInput; this loop only turns each key into flags
			// and acts on them for the current scene.
			while (!stopped) {

				// --Process input
				runUntilInput();

				// --Check direction keys, then numeric keys
				switch (gameAction) {

				case Canvas.UP:

					upPressed = true;
					break;

				case Canvas.LEFT:

					leftPressed = true;
					break;

				case Canvas.RIGHT:

					rightPressed = true;
					break;

				case Canvas.DOWN:

					firePressed = true;
					break;

				default:

					// --Check numeric keys
					switch (keyCode) {
					case Canvas.KEY_NUM1:

						leftPressed = true;
						upPressed = true;
						break;

					case Canvas.KEY_NUM2:

						upPressed = true;
						break;

					case Canvas.KEY_NUM3:

						rightPressed = true;
						upPressed = true;

						break;

					case Canvas.KEY_NUM4:

						leftPressed = true;
						break;

					case Canvas.KEY_NUM5:

						// --Confirm the character selection
						if (scene == STATE_CHOOSE_HERO) {
							SoundPlayer.playSound(4);

							setScene(STATE_LEVEL_START, 10);
						}

						break;

					case Canvas.KEY_NUM6:

						rightPressed = true;
						break;

					case Canvas.KEY_NUM7:

						leftPressed = true;
						firePressed = true;
						break;

					case Canvas.KEY_NUM8:

						firePressed = true;
						break;

					case Canvas.KEY_NUM9:

						rightPressed = true;
						firePressed = true;
						break;
					}

					break;
				}

				switch (scene) {
				// --Character selection scene
				case STATE_CHOOSE_HERO:

					// --Check for left/right hits

					if (leftPressed) {
						SoundPlayer.playSound(4);

						heroIndex--;

						if (heroIndex < 0) {
							heroIndex = 2;
						}
					}

					if (rightPressed) {
						SoundPlayer.playSound(4);

						heroIndex++;

						if (heroIndex > 2) {
							heroIndex = 0;
						}
					}

					break;

					// --Level intro
				case STATE_LEVEL_SLIDE:
				case STATE_LEVEL_INTRO:
				case STATE_LEVEL_GOAL:

					// --Stop the music and start gameplay
					SoundPlayer.stopAll();
					setScene(STATE_GAMEPLAY, 0);
					break;

				case STATE_GAMEPLAY:
					// ---Respond to arrow keys
					if (leftPressed) {
						SoundPlayer.playSound(4);

						heroFacing = 1;
						heroState = 2;
					}

					if (rightPressed) {
						SoundPlayer.playSound(4);

						heroFacing = 0;
						heroState = 2;
					}

					if (upPressed) {
						SoundPlayer.playSound(4);
						heroState = 1;
					}

					if (firePressed) {
						SoundPlayer.playSound(4);

						heroState = 3;
					}

					break;

					// --Game over screen
				case 15:

					// --Stop the music
					SoundPlayer.stopAll();

					// --Record the score
					recordScore();

					// --Stop the control loop
					stopped = true;

					break;
				}

				// --Disable key flags (to clear passed key presses)
				rightPressed = leftPressed = firePressed = upPressed = false;

			} // while
		} catch (Exception e) {

			System.out.println("\n" + e.toString() + "\n");

		} // catch

		// --Set ignore hide flag
		ignoreHide = true;

		// --Return result based on reason-for-quit
		return quitRequested ? -1 : 0;

	}

	/*-========================================-*
	 * METHOD:  updateItems
	 *-========================================-*/
	public void updateItems() {
		for (int i = 0; i < 8; i++) {

			// --Check for active items
			if (itemState[i] > 0) {

				// --Check for bouncing items (straight-flying ones keep their height)

				if (itemState[i] != 2) {

					// --Move by vertical velocity
					itemY[i] += itemVelY[i];

					// --Apply gravity

					itemVelY[i]++;

					// --Check for the floor

					if (itemY[i] > screenHeight - 5) {

						// --Reflect item (and reduce bounce)

						itemVelY[i]--;

						itemVelY[i] = -itemVelY[i];

					}
				}

				// --Increment horizontal position by velocity
				itemX[i] += itemVelX[i];

				// --Check for out of scene

				if (itemVelX[i] < 0) {

					// --Check left

					if (itemX[i] < -8) {

						itemState[i] = 0;

					}

				}

				else {

					// --Check right

					if (itemX[i] > screenWidth) {
						itemState[i] = 0;

					}

				}
				if (scene == STATE_GAMEPLAY) {
					// checkhit
					checkItemHit(i);

				}
			}

		} // for

	} // updateItems

	/*-========================================-*
	 * METHOD:  checkItemHit
	 *-========================================-*/

	public void checkItemHit(int itemIndex) {

		// --Calculate hit width
		int hitWidth = (heroSprites[heroIndex].getFrameWidth() >> 1) - 2;

		int top = 0;

		int bottom = 0;

		// --Hit testing is check centerX/width
		if (itemX[itemIndex] > centerX - hitWidth && itemX[itemIndex] < centerX + hitWidth) {

			// --Then y-position based on hero and hero state

			switch (heroIndex) {

			case 0: // hero0

				if (heroState == 3) {

					// --Shield Hit

					top = screenHeight - 5 - 24;

				} else {

					// --Normal Hit

					top = screenHeight - 5 - 34;
				}

				bottom = screenHeight - 5;

				break;

			case 1:

				// --Check states

				switch (heroState) {

				case 1: // Jump, hit at top

					top = screenHeight - 5 - 36;

					bottom = screenHeight - 24;

					break;

				case 3: // --Shield row hits at base

					top = screenHeight - 5 - 16;

					bottom = screenHeight - 5;

					break;

				default: // Normal hit

					top = screenHeight - 5 - 34;

					bottom = screenHeight - 5;

				}

				break;

			case 2: // hero2

				top = screenHeight - 5 - 35;

				bottom = screenHeight - 5;
				break;

			}

			// --Now hit test

			if (itemY[itemIndex] > top && itemY[itemIndex] < bottom) {

				// --Disable item

				itemState[itemIndex] = 0;

				// --Check item type

				if (itemType[itemIndex] == 0) {

					// --1-up

					if (lives < 3) {

						SoundPlayer.playSound(8);

						lives++;
					}

				}

				else {
					// --Lose life
					loseLife();
				}

			}

		}

	}

	/*-========================================-*
	 * METHOD:  loseLife
	 *-========================================-*/

	public void loseLife() {
		lives--;

		// --Check for game over
		if (lives > 0) {

			// --Oops

			SoundPlayer.playSound(7);

			vibrate(150);

			effectTimer = 15;
		}

		else {
			// --Game over
			startGameOver();

		}
	}

	/*-========================================-*
	 * METHOD:  findFreeItem
	 *-========================================-*/

	public int findFreeItem() {
		for (int i = 0; i < 8; i++) {
			// Free means state 0 or less; -1 means all 8 slots are busy and the spawn is skipped
			// though spawnCount still drops.
			if (itemState[i] < 1) {
				return i;
			}
		}

		return -1;

	}

	/*-========================================-*
	 * METHOD:  startGameOver
	 *-========================================-*/
	public void startGameOver() {
		// Scene 11 is the game-over spring animation, which leads to scene 15.
		setScene(11, 20);

		animFrame = 0;
		animTimer = 0;
		flashCount = 0;
		playerY = screenHeight - 5;
		heroState = 0;

		SoundPlayer.playSound(3);

		vibrate(200);
	}

	/*-========================================-*
	 * METHOD:  drawHero
	 *-========================================-*/

	public void drawHero() {
		// Same pose drawing and hand-position logic as drawHud, which also tests hits; with both
		// called, a hand hit can be tested twice per frame in gameplay.
		int handX = 0;
		int handY = 0;

		// --Position offsets for states

		switch (heroState) {

		case 0: // Stand
		{

			heroSprites[heroIndex].draw(graphics, 0, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 1: // jump

		{

			heroSprites[heroIndex].draw(graphics, 1 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 2: // punch

		{

			heroSprites[heroIndex].draw(graphics, 3 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 3: // shield

		{

			heroSprites[heroIndex].draw(graphics, 5 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		default:

			break;

		}

		// --Calcuate punch position

		switch (heroState) {

		case 1: // Jump

		{

			if (heroFacing == 0) {

				handX = centerX + 13;
				handY = screenHeight - 32;

			} else {

				handX = centerX - 13;
				handY = screenHeight - 32;

			}

		}

			break;

		case 2:

		{
			// --Punch Left/Right

			if (heroFacing == 0) {

				handX = centerX + 13;

				handY = screenHeight - 22;
			} else {

				handX = centerX - 13;

				handY = screenHeight - 22;

			}

		}

			break;

		case 3:

		{
			// --Shield Left/Right

			if (heroFacing == 0) {

				handX = centerX + 13;

				handY = screenHeight - 10;
			} else {

				handX = centerX - 13;

				handY = screenHeight - 10;

			}

		}

			break;

		default:

			break;

		} // switch

		// --Check for contact
		// --Check states
		if (heroState > 0 && heroState < 11) {

			checkHeroHit(handX, handY - 14, handY + 1);
		}
	}

	/*-========================================-*
	 * METHOD:  checkHeroHit
	 *-========================================-*/

	public void checkHeroHit(int handX, int top, int bottom) {

		// --Loop through all items
		for (int i = 0; i < 8; i++) {

			// --Check only active items that were not deflected yet
			if (itemState[i] > 0 && itemState[i] != 3) {

				// --Check for "contact" (overlap)
				// --Check x position
				if (handX > itemX[i] - 4 && handX < itemX[i] + 4) {

					// --Check y position
					if ((itemY[i] > top && itemY[i] < bottom) || (itemY[i] - 4 > top && itemY[i] - 4 < bottom)) {

						// --Bounce item off shield
						SoundPlayer.playSound(2);

						vibrate(75);

						// --Update score based on level

						score += (level + 1) * 5;

						// --Alter velocity - reverse sign, accelerate 3x
						itemState[i] = 3;
						// Reversing and tripling sends it back out fast, e.g. -2 becomes 6.
						itemVelX[i] = -3 * itemVelX[i];

						// --Alter vertical velocity - decrease by 1
						itemVelY[i]--;
					}
				}
			}
		}

	} // checkHeroHit

	/*-========================================-*
	 * METHOD:  updateScene
	 *-========================================-*/
	void updateScene() {

		// --Clear temporary variables to zero
		tempValue = 0;
		// Cleared each tick but never read.
		tempCounter = 0;
		tickCounter = 0;
		hitFlag = 0;

		// -Perform actions based on scene

		switch (scene) {

		// --Logo
		case STATE_TITLE:

			if (sceneTimer < 1) {
				setScene(STATE_SELECT, 10);
			}
			break;

		// --Character selection
		case STATE_SELECT:

			if (sceneTimer < 1) {
				setScene(STATE_CHOOSE_HERO, 110);
			}

			break;

		// --Character select left/right cycle
		case STATE_CHOOSE_HERO:

			// --Wait for left/right actions until the timer runs out

			if (sceneTimer < 1) {
				SoundPlayer.playSound(4);

				setScene(STATE_LEVEL_START, 10);
			}

			break;

		// --Level Start
		case STATE_LEVEL_START:

			if (sceneTimer < 1) {
				setScene(STATE_LEVEL_SLIDE, 10);
				resetRound();
			}

			break;

		// --Switch to the level intro
		case STATE_LEVEL_SLIDE:
			if (sceneTimer < 1) {
				SoundPlayer.playSound(6);

				setScene(STATE_LEVEL_INTRO, 10);
			}
			break;

		// --Level intro scene
		case STATE_LEVEL_INTRO:

			if (sceneTimer < 1) {
				SoundPlayer.playSound(6);

				setScene(STATE_LEVEL_GOAL, 10);
			}

			break;

		// --Gameplay
		case STATE_GAMEPLAY:
			// --Update the hero
			drawHero();

			// --Update items
			updateItems();

			// --Update 'say' state
			if (effectTimer > 0) {
				--effectTimer;
			}

			// --Check for spawns
			if (spawnCount > 0) {

				// --Update spawn timer
				--spawnTimer;

				// --Try to spawn
				if (spawnTimer < 1) {

					// --Decrement spawn count
					--spawnCount;

					// --Reset spawn timer
					spawnTimer = 40 - (level << 3) - (nextRandom() & 0xF);

					// --Never below 5

					if (spawnTimer < 5) {
						spawnTimer = 5;
					}

					// --Find a free slot

					int index = findFreeItem();

					if (index != -1) {
						SoundPlayer.playSound(5);

						// --Activate the item
						itemState[index] = 1;

						// --Random location - left or right
						if ((nextRandom() % 2) == 0) {

							// --Velocity based on level

							if (nextRandom() % (level + 1) > 0) {

								itemVelX[index] = 2;
							}

							else {

								itemVelX[index] = 1;
							}

							// --Left position

							itemX[index] = -8;

						}

						else {

							// --Velocity based on level

							if (nextRandom() % (level + 1) > 0) {

								itemVelX[index] = -2;
							} else {

								itemVelX[index] = -1;
							}

							// --Right position
							itemX[index] = screenWidth;
						}

						// --Random harmful item type (1-4)
						itemType[index] = (nextRandom() % 4 + 1);

						// --2% chance of a 1-up instead
						if ((nextRandom() % 100) < 2) {
							itemType[index] = 0;
						}

						// --Random movement - 3/10 straight, the rest bounce
						int move = nextRandom() % 10;

						// --Vertical velocity

						itemVelY[index] = nextRandom() % 5;

						// --Random position/height

						itemY[index] = screenHeight - 20 - nextRandom() % 20;

						// --Adjust for straight

						if (move <= 2) {

							itemState[index] = 2;

							itemVelX[index] = 2 * itemVelX[index];

							// --Movement height

							switch (nextRandom() % 3) {

							// Default falls into the low height, though the unsigned random keeps
							// the index in 0 to 2.
							default:

							case 0: // Regular low

								itemY[index] = screenHeight - 10;

								break;

							case 1: // Kneeling

								itemY[index] = screenHeight - 21;

								break;

							case 2: // Standing

								itemY[index] = screenHeight - 32;
								break;

							}

						}

					}

				}

			}

			// --Count active items
			for (int q = 0; q < 8; q++) {

				if (itemState[q] > 0) {
					activeCount++;

				}

			}

			// --Check for cleared
			if (activeCount < 1 && spawnCount < 1) {
				SoundPlayer.playSound(6);

				// Shows "Level Clear!" for 30 ticks.
				setScene(STATE_LEVEL_CLEAR, 30);
			}

			break;

		// --Level clear; move to the next level when the timer runs out
		case STATE_LEVEL_CLEAR:

			// Effect will be over
			effectTimer = 0;

			// --Update items while waiting
			updateItems();

			// --Check for end of animation cycle
			if (sceneTimer < 1) {

				level++;

				// Resets again in scene 9, so the second call only re-rolls the spawn timer.
				resetRound();

				setScene(9, 10);

				SoundPlayer.playSound(6);

			}

			break;

		// --Swipe transition to the next level
		case 9:

			// --Update items while waiting
			updateItems();

			// --Check for end of animation cycle
			if (sceneTimer < 1) {

				// --Continue
				setScene(10, 9);

				// --Reset wave
				resetRound();
			}

			break;

		case 10:
			if (sceneTimer < 1) {

				// Returns to the level intro for the next level.
				setScene(STATE_LEVEL_INTRO, 30);
			}
			break;

		// --Game over; the spring launches the hero
		case 11:

			// --Check for animation tick
			if (animTimer > 0 && sceneTimer < 16) {

				// --Decrement
				--animTimer;

			} else {

				// --Change frame
				if (animFrame == 1) {

					animFrame = 2;

				} else {
					animFrame = 1;

				}

				// --Reset timer - count based on flash-count
				if (sceneTimer < 16) {
					animTimer = flashCount + 1;
					flashCount++;
				}

			}

			// --Move the hero up
			playerY -= 10;

			if (sceneTimer < 1) {
				SoundPlayer.playSound(1);

				setScene(15, 50);
			}

			break;

		} // switch

		// --Decrement scene timer
		if (sceneTimer > 0) {
			--sceneTimer;
		}

	}

	/*-========================================-*
	 * METHODS:  Character Selection
	 *-========================================-*/

	public void drawSelect() {

		int heroTimer;

		if (scene == STATE_CHOOSE_HERO) {
			// Countdown shown in seconds-like steps: 110 ticks shows 11 down to 0.
			heroTimer = sceneTimer / 10;
		} else {
			heroTimer = 0;
		}

		// --Draw the face

		faceSprite.draw(graphics, heroIndex, centerX, 15, Graphics.HCENTER | Graphics.TOP);
		// --Draw the word 'select character'
		graphics.setFont(boldFont);

		graphics.setColor(0, 0, 0);
		textWidth = boldFont.stringWidth("Select Character");

		graphics.fillRect(centerX - (textWidth >> 1), 1, textWidth + 1, lineHeight);
		textWidth = boldFont.stringWidth(characterNames[heroIndex]);

		graphics.fillRect(centerX - (textWidth >> 1), 16 + faceSprite.getFrameHeight(), textWidth + 1, lineHeight);

		textWidth = boldFont.stringWidth("10");
		graphics.fillRect(5 - (textWidth >> 1), centerY - 4, textWidth + 1, lineHeight);
		graphics.fillRect(screenWidth - 5 - (textWidth >> 1), centerY - 4, textWidth + 1, lineHeight);

		graphics.setColor(255, 255, 255);

		graphics.drawString("Select Character", centerX, 1, ANCHOR_TOP_CENTER);

		graphics.drawString(characterNames[heroIndex], centerX, 16 + faceSprite.getFrameHeight(), ANCHOR_TOP_CENTER);
		graphics.drawString("" + heroTimer, 5, centerY - 4,
				Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("" + heroTimer, screenWidth - 5, centerY - 4,
				Graphics.TOP | Graphics.HCENTER);

	}

	/*-========================================-*
	 * METHOD:  drawItems
	 *-========================================-*/
	public void drawItems() {
		for (int i = 0; i < 8; i++) {
			if (itemState[i] > 0) {

				itemSprite.draw(graphics, itemType[i], itemX[i], itemY[i], Graphics.BOTTOM | Graphics.HCENTER);
			}

		}
	}

	/*-========================================-*
	 * METHOD:  drawHud
	 *-========================================-*/

	public void drawHud() {
		String text = "Score: " + score;

		graphics.setColor(255, 255, 255);
		int textW = plainFont.stringWidth(text);

		int th = plainFont.getHeight();

		graphics.fillRect(screenWidth - textW, 0, textW, th);

		graphics.setColor(0, 0, 0);
		graphics.drawString(text, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

		// --Draw lives in corner

		for (int i = 0; i < lives; i++) {

			itemSprite.draw(graphics, 0, 1 + i * 9, 1, Graphics.TOP | Graphics.LEFT);
		}

		int handX = 0;
		int handY = 0;
		int shieldIndex = 0;

		// --Position offsets for states

		switch (heroState) {

		case 0: // Stand

		{
			heroSprites[heroIndex].draw(graphics, 0, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 1: // jump

		{
			heroSprites[heroIndex].draw(graphics, 1 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 2: // punch

		{
			heroSprites[heroIndex].draw(graphics, 3 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		case 3: // shield

		{
			heroSprites[heroIndex].draw(graphics, 5 + heroFacing, centerX, playerY, ANCHOR_BOTTOM_CENTER);
		}

			break;

		default:

			break;

		}

		// --Calcuate punch position

		switch (heroState) {

		case 1: // Jump

		{
			if (heroFacing == 0) {

				shieldIndex = 0;

				handX = centerX + 13;
				handY = screenHeight - 32;

			} else {

				shieldIndex = 1;

				handX = centerX - 13;
				handY = screenHeight - 32;

			}

		}

			break;

		case 2:

		{
			// --Punch Left/Right

			if (heroFacing == 0) {

				shieldIndex = 0;
				handX = centerX + 13;

				handY = screenHeight - 22;
			} else {

				shieldIndex = 1;
				handX = centerX - 13;

				handY = screenHeight - 22;

			}

		}

			break;

		case 3:

		{
			// --Shield Left/Right

			if (heroFacing == 0) {
				shieldIndex = 0;

				handX = centerX + 13;

				handY = screenHeight - 10;
			} else {
				shieldIndex = 1;

				handX = centerX - 13;

				handY = screenHeight - 10;

			}

		}

			break;

		default:

			break;

		} // switch

		// --Check for contact
		// --Check states
		if (heroState > 0 && heroState < 11) {

			// --Render shield
			shieldSprites[heroIndex].draw(graphics, shieldIndex, handX, handY, ANCHOR_BOTTOM_CENTER);

			// --Check tip
			checkHeroHit(handX, handY - 14, handY + 1);

		}

	}

	/*-========================================-*
	 * METHOD:  paint
	 *-========================================-*/
	public void paint(Graphics g) {
		graphics = g;
		// Centers the shrunk play area on larger screens; the clip keeps drawing inside it.
		graphics.translate(offsetX, offsetY);

		graphics.setClip(0, 0, screenWidth + 1, screenHeight + 1);

		// --Draw the back ground--

		if (scene > 0) {

			backgroundSprite.draw(graphics, 0, centerX, 0, ANCHOR_TOP_CENTER);
		}

		graphics.setFont(plainFont);
		graphics.setColor(255, 255, 255);

		lineHeight = boldFont.getHeight();

		switch (scene) {
		case STATE_TITLE:
			// --Logo

			graphics.setColor(0, 0, 0);
			// Wipe: the black cover's left edge moves with sceneTimer, from 10 tenths down to 0,
			// fully revealing the scene.
			graphics.fillRect((screenWidth / 10) * sceneTimer, 0, screenWidth, screenHeight);

			break;

		case STATE_SELECT:
			// --Character selection
			drawSelect();
			// --Fill remaining portion
			graphics.setColor(0, 0, 0);
			graphics.fillRect(screenWidth - ((screenWidth / 10) * sceneTimer), 0, screenWidth, screenHeight);

			break;

		case STATE_CHOOSE_HERO:
			// --Character selection--
			drawSelect();

			break;

		case STATE_LEVEL_START:

			// --Character selection--

			drawSelect();

			graphics.setColor(0, 0, 0);

			graphics.fillRect((screenWidth / 10) * sceneTimer, 0, screenWidth, screenHeight);

			break;

		case STATE_LEVEL_SLIDE:
			// --Level start--
			drawHud();

			// --Slide the frame to the right
			graphics.setColor(0, 0, 0);

			graphics.fillRect(screenWidth - ((screenWidth / 10) * sceneTimer), 0, screenWidth, screenHeight);

			break;

		case STATE_LEVEL_INTRO:
			// --Level start--

			drawHud();

			// --Draw the text box
			graphics

					.drawImage(textBoxSprite.getFrame(0), ((screenWidth - textBoxSprite.getFrame(0).getWidth())) >> 1,

							(((screenHeight - textBoxSprite.getFrame(0).getHeight())) >> 1) - 8, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(0, 0, 0);

			textWidth = boldFont.stringWidth("Level " + (level + 1));

			graphics.drawString("Level " + (level + 1), centerX,
					centerY - 20 + 3, ANCHOR_TOP_CENTER);

			break;

		case STATE_LEVEL_GOAL:
			// --Level start--

			drawHud();

			// --Draw the text box
			graphics

					.drawImage(textBoxSprite.getFrame(0), ((screenWidth - textBoxSprite.getFrame(0).getWidth())) >> 1,

							(((screenHeight - textBoxSprite.getFrame(0).getHeight())) >> 1) - 8, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(0, 0, 0);

			textWidth = boldFont.stringWidth("Level " + (level + 1));

			textWidth = boldFont
					.stringWidth("Deflect " + deflectTarget + " items!");

			graphics.drawString("Level " + (level + 1), centerX,
					centerY - 20 + 3, ANCHOR_TOP_CENTER);

			graphics.drawString("Deflect " + deflectTarget + " items!", centerX, centerY - 10 + 4, ANCHOR_TOP_CENTER);
			if (sceneTimer < 1) {

				graphics.drawImage(midlet.pressAnyImage, centerX, screenHeight,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
			break;

		case STATE_GAMEPLAY:
			// --Gameplay

			// --Draw hud
			drawHud();

			// --Draw items
			drawItems();

			// --Effects
			if (effectTimer > 0) {
				saySprite.draw(graphics, 0, centerX, screenHeight - 40, Graphics.HCENTER | Graphics.BOTTOM);

				graphics.setColor(0, 0, 0);

			}
			graphics.setColor(255, 255, 255);
			break;

		case STATE_LEVEL_CLEAR:
			// --Level clear--

			effectTimer = 0;

			drawHud();

			drawItems();

			graphics.setColor(0, 0, 0);

			textWidth = boldFont.stringWidth("Level Clear!");

			graphics.fillRect(centerX - (textWidth >> 1), centerY - 20, textWidth, lineHeight);

			graphics.setColor(255, 255, 255);

			graphics.drawString("Level Clear!", centerX, centerY - 20, Graphics.TOP | Graphics.HCENTER);

			break;

		case 9: // Swipe to the next level

			// --Draw hud
			drawHud();

			// --Draw items
			drawItems();

			// --Slide the frame to the right
			graphics.setColor(0, 0, 0);

			graphics.fillRect((screenWidth / 10) * sceneTimer, 0, screenWidth, screenHeight);

			break;
		case 10:

			drawHud();

			graphics.setColor(0, 0, 0);

			graphics.fillRect(0, screenHeight - ((screenWidth / 10) * sceneTimer), screenWidth, screenHeight);

			break;

		case 11:

			// --Draw hud
			drawHud();

			// --Draw items
			drawItems();

			// --Draw spring
			springSprite.draw(graphics, animFrame, centerX, screenHeight - 4,

					Graphics.HCENTER | Graphics.BOTTOM);

			break;

		case 15:
			// --Game over

			drawHud();

			// --Draw spring
			springSprite.draw(graphics, animFrame, centerX, screenHeight - 4,

					Graphics.HCENTER | Graphics.BOTTOM);
			// --Draw text sprite
			textSprite.draw(graphics, 0, centerX, centerY - 15, Graphics.TOP | Graphics.HCENTER);

			if (sceneTimer < 1) {

				graphics.drawImage(midlet.pressAnyImage, centerX, screenHeight,
						Graphics.HCENTER | Graphics.BOTTOM);
			}

			break;

		} // switch
	}

	/*-========================================-*
	 * METHOD:  drawSprite
	 *-========================================-*/

	public static void drawSprite(Image spriteSheet, int frameX, int frameY, int width, int height, Graphics g, int x, int y) {

		// Draws the width by height frame whose top-left lies at frameX, frameY in the sheet, with
		// its top-left at x, y.
		int left = x;
		int top = y;

		// Check for situations where no pixels are rendered
		if (left + width <= 0) {
			return;
		}
		if (top + height <= 0) {
			return;
		}
		if (left >= screenWidth) {
			return;
		}
		if (top >= screenHeight) {
			return;
		}

		// Normalize to the clip coordinates
		if (left < 0) {
			// Fix left size
			width += left;
			left = 0;
		} else if (left + width > screenWidth) {
			// Clamp right side
			width = screenWidth - left;
		}
		if (top < 0) {
			// Fix top side
			height += top;
			top = 0;
		} else if (top + height > screenHeight) {
			// Clamp bottom side
			height = screenHeight - top;
		}

		// Nothing left to draw after clamping
		if (width < 1) {
			return;
		}
		if (height < 1) {
			return;
		}

		// Clip to the visible part of the frame
		g.setClip(left, top, width + 1, height + 1);

		g.drawImage(spriteSheet, x - frameX, y - frameY, Graphics.LEFT | Graphics.TOP);

		// Restore the full-screen clip
		g.setClip(0, 0, screenWidth + 1, screenHeight + 1);
	}

	// --End drawSprite
}
// --End GameScreen
