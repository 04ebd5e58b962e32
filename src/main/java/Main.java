/*
 * Starts the program: a centred, exit-on-close window that pack sizes to the game panel's
 * preferred size.
 */
import javax.swing.JFrame;

class Main extends JFrame{
	private Main(){
		setTitle("4096");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		add(new Game(this));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	public static void main(String[] args){
		new Main();
	}
}
