/*
 * Drives the application's Swing window the way a user would, with one test per job. start builds
 * a fresh Window and takes the menu bar and main panel from its content pane. The helpers find
 * components by type and predicate and press them with doClick, and the tests then read the
 * labels' icons and the Picture state. Modal dialogs are opened by posting the click to the event
 * thread and polling the open windows by title, since the click would otherwise block the test
 * thread. close disposes every window after each test.
 */
package jpeg.view;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpeg.Picture;
import jpeg.PictureTest;


/**
 * One test a job of shared/JOBS.md, through the window that Main builds. Runs from the repository
 * root, so the default lena.jpg loads.
 */
public class JobsTest {

    /**
     * A fresh folder per test holds the pictures written to disk and is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Window window;
    Menu menu;
    PanelMain main;

    @Before
    public void start() {
        window = new Window("JPEG Encoder and Decoder");
        // The menu must be component 0 of the content pane and the main panel component 1; any
        // other order fails here with a ClassCastException.
        menu = (Menu) window.getContentPane().getComponent(0);
        main = (PanelMain) window.getContentPane().getComponent(1);
    }

    @After
    public void close() {
        // Dialogs are disposed too, so dialog() in a later test cannot match a window this test
        // left showing.
        for (java.awt.Window w : java.awt.Window.getWindows())
            w.dispose();
    }

    /**
     * Searches depth first and returns the first component of the type that passes p, or null. A
     * JMenu keeps its items in its popup rather than among its children, so those items are
     * checked separately through getMenuComponents.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, p);
                if (found != null)
                    return found;
            }
        }
        if (c instanceof javax.swing.JMenu)
            for (Component item : ((javax.swing.JMenu) c).getMenuComponents())
                if (type.isInstance(item) && p.test(type.cast(item)))
                    return type.cast(item);
        return null;
    }

    void click(Container c, String command) {
        // A JMenu is itself an AbstractButton whose action command defaults to its text, so it is
        // excluded; otherwise the Stats menu and its Stats item would both match "Stats".
        AbstractButton b = find(c, AbstractButton.class,
                x -> command.equals(x.getActionCommand()) && !(x instanceof javax.swing.JMenu));
        assertNotNull("no button " + command, b);
        // doClick fires the listeners on the calling thread, so the click's effects can be read as
        // soon as it returns.
        b.doClick();
    }

    /** Clicks a menu item whose action opens a modal dialog, and returns that dialog once shown. */
    JDialog clickForModal(String command, String title) throws Exception {
        // Posting the click leaves the test thread free while the modal dialog's setVisible call
        // blocks inside the click.
        SwingUtilities.invokeLater(() -> click(menu, command));
        return dialog(title);
    }

    static JDialog dialog(String title) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds in all, for a showing dialog with
        // exactly this title.
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    static BufferedImage image(JLabel label) {
        // Throws when the label has no ImageIcon or when its image is not a BufferedImage.
        return (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
    }

    static Dimension size(JLabel label) {
        return new Dimension(label.getIcon().getIconWidth(), label.getIcon().getIconHeight());
    }

    /** A 61×45 pattern whose top-left 16×16 corner is black. */
    File writeOddPicture() throws Exception {
        File f = tmp.newFile("odd.png");
        BufferedImage b = PictureTest.pattern(61, 45);
        // i walks 256 pixels with x = i % 16 and y = i / 16, blacking the 16 x 16 corner.
        for (int i = 0; i < 256; i++)
            b.setRGB(i % 16, i / 16, 0);
        ImageIO.write(b, "png", f);
        return f;
    }

    @Test
    public void startShowsTheWindowWithTheDefaultPicture() throws Exception {
        assertEquals("JPEG Encoder and Decoder", window.getTitle());
        assertTrue(window.isShowing());
        for (String name : new String[] { "File", "Options", "Stats", "?" })
            assertNotNull(name, find(menu, javax.swing.JMenu.class, m -> name.equals(m.getText())));
        assertNotNull(find(main, javax.swing.JButton.class, b -> "Go".equals(b.getText())));
        // The input label must show lena.jpg pixel for pixel.
        assertEquals(0.0, PictureTest.meanDifference(image(main.input), ImageIO.read(new File("lena.jpg"))), 0.0);
        assertEquals(new Dimension(256, 256), size(main.output));
        // The chroma labels are half the picture's size.
        assertEquals(new Dimension(128, 128), size(main.cr_2));
        assertEquals(12, countRadioButtons(main));
    }

    static int countRadioButtons(Container c) {
        // Counts the radio buttons anywhere under c rather than stopping at the first.
        int n = 0;
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JRadioButton) n++;
            else if (child instanceof Container) n += countRadioButtons((Container) child);
        }
        return n;
    }

    @Test
    public void openTakesTheChosenPictureAndKeepsItWhenAFileCannotBeRead() throws Exception {
        File odd = writeOddPicture();
        JDialog chooserDialog = clickForModal("Open", "Open");
        JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
        // Selection and approval run on the event thread, but the open may finish later, so the
        // loop below waits up to five seconds for the 60-pixel width.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(odd);
            chooser.approveSelection();
        });
        for (int i = 0; i < 50 && main.getPicture().getWidth() != 60; i++)
            Thread.sleep(100);
        assertEquals(new Dimension(60, 44), size(main.input));
        assertEquals(new Dimension(60, 44), size(main.output));
        // The 61 x 45 file is trimmed to 60 x 44, and the chroma labels are half that, 30 x 22.
        assertEquals(new Dimension(30, 22), size(main.cb_1));
        Picture opened = main.getPicture();

        // After a file that does not exist, the labels read 256 x 256 while getPicture still
        // returns the Picture opened before.
        main.setFile(new File(tmp.getRoot(), "missing.jpg"));
        assertEquals(new Dimension(256, 256), size(main.input));
        assertEquals(new Dimension(256, 256), size(main.y_2));
        assertSame(opened, main.getPicture());
    }

    @Test
    public void goShowsTheDecodedPicture() {
        BufferedImage blank = image(main.output);
        click(main, "Go");
        BufferedImage out = image(main.output);
        assertEquals(256, out.getWidth());
        // The output before Go is far from the decoded one (mean over 30), and after Go it lies
        // within 6 of the input.
        assertTrue(PictureTest.meanDifference(out, blank) > 30);
        assertTrue(PictureTest.meanDifference(out, main.getPicture().getInit()) < 6);
    }

    @Test
    public void stageButtonsFillTheirOwnRowAfterGo() {
        BufferedImage before = image(main.y_1);
        click(main, "2");
        // Before Go the stage button changes nothing, so the same image object stays in the label.
        assertSame(before, image(main.y_1));

        click(main, "Go");
        click(main, "2");
        // 256 / 8 = 32 blocks per row with 31 separator lines give 287; the 128-pixel chroma plane
        // gives 16 blocks and 15 lines, 143.
        assertEquals(new Dimension(287, 287), size(main.y_1));
        assertEquals(new Dimension(143, 143), size(main.cb_1));
        assertEquals(new Dimension(256, 256), size(main.y_2));
        // Button 16 fills the second row and leaves the first as it was.
        click(main, "16");
        assertEquals(new Dimension(287, 287), size(main.y_1));
        assertEquals(new Dimension(256, 256), size(main.y_2));
        assertTrue(PictureTest.meanDifference(image(main.y_2), main.getPicture().getY()) < 6);
    }

    @Test
    public void quantizationChoiceReachesTheNextGo() throws Exception {
        // The Quantization item is clicked directly, and dialog() then finds its window by title.
        click(menu, "Quantization");
        JDialog dialog = dialog("Quantization");
        // Matrix choice 1, coefficient 5 and this matrix text are what the dialog shows first.
        assertTrue(find(dialog, JTextArea.class, t -> true).getText().startsWith(" 16    11    10    16 "));
        assertTrue(find(dialog, AbstractButton.class, b -> "1".equals(b.getActionCommand())).isSelected());
        JComboBox<?> box = find(dialog, JComboBox.class, c -> true);
        assertEquals("5", box.getSelectedItem());

        click(dialog, "3");
        box.setSelectedItem("40");
        click(main, "Go");

        // Button 3 matches matrix index 2 in Picture, and the window's output must equal, with
        // zero tolerance, a Picture built by hand with those settings.
        Picture expected = new Picture(main.getPicture().getInit());
        expected.setQuantizationMatrixLuminance(2);
        expected.setQuantizationCoeff(40);
        expected.go();
        assertEquals(0.0, PictureTest.meanDifference(image(main.output), expected.getEnd()), 0.0);
        assertEquals(40, main.getPicture().getQuantizationCoeff());
        assertEquals(2, main.getQuantizationMatrixLuminance());
    }

    @Test
    public void statsShowTheLastGoAndRefresh() throws Exception {
        click(main, "Go");
        click(menu, "Stats");
        DialogStats stats = main.dialog_stats;
        assertEquals("Encoder Statistics", stats.getTitle());
        assertEquals("Width : 256", stats.width.getText());
        assertEquals("Height : 256", stats.height.getText());
        // 256 x 256 pixels x 3 bytes = 196608 bytes, which is 192 kB at 1024 bytes per kB.
        assertEquals("Size before compression : 196608 Bytes, 192 kB", stats.size.getText());
        // Every non-digit is stripped before parsing, so only a positive value is checked here.
        int mse = Integer.parseInt(stats.mse.getText().replaceAll("\\D", ""));
        assertTrue(mse > 0);

        // The same stats dialog updates after the next Go without being opened again.
        main.setFile(writeOddPicture());
        click(main, "Go");
        assertEquals("Width : 60", stats.width.getText());
        assertEquals("Height : 44", stats.height.getText());
        assertEquals("Mean Square Error (MSE) : " + main.getPicture().getMSE(), stats.mse.getText());
        // The decoded picture starts with a black pixel, which must not read as "not decoded".
        assertEquals(0, main.getPicture().getEnd().getRGB(0, 0) & 0xffffff);
        assertTrue(main.getPicture().getMSE() > 0 && main.getPicture().getPSNR() > 0);
    }

    @Test
    public void clickOnTheOutputShowsThatBlockAndReusesTheDialog() throws Exception {
        click(main, "Go");
        Picture pix = main.getPicture();
        // The MouseEvent arguments put the press at x = 20, y = 9.
        main.output.mousePressed(new MouseEvent(main.output, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 9, 1, false));
        DialogBlock dialog = main.getDialogBlock();
        assertEquals("Block Statistics", dialog.getTitle());
        assertTrue(dialog.isShowing());
        // Luminance blocks are 8 pixels wide with 32 per row, so 20 / 8 = 2 and 9 / 8 = 1 give
        // block 34; chroma blocks cover 16 output pixels with 16 per row, so 20 / 16 = 1 and 9 /
        // 16 = 0 give block 1.
        assertEquals(2 + 32 * 1, dialog.block_Y);
        assertEquals(1, dialog.block_C);
        JTextArea original = (JTextArea) dialog.panel1.getComponent(0);
        // The first tab's text starts with block 34's first luminance value.
        assertTrue(original.getText().startsWith(" " + pix.getY(34)[0] + " "));
        javax.swing.JTabbedPane tabs = find(dialog, javax.swing.JTabbedPane.class, t -> true);
        assertEquals(8, tabs.getTabCount());
        assertEquals("Entropy AC components", tabs.getTitleAt(7));
        assertEquals(pix.getYDpcmEntropy(34)[0] + " " + pix.getYDpcmEntropy(34)[1],
                ((JTextArea) dialog.panel7.getComponent(0)).getText());

        // At (200, 100) the luminance block is 25 + 32 x 12, and the chroma block uses 200 / 16 =
        // 12 and 100 / 16 = 6.
        main.output.mousePressed(new MouseEvent(main.output, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 100, 1, false));
        // A second click reuses the dialog, so the counter stays at 1.
        assertSame(dialog, main.getDialogBlock());
        assertEquals(1, main.getDialogBlockCounter());
        assertEquals(25 + 32 * 12, dialog.block_Y);
        assertEquals(12 + 16 * 6, dialog.block_C);

        // After another picture is opened, a click shows that picture's block.
        File big = tmp.newFile("big.png");
        ImageIO.write(PictureTest.pattern(512, 512), "png", big);
        main.setFile(big);
        main.output.mousePressed(new MouseEvent(main.output, MouseEvent.MOUSE_PRESSED, 0, 0, 500, 500, 1, false));
        // 512 / 8 = 64 blocks per row, and (500, 500) falls in column 62 and row 62; the dialog's
        // pix now refers to the new picture.
        assertEquals(62 + 64 * 62, dialog.block_Y);
        assertSame(main.getPicture(), dialog.pix);
    }

    @Test
    public void aboutShowsTheAuthors() throws Exception {
        JDialog about = clickForModal("About", "Authors");
        JOptionPane pane = find(about, JOptionPane.class, p -> true);
        assertTrue(String.valueOf(pane.getMessage()).startsWith("JPEG Encoder and Decoder\nBy "));
        // Disposing on the event thread closes the modal dialog and releases the click still
        // waiting in it.
        SwingUtilities.invokeAndWait(about::dispose);
    }
}
