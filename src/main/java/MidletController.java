/*
 * Drives the MIDlet's front end on one full-screen canvas: a background thread started by the
 * constructor waits for the canvas to show, draws a loading bar while the game screen loads, shows
 * a splash, then cycles a logo and top-ten images until a key or menu choice starts a game, and
 * repeats after each game until exit. Key presses and menu commands reach that thread through
 * pollLock, which ends its timed waits early, and through the stopRequested and interrupted flags
 * it checks after each wait. The state field tells paint, keyPressed and commandAction which phase
 * is running, and the static sound and vibration flags are read by the sound and resource helpers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MidletController extends FullCanvas implements Runnable, CommandListener {

	private Thread gameThread;
	/**
	 * Phase of the front end: 0 while loading, 1 during the splash, 2 while cycling logo and top
	 * ten or showing a score, 3 while a game runs.
	 */
	private int state = 0;
	/**
	 * Set by menu commands to make the image loop restart the top ten from its first image; the
	 * loop clears it.
	 */
	private boolean interrupted = false;
	/**
	 * Set when Start game is chosen, or when a key cuts short the score display, so the image loop
	 * ends and a game starts.
	 */
	private boolean stopRequested = false;

	private Start midlet;

	private GameScreen gameScreen;

	/**
	 * Screen that Continue, Back and OK switch back to; set by showMenu, showInstructions and
	 * promptText.
	 */
	private Displayable returnScreen;
	private String aboutText;
	private final String helpText = "Welcome to Ninja Master!\n \n" +
	"You are a student in martial arts. Your mission is to deflect all hurled objects with your shield. " +
	"You may choose from three different characters with slightly different abilities. Hearts indicate your health status. The game is over if you run out of hearts.\n \n" +
	"Keys for blocking:\n" +
	"1=upper left\n" +
	"3=upper right\n" +
	"4=left\n" +
	"6=right\n" +
	"7=lower left\n" +
	"9=lower right\n";

	/**
	 * commandAction finds choices by these label texts, not by list position, so the two menus can
	 * order them differently; in the lists, Sound and Vibra carry an on/off suffix.
	 */
	private String[] menuLabels = new String[] { "Start game", "Top ten", "Sound", "Vibra", "Instructions", "About", "Exit game", "Continue", "New game", "Reset top ten"};
	private String onSuffix = " (on)";
	private String offSuffix = " (off)";

	private String okLabel = "OK";
	private String backLabel = "Back";

	final Command okCommand = new Command(okLabel, Command.OK, 0);
	final Command backCommand = new Command(backLabel, Command.CANCEL, 0);

	/**
	 * Shared with ResourceStore and SoundPlayer, which check them before any tone, sound or
	 * vibration; saveOptions persists them.
	 */
	public static boolean soundOn = true;
	public static boolean vibraOn = true;

	private List currentMenu;
	private List mainMenu;
	private List gameMenu;

	public Image splashImage;
	public Image pressAnyImage;
	public Image logoImage;
	private Image frameImage;
	private int imageY;
	
	private boolean promptVisible;
	private int barX, barY, barWidth, barHeight, progress = 0, maxProgress = 1;

	/**
	 * Monitor that the image loop waits on in waitForKey; keyPressed and menu commands notify it
	 * to end a wait early.
	 */
	private Object pollLock = new Object();
	private int keyCode;
	private boolean hidden;
	
	public MidletController(Start newMidlet) throws IOException {
		midlet = newMidlet;

		aboutText =
			midlet.getAppProperty("MIDlet-Name")+" "+midlet.getAppProperty("MIDlet-Version")+
			"\nCopyright 2002\nSample Games Inc.\nwww.samplegames.example";

		logoImage = ResourceStore.loadImage("logo");

		gameScreen = new GameScreen(this);

		// The thread runs run(), which does the loading and the whole logo, menu and game cycle.
		gameThread = new Thread(this);
		gameThread.start();
		
	}

	public void commandAction(Command c, Displayable s) {
		if(c == List.SELECT_COMMAND) {
			int index = currentMenu.getSelectedIndex();
			String item = currentMenu.getString(index);
			if(item.equals(menuLabels[7])) { // Continue
				Start.display.setCurrent(returnScreen);
			} else if(item.equals(menuLabels[0])) { // Start game
				gameScreen.idle();
				stopRequested = true;
				synchronized(pollLock) {
					pollLock.notifyAll();
				}			
				Start.display.setCurrent(returnScreen);
			} else if(item.equals(menuLabels[8])) { // New game
				Start.display.setCurrent(returnScreen);
				gameScreen.quit();
			}
			 else if(item.equals(menuLabels[1])) { // Top ten
				// From a running game, quit it first; interrupted then makes the image loop
				// restart the top ten.
				if(state == 3)
					gameScreen.quit();
				interrupted = true;
				synchronized(pollLock) {
					pollLock.notifyAll();
				}			
				Start.display.setCurrent(returnScreen);
			} else if(item.startsWith(menuLabels[2])) { // Sound
				soundOn = !soundOn;
				// Rewrites the label in place so the shown suffix follows the new value.
				currentMenu.set(index, menuLabels[2]+(soundOn?onSuffix:offSuffix), null);
				saveOptions();
				if(!soundOn)
					SoundPlayer.stopAll();
			} else if(item.startsWith(menuLabels[3])) { // Vibra
				vibraOn = !vibraOn;
				currentMenu.set(index, menuLabels[3]+(vibraOn?onSuffix:offSuffix), null);
				saveOptions();
			} else if(item.equals(menuLabels[4])) { // Instructions
				showInstructions(returnScreen);
			} else if(item.equals(menuLabels[5])) { // About
				Form aboutForm = new Form(menuLabels[5]);
				aboutForm.append(aboutText);
				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				Start.display.setCurrent(aboutForm);
			} else if(item.equals(menuLabels[6])) { // Exit game
				// Clearing gameThread ends both loops in showLogoAndMenu; the return skips
				// reselecting an item in a menu that is no longer shown.
				gameThread = null;
				gameScreen.stopGame();
				saveOptions();
				midlet.exitGame();
				return;
			} else if(item.equals(menuLabels[9])) { // Reset top ten
				gameScreen.resetScores();
				if(state == 3)
					gameScreen.quit();
				interrupted = true;
				synchronized(pollLock) {
					pollLock.notifyAll();
				}			
				Start.display.setCurrent(returnScreen);
			}
			// Keeps the chosen item highlighted when the menu is shown again.
			currentMenu.setSelectedIndex(index, true);
		} else {
			// Back on a form or menu, and OK on promptText's box, both land here. The notify
			// releases a waiting promptText, after the switch back, so that the game's own next
			// switch comes later.
			Start.display.setCurrent(returnScreen);
			synchronized(inputLock) {
				inputLock.notifyAll();
			}			
		}
	}

	private void buildMenus() {
		// The main menu, used between games, offers Start game and the top-ten items; gameMenu,
		// chosen via showGameMenu, offers New game instead.
		mainMenu = new List("Menu", List.IMPLICIT);

		mainMenu.append(menuLabels[0], null);
		mainMenu.append(menuLabels[2]+(soundOn?onSuffix:offSuffix), null);
		mainMenu.append(menuLabels[3]+(vibraOn?onSuffix:offSuffix), null);
		mainMenu.append(menuLabels[1], null);
		mainMenu.append(menuLabels[4], null);
		mainMenu.append(menuLabels[5], null);
		mainMenu.append(menuLabels[9], null);
		mainMenu.append(menuLabels[6], null);

		mainMenu.addCommand(backCommand);
		mainMenu.setCommandListener(this);

		gameMenu = new List("Menu", List.IMPLICIT);

		gameMenu.append(menuLabels[8], null);
		gameMenu.append(menuLabels[2]+(soundOn?onSuffix:offSuffix), null);
		gameMenu.append(menuLabels[3]+(vibraOn?onSuffix:offSuffix), null);
		gameMenu.append(menuLabels[4], null);
		gameMenu.append(menuLabels[5], null);
		gameMenu.append(menuLabels[6], null);
		
		gameMenu.addCommand(backCommand);
		gameMenu.setCommandListener(this);

		currentMenu = mainMenu;
	}

	public void showGameMenu() {
		currentMenu = gameMenu;
	}

	/**
	 * Remembers newScreen for Continue and Back, shows the current menu from its first item and
	 * silences any playing sound.
	 */
	public void showMenu(Displayable newScreen) {
		returnScreen = newScreen;
		Start.display.setCurrent(currentMenu);
		currentMenu.setSelectedIndex(0, true);
		SoundPlayer.stopAll();
	}

	private void saveOptions() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeBoolean(soundOn);
			dos.writeBoolean(vibraOn);

			// Two booleans, two bytes, are stored as the one record of the Options store; any
			// failure is ignored and the in-memory flags still hold.
			ResourceStore.saveRecord("Options", bos.toByteArray());
		} catch(Exception ioe) {
		}
	}
	
	private void loadOptions() {
		try {
			// When no Options store exists, the exception is swallowed and both flags keep their
			// true defaults.
			byte[] serial = ResourceStore.loadRecord("Options");
			ByteArrayInputStream bis = new ByteArrayInputStream(serial);
			DataInputStream dis = new DataInputStream(bis);

			soundOn = dis.readBoolean();
			vibraOn = dis.readBoolean();
		} catch(Exception ioe) {
		}
	}

	public void run() {
		try {
			// Wait for canvas to enter screen
			while(!isShown())
				Thread.sleep(100);
			ResourceStore.setLoading(true);
			// The 44 by 8 bar sits just below the centre; on a 176x208 screen barX = 88-22 = 66
			// and barY = 104+30 = 134.
			barX = (getWidth()>>1)-27+5;
			barY = (getHeight()>>1)+30;
			barWidth = 44;
			barHeight = 8;
			if(barY+barHeight > getHeight()) // Keep the bar on low height screens
				barY = getHeight()-barHeight;
			// Load initial sprites and show logo until needed
			gameScreen.loadResources();

			showLogoAndMenu();

		} catch(Exception e) {
		}
	}

	/* Show logo and top ten, run games until exit. Called from run(). */
	private void showLogoAndMenu() {
		splashImage = ResourceStore.loadImage("mrg");
		pressAnyImage = ResourceStore.loadImage("any");
		state = 1;
		loadOptions(); // Options must be loaded BEFORE menu is built
		buildMenus();
		displayImage(splashImage, 2000);
		state = 2;
		Image[] scoreImages = gameScreen.getScoreImages();
		stopRequested = false;
		playStart();
		// Each pass shows images until stopRequested or a key, plays one game, then shows the
		// score image; a key during that display sets stopRequested, so the next pass skips the
		// images and starts a new game at once.
		while(gameThread != null) {
			showLoop:
			while(!stopRequested && gameThread != null) {
				// The prompt blinks only over the logo; a key over the logo or over any score
				// image leaves the image loop and starts a game.
				promptVisible = true;
				if(displayImage(logoImage, 3000)) break;
				if(interrupted) interrupted = false;
				promptVisible = false;
				// Display top ten
				for(int i = 0; i < scoreImages.length && !stopRequested; i++) {
					if(displayImage(scoreImages[i], 3000)) break showLoop;
					if(interrupted) {
						// Setting i to -1 makes the loop's increment restart at the first top-ten
						// image.
						i = -1;
						interrupted = false;
					}
				}
			}
			playAlert();
			promptVisible = false;
			// Start game
			System.gc();
			Start.display.setCurrent(gameScreen);
			// runGame blocks this thread until the game ends; a negative score means there is no
			// score image to show.
			state = 3;
			int score = gameScreen.runGame();
			SoundPlayer.stopAll();
			state = 2;
			// After a game, the menu key opens the main menu again rather than the in-game menu.
			currentMenu = mainMenu;
			Start.display.setCurrent(this);
			stopRequested = false;
			if(score >= 0) {
				stopRequested = displayImage(scoreImages[score], 3000);
			}
		}
	}

	public void paint(Graphics g) {
		if(state == 0) {
			// Loading view: a centred logo, a black-bordered white bar and a black fill of
			// progress*(barWidth-4)/maxProgress pixels, so 3 of 4 steps gives 3*40/4 = 30.
			g.drawImage(logoImage, getWidth()>>1, (getHeight()-logoImage.getHeight()+1)>>1, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0);
			g.fillRect(barX, barY, barWidth, barHeight);
			g.setColor(0xffffff);
			g.fillRect(barX+1, barY+1, barWidth-2, barHeight-2);
			g.setColor(0);
			g.fillRect(barX+2, barY+2, (progress*(barWidth-4))/maxProgress, barHeight-4);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			if(frameImage != null)
				g.drawImage(frameImage, getWidth()>>1, imageY, Graphics.HCENTER | Graphics.TOP);
			if(promptVisible)
				g.drawImage(pressAnyImage, getWidth()>>1, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Shows im and returns true if a key was pressed or a game start was requested, and false on
	 * timeout or when interrupted asks for the top ten to restart. An image taller than the screen
	 * is shown from its top for half of maxTime, scrolled up one pixel per 10 ms wait, then held
	 * for the other half; a 200 pixel image on a 160 pixel screen passes through 41 offsets, 0 to
	 * -40.
	 */
	private boolean displayImage(Image im, int maxTime) {
		int additionalHeight = im.getHeight()-getHeight();
		if(additionalHeight > 0) {
			setFrame(im, 0);
			if(!waitForKey(maxTime>>1) && !stopRequested) {
				if(interrupted)
					return false;
				for(int i = 0; i <= additionalHeight; i++) {
					setFrame(im, -i);
					if(waitForKey(10) || stopRequested) return true;
					if(interrupted)
						return false;
				}
				if(!waitForKey(maxTime>>1) && !stopRequested) {
					return false;
				} else
					return true;
			} else
				return true;
		} else {
			// The image is first drawn without the prompt; the flag is then restored so the blink
			// loop below starts by showing it.
			boolean showPrompt = promptVisible;
			promptVisible = false;
			// Centres vertically: a 100 pixel image on a 160 pixel screen gives additionalHeight
			// -60 and top (60+1)>>1 = 30.
			setFrame(im, (-additionalHeight+1)>>1);
			promptVisible = showPrompt;
			if(promptVisible) {
				int counter = 0;
				// Each timeout toggles the prompt, so it blinks every 500 ms; with maxTime 3000
				// the image gives up after six waits.
				while(!waitForKey(500) && !stopRequested) {
					refresh();
					promptVisible = !promptVisible;
					if((counter += 500) >= maxTime  || stopRequested) return false;
					if(interrupted)
						return false;
				}
				return true;
			} else { 
				// Without a prompt, the wait is split into 10 ms polls so that stopRequested and
				// interrupted are seen quickly.
				for(int counter = 0; counter < maxTime; counter += 10) {
					if(waitForKey(10) || stopRequested) return true;
					if(interrupted)
						return false;
				}
				return false;
			}
		}
	}

	private void setFrame(Image im, int top) {
		imageY = top;
		frameImage = im;
		refresh();
	}

	public void refresh() {
		// serviceRepaints blocks until paint has run, so each frame is on screen before the caller
		// waits.
		repaint();
		serviceRepaints();
		Thread.yield();
	}

	public void setLoadSteps(int newMax) {
		// Progress is clamped so the bar never draws wider than its inside.
		maxProgress = newMax;
		if(progress > maxProgress)
			progress = maxProgress;
		refresh();
	}

	public void loadStep() {
		if(progress < maxProgress) {
			progress++;
			refresh();
		}
	}

	public void keyPressed(int key) {
		// Keys are ignored while loading; menu keys are also ignored during the splash.
		if(state == 0) {
			return;
		}
		if(ResourceStore.isMenuKey(key)) {
			if(state != 1)
				showMenu(this);
		} else {
			// Any other key is stored for waitForKey and wakes it.
			keyCode = key;
			synchronized(pollLock) {
				pollLock.notifyAll();
			}
		}
	}

	/**
	 This method sleeps until millis milliseconds have passed or a key is pressed. Returns true if a key was pressed.
	 */
	private boolean waitForKey(int millis) {
		// A notify from a menu command also ends the wait but leaves keyCode at 0, so the method
		// returns false and callers check the flags instead; a key code of 0 would count as no
		// key.
		keyCode = 0;
		try {
			synchronized(pollLock) {
				pollLock.wait(millis);
			}
		} catch(InterruptedException ie) {}
		Thread.yield();
		return keyCode != 0;
	}

	/**
	 * Blocks until showNotify notifies this object's monitor when the canvas becomes visible
	 * again.
	 */
	private synchronized void pause() {
		try {
			wait();
		} catch(InterruptedException ie) {
		}
	}
	
	public void hideNotify() {
		hidden = true;
	}
	
	public void showNotify() {
		hidden = false;
		synchronized(this) {
			notifyAll();
		}
	}
	
	private Object inputLock = new Object();
	
	/**
	 * Blocks the calling thread until OK on the text box, handled in commandAction's else branch,
	 * notifies inputLock, so it must not run on the event thread. Input is limited to 10
	 * characters; an interrupted wait returns an empty string.
	 */
	public String promptText(String label, String initialText) {
		TextBox request = new TextBox(label, null, 10, TextField.ANY);
		request.addCommand(okCommand);
		request.setCommandListener(this);
		// The screen shown before the box becomes the one that OK returns to.
		returnScreen = Start.display.getCurrent();
		Start.display.setCurrent(request);
		try {
			synchronized(inputLock) {
				inputLock.wait();
			}
		} catch(InterruptedException e) {
			return "";
		}
		return request.getString();
	}

	public static void playAlert() {
		// Two short tones about 45 ms apart; playTone checks soundOn again.
		if(soundOn) {
			ResourceStore.playTone(1245, 50);
			try { Thread.sleep(45); } catch(Exception e) {}
			ResourceStore.playTone(2489, 50);
		}
	}
	
	public static void playBeep() {
		if(soundOn)
			ResourceStore.playTone(2489, 50);
	}
	
	public static void playStart() {
		if(soundOn)
			SoundPlayer.playSound(0);
	}

	public void showInstructions(Displayable newScreen) {
		returnScreen = newScreen;
		Form instructionsForm = new Form(menuLabels[4]);
		instructionsForm.append(helpText);
		instructionsForm.addCommand(backCommand);
		instructionsForm.setCommandListener(this);
		Start.display.setCurrent(instructionsForm);
	}

}
