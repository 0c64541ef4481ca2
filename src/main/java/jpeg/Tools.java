/*
 * Static helpers for a block codec: a square matrix product on flat row-major arrays, rendering of
 * channel or 8x8 block data as RGB images, zigzag reordering of a 64-entry block, run-length
 * coding and decoding of its trailing entries, and small bit helpers. A block is 64 values indexed
 * column + row * 8, and block arrays list blocks row by row, w / 8 per row. Callers create and
 * size every destination array.
 */
package jpeg;

import java.awt.image.BufferedImage;

public abstract class Tools {

    /**
     * Computes m1 times m2 for square row-major matrices whose side is the square root of the
     * length: for 2x2 with m1 = [1,2,3,4] and m2 = [5,6,7,8], entry 0 is 1*5 + 2*7 = 19. Arrays of
     * unequal length print a message and return m2.
     */
    public static double[] matrix_multiplication(double[] m1, double[] m2) {
        if (m1.length != m2.length) {
            System.out.println("m1 and m2 must have the same length");
            return m2;
        }
        
        int size = (int) Math.sqrt(m1.length);
        double result[] = new double[size * size];
        
        for(int i = 0; i < size ; i++)
            for(int j = 0 ; j < size ; j++)
                for(int k = 0 ; k < size ; k++)
                    result[i + j * size] += m1[j * size + k] * m2[i + k * size];
        
        return result;
    }

    public static BufferedImage getEmptyImage(int w, int h) {
        BufferedImage buff = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        for (int i = 0; i < h; i++)
            for (int j = 0; j < w; j++)
                pixels[i * w + j] = 0x00ffffff;
        buff.setRGB(0, 0, w, h, pixels, 0, w);
        return buff;
    }

    /**
     * Puts the three values straight into the red, green and blue bytes with no colour conversion,
     * so each must lie in 0 to 255 or it spills into the next channel's bits.
     */
    public static BufferedImage getBufferedImage(int w, int h, int[] Y, int[] Cb, int[] Cr) {
        BufferedImage buff = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int pix[] = new int[w * h];
        int pos;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                pos = i * w + j;
                pix[pos] = (Y[pos] << 16) + (Cb[pos] << 8) + Cr[pos];
            }
        }
        buff.setRGB(0, 0, w, h, pix, 0, w);
        return buff;
    }

    // get greyscale image from an array of 8x8 blocks
    public static BufferedImage getBufferedImageBlock(int w, int h, int[][] blocks) {
        int pix[] = new int[w * h];
        BufferedImage buff = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int block, val;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // With w = 16, pixel row 9, column 3 is in block 0 + 2 * 1 = 2 at entry 3 + 1 * 8
                // = 11; the value fills all three channels as grey.
                block = j / 8 + (w / 8) * (i / 8);
                val = blocks[block][(j % 8) + (i % 8) * 8];
                pix[j + i * w] = (val << 16) + (val << 8) + val;
            }
        }
        buff.setRGB(0, 0, w, h, pix, 0, w);
        return buff;
    }

    public static BufferedImage getBufferedImageBlockSplit(int w, int h, int[][] blocks, int type) {
        int l = 0;
        // A one-pixel black line follows every eighth row and column except the last: 16 pixels
        // give 16 / 8 * 9 - 1 = 17. l counts output rows and k output columns.
        int w_block = w / 8 * 9 - 1;
        int h_block = h / 8 * 9 - 1;
        int pix[] = new int[w_block * h_block];
        BufferedImage buff = new BufferedImage(w_block, h_block, BufferedImage.TYPE_INT_RGB);
        int block, val, k;
        for (int i = 0; i < h; i++) {
            if (i != 0 && i % 8 == 0) {
                for (int m = 0; m < w_block; m++) {
                    pix[m + l * w_block] = 0;
                }
                l++;
            }
            k = 0;
            for (int j = 0; j < w; j++) {
                block = j / 8 + (w / 8) * (i / 8);
                val = blocks[block][(j % 8) + (i % 8) * 8];
                if (j != 0 && j % 8 == 0) {
                    pix[k + l * w_block] = 0;
                    k++;
                }
                pix[k + l * w_block] = (val << 16) + (val << 8) + val;
                k++;
            }
            l++;
        }
        buff.setRGB(0, 0, w_block, h_block, pix, 0, w_block);
        return buff;
    }

    /**
     * Scales the value by quality / 12.5: quality 50 multiplies by 4, quality 25 by 2.
     */
    public static float quantization(float value, int quality) {
        return (value * 4 * quality) / 50;
    }
    
    /**
     * Follows the zigzag path 0, 1, 8, 16, 9, 2, 3, ... over an 8x8 block. With type true it reads
     * src along the path into dest in order; with false it writes src in order to the path
     * positions. Exactly 64 entries are moved.
     */
    public static void zigzag(int[] dest, int src[], boolean type) {
        int i = 0, j = 0, count = 0;
        boolean up = false;
        while (i < 8 && j < 8) {
            if (type) {
                dest[count++] = src[j + i * 8];
            } else {
                dest[j + i * 8] = src[count++];
            }
            if (i != 0 && i != 7) {
                if (j == 0 || j == 7) {
                    if (i == 7) {
                        i--;
                        j++;
                    }
                    i++;
                    if (type) {
                        dest[count++] = src[j + i * 8];
                    } else {
                        dest[j + i * 8] = src[count++];
                    }
                }
            } else {
                if (j == 7) {
                    j--;
                    i++;
                }
                j++;
                if (type) {
                    dest[count++] = src[j + i * 8];
                } else {
                    dest[j + i * 8] = src[count++];
                }
            }
            if (i == 0 || j == 7) {
                up = false;
            }
            if (j == 0 || i == 7) {
                up = true;
            }
            if (up) {
                i--;
                j++;
            } else {
                i++;
                j--;
            }
        }
    }

    /**
     * Counts the bits needed for the magnitude of n by halving until the quotient is zero: 5 gives
     * 3. -5 also gives 3 because integer division truncates toward zero, and 0 gives 0.
     */
    public static int length(int n) {
        int i;
        for (i = 0; (n / (int) Math.pow(2, i)) != 0; i++);
        return i;
    }

    /**
     * Pairs each value from src[1] to src[62] with the count of zeros before it: 5, 0, 0, 3 from
     * index 1 gives (0,5), (2,3). A run of 15 zeros writes (0,0) and returns. A zero left at index
     * 62 becomes a (0,0) pair.
     */
    public static void rlc(int[][] dest, int[] src) {
        int count = 0, n = 0;
        for (int i = 1; i < 63; i++) {
            count = 0;
            while (!(i >= 62) && src[i] == 0 && count < 15) {
                i++;
                count++;
                if (i == 62 && src[i] == 0)
                    count = 0;
            }
            if (count == 15) {
                dest[n][0] = 0;
                dest[n][1] = 0;
                return;
            }
            dest[n][0] = count;
            dest[n][1] = src[i];
            n++;
        }
    }

    /**
     * Undoes rlc from index 1 up to a (0,0) pair, which src must hold: (0,5), (2,3), (0,0) gives
     * 5, 0, 0, 3 at indexes 1 to 4. dest[0] is set to 0, and entries past the last pair are left
     * untouched.
     */
    public static void rlc_d(int[] dest, int[][] src) {
        dest[0] = 0;
        for (int i = 0, j, k = 1; src[i][0] != 0 || src[i][1] != 0; i++, k++) {
            for (j = 0; j < src[i][0]; j++, k++) {
                dest[k] = 0;
            }
            dest[k] = src[i][1];
        }
    }

    /**
     * Flips each '1' to '0' and any other character to '1', so "0110" becomes "1001".
     */
    public static String one_complement(String src) {
        StringBuffer buffer = new StringBuffer();

        for (int j = 0; j < src.length(); j++) {

            if (src.charAt(j) == '1') {
                buffer.append('0');
            } else {
                buffer.append('1');
            }
        }
        return buffer.toString();
    }
}
