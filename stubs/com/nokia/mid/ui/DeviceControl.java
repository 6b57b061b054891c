package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API: the vibrator is a device, so this one prints a line
 * for each start, so that a run shows when the game vibrates.
 */
public class DeviceControl {

	private DeviceControl() {
	}

	public static void startVibra(int frequency, long duration) {
		System.out.println("VIBRA: frequency " + frequency + ", " + duration + " ms");
	}

	/**
	 * Empty here; Nokia's stopVibra stops the vibrator.
	 */
	public static void stopVibra() {
	}
}
