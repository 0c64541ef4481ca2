package jpeg.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Implementation of the menu bar.
 *
 */
public class Menu extends JMenuBar implements ActionListener {
	private static final long serialVersionUID = 11L;
	
	private PanelMain main; /** Reference to the main pane. */
	
	public Menu(PanelMain main) {

		this.main = main;
		
		// Create File menu
		JMenu menu = new JMenu("File");
		add(menu);
		
		// - Open
		JMenuItem menuItem = new JMenuItem("Open");
		// Every item uses this one listener. The action command set next is what actionPerformed
		// matches on, so the two strings must change together.
		menuItem.addActionListener(this);
		menuItem.setActionCommand("Open");
		menu.add(menuItem);
		
		// - Exit
		menuItem = new JMenuItem("Exit");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("Exit");
		menu.add(menuItem);
		
		// Create option menu
		menu = new JMenu("Options");
		add(menu);
		
		// - Quantization
		menuItem = new JMenuItem("Quantization");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("Quantization");
		menu.add(menuItem);
		
		// Stats menu
		menu = new JMenu("Stats");
		add(menu);
		
		// - Stats
		menuItem = new JMenuItem("Stats");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("Stats");
		menu.add(menuItem);
		
		// Create the about menu
		menu = new JMenu("?");
		add(menu);
		
		// - About
		menuItem = new JMenuItem("About");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("About");
		menu.add(menuItem);	
	}
	
	// React to actions on the menu
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The file is to be opened
		if ("Open".equals(e.getActionCommand())) {
			
			// Create a file chooser
			JFileChooser fc = new JFileChooser();
			
			// The menu bar is the dialog parent, so the chooser opens over the main window. Cancel
			// or close leaves the current file as it was.
			int returnVal = fc.showOpenDialog(this);
			
			// If the user chose a file
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				
				// Tell the main panel which file was chosen
				main.setFile(fc.getSelectedFile());
			}
		}
		
		// Quit the program
		else if ("Exit".equals(e.getActionCommand()))
			System.exit(0);
		
		// The quantization level is to be changed
		else if ("Quantization".equals(e.getActionCommand()))
			new DialogQuantization(getFrame(), main);
		
		// The stats dialog is to be shown
		else if ("Stats".equals(e.getActionCommand()))
			new DialogStats(getFrame(), main);
		
		// We are asked about the authors
		else if ("About".equals(e.getActionCommand())) {
			
			String message = "JPEG Encoder and Decoder\nBy Alex Sample, Jo Tester and Sam Doe";
			// Anchored on the enclosing frame, so the message box appears over the main window.
			JOptionPane.showMessageDialog(getFrame(), message, "Authors", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Extract the window parent of the menu.
	 * @return The direct parent window of the menu.
	 */
	private JFrame getFrame() {
		// Walks up the parent chain until a JFrame is reached. The menu must sit inside a JFrame's
		// hierarchy when this runs, because the loop has no other exit.
		Component component = this;
		
		do {
			component = component.getParent();
		} while(!(component instanceof JFrame));
		
		return (JFrame) component;
	}

}
