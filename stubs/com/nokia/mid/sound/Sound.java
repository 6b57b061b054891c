package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API: the speaker is a device and the tone clips would need
 * a decoder, so this one decodes nothing and prints a line for each play.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;

	private int frequency;
	private long duration;
	/** Length of a tone clip in bytes; -1 for a beep. */
	private int clipLength = -1;

	/** A beep of the given frequency (Hz) and duration (ms). */
	public Sound(int frequency, long duration) {
		this.frequency = frequency;
		this.duration = duration;
	}

	/** A tone clip, kept undecoded. */
	public Sound(byte[] data, int type) {
		clipLength = data == null ? 0 : data.length;
	}

	public void play(int loops) {
		if (clipLength < 0)
			System.out.println("SOUND: beep " + frequency + " Hz, " + duration + " ms");
		else
			System.out.println("SOUND: clip of " + clipLength + " bytes");
	}

	/**
	 * Empty here; Nokia's stop halts the playing sound.
	 */
	public void stop() {
	}
}
