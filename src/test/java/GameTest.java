import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts the game through Main, as the jar does, and drives it through Game's own key
 * and component listeners on the event thread.
 */
public class GameTest{
	private Main main;
	private Game game;

	@Before
	public void start() throws Exception{
		SwingUtilities.invokeAndWait(()->{
			try{
				Constructor<Main> c=Main.class.getDeclaredConstructor();
				c.setAccessible(true);
				main=c.newInstance();
			}catch(ReflectiveOperationException e){throw new RuntimeException(e);}
			game=(Game) main.getContentPane().getComponent(0);
		});
	}

	@After
	public void stop() throws Exception{
		SwingUtilities.invokeAndWait(()->main.dispose());
	}

	private Object get(String name) throws Exception{
		Field f=Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	private void set(String name,Object value) throws Exception{
		Field f=Game.class.getDeclaredField(name);
		f.setAccessible(true);
		// the game gets its own copy of a board, so the test's stays as it was
		f.set(game,value instanceof int[][]?jutil.copy((int[][]) value):value);
	}

	private int[][] field() throws Exception{return (int[][]) get("field");}

	private void press(int key) throws Exception{
		SwingUtilities.invokeAndWait(()->game.keyPressed(new KeyEvent(game,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,key,KeyEvent.CHAR_UNDEFINED)));
	}

	private static int tiles(int[][] field){
		int n=0;
		for(int[] column:field)for(int v:column)if(v!=0)n++;
		return n;
	}

	private static void assertnewboard(int[][] field){
		assertEquals(2,tiles(field));
		for(int[] column:field)for(int v:column)assertTrue(v==0||v==1||v==2);
	}

	@Test
	public void startopensacentredwindowwithtwotiles() throws Exception{
		assertEquals("4096",main.getTitle());
		assertEquals(new Dimension(1080,720),game.getSize());
		assertnewboard(field());
		// Without a window manager, Java's copy of the frame's bounds may keep a stale position
		// from the X server, so the centre is read off the screen: an empty board is one grey
		// square in the middle of the window.
		set("field",new int[4][4]);
		Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
		Robot robot=new Robot();
		int grey=new Color(50,50,50).getRGB(),left=0,right=0,top=0,bottom=0;
		for(int i=0;i<50&&right-left!=720;i++){
			Thread.sleep(100);
			BufferedImage shot=robot.createScreenCapture(new Rectangle(screen));
			left=top=Integer.MAX_VALUE;right=bottom=0;
			for(int x=0;x<screen.width;x++)for(int y=0;y<screen.height;y++)if(shot.getRGB(x,y)==grey){
				left=Math.min(left,x);right=Math.max(right,x+1);top=Math.min(top,y);bottom=Math.max(bottom,y+1);
			}
		}
		assertEquals(screen.width/2.0,(left+right)/2.0,2);
		assertEquals(screen.height/2.0,(top+bottom)/2.0,2);
	}

	/** a line 0,1,1,1 moved toward its far end becomes 2,1: each tile merges once. */
	@Test
	public void arrowsslideandmergeonceandspawnonlyonchange() throws Exception{
		int[] keys={KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,KeyEvent.VK_UP,KeyEvent.VK_DOWN};
		for(int k=0;k<4;k++){
			int[][] f=new int[4][4];
			// cell i of the line counts from the edge the tiles move toward
			Point[] line=new Point[4];
			for(int i=0;i<4;i++)line[i]=k==0?new Point(i,1):k==1?new Point(3-i,1):k==2?new Point(1,i):new Point(1,3-i);
			for(int i=1;i<4;i++)f[line[i].x][line[i].y]=1;
			set("field",f);
			set("score",10);
			press(keys[k]);
			f=field();
			assertEquals(2,f[line[0].x][line[0].y]);
			assertEquals(1,f[line[1].x][line[1].y]);
			assertEquals(3,tiles(f));
			assertEquals(14,get("score"));
		}
		int[][] f=new int[4][4];
		f[0][0]=1;f[0][1]=2;
		set("field",f);
		press(KeyEvent.VK_LEFT);
		assertArrayEquals(f,field());
		assertEquals(14,get("score"));
	}

	private BufferedImage paint(){
		BufferedImage img=new BufferedImage(game.getWidth(),game.getHeight(),BufferedImage.TYPE_INT_RGB);
		Graphics g=img.createGraphics();
		game.paint(g);
		return img;
	}

	@Test
	public void fullboardwithnomergeendsthegameandsavesthescore() throws Exception{
		File file=new File("score.txt");
		List<String> before=file.exists()?Files.readAllLines(file.toPath()):Collections.<String>emptyList();
		int[][] f=new int[4][4];
		for(int x=0;x<4;x++)for(int y=0;y<4;y++)f[x][y]=1+x+4*y;
		set("field",f);
		set("score",36);
		press(KeyEvent.VK_LEFT);
		assertTrue((Boolean) get("gameover"));
		List<String> after=Files.readAllLines(file.toPath());
		assertEquals(before.size()+1,after.size());
		assertTrue(after.get(before.size()),after.get(before.size()).matches("<\\d{1,2}\\.\\d{1,2}\\.\\d{4} \\d{1,2}:\\d{1,2}> 36 points"));
		for(int key:new int[]{KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,KeyEvent.VK_UP,KeyEvent.VK_DOWN})press(key);
		assertArrayEquals(f,field());
		assertEquals(before.size()+1,Files.readAllLines(file.toPath()).size());
		// the board is 720 px square from x=180: its top-left cell is grey, the banner black
		BufferedImage img=paint();
		assertEquals(new Color(50,50,50).getRGB(),img.getRGB(190,10));
		assertEquals(Color.BLACK.getRGB(),img.getRGB(190,360));
	}

	@Test
	public void escapestartsanewgameonlyaftergameover() throws Exception{
		int[][] f=new int[4][4];
		f[1][1]=3;f[2][3]=1;f[3][3]=2;
		set("field",f);
		set("score",20);
		press(KeyEvent.VK_ESCAPE);
		assertArrayEquals(f,field());
		assertEquals(20,get("score"));
		set("gameover",true);
		press(KeyEvent.VK_ESCAPE);
		assertFalse((Boolean) get("gameover"));
		assertEquals(0,get("score"));
		assertnewboard(field());
	}

	private void awaitfocus() throws Exception{
		for(int i=0;i<50&&KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()!=game;i++)Thread.sleep(100);
		assertEquals(game,KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
	}

	@Test
	public void f11switchesfullscreenandkeepsthefocus() throws Exception{
		awaitfocus();
		Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
		for(int i=0;i<4;i++){
			press(KeyEvent.VK_F11);
			boolean full=i%2==0;
			assertEquals(full,main.isUndecorated());
			assertEquals(full?screen:new Dimension(1080,720),main.getSize());
			awaitfocus();
		}
	}

	@Test
	public void resizingkeepstheboardsquareandcentred() throws Exception{
		SwingUtilities.invokeAndWait(()->game.setSize(700,400));
		// let the resize event that the panel posts arrive first
		SwingUtilities.invokeAndWait(()->{});
		BufferedImage img=paint();
		// the board is 400 px square from x=150, with black margins left and right
		int black=Color.BLACK.getRGB();
		assertEquals(black,img.getRGB(147,200));
		assertNotEquals(black,img.getRGB(152,200));
		assertNotEquals(black,img.getRGB(547,200));
		assertEquals(black,img.getRGB(552,200));
	}
}
