/*
 * Checks Picture end to end on synthetic images: pattern draws a test image, decoded runs a
 * Picture through go with one fixed quantization setting, and meanDifference scores how far two
 * images are apart. The tests then read Picture's public arrays and getters to check three things.
 * Entropy decoding returns the coded values. Odd sizes are trimmed to even ones and padded to
 * whole blocks. The signal-to-noise figure stays the same across picture sizes.
 */
package jpeg;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class PictureTest {

    /** A sharp 4-pixel checker in red over periodic green and blue ramps. */
    public static BufferedImage pattern(int w, int h) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setRGB(x, y, (((x / 4 + y / 4) % 2 == 0 ? 200 : 20) << 16) + ((x * 3 % 256) << 8) + y * 5 % 256);
        return b;
    }

    /**
     * Sets quantization coefficient 5 and luminance matrix 0 before go, so every test that uses it
     * compares results made with the same settings.
     */
    static Picture decoded(BufferedImage b) {
        Picture p = new Picture(b);
        p.setQuantizationCoeff(5);
        p.setQuantizationMatrixLuminance(0);
        p.go();
        return p;
    }

    /**
     * Averages the absolute difference of the blue, green and red bytes (shifts 0, 8 and 16) over
     * every pixel of a, giving a value from 0 to 255; b must be at least as large as a, or getRGB
     * throws.
     */
    public static double meanDifference(BufferedImage a, BufferedImage b) {
        double sum = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                for (int shift = 0; shift <= 16; shift += 8)
                    sum += Math.abs((a.getRGB(x, y) >> shift & 0xff) - (b.getRGB(x, y) >> shift & 0xff));
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    @Test
    public void entropyDecoderGivesBackTheCodedValuesNegativesIncluded() {
        Picture p = decoded(pattern(64, 48));
        // The pattern must yield at least one negative DC difference and one negative AC value, so
        // the equality checks cover signed values and not only positive ones.
        boolean negativeDc = false, negativeAc = false;
        for (int b = 0; b < p.Y_nb_blocks; b++) {
            assertEquals(p.Y_dpcm[b], p.Y_d_dpcm[b]);
            assertArrayEquals(p.Y_rlc[b], p.Y_d_rlc[b]);
            negativeDc |= p.Y_dpcm[b] < 0;
            for (int[] pair : p.Y_rlc[b])
                negativeAc |= pair[1] < 0;
        }
        // For chroma, the Cb DC differences and the Cr run-length pairs are compared.
        for (int b = 0; b < p.C_nb_blocks; b++) {
            assertEquals(p.Cb_dpcm[b], p.Cb_d_dpcm[b]);
            assertArrayEquals(p.Cr_rlc[b], p.Cr_d_rlc[b]);
        }
        assertTrue(negativeDc && negativeAc);
    }

    @Test
    public void picturesAreCutToEvenSizesAndPaddedToWholeBlocks() {
        // 61 x 45 is cut to 60 x 44, which needs 8 x 6 luminance blocks (60 / 8 and 44 / 8 rounded
        // up) and 4 x 3 blocks for the half-size chroma planes.
        Picture odd = decoded(pattern(61, 45));
        assertEquals(60, odd.getWidth());
        assertEquals(44, odd.getHeight());
        assertEquals(8 * 6, odd.Y_nb_blocks);
        assertEquals(4 * 3, odd.C_nb_blocks);
        // Block 7 ends the first row: its columns 4-7 repeat column 3. Block 40 starts the last
        // row: its rows 4-7 repeat row 3.
        assertEquals(odd.Y_block[7][3], odd.Y_block[7][7]);
        assertEquals(odd.Y_block[40][3 * 8], odd.Y_block[40][7 * 8]);
        // A mean error under 15 per channel bounds the whole round trip at coefficient 5.
        assertTrue(meanDifference(odd.getInit(), odd.getEnd()) < 15);
        // The decoded planes after re-order are shown at the picture's size.
        assertTrue(meanDifference(odd.getY(), odd.getY_end()) < 6);
        assertEquals(60, odd.getCb_end().getWidth());
        // Cb is drawn as a grey image at the picture's size and compared with the decoded Cb
        // plane.
        assertTrue(meanDifference(Tools.getBufferedImage(60, 44, odd.Cb, odd.Cb, odd.Cb), odd.getCb_end()) < 6);

        // A width of whole blocks with a height that needs padding, in both planes.
        Picture wide = decoded(pattern(16, 12));
        // 16 x 12 gives two block rows, the second only 4 rows high, so block 2 (the first of the
        // second row) has its row 7 repeating row 3, checked at column 5.
        assertEquals(wide.Y_block[2][3 * 8 + 5], wide.Y_block[2][7 * 8 + 5]);
        assertTrue(meanDifference(wide.getInit(), wide.getEnd()) < 15);
    }

    @Test
    public void snrDoesNotDependOnThePictureSize() {
        Picture small = decoded(pattern(256, 256));
        Picture large = decoded(pattern(1024, 1024));
        // getMSE is called on each picture before getSNR is read, and the two SNR values may
        // differ by at most 1.
        small.getMSE();
        large.getMSE();
        assertTrue(small.getSNR() > 0);
        assertEquals(small.getSNR(), large.getSNR(), 1);
    }
}
