/*
 * Lets the user pick one of the three quantization matrices in Data.quantization_matrix, shown
 * side by side, and a coefficient from 1 to 100, and passes each choice straight to PanelMain. The
 * radio buttons carry the action commands "1" to "3" and the combo box lists its values as text.
 * actionPerformed maps both back to a zero-based matrix index and a one-based coefficient.
 */
package jpeg.view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import jpeg.Data;
import jpeg.Picture;

public class DialogQuantization extends JDialog implements ActionListener {
    private static final long serialVersionUID = 11L;

    Picture pix;
    PanelMain main;

    public DialogQuantization(JFrame frame, PanelMain main) {
        super(frame, "Quantization");
        this.main = main;

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setPreferredSize(new Dimension(900, 260));

        JLabel choose_label = new JLabel("Choose the Quantization Matrix");
        panel.add(choose_label);

        JPanel panel_matrix = new JPanel();
        
        // Each matrix is printed as an 8x8 grid with its entries cast to int, and values up to 100
        // get wider padding.
        for (int k = 0; k < 3; k++) {
            JTextArea text_area = new JTextArea("", 8, 8);

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    if ((int) Data.quantization_matrix[k][j + i * 8] > 100) {
                        text_area.append(" " + (int) Data.quantization_matrix[k][j + i * 8] + " ");
                    } else {
                        text_area.append(" " + (int) Data.quantization_matrix[k][j + i * 8] + "   ");
                    }
                }
                text_area.append("\n");
            }
            panel_matrix.add(text_area);
        }
        panel.add(panel_matrix);
        
        JPanel panel_check_button = new JPanel();
        ButtonGroup group = new ButtonGroup();
        JRadioButton radio_button;
        for (int k = 0; k < 3; k++) {
            radio_button = new JRadioButton("");
            radio_button.setActionCommand(String.valueOf(k + 1));
            radio_button.addActionListener(this);
            // Marks the button that matches main's current matrix index. setSelected fires no
            // action event, so this does not call back into main.
            if(main.getQuantizationMatrixLuminance()==k){
                radio_button.setSelected(true);
            }
            group.add(radio_button);
            panel_check_button.add(radio_button);
        }
        
        panel.add(panel_check_button);
        
        JLabel quantization = new JLabel("Choose the Quantization Coefficient");
        panel.add(quantization);

        JComboBox combobox = new JComboBox();
        for (int i = 1; i <= 100; i++)
            combobox.addItem(String.valueOf(i));
        // The listener is added after the initial selection so that selection is not sent back to
        // main. getQuantizationCoeff() must return a value from 1 to 100 for the index to be
        // valid.
        combobox.setSelectedIndex(main.getQuantizationCoeff() - 1);
        combobox.addActionListener(this);
        panel.add(combobox);

        add(panel);
        setVisible(true);
        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // JComboBox sends "comboBoxChanged" as its default action command, and index 0 is
        // coefficient 1. The matrix tests below are separate, so a combo event matches none of
        // them.
        if ("comboBoxChanged".equals(e.getActionCommand())) {
            JComboBox c = (JComboBox) e.getSource();
            main.setQuantizationCoeff(c.getSelectedIndex() + 1);
        }
        if ("1".equals(e.getActionCommand())) {
            main.setQuantization(0);
        } else if ("2".equals(e.getActionCommand())) {
            main.setQuantization(1);
        } else if ("3".equals(e.getActionCommand())) {
            main.setQuantization(2);
        }
    }

}
