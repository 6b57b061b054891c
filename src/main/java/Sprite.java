import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	public Image image;
	public int frameWidth, frameHeight, framesAcross, sheetColumns;
	private String imagePath;

	public Sprite(int framesHigh, String path) {
		this(framesHigh, 1, path);
	}

	public Sprite(int framesHigh, int framesAcross, String path) {
		// framesAcross holds the row count and sheetColumns the column count. A 60x90 sheet with 3
		// rows and 2 columns gives 30x30 frames.
		this.framesAcross = framesHigh;
		this.sheetColumns = framesAcross;
		imagePath = path;
		image = ResourceStore.loadImage(path);
		frameWidth = image.getWidth()/framesAcross;
		frameHeight = image.getHeight()/framesHigh;
	}
	
	/**
	 * Returns the whole sheet whatever the index.
	 */
	public Image getFrame(int index) {
		return image;
	}
	
	public int getFrameHeight() {
		return frameHeight;
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}
	
	public void drawFrame(Graphics g, int x1, int y1, int anchor) {
		draw(g, 0, x1, y1, anchor);
	}
	
	public void draw(Graphics g, int index, int x1, int y1, int anchor) {
		// Shifts the anchor point to the top-left corner. Left and top need no change.
		if((anchor & Graphics.HCENTER) != 0)
			x1 -= frameWidth >> 1;
		else if((anchor & Graphics.RIGHT) != 0)
			x1 -= frameWidth;
		if((anchor & Graphics.VCENTER) != 0)
			y1 -= frameHeight >> 1;
		else if((anchor & Graphics.BOTTOM) != 0)
			y1 -= frameHeight;
		// Frames run down each column first. With 3 rows, index 4 is column 1, row 1.
		int column = index/framesAcross;
		int row = index % framesAcross;
		int x2 = column*frameWidth;
		int y2 = row*frameHeight;
		GameScreen.drawSprite(image, x2, y2, frameWidth, frameHeight, g, x1, y1);
	}
}
