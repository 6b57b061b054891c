/*
 * Holds the game's tone sequences, loaded once from one resource when the class is first used, and
 * plays or stops them subject to the controller's sound flag. Ids 16 to 18 go to the controller's
 * tone helpers instead of the array, and vibration is passed through to ResourceStore.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer {

	static Sound[] sounds;

	static {
		try {
			// The resource is read as nine consecutive chunks of fixed length, one per sound; if
			// reading fails, sounds stays null or only partly filled.
			InputStream input = openResource("/ott");
			sounds = new Sound[9];
			sounds[0] = new Sound(readBytes(input, 69), Sound.FORMAT_TONE);
			sounds[1] = new Sound(readBytes(input, 19), Sound.FORMAT_TONE);
			sounds[2] = new Sound(readBytes(input, 14), Sound.FORMAT_TONE);
			sounds[3] = new Sound(readBytes(input, 24), Sound.FORMAT_TONE);
			sounds[4] = new Sound(readBytes(input, 12), Sound.FORMAT_TONE);
			sounds[5] = new Sound(readBytes(input, 12), Sound.FORMAT_TONE);
			sounds[6] = new Sound(readBytes(input, 18), Sound.FORMAT_TONE);
			sounds[7] = new Sound(readBytes(input, 23), Sound.FORMAT_TONE);
			sounds[8] = new Sound(readBytes(input, 19), Sound.FORMAT_TONE);
			input.close();
		} catch (Exception e) {
		}

	}

	static void init() {
	}

	public static void playSound(int id) {
		if (MidletController.soundOn) {
			if (sounds == null)
				init();
			if (id == 17 || id == 18)
				MidletController.playBeep();
			else if (id == 16)
				MidletController.playAlert();
			else
				try {
					// An id outside 0 to 8, or a sound that was never loaded, throws here and is
					// silently ignored.
					sounds[id].play(1);
				} catch (Exception e) {
				}
		}
	}

	public static void stopAll() {
		if (sounds != null)
			for (int i = 0; i < sounds.length; i++)
				if (sounds[i] != null)
					sounds[i].stop();
	}

	public static void vibrate(int time) {
		if (MidletController.vibraOn)
			ResourceStore.vibrate(time);
	}

	public static byte[] readBytes(InputStream stream, int count) {
		byte[] result = new byte[count];
		try {
			// A single read fills up to count bytes; if it throws, null is returned.
			stream.read(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static InputStream openResource(String file) throws IOException {
		// The path starts with a slash, so it is looked up from the JAR root whatever class is
		// used.
		return file.getClass().getResourceAsStream(file);
	}

}
