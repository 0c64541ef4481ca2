/*
 * Checks the Tools helpers on small hand-made arrays: zigzag against the standard 8 x 8 order and
 * back, rlc against known run-length pairs with rlc_d as its inverse, and the block-split image
 * against the separator lines it draws.
 */
package jpeg;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void zigzagWalksTheStandardOrderAndBack() {
        int[] block = new int[64];
        // With block[k] = k each output value names the row-major index it came from; for example,
        // zigzag[2] = 8 is the first cell of the second row.
        for (int k = 0; k < 64; k++)
            block[k] = k;
        int[] zigzag = new int[64];
        Tools.zigzag(zigzag, block, true);
        assertArrayEquals(new int[] {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 }, zigzag);

        int[] back = new int[64];
        // The false flag walks the order backwards, which must restore the row-major block.
        Tools.zigzag(back, zigzag, false);
        assertArrayEquals(block, back);
    }

    @Test
    public void rlcPairsExpandBackToTheBlock() {
        int[] src = new int[64];
        src[0] = 50;
        src[1] = -3;
        src[3] = 5;
        src[14] = -1;
        int[][] pairs = new int[64][2];
        // Index 0 is left out, and each pair is (zeros skipped, value): index 3 follows one zero,
        // index 14 follows the ten zeros at 4 to 13, and { 0, 0 } ends the list.
        Tools.rlc(pairs, src);
        assertArrayEquals(new int[][] { { 0, -3 }, { 1, 5 }, { 10, -1 }, { 0, 0 } },
                java.util.Arrays.copyOf(pairs, 4));

        int[] dest = new int[64];
        Tools.rlc_d(dest, pairs);
        // rlc_d leaves index 0 at zero, so the DC value is cleared before comparing.
        src[0] = 0;
        assertArrayEquals(src, dest);

        // A last value at index 62 keeps the zeros before it.
        int[] tail = new int[64];
        // The fill covers indices 1 to 59, which leaves zeros at 60, 61 and 63 around the -2.
        java.util.Arrays.fill(tail, 1, 60, 1);
        tail[62] = -2;
        pairs = new int[64][2];
        Tools.rlc(pairs, tail);
        dest = new int[64];
        Tools.rlc_d(dest, pairs);
        assertArrayEquals(tail, dest);
    }

    @Test
    public void blockSplitDrawsOneBlackLineBetweenBlocks() {
        int[][] blocks = new int[4][64];
        for (int b = 0; b < 4; b++)
            java.util.Arrays.fill(blocks[b], 50 * (b + 1));
        // Four constant blocks of 50, 100, 150 and 200 on a 16 x 16 picture come out 17 x 17, with
        // one black line at x = 8 and one at y = 8.
        BufferedImage split = Tools.getBufferedImageBlockSplit(16, 16, blocks, 2);
        assertEquals(17, split.getWidth());
        assertEquals(17, split.getHeight());
        for (int y = 0; y < 17; y++) {
            // Only the blue byte is read: rows above the line show blocks 0 and 1, rows below show
            // blocks 2 and 3, and column 8 is black on every row.
            int top = y < 8 ? 0 : 2;
            assertEquals("row " + y, y == 8 ? 0 : 50 * (top + 1), split.getRGB(0, y) & 0xff);
            assertEquals("row " + y, y == 8 ? 0 : 50 * (top + 2), split.getRGB(16, y) & 0xff);
            assertEquals("row " + y, 0, split.getRGB(8, y) & 0xff);
        }
    }
}
