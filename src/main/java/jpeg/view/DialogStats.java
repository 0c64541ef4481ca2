/*
 * Shows size and error figures for the current Picture in a dialog of six labels, with width and
 * height side by side and the other four one per row below. The constructor registers the dialog
 * with PanelMain, then fills the labels through up(). setPix only stores the picture, so up() must
 * run again to show its figures.
 */
package jpeg.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpeg.Picture;

public class DialogStats extends JDialog {
	private static final long serialVersionUID = 11L;
	
	Picture pix;
	PanelMain main;
	JLabel width, height, size, mse, snr, psnr;

	public DialogStats(JFrame frame, PanelMain main) {
		super(frame, "Encoder Statistics");
		this.pix = main.getPicture();
		this.main = main;
		main.setDialogStats(this);
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(500, 200));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 1;
		width = new JLabel("");
		panel.add(width, c);
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 1;
		height = new JLabel("");
		panel.add(height, c);
		
		// Rows 1 to 4 span both columns, below the width and height pair.
		c.gridx = 0;
		c.gridy = 1;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 2;
		size = new JLabel("");
		panel.add(size, c);
		c.gridx = 0;
		c.gridy = 2;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 2;
		mse = new JLabel("");
		panel.add(mse, c);
		c.gridx = 0;
		c.gridy = 3;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 2;
		snr = new JLabel("");
		panel.add(snr, c);
		c.gridx = 0;
		c.gridy = 4;
		c.ipadx = 20;
		c.ipady = 20;
		c.gridwidth = 2;
		psnr = new JLabel("");
		panel.add(psnr, c);
		add(panel);
		setVisible(true);
		pack();
		
		up();
	}

	public void up() {
		// With no picture loaded, the labels stay empty.
		if (pix == null) return;
		width.setText("Width : " + pix.getWidth());
		height.setText("Height : " + pix.getHeight());
		// Counts three bytes per pixel: 640 by 480 gives 921600 bytes, shown as 900 kB after
		// integer division by 1024.
		size.setText("Size before compression : " + 3 * pix.getWidth() * pix.getHeight() + " Bytes, "
				+ (3 * pix.getWidth() * pix.getHeight()) / 1024 + " kB");
		mse.setText("Mean Square Error (MSE) : " + pix.getMSE());
		snr.setText("Signal-to-Noise Ratio (SNR) : " + pix.getSNR() + " dB");
		psnr.setText("Peak-Signal-to-Noise Ratio (PSNR) : " + pix.getPSNR());
	}

	public void setPix(Picture pix) {
		this.pix = pix;
	}
	
}
