/*
 * Loads a sprite sheet image and draws single frames from it, with the frame size found by
 * dividing the sheet by its row and column counts. Frames are numbered down each column first, and
 * drawing goes through GameScreen.drawSprite with a source rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	public Image image;
	public int frameWidth, frameHeight, sheetRows, sheetColumns;
	private String imagePath;

	public Sprite(int framesHigh, String path) {
		this(framesHigh, 1, path);
	}

	public Sprite(int framesHigh, int framesAcross, String path) {
		// A 60x90 sheet with 3 rows and 2 columns gives 30x30 frames.
		this.sheetRows = framesHigh;
		this.sheetColumns = framesAcross;
		imagePath = path;
		image = ResourceStore.loadImage(path);
		// Integer division, so any leftover pixels at the right or bottom edge fall outside every
		// frame.
		frameWidth = image.getWidth()/framesAcross;
		frameHeight = image.getHeight()/framesHigh;
	}
	
	public Image getFrame(int index) {
		return image;
	}
	
	public int getFrameHeight() {
		return frameHeight;
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}
	
	public void drawFrame(Graphics g, int x, int y, int anchor) {
		draw(g, 0, x, y, anchor);
	}
	
	/**
	 * Shifts x and y so the frame honours the anchor as Graphics.drawImage would, then picks the
	 * frame column-first: with 3 rows, index 4 gives column 1 and row 1, so the source starts at
	 * (frameWidth, frameHeight).
	 */
	public void draw(Graphics g, int index, int x, int y, int anchor) {
		if((anchor & Graphics.HCENTER) != 0)
			x -= frameWidth >> 1;
		else if((anchor & Graphics.RIGHT) != 0)
			x -= frameWidth;
		if((anchor & Graphics.VCENTER) != 0)
			y -= frameHeight >> 1;
		else if((anchor & Graphics.BOTTOM) != 0)
			y -= frameHeight;
		int column = index/sheetRows;
		int row = index % sheetRows;
		int frameX = column*frameWidth;
		int frameY = row*frameHeight;
		GameScreen.drawSprite(image, frameX, frameY, frameWidth, frameHeight, g, x, y);
	}
}
