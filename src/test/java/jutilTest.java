/*
 * Checks two jutil image helpers by size and pixel: text drawn as white block glyphs on the given
 * colour, and an image scaled to fit a box without changing its proportions.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class jutilTest{
	@Test
	public void stringdrawsthreebyfiveglyphsinaborder(){
		BufferedImage img=jutil.string("12",Color.RED);
		// Width is a one-pixel border, two 3-pixel glyphs with a one-pixel gap, and a border:
		// 1+3+1+3+1=9; height is 1+5+1=7.
		assertEquals(9,img.getWidth());
		assertEquals(7,img.getHeight());
		// '1' is the right column of its glyph; '2' is 111,001,111,100,111
		String[] rows={
			".........",
			"...#.###.",
			"...#...#.",
			"...#.###.",
			"...#.#...",
			"...#.###.",
			"........."};
		// Glyph pixels are white and everything else, border included, takes the passed colour.
		for(int y=0;y<7;y++)for(int x=0;x<9;x++)assertEquals(x+","+y,rows[y].charAt(x)=='#'?Color.WHITE.getRGB():Color.RED.getRGB(),img.getRGB(x,y));
	}

	@Test
	public void scaleratiofitsinsidekeepingproportions(){
		BufferedImage square=jutil.scaleratio(new BufferedImage(400,400,BufferedImage.TYPE_INT_RGB),1080,720);
		assertEquals(720,square.getWidth());
		assertEquals(720,square.getHeight());
		BufferedImage wide=jutil.scaleratio(new BufferedImage(21,7,BufferedImage.TYPE_INT_RGB),100,100);
		assertEquals(100,wide.getWidth());
		// The tighter side sets the factor: 100/21 turns 7 into about 33.3, which ends up as 33.
		assertEquals(33,wide.getHeight());
	}
}
