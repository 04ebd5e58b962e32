/*
 * Runs a sliding-tile merge game on a Swing panel whose grid stores tile exponents, not values.
 * Arrow keys go through fieldinput, which slides and merges tiles via fieldaction, adds the merge
 * points to score, spawns a tile only if the grid changed and then checks for game over, which
 * appends the score to a file. Painting rebuilds all tile images through jutil and scales them to
 * the size kept by resize events, and a timer repaints regularly.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.Timer;

class Game extends JPanel implements ActionListener, KeyListener, ComponentListener{
	private final int DEFAULTWIDTH,DEFAULTHEIGHT;
	private int WIDTH,HEIGHT;
	private boolean fullscreen;
	private Main parent;
	private int w=4,h=4;
	// each cell holds the exponent of its tile value (0 = empty)
	private int[][] field;
	/**
	 * Once true, arrows are ignored, cells paint grey and only Escape restarts.
	 */
	private boolean gameover;
	private int score=0;


	Game(Main parent){
		this.parent=parent;
		DEFAULTWIDTH=1080;
		DEFAULTHEIGHT=720;
		WIDTH=DEFAULTWIDTH;
		HEIGHT=DEFAULTHEIGHT;
		
		// Repaints every 100 ms even without input.
		Timer timer = new Timer(100,this);
		timer.start();
		
		addKeyListener(this);
		addComponentListener(this);
		setFocusable(true);
		setBackground(new Color(0,0,0));
		newgame();
		this.repaint();
	}

	private void newgame(){
		gameover=false;
		score=0;
		field=new int[w][h];
		boolean debug=false;
		if(debug){
			for(int x=0;x<w;x++){
				for(int y=0;y<h;y++){
					field[x][y]=1+x+h*y;
				}
			}
			field[w-1][h-1]=0;
		} else {
			spawntile();spawntile();
		}
	}

	private void savescore(){
		try{
			Calendar c = Calendar.getInstance();
			FileWriter f = new FileWriter("score.txt",true);
			// Appends one line per finished game; Calendar months start at zero, hence the +1.
			f.write("<"+c.get(Calendar.DAY_OF_MONTH)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.YEAR)+" "+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+"> "+score+" point"+(score==1?"":"s")+"\n");
			f.close();
		}catch(IOException e){e.printStackTrace();}
	}

	private void spawntile(){
		ArrayList<Integer> P=new ArrayList<>();
		// Empty cells are flattened to i = x + w*y, so i%w and i/w recover x and y; on the 4x4
		// grid, index 6 is cell (2,1).
		for(int i=0;i<w*h;i++)if(field[i%w][i/w]==0)P.add(i);
		if(P.size()>0){
			int p=P.get(jutil.rand(0,P.size()-1));
			// rand(9) yields 0 to 9, so one spawn in ten is exponent 2 (tile 4) and the rest are
			// exponent 1 (tile 2).
			if(jutil.rand(9)==0)field[p%w][p/w]=2;
			else field[p%w][p/w]=1;
		}
	}

	private Color fieldcolor(int n){
		if(gameover)return new Color(50,50,50);
		switch(n){
			case  0: return new Color( 50, 50, 50);
			case  1: return new Color(255,228,196);
			case  2: return new Color(205,178,146);
			case  3: return new Color(205,128, 96);
			case  4: return new Color(205, 78, 46);
			case  5: return new Color(205, 28, 20);
			case  6: return new Color(255, 28, 20);
			case  7: return new Color(180,150, 60);
			case  8: return new Color(230,200, 60);
			case  9: return new Color( 50, 70,100);
			case 10: return new Color( 40, 40,100);
			case 11: return new Color( 10,100, 50);
			case 12: return new Color( 10,175, 60);
			default: return new Color(  0,  0,  0);
		}
	}

	/**
	 * Slides tiles toward dir, scanning from the target edge so tiles near it are already packed
	 * when later ones move into the gap; a row [0,1,0,2] shifted '<' becomes [1,2,0,0].
	 */
	private void fieldshift(char dir,int[][] field){
		if(dir=='<'){
			for(int y=0;y<h;y++)for(int x=1;x<w;x++)for(int i=x;i>0&&field[i-1][y]==0;i--){field[i-1][y]=field[i][y];field[i][y]=0;}
		} else if(dir=='>'){
			for(int y=0;y<h;y++)for(int x=w-2;x>-1;x--)for(int i=x;i<w-1&&field[i+1][y]==0;i++){field[i+1][y]=field[i][y];field[i][y]=0;}
		} else if(dir=='^'){
			for(int x=0;x<w;x++)for(int y=1;y<h;y++)for(int i=y;i>0&&field[x][i-1]==0;i--){field[x][i-1]=field[x][i];field[x][i]=0;}
		} else if(dir=='v'){
			for(int x=0;x<w;x++)for(int y=h-2;y>-1;y--)for(int i=y;i<h-1&&field[x][i+1]==0;i++){field[x][i+1]=field[x][i];field[x][i]=0;}
		}
	}

	/**
	 * Merges equal neighbours, scanning from the target edge; the trailing cell is zeroed, so a
	 * new tile cannot merge again in this pass. Each merge scores its new face value, 2 to the new
	 * exponent: [1,1,1,0] with '<' gives [2,0,1,0] and 4 points.
	 */
	private int fieldadd(char dir,int[][] field){
		int score=0;
		if(dir=='<'){
			for(int y=0;y<h;y++)for(int x=1;x<w;x++)if(field[x][y]!=0&&field[x][y]==field[x-1][y]){field[x-1][y]++;score+=jutil.pow(2,field[x-1][y]);field[x][y]=0;}
		} else if(dir=='>'){
			for(int y=0;y<h;y++)for(int x=w-2;x>-1;x--)if(field[x][y]!=0&&field[x][y]==field[x+1][y]){field[x+1][y]++;score+=jutil.pow(2,field[x+1][y]);field[x][y]=0;}
		} else if(dir=='^'){
			for(int x=0;x<w;x++)for(int y=1;y<h;y++)if(field[x][y]!=0&&field[x][y]==field[x][y-1]){field[x][y-1]++;score+=jutil.pow(2,field[x][y-1]);field[x][y]=0;}
		} else if(dir=='v'){
			for(int x=0;x<w;x++)for(int y=h-2;y>-1;y--)if(field[x][y]!=0&&field[x][y]==field[x][y+1]){field[x][y+1]++;score+=jutil.pow(2,field[x][y+1]);field[x][y]=0;}
		}
		return score;
	}

	/**
	 * The second shift closes holes left by merges, turning [2,0,1,0] into [2,1,0,0].
	 */
	private int fieldaction(char dir,int[][] field){
		int score=0;
		fieldshift(dir,field);
		score+=fieldadd(dir,field);
		fieldshift(dir,field);
		return score;
	}

	private void fieldinput(char dir){
		// Snapshot so that a move which changes nothing spawns no tile.
		int[][] f = jutil.copy(field);
		score+=fieldaction(dir,field);
		if(!Arrays.deepEquals(f,field))spawntile();
		checkgameover();
	}

	private void checkgameover(){
		if(gameover)return;
		for(int x=0;x<w;x++)for(int y=0;y<h;y++)if(field[x][y]==0)return;
		// try every move on a copy; if none frees a cell the game is over
		int[][] f = jutil.copy(field);
		// The four moves run in turn on one copy; merges only remove tiles and shifts add none, so
		// any freed cell stays empty to the end.
		fieldaction('<',f);fieldaction('>',f);fieldaction('^',f);fieldaction('v',f);
		for(int x=0;x<w;x++)for(int y=0;y<h;y++)if(f[x][y]==0)return;
		gameover=true;
		savescore();
	}
	
	/**
	 * Draws each cell as a 100-pixel square with its face value in white, overlays the final score
	 * after game over, then fits the grid into the panel size keeping its aspect ratio.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage IMG=new BufferedImage(WIDTH,HEIGHT,BufferedImage.TYPE_INT_RGB);
		int n=100;
		BufferedImage img=new BufferedImage(w*n,h*n,BufferedImage.TYPE_INT_RGB);
		BufferedImage i=new BufferedImage(n,n,BufferedImage.TYPE_INT_RGB);
		for(int x=0;x<w;x++){for(int y=0;y<h;y++){
			Color color=fieldcolor(field[x][y]);
			jutil.fill(i,color);
			String str;if(field[x][y]==0)str="";else str=Integer.toString(jutil.pow(2,field[x][y]));
			jutil.center(jutil.scaleratio(jutil.string(str,color),n,n),i);
			jutil.blit(i,img,x*n,y*n);
		}}
		if(gameover)jutil.center(jutil.scaleratio(jutil.string("> "+Integer.toString(score)+" <",new Color(0,0,0)),w*n,h*n),img);
		jutil.maxfit(img,IMG);
		g.drawImage(IMG,0,0,WIDTH,HEIGHT,null);
		g.dispose();
	}

	private void setsize(int w,int h){
		WIDTH=w;
		HEIGHT=h;
		this.repaint();
	}

	private void setsize(Dimension d){
		setsize((int) d.getWidth(),(int) d.getHeight());
	}

	/**
	 * Disposed first because Frame.setUndecorated throws while the frame is displayable.
	 */
	private void setfullscreen(boolean f){
		parent.dispose();
		if(f){
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			parent.setSize(d);
			setsize(d);
			parent.setUndecorated(true);
			parent.setLocation(0,0);
			fullscreen=true;
		} else {
			Dimension d = new Dimension(DEFAULTWIDTH,DEFAULTHEIGHT);
			parent.setSize(d);
			setsize(d);
			parent.setUndecorated(false);
			parent.setLocationRelativeTo(null);
			fullscreen=false;
		}
		parent.setVisible(true);
		requestFocusInWindow();
	}

	private void togglefullscreen(){
		setfullscreen(!fullscreen);
	}
	
	public Dimension getPreferredSize(){
		return new Dimension(WIDTH,HEIGHT);
	}
	
	public void actionPerformed(ActionEvent e){
		this.repaint();
	}
	
	/**
	 * F11 works in any state; arrows act only while playing, and Escape only after game over.
	 */
	public void keyPressed(KeyEvent e){
		if(e.getKeyCode()==KeyEvent.VK_F11)togglefullscreen();
		if(!gameover){
			if(e.getKeyCode()==KeyEvent.VK_LEFT)fieldinput('<');
			else if(e.getKeyCode()==KeyEvent.VK_RIGHT)fieldinput('>');
			else if(e.getKeyCode()==KeyEvent.VK_UP)fieldinput('^');
			else if(e.getKeyCode()==KeyEvent.VK_DOWN)fieldinput('v');
		}
		else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)newgame();
		this.repaint();
	}
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}
	public void componentMoved(ComponentEvent e){}
	public void componentHidden(ComponentEvent e){}
	public void componentShown(ComponentEvent e){}
	/**
	 * Keeps WIDTH and HEIGHT in step with the panel so painting fills it.
	 */
	public void componentResized(ComponentEvent e){
		setsize(e.getComponent().getWidth(),e.getComponent().getHeight());
	}
}
