package jpeg.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import jpeg.Picture;

/**
 * Displays an image. Can also react to mouse events.
 *
 */
public class PanelImage extends JLabel implements MouseListener {
	private static final long serialVersionUID = 11L;
	
	Picture pix; /** This picture can be displayed. */
	PanelMain main; /** Reference to the main panel. */
	
	public PanelImage(Picture pix, PanelMain main) {
		this.pix = pix;
		this.main = main;
		// The label listens to its own clicks, and only mousePressed acts on them.
		addMouseListener(this);
	}
	
	public PanelImage(ImageIcon icon, Picture pix, PanelMain main) {
		this(pix, main);
		setIcon(icon);
	}
	
	/**
	 * Icon and picture are replaced together, so clicks are resolved against the picture now
	 * shown. PanelMain calls this on every load.
	 */
	public void setIcon(ImageIcon icon, Picture pix) {
		this.pix = pix;
		setIcon(icon);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
		// If no picture was loaded, there is no block to show
		if (pix == null)
			return;
		
		// If no block dialog are open, open one
		if (main.getDialogBlockCounter() == 0)
			new DialogBlock(main.getWindow(), main, pix.getBlockY(e.getX(), e.getY()), pix.getBlockC(e.getX(), e.getY()));
		// One of these dialogs are open, so tell it that another block has been selected
		else {
			// A block dialog is already open, so it is reused: it is given the picture now shown,
			// the clicked pixel selects its new block, then up() is called on it.
			main.getDialogBlock().setPix(pix);
			main.getDialogBlock().setBlock(pix.getBlockY(e.getX(), e.getY()), pix.getBlockC(e.getX(), e.getY()));
			main.getDialogBlock().up();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}
}
