/*
 * Builds the application frame: a main panel, given this frame as its window, fills the center,
 * and a menu wired to that panel sits on top.
 */
package jpeg.view;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The main window
 *
 */
public class Window extends JFrame {
	private static final long serialVersionUID = 11L;
	
	public Window(String title) {
		
		super(title);
		
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);
		
		PanelMain main = new PanelMain(this);
		Menu menu = new Menu(main);
		
		getContentPane().add(menu, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);

		// Sizes the already visible frame to fit the menu and panel added after it was shown.
		pack();
		
	}
	
}
