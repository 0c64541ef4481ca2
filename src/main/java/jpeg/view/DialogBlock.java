/*
 * Shows one 8x8 block at each coding stage in a tabbed dialog, for Y, Cb and Cr: the original,
 * DCT, quantized, dequantized and inverse-DCT values, the zigzag order with run-length pairs, and
 * the entropy codes for DC and AC parts. The Y block and the chroma block are chosen by separate
 * indexes. The constructor registers the dialog with PanelMain and fills every tab at once. setPix
 * and setBlock only store values, and nothing on screen changes until up() runs again.
 */
package jpeg.view;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import jpeg.Picture;

public class DialogBlock extends JDialog {
    private static final long serialVersionUID = 11L;

    Picture pix;
    PanelMain main;

    /**
     * Block index into the Picture's Y data. block_C indexes Cb and Cr alike, so both chroma grids
     * show the same block position.
     */
    int block_Y;
    int block_C;
    /**
     * One panel per tab, in tab order; panel7 and panel8 stack their text areas vertically.
     */
    JPanel panel1, panel2, panel3, panel4, panel5, panel6, panel7, panel8;

    public DialogBlock(Window window, PanelMain main, int block_Y, int block_C) {
        super(window, "Block Statistics");

        this.main = main;
        this.pix = main.getPicture();
        this.block_Y = block_Y;
        this.block_C = block_C;
        // Registers with PanelMain before the tabs exist; the call to up() at the end of the
        // constructor fills them.
        main.setDialogBlock(this);
        setPreferredSize(new Dimension(900, 250));

        JTabbedPane pane = new JTabbedPane();

        panel1 = new JPanel();
        pane.add("Original", panel1);

        panel2 = new JPanel();
        pane.add("After DCT", panel2);

        panel3 = new JPanel();
        pane.add("After Quantization", panel3);

        panel4 = new JPanel();
        pane.add("After IDCT", panel4);

        panel5 = new JPanel();
        pane.add("Final", panel5);

        panel6 = new JPanel();
        pane.add("ZigZag + RLC", panel6);

        panel7 = new JPanel();
        panel7.setLayout(new BoxLayout(panel7, BoxLayout.Y_AXIS));
        pane.add("Entropy DC components", panel7);

        panel8 = new JPanel();
        panel8.setLayout(new BoxLayout(panel8, BoxLayout.Y_AXIS));
        pane.add("Entropy AC components", panel8);

        add(pane);

        up();
    }

    public void setPix(Picture pix) {
        this.pix = pix;
    }

    /**
     * Takes the Y index first and the chroma index second; up() must be called afterwards to
     * redraw.
     */
    public void setBlock(int block_Y, int block_C) {
        this.block_C = block_C;
        this.block_Y = block_Y;
    }

    /**
     * Rebuilds all eight tabs from pix and the block indexes, then shows the dialog and packs it
     * to fit the new text.
     */
    public void up() {
        updatePanel1();
        updatePanel2();
        updatePanel3();
        updatePanel4();
        updatePanel5();
        updatePanel6();
        updatePanel7();
        updatePanel8();
        setVisible(true);
        pack();
    }

    public void updatePanel1() {
        panel1.removeAll();
        int Y[] = pix.getY(block_Y);
        int Cb[] = pix.getCb(block_C);
        int Cr[] = pix.getCr(block_C);
        updatePanel(panel1, Y, Cb, Cr);
    }

    public void updatePanel2() {
        panel2.removeAll();
        int Y[] = pix.getYDct(block_Y);
        int Cb[] = pix.getCbDct(block_C);
        int Cr[] = pix.getCrDct(block_C);
        updatePanel(panel2, Y, Cb, Cr);
    }

    public void updatePanel3() {
        panel3.removeAll();
        int Y[] = pix.getYQ(block_Y);
        int Cb[] = pix.getCbQ(block_C);
        int Cr[] = pix.getCrQ(block_C);
        updatePanel(panel3, Y, Cb, Cr);
    }

    public void updatePanel4() {
        panel4.removeAll();
        // The tab titled After IDCT gets the dequantized values; the inverse DCT output goes to
        // the Final tab.
        int Y[] = pix.getYDq(block_Y);
        int Cb[] = pix.getCbDq(block_C);
        int Cr[] = pix.getCrDq(block_C);
        updatePanel(panel4, Y, Cb, Cr);
    }

    public void updatePanel5() {
        panel5.removeAll();
        int Y[] = pix.getYIdct(block_Y);
        int Cb[] = pix.getCbIdct(block_C);
        int Cr[] = pix.getCrIdct(block_C);
        updatePanel(panel5, Y, Cb, Cr);
    }

    public void updatePanel6() {
        panel6.removeAll();
        int Y_zigzag[] = pix.getYZigZag(block_Y);
        int Cb_zigzag[] = pix.getCbZigZag(block_C);
        int Cr_zigzag[] = pix.getCrZigZag(block_C);
        int Y_rlc[][] = pix.getYRlc(block_Y);
        int Cb_rlc[][] = pix.getCbRlc(block_C);
        int Cr_rlc[][] = pix.getCrRlc(block_C);

        JTextArea text_area = new JTextArea("", 1, 1);

        // Each zigzag array is listed in full, all 64 values with a comma after each.
        for (int i = 0; i < 64; i++)
            text_area.append(Y_zigzag[i] + ",");
        panel6.add(text_area);

        text_area = new JTextArea("", 1, 64);
        // Pairs are listed until two consecutive pairs are both (0,0), so a (0,0) pair made from a
        // zero at index 62 still shows. One closing (0,0) is then added. The array needs a row
        // after the last one read.
        for (int i = 0; Y_rlc[i][0] != 0 || Y_rlc[i][1] != 0 || Y_rlc[i + 1][0] != 0 || Y_rlc[i + 1][1] != 0; i++)
            text_area.append("(" + Y_rlc[i][0] + "," + Y_rlc[i][1] + "), ");
        text_area.append("(0,0)");
        panel6.add(text_area);

        text_area = new JTextArea("", 1, 1);
        for (int i = 0; i < 64; i++)
            text_area.append(Cb_zigzag[i] + ",");
        panel6.add(text_area);

        text_area = new JTextArea("", 1, 64);
        for (int i = 0; Cb_rlc[i][0] != 0 || Cb_rlc[i][1] != 0 || Cb_rlc[i + 1][0] != 0 || Cb_rlc[i + 1][1] != 0; i++)
            text_area.append("(" + Cb_rlc[i][0] + "," + Cb_rlc[i][1] + "), ");
        text_area.append("(0,0)");
        panel6.add(text_area);

        text_area = new JTextArea("", 1, 1);
        for (int i = 0; i < 64; i++)
            text_area.append(Cr_zigzag[i] + ",");
        panel6.add(text_area);

        text_area = new JTextArea("", 1, 64);
        for (int i = 0; Cr_rlc[i][0] != 0 || Cr_rlc[i][1] != 0 || Cr_rlc[i + 1][0] != 0 || Cr_rlc[i + 1][1] != 0; i++)
            text_area.append("(" + Cr_rlc[i][0] + "," + Cr_rlc[i][1] + "), ");
        text_area.append("(0,0)");
        panel6.add(text_area);
    }

    public void updatePanel7() {
        panel7.removeAll();

        JTextArea text_area = new JTextArea("", 1, 64);

        // The DPCM entropy getter must return at least two strings; they are shown on one line
        // separated by a space, and the getter is called once per element.
        text_area.append(pix.getYDpcmEntropy(block_Y)[0] + " ");
        text_area.append(pix.getYDpcmEntropy(block_Y)[1]);
        panel7.add(text_area);

        text_area = new JTextArea("", 1, 64);
        text_area.append(pix.getCbDpcmEntropy(block_C)[0] + " ");
        text_area.append(pix.getCbDpcmEntropy(block_C)[1]);
        panel7.add(text_area);

        text_area = new JTextArea("", 1, 64);
        text_area.append(pix.getCrDpcmEntropy(block_C)[0] + " ");
        text_area.append(pix.getCrDpcmEntropy(block_C)[1]);
        panel7.add(text_area);
    }

    public void updatePanel8() {
        panel8.removeAll();
        String[][] YRlcEntropy = pix.getYRlcEntropy(block_Y);
        String[][] CbRlcEntropy = pix.getCbRlcEntropy(block_C);
        String[][] CrRlcEntropy = pix.getCrRlcEntropy(block_C);

        JTextArea text_area = new JTextArea("", 1, 1);

        // Rows are read until the first one with null in column 0, so each entropy array must hold
        // such a row after its last code.
        for (int i = 0; YRlcEntropy[i][0] != null; i++)
            text_area.append(YRlcEntropy[i][0] + " - " + YRlcEntropy[i][1] + ",");
        panel8.add(text_area);

        text_area = new JTextArea("", 1, 1);
        for (int i = 0; CbRlcEntropy[i][0] != null; i++)
            text_area.append(CbRlcEntropy[i][0] + " - " + CbRlcEntropy[i][1] + ",");
        panel8.add(text_area);

        text_area = new JTextArea("", 1, 1);
        for (int i = 0; CrRlcEntropy[i][0] != null; i++)
            text_area.append(CrRlcEntropy[i][0] + " - " + CrRlcEntropy[i][1] + ",");
        panel8.add(text_area);
    }

    /**
     * Prints each of the three blocks as an 8-row grid in its own text area. Values above 100 get
     * one trailing space and all others three, padding the shorter numbers more.
     */
    public void updatePanel(JPanel panel, int Y[], int Cb[], int Cr[]) {
        JTextArea text_area = new JTextArea("", 8, 8);

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (Y[j + i * 8] > 100)
                    text_area.append(" " + Y[j + i * 8] + " ");
                else
                    text_area.append(" " + Y[j + i * 8] + "   ");
            }
            text_area.append("\n");
        }
        panel.add(text_area);

        text_area = new JTextArea("", 8, 8);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (Cb[j + i * 8] > 100)
                    text_area.append(" " + Cb[j + i * 8] + " ");
                else
                    text_area.append(" " + Cb[j + i * 8] + "   ");
            }
            text_area.append("\n");
        }
        panel.add(text_area);

        text_area = new JTextArea("", 8, 8);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (Cr[j + i * 8] > 100)
                    text_area.append(" " + Cr[j + i * 8] + " ");
                else
                    text_area.append(" " + Cr[j + i * 8] + "   ");
            }
            text_area.append("\n");
        }
        panel.add(text_area);

    }

}
