/*
 * Static helpers over the device APIs: key classification, vibration and tones gated by the
 * controller's flags, PNG loading from the JAR root, and one-record persistence in the record
 * store. loadRecord reads record 1 of a named store and fails if the store is absent, while
 * saveRecord creates the store and overwrites or adds that one record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ResourceStore {

    private ResourceStore() {
    }

    /**
     * The three soft keys open the menu; every other key goes to the controller's key wait.
     */
    public static boolean isMenuKey(int keyCode) {
		return (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2 || keyCode == FullCanvas.KEY_SOFTKEY3);
	}

    public static void setLoading(boolean value) {
    }

    public static void vibrate(int ms) {
		if(MidletController.vibraOn) {
			try {
				// Stopping first restarts any running vibration with the new length; failures are
				// ignored.
				DeviceControl.stopVibra();
				DeviceControl.startVibra(50, ms);
			} catch(Exception e) {}
		}
	}
	
    public static void playTone(int frequency, int ms) {
		if(MidletController.soundOn) {
			try {
				new Sound(frequency, ms).play(1);
			} catch(Exception e) {}
		}
	}
	
	public static Image loadImage(String name) {
		try {
			// A name such as logo maps to /logo.png; on failure the error is logged and null is
			// returned.
			return Image.createImage("/"+name+".png");
		} catch(Exception ioe) {
			System.out.println("IMAGE: "+name);
			ioe.printStackTrace();
		}
		return null;
	}
	
	
	public static byte[] loadRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}
	
	public static void saveRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// Record 1 is overwritten when it is the store's only record; otherwise the data is
			// added as a new record, which in a fresh store gets id 1.
			if(store.getNumRecords() == 1)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
	
}
