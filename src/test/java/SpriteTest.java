/*
 * Checks how Sprite cuts frames and how GameScreen.drawSprite clips them, using a sheet built so
 * each frame is one solid colour. A single pixel then tells which frame was drawn, if any. The
 * emulator starts first, and the sheet is built once the splash shows.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How frames are cut from a sheet and kept inside the play area.
 */
public class SpriteTest {

	static final int WHITE = 0xffffff;

	/** A hero sheet of 3 x 3 frames of 26 x 36, each frame its own colour. */
	static Sprite hero;

	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
		Phone.waitFor("the loaded game", () -> Phone.shows(Phone.SPLASH));
		// The image loaded for "hero0" is replaced: 78 × 108 holds 3 columns of 26 and 3 rows of
		// 36.
		hero = new Sprite(3, 3, "hero0");
		hero.image = Image.createImage(78, 108);
		Graphics g = hero.image.getGraphics();
		for (int column = 0; column < 3; column++)
			for (int row = 0; row < 3; row++) {
				g.setColor(colour(column, row));
				g.fillRect(column * 26, row * 36, 26, 36);
			}
	}

	static int colour(int column, int row) {
		// Column sets the red byte and row the low byte, so column 1, row 0 gives 0x200010, and
		// every frame differs.
		return 0x100000 * (column + 1) + 0x10 * (row + 1);
	}

	static Image screen() {
		Image screen = Image.createImage(220, 240);
		Graphics g = screen.getGraphics();
		g.setColor(WHITE);
		g.fillRect(0, 0, 220, 240);
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void framesRunDownEachColumnFirstAndHangFromTheAnchor() {
		// Each entry is {frame, column, row}: frame n is column n / 3, row n % 3, so frame 4 is
		// column 1, row 1. Anchored bottom-centre at (88, 150), a frame spans x 75..100 and y
		// 114..149, so (80, 120) lies inside it and (80, 112) stays white.
		int[][] expected = { { 1, 0, 1 }, { 3, 1, 0 }, { 4, 1, 1 } };
		for (int i = 0; i < expected.length; i++) {
			Image screen = screen();
			hero.draw(screen.getGraphics(), expected[i][0], 88, 150, Graphics.BOTTOM | Graphics.HCENTER);
			assertEquals("frame " + expected[i][0], colour(expected[i][1], expected[i][2]), pixel(screen, 80, 120));
			assertEquals(WHITE, pixel(screen, 80, 112));
		}
	}

	@Test
	public void drawSpriteClipsTheFrameAtThePlayAreasEdges() {
		Image screen = screen();
		Graphics g = screen.getGraphics();
		// Each call places a frame 10 pixels past one edge of the play area. Each check reads one
		// pixel inside the frame and one nearby that must stay white.
		GameScreen.drawSprite(hero.image, 26, 0, 26, 36, g, -10, 50);
		GameScreen.drawSprite(hero.image, 0, 0, 26, 36, g, 50, -10);
		GameScreen.drawSprite(hero.image, 0, 36, 26, 36, g, GameScreen.screenWidth - 10, 100);
		GameScreen.drawSprite(hero.image, 0, 0, 26, 36, g, 100, GameScreen.screenHeight - 10);
		assertEquals(colour(1, 0), pixel(screen, 10, 60));
		assertEquals("left", WHITE, pixel(screen, 20, 60));
		assertEquals(colour(0, 0), pixel(screen, 60, 20));
		assertEquals("top", WHITE, pixel(screen, 60, 30));
		assertEquals(colour(0, 1), pixel(screen, GameScreen.screenWidth - 5, 110));
		assertEquals("right", WHITE, pixel(screen, GameScreen.screenWidth + 5, 110));
		assertEquals(colour(0, 0), pixel(screen, 110, GameScreen.screenHeight - 5));
		assertEquals("bottom", WHITE, pixel(screen, 110, GameScreen.screenHeight + 5));
	}
}
