/*
 * Static helpers for image drawing, aspect-preserving scaling, a tiny bitmap font, random
 * integers, integer powers and 2D array copying. string builds text from glyphs, while scaleratio
 * and center place it in a target, and maxfit combines the two.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

class jutil{



	static void blit(BufferedImage img,BufferedImage IMG,int x,int y){
		Graphics g = IMG.createGraphics();
		g.drawImage(img,x,y,null);
		g.dispose();
	}

	/**
	 * Offsets go negative when img is larger, so it is cropped evenly on both sides.
	 */
	static void center(BufferedImage img,BufferedImage IMG){
		Graphics g = IMG.createGraphics();
		g.drawImage(img,(IMG.getWidth()-img.getWidth())/2,(IMG.getHeight()-img.getHeight())/2,null);
		g.dispose();
	}

	private static BufferedImage scale(BufferedImage img,int W,int H){
		BufferedImage IMG = new BufferedImage(W,H,BufferedImage.TYPE_INT_RGB);
		Graphics g = IMG.createGraphics();
		g.drawImage(img,0,0,W,H,null);
		g.dispose();
		return IMG;
	}

	/**
	 * Finds the largest size with img's aspect ratio that fits W by H: a 9x7 image into 100x100
	 * has k≈1.29, w=100, h=77.
	 */
	static BufferedImage scaleratio(BufferedImage img,int W,int H){
		double k=(double) img.getWidth()/img.getHeight();
		int w=W;
		int h=(int) (w/k);
		if(h>H){
			h=H;
			w=(int) (h*k);
		}
		return scale(img,w,h);
	}

	static void maxfit(BufferedImage img,BufferedImage IMG){
		center(scaleratio(img,IMG.getWidth(),IMG.getHeight()),IMG);
	}

	static void fill(BufferedImage img,Color color){
		Graphics g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0,0,img.getWidth(),img.getHeight());
		g.dispose();
	}

	// 3x5 glyph bitmaps packed into 15 bits, top-left pixel in the highest bit
	private final static Map<Character,Integer> characters=new HashMap<Character,Integer>(){{put('0',31599);put('1',4681);put('2',29671);put('3',29647);put('4',23497);put('5',31183);put('6',31215);put('7',29257);put('8',31727);put('9',31695);put('<',1296);put('>',1104);}};
	private static BufferedImage character(char ch,Color color){
		BufferedImage img = new BufferedImage(3,5,BufferedImage.TYPE_INT_RGB);
		fill(img,color);
		// Reads bits from bit 14 down, with i%3 as column and i/3 as row; set bits become white,
		// and unknown characters stay a plain block.
		if(characters.containsKey(ch))for(int c=characters.get(ch),i=0;i<15;i++)if((c>>(14-i)&1)==1)img.setRGB(i%3,i/3,new Color(255,255,255).getRGB());
		return img;
	}

	static BufferedImage string(String str,Color color){
		// Each glyph takes 3 pixels plus a 1-pixel gap, with a 1-pixel border: "64" is 9x7.
		BufferedImage img=new BufferedImage(4*str.length()+1,7,BufferedImage.TYPE_INT_RGB);
		fill(img,color);
		for(int i=0;i<str.length();i++){
			blit(character(str.charAt(i),color),img,i*4+1,1);
		}
		return img;
	}



	/**
	 * Both bounds are inclusive: rand(a) returns 0 to a, and rand(a,b) returns a to b.
	 */
	static int rand(int a){return (int) (Math.random()*(a+1));}
	static int rand(int a,int b){return a+rand(b-a);}

	static void log(Object o){System.out.println(o);}

	static int pow(int b,int p){return (int) Math.pow(b,p);}

	static int[][] copy(int[][] array) {
		int[][] copy = new int[array.length][];
		for (int x = 0; x < array.length; x++)
		{
			copy[x] = new int[array[x].length];
			System.arraycopy(array[x], 0, copy[x], 0, array[x].length); 
		}
		return copy;
	}
}
