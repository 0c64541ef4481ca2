package jpeg.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpeg.Picture;
import jpeg.Tools;

/**
 * The main pane in a window. This class has the logic to import and decompress the picture and update the
 * view accordingly.
 *
 */
public class PanelMain extends JPanel implements ActionListener {
	private static final long serialVersionUID = 11L;
	
	JLabel input; /** Displays the original input image. */
	PanelImage output; /** Displays the output image. */
	
	JLabel y_1; /** Displays stages of the luminance component of the encoder. */
	JLabel cb_1; /** Displays stages of the cb component of the encoder. */
	JLabel cr_1; /** Displays stages of the cr component of the encoder. */
	JLabel y_2; /** Displays stages of the luminance component of the decoder. */
	JLabel cb_2; /** Displays stages of the cb component of the decoder. */
	JLabel cr_2; /** Displays stages of the cr component of the decoder. */
	
	Picture pix; /** The input picture. */
	
	File file; /** The file object of the picture. */
	
	/**
	 * This stays 0 until Go has run pix.go() on the current picture, and every createPicture()
	 * resets it to 0. While it is 0, the stage buttons do nothing.
	 */
	int done; /** Indicates if the picture has been processed without errors. */
	int quantization_coeff; /** Quantization value used. */
	int quantization_matrix_luminance; /** Quantization matrix used for the luminance. */
	
	DialogStats dialog_stats; /** The dialog used to display coding statistics. */
	DialogBlock dialog_block; /** The dialog being used to display block statistics. */
	/**
	 * Incremented by setDialogStats. actionPerformed treats any non-zero value as a stats dialog
	 * being open.
	 */
	int dialog_stats_counter; /** Counts the number of stats dialogs. */
	int dialog_block_counter; /** Counts the number of block dialogs. */
	
	Window window; /** Reference to the parent window. */

	public PanelMain(Window window) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.window = window;
		
		dialog_stats_counter = 0;
		dialog_block_counter = 0;
		done = 0;
		// Relative path, resolved against the working directory. If it cannot be read, the panels
		// fall back to 256x256 blanks.
		file = new File("lena.jpg"); // Default picture
		quantization_coeff = 5; // Default quantization
		quantization_matrix_luminance = 0; // Default matrix
		
		JButton button = new JButton("Go");
		button.addActionListener(this);
		button.setActionCommand("Go");
		add(button);
		
		JPanel pictures = new JPanel();
		JPanel bottom = new JPanel();
		
		JPanel buttons_1 = new JPanel();
		buttons_1.setLayout(new BoxLayout(buttons_1, BoxLayout.Y_AXIS));
		
		JPanel bottom_1 = new JPanel();
		JPanel bottom_1_1 = new JPanel();
		bottom_1_1.setLayout(new BoxLayout(bottom_1_1, BoxLayout.Y_AXIS));
		
		JPanel bottom_2 = new JPanel();
		JPanel bottom_2_1 = new JPanel();
		bottom_2_1.setLayout(new BoxLayout(bottom_2_1, BoxLayout.Y_AXIS));
		
		JPanel buttons_2 = new JPanel();
		buttons_2.setLayout(new BoxLayout(buttons_2, BoxLayout.Y_AXIS));
		
		bottom.add(buttons_1);
		bottom.add(bottom_1);
		bottom.add(bottom_2);
		bottom.add(buttons_2);
		
		add(pictures);
		add(bottom);
		
		// First set of radiobuttons
		ButtonGroup group = new ButtonGroup();
		JRadioButton radio_button = new JRadioButton("Original YCbCr");
		// Commands "1" to "6" update the first row (y_1, cb_1, cr_1). They are matched literally
		// in actionPerformed.
		radio_button.setActionCommand("1");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Block splitting");
		radio_button.setActionCommand("2");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("DCT");
		radio_button.setActionCommand("3");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Quantization");
		radio_button.setActionCommand("4");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Dequantization");
		radio_button.setActionCommand("5");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("IDCT");
		radio_button.setActionCommand("6");
		radio_button.addActionListener(this);
		buttons_1.add(radio_button);
		group.add(radio_button);
		
		// Second set of radiobuttons
		group = new ButtonGroup();
		radio_button = new JRadioButton("Original YCbCr");
		// Commands "11" to "16" show the same six stages in the second row (y_2, cb_2, cr_2), so
		// two stages can be compared side by side.
		radio_button.setActionCommand("11");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Block splitting");
		radio_button.setActionCommand("12");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("DCT");
		radio_button.setActionCommand("13");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Quantization");
		radio_button.setActionCommand("14");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("Dequantization");
		radio_button.setActionCommand("15");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		radio_button = new JRadioButton("IDCT");
		radio_button.setActionCommand("16");
		radio_button.addActionListener(this);
		buttons_2.add(radio_button);
		group.add(radio_button);
		
		// Image definitions (default)
		int w = 256;
		int h = 256;
		
		// All these labels must exist before createPicture() runs, since it sets icons on every
		// one of them.
		input = new JLabel(new ImageIcon(Tools.getEmptyImage(w, h)));
		// getPicture() is still null here. createPicture() later hands over the loaded picture
		// through setIcon(icon, pix).
		output = new PanelImage(new ImageIcon(Tools.getEmptyImage(w, h)), getPicture(), this);
		y_1 = new JLabel(new ImageIcon(Tools.getEmptyImage(w, h)));
		// Chroma placeholders are half size on each side, e.g. 256x256 gives 128x128.
		cb_1 = new JLabel(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		cr_1 = new JLabel(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		y_2 = new JLabel(new ImageIcon(Tools.getEmptyImage(w, h)));
		cb_2 = new JLabel(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		cr_2 = new JLabel(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		
		// Import the default file
		createPicture();
		
		// Add everything
		pictures.add(input);
		pictures.add(output);
		bottom_1.add(y_1);
		bottom_1.add(bottom_1_1);
		bottom_1_1.add(cb_1);
		bottom_1_1.add(cr_1);
		bottom_2.add(y_2);
		bottom_2.add(bottom_2_1);
		bottom_2_1.add(cb_2);
		bottom_2_1.add(cr_2);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// If no picture was imported, do not react
		if (pix == null) {
			// Nothing is loaded yet, because the default file failed and no other file was opened.
			// Neither Go nor the stage buttons have anything to act on.
			return;
		}
		
		// A go operation
		if ("Go".equals(e.getActionCommand())) {
			
			// Recreate the picture as if a new file was chosen
			createPicture();
			
			// createPicture() has just replaced pix with a fresh Picture that carries the current
			// quantization settings. go() runs the pipeline on it, and only then may the stage
			// images be shown.
			pix.go();
			done = 1;
			
			output.setIcon(new ImageIcon(pix.getEnd()));
			
			// Reload the stats dialog if one is up
			if (dialog_stats_counter != 0)
				{
					// The dialog still holds the Picture that was replaced above, so it is given
					// the new one before being redrawn.
					dialog_stats.setPix(getPicture());
					dialog_stats.up();
				}
			// Reload the block dialog if one is up
			if (dialog_block_counter != 0)
				{
					// Same as above: the block dialog is pointed at the new Picture before up() is
					// called.
					dialog_block.setPix(getPicture());
					dialog_block.up();
				}
		}

		// If the picture was not successfully decoded, do not
		// update the other images
		if (done == 0)
			return;
		
		// Update the images when the buttons are used
		if ("1".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY()));
			cb_1.setIcon(new ImageIcon(pix.getCb()));
			cr_1.setIcon(new ImageIcon(pix.getCr()));
		}
		else if ("2".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY_block()));
			cb_1.setIcon(new ImageIcon(pix.getCb_block()));
			cr_1.setIcon(new ImageIcon(pix.getCr_block()));
		}
		else if ("3".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY_dct()));
			cb_1.setIcon(new ImageIcon(pix.getCb_dct()));
			cr_1.setIcon(new ImageIcon(pix.getCr_dct()));
		}
		else if ("4".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY_q()));
			cb_1.setIcon(new ImageIcon(pix.getCb_q()));
			cr_1.setIcon(new ImageIcon(pix.getCr_q()));
		}
		else if ("5".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY_dq()));
			cb_1.setIcon(new ImageIcon(pix.getCb_dq()));
			cr_1.setIcon(new ImageIcon(pix.getCr_dq()));
		}
		else if ("6".equals(e.getActionCommand())) {
			y_1.setIcon(new ImageIcon(pix.getY_idct()));
			cb_1.setIcon(new ImageIcon(pix.getCb_idct()));
			cr_1.setIcon(new ImageIcon(pix.getCr_idct()));
		}
		
		else if ("11".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY()));
			cb_2.setIcon(new ImageIcon(pix.getCb()));
			cr_2.setIcon(new ImageIcon(pix.getCr()));
		}
		else if ("12".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY_block()));
			cb_2.setIcon(new ImageIcon(pix.getCb_block()));
			cr_2.setIcon(new ImageIcon(pix.getCr_block()));
		}
		else if ("13".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY_dct()));
			cb_2.setIcon(new ImageIcon(pix.getCb_dct()));
			cr_2.setIcon(new ImageIcon(pix.getCr_dct()));
		}
		else if ("14".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY_q()));
			cb_2.setIcon(new ImageIcon(pix.getCb_q()));
			cr_2.setIcon(new ImageIcon(pix.getCr_q()));
		}
		else if ("15".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY_dq()));
			cb_2.setIcon(new ImageIcon(pix.getCb_dq()));
			cr_2.setIcon(new ImageIcon(pix.getCr_dq()));
		}
		else if ("16".equals(e.getActionCommand())) {
			y_2.setIcon(new ImageIcon(pix.getY_idct()));
			cb_2.setIcon(new ImageIcon(pix.getCb_idct()));
			cr_2.setIcon(new ImageIcon(pix.getCr_idct()));
		}
	}
	
	/*************** ACCESSORS AND MANIPULATORS **************/
	
	public void setFile(File file) {
		// The picture loads at once, but done goes back to 0, so the stage buttons stay inert
		// until Go is pressed again.
		this.file = file; // Set the file
		createPicture(); // Import the picture
	}
	
	public Picture getPicture() {
		return pix;
	}
	
	public int getQuantizationCoeff() {
		return quantization_coeff;
	}
	
	public void setQuantizationCoeff(int quantization_coeff) {
		// Stored so that every later createPicture(), including the one Go does, applies it. It is
		// also pushed to the current picture, if one is loaded.
		this.quantization_coeff = quantization_coeff;
		if (pix != null) pix.setQuantizationCoeff(quantization_coeff);
	}
	
	public int getQuantizationMatrixLuminance() {
		return quantization_matrix_luminance;
	}
	
	public void setQuantization(int quantization) {
		// Same pattern as the coefficient: kept for later reloads and passed to the current
		// picture, if one is loaded.
		this.quantization_matrix_luminance = quantization;
		if (pix != null) pix.setQuantizationMatrixLuminance(quantization);
	}
	
	public void setDialogStats(DialogStats dialog_stats) {
		// Only the latest dialog is kept, while the counter goes up by one per call.
		this.dialog_stats = dialog_stats;
		dialog_stats_counter++;
	}
	
	public void setDialogBlock(DialogBlock dialog_block) {
		this.dialog_block = dialog_block;
		dialog_block_counter++;
	}
	
	public DialogBlock getDialogBlock() {
		return dialog_block;
	}
	
	public int getDialogStatsCounter() {
		return dialog_stats_counter;
	}
	
	public int getDialogBlockCounter() {
		return dialog_block_counter;
	}
	
	public Window getWindow() {
		return window;
	}
	
	/**
	 * This method is used to import a new picture and set the images
	 * to default values.
	 */
	private void createPicture() {
		// w and h stay 0 when reading fails, which selects the 256x256 fallback below.
		int w = 0;
		int h = 0;
		
		done = 0;
		
		try {
			// If read throws, pix keeps its previous Picture (null on the first load) and the two
			// quantization calls are skipped.
			pix = new Picture(ImageIO.read(file));
			pix.setQuantizationCoeff(quantization_coeff);
			pix.setQuantizationMatrixLuminance(quantization_matrix_luminance);

			// Show the input and read the width and height of the picture
			input.setIcon(new ImageIcon(pix.getInit()));
			w = pix.getWidth();
			h = pix.getHeight();
		} catch (IOException e) {
			input.setIcon(new ImageIcon(Tools.getEmptyImage(256, 256)));
		}
		
		// Reset to default values on error
		if (w == 0 || h == 0) {
			// This also covers a picture that reports a zero dimension. Chroma gets half of each
			// side by integer division, e.g. 255x200 gives 127x100.
			w = 256;
			h = 256;
		}
			
		// Update the images
		output.setIcon(new ImageIcon(Tools.getEmptyImage(w, h)), pix);
		y_1.setIcon(new ImageIcon(Tools.getEmptyImage(w, h)));
		cb_1.setIcon(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		cr_1.setIcon(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		y_2.setIcon(new ImageIcon(Tools.getEmptyImage(w, h)));
		cb_2.setIcon(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
		cr_2.setIcon(new ImageIcon(Tools.getEmptyImage(w/2, h/2)));
	}
}
