/*
 * Holds one image and runs a JPEG-style encode followed by a decode over it, keeping the output of
 * every stage in its own array so each stage can be shown or inspected. The constructor trims the
 * size to even numbers, works out the sizes padded to multiples of 8, allocates every stage array
 * and unpacks the pixels into red, green and blue. go() runs the stages in a fixed order: color
 * conversion, subsampling, 8x8 blocks, DCT, quantization, DC and run coding, and table coding,
 * then back again to red_end, green_end and blue_end. The quantization coefficient and luminance
 * matrix index must be set before go(), and getMSE must run before getSNR or getPSNR, which read
 * the mse field it leaves.
 */
package jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * Class representing an image, basically a set of pixels.
 */
public class Picture 
{
    /**
     * w and h are the even-trimmed image size, and w_c and h_c are half of it for chroma. Each
     * *_block value is rounded up to a multiple of 8. For example, width 21 gives w=20,
     * w_block=24, w_c=10 and w_c_block=16.
     */
    int w,h,w_c,h_c,w_block,h_block,w_c_block,h_c_block;
    /**
     * Set from the source image in the constructor; getPixels reads the type again into its own
     * local.
     */
    int imageType;
    
    // RGB values of the pixels
    int red[],green[],blue[];
    // RGB values of the pixels after decoding
    int red_end[],green_end[] ,blue_end[];
    // Nb of blocks -- Y for luminance and C for chrominance
    int Y_nb_blocks, C_nb_blocks;
    
    // Picture after color space transformation
    int Y[],Cb[],Cr[];
    // Picture after chroma subsampling
    int Y_cs[],Cb_cs[],Cr_cs[];
    
    /**
     * Indexed [block][pixel]. Blocks are numbered row by row across the padded plane, and the
     * pixel index inside a block is (x%8)+(y%8)*8.
     */
    int Y_block[][],Cb_block[][],Cr_block[][]; // Block splitting
    int Y_dct[][],Cb_dct[][],Cr_dct[][]; // After DCT
    /**
     * These quantized blocks feed both dpcm_coder, which reads coefficient 0 of each block, and
     * rlc_coder, which reads all 64 coefficients.
     */
    int Y_q[][],Cb_q[][],Cr_q[][]; // After quantization
    /**
     * One value per block, copied from coefficient 0 of the quantized block.
     */
    int Y_dpcm[],Cb_dpcm[],Cr_dpcm[]; // DPCM
    int Y_zigzag[][],Cb_zigzag[][],Cr_zigzag[][]; // ZigZag
    /**
     * Each block holds up to 64 pairs, with [0] used as the run and [1] as the value. The entropy
     * coder stops at the first (0,0) pair.
     */
    int Y_rlc[][][],Cb_rlc[][][],Cr_rlc[][][]; // Run Level Coding
    /**
     * Per block, [0] is the code word taken from Data.entropy_dc_code_word and [1] is the bit
     * string of the value. Entries stay null until entropy_coder runs.
     */
    String Y_dpcm_entropy[][],Cb_dpcm_entropy[][],Cr_dpcm_entropy[][]; // Entropy coding
    /**
     * Per block and per pair, the same code-word and value-bits layout as the DC strings. A null
     * code word marks where the decoder stops.
     */
    String Y_rlc_entropy[][][],Cb_rlc_entropy[][][],Cr_rlc_entropy[][][]; // Entropy coding
    /**
     * Run/value pairs rebuilt from the strings. They start at zero, so entries the decoder never
     * writes read as (0,0).
     */
    int Y_d_rlc[][][],Cb_d_rlc[][][],Cr_d_rlc[][][]; // Entropy decoding
    int Y_d_dpcm[],Cb_d_dpcm[],Cr_d_dpcm[]; // Entropy decoding DCPM
    int Y_d_zigzag[][],Cb_d_zigzag[][],Cr_d_zigzag[][]; // Entropy decoding ZigZag
    /**
     * Filled first by rlc_decoder and dpcm_decoder, then scaled in place by dequantization.
     */
    int Y_dq[][],Cb_dq[][],Cr_dq[][]; // De-Quantization
    int Y_idct[][],Cb_idct[][],Cr_idct[][]; // IDCT
    /**
     * Full w*h planes. reorder crops the padding and spreads each chroma sample back over a 2x2
     * pixel square.
     */
    int Y_end[],Cb_end[],Cr_end[]; // After reorder, before color space inverse
    
    /**
     * Written only by getMSE. getSNR and getPSNR divide by whatever value it last left here.
     */
    double mse;
    /**
     * Passed with each matrix entry to Tools.quantization to get the step used by both
     * quantization and dequantization.
     */
    int quantization_coeff;
    
    // Luminance matrix
    int quantization_matrix_luminance;
    // Chrominance matrix
    float quantization_matrix_chrominance[] =
    {
        17,18,24,47,99,99,99,99,
        18,21,26,66,99,99,99,99,
        24,26,56,99,99,99,99,99,
        47,66,99,99,99,99,99,99,
        99,99,99,99,99,99,99,99,
        99,99,99,99,99,99,99,99,
        99,99,99,99,99,99,99,99,
        99,99,99,99,99,99,99,99
    };

    /**
     * Créé à partir d'une Image (classe Java) donnée en paramètre.
     * Constructor with an Image (Java class)
     * @param buff the image used to construct the instance
     */
    public Picture(BufferedImage buff)
    {
        // getPixels at the end needs w, h and the allocated arrays, so the sizes are worked out
        // before anything else.
        w = buff.getWidth();
        h = buff.getHeight();
	// Drop an odd last row/column
        if(h%2==1) h--;
        if(w%2==1) w--;
        
        // Rounds up to the next multiple of 8. For example, 20+8-20%8 gives 24, while 16 stays 16.
        if(w%8!=0) w_block = w+8-w%8;
        else w_block = w;
        
        if(h%8!=0) h_block = h+8-h%8;
        else h_block = h;
	
        // Exact halves, because w and h were made even above.
        w_c = w/2;
        h_c = h/2;
        
        // The chroma size is padded on its own. w=24 is already a multiple of 8, but w_c=12 still
        // pads to 16.
        if(w_c%8!=0) w_c_block = w_c+8-w_c%8;
        else w_c_block = w_c;

        if(h_c%8!=0) h_c_block = h_c+8-h_c%8;
        else h_c_block = h_c;
        
	imageType = buff.getType();
        
        /**
         * Allocation des tableaux.
         * Allocation tables
         */
        
        // RGB values of the pixels
        red = new int[w*h];
        green = new int[w*h];
        blue = new int[w*h];
	// RGB values of the pixels after decoding
        red_end = new int[w*h];
        green_end = new int[w*h];
        blue_end = new int[w*h];
	// Nb of blocks -- Y for luminance and C for chrominance
        Y_nb_blocks = (w_block/8)*(h_block/8);
        C_nb_blocks = (w_c_block/8)*(h_c_block/8);
	// Picture after color space transformation
        Y = new int[w*h];
        Cb = new int[w*h];
        Cr = new int[w*h];
        // Picture after chroma subsampling
	Y_cs = new int[w*h];
        Cb_cs = new int[w_c*h_c];
        Cr_cs = new int[w_c*h_c];
        // Every block-shaped array holds 64 entries per block, matching the 8x8 pixel layout.
        Y_block = new int[Y_nb_blocks][64];
        Cb_block = new int[C_nb_blocks][64];
        Cr_block = new int[C_nb_blocks][64];
        Y_dct = new int[Y_nb_blocks][64];
        Cb_dct = new int[C_nb_blocks][64];
        Cr_dct = new int[C_nb_blocks][64];
        Y_q = new int[Y_nb_blocks][64];
        Cb_q = new int[C_nb_blocks][64];
        Cr_q = new int[C_nb_blocks][64];
        Y_dpcm = new int[Y_nb_blocks];
        Cb_dpcm = new int[C_nb_blocks];
        Cr_dpcm = new int[C_nb_blocks];
        Y_zigzag = new int[Y_nb_blocks][64];
        Cb_zigzag = new int[C_nb_blocks][64];
        Cr_zigzag = new int[C_nb_blocks][64];
        // Zero-filled, so pair slots that Tools.rlc does not reach read as the (0,0) pair that
        // ends the entropy coding loop.
        Y_rlc = new int[Y_nb_blocks][64][2];
        Cb_rlc = new int[C_nb_blocks][64][2];
        Cr_rlc = new int[C_nb_blocks][64][2];
        // String arrays start as null, which getMSE, getSNR and getPSNR use as the sign that go()
        // has not run, and which entropy_decoder uses as its stop mark.
        Y_dpcm_entropy = new String[Y_nb_blocks][2];
        Cb_dpcm_entropy = new String[C_nb_blocks][2];
        Cr_dpcm_entropy = new String[C_nb_blocks][2];
        Y_rlc_entropy = new String[Y_nb_blocks][64][2];
        Cb_rlc_entropy = new String[C_nb_blocks][64][2];
        Cr_rlc_entropy = new String[C_nb_blocks][64][2];
        Y_d_rlc = new int[Y_nb_blocks][64][2];
        Cb_d_rlc = new int[C_nb_blocks][64][2];
        Cr_d_rlc = new int[C_nb_blocks][64][2];
        Y_d_dpcm = new int[Y_nb_blocks];
        Cb_d_dpcm = new int[C_nb_blocks];
        Cr_d_dpcm = new int[C_nb_blocks];
        Y_d_zigzag = new int[Y_nb_blocks][64];
        Cb_d_zigzag = new int[C_nb_blocks][64];
        Cr_d_zigzag = new int[C_nb_blocks][64];
        Y_dq = new int[Y_nb_blocks][64];
        Cb_dq = new int[C_nb_blocks][64];
        Cr_dq = new int[C_nb_blocks][64];
        Y_idct = new int[Y_nb_blocks][64];
        Cb_idct = new int[C_nb_blocks][64];
        Cr_idct = new int[C_nb_blocks][64];
        Y_end =  new int[w*h];
        Cb_end =  new int[w*h];
        Cr_end =  new int[w*h];
	// getPixels comes last so that it can write into the red, green and blue arrays allocated
	// above.
	mse = 0;

	// Mise à jour des pixels ; Recovery of pixels
        getPixels(buff);
    }

    //Getters - Setters

    public int getWidth() { return w; }
    
    public int getHeight() { return h; }
    
    // Recovery of pixels
    private void getPixels(BufferedImage buff)
    {
        // getRGB runs for every image type, so the array the loop below reads is always its packed
        // output, row by row with scan width w. Only the trimmed w by h area is read.
        int[] pixels = new int[w*h];
        int pos=0;
        int imageType;

        imageType = buff.getType();
        if(imageType == BufferedImage.TYPE_INT_ARGB || imageType == BufferedImage.TYPE_INT_RGB) 
        {
            Raster raster = buff.getRaster();
            pixels = (int[])raster.getDataElements(0,0,w,h,pixels);
        } 
        pixels = buff.getRGB(0,0,w,h,pixels,0,w);

        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                pos=i*w+j;
                int pix = pixels[pos];
                // Keeps bits 16-23, 8-15 and 0-7 and drops the alpha byte. For example, 0xFF336699
                // gives red 51, green 102 and blue 153.
                red[pos] = (pix>>16)&0xff;
                green[pos] = (pix>>8)&0xff;
                blue[pos] = (pix)&0xff;
            }
        }
    }

    // The following functions allow to view the picture from the different algorithms

    public BufferedImage getInit() // get the shot of the original picture
    {
        return Tools.getBufferedImage(w,h,red,green,blue);
    }    
    
    public BufferedImage getY() // get the shot of the picture after color space transformation
    {
        // Passes the same plane as all three channels, so the result is a gray image of the
        // values.
        return Tools.getBufferedImage(w,h,Y_cs,Y_cs,Y_cs);
    }
    
    
    
    public BufferedImage getCb() // get the shot of the picture in Cb after chroma subsampling
    {
        // Rendered at the half size w_c by h_c, since the subsampled plane has one sample per 2x2
        // pixel square.
        return Tools.getBufferedImage(w_c,h_c,Cb_cs,Cb_cs,Cb_cs);
    }

    public BufferedImage getCr() // get the shot of the picture in Cr after chroma subsampling
    {
        return Tools.getBufferedImage(w_c,h_c,Cr_cs,Cr_cs,Cr_cs);
    }

    public BufferedImage getY_block() // get the shot of the picture in Y after block splitting
    {
        // Uses the padded size, because the block arrays include the padding rows and columns.
        return Tools.getBufferedImageBlockSplit(w_block,h_block,Y_block,2);
    }

    public BufferedImage getCb_block() // get the shot of the picture in Cb after block splitting
    {
        return Tools.getBufferedImageBlockSplit(w_c_block,h_c_block,Cb_block,1);
    }

    public BufferedImage getCr_block() // get the shot of the picture in Cr after block splitting
    {
        return Tools.getBufferedImageBlockSplit(w_c_block,h_c_block,Cr_block,1);
    }

    public BufferedImage getY_dct() // get the shot of the picture in Y after DCT
    {
        // Coefficient blocks are drawn over the padded luminance area, one 8x8 tile per block.
        return Tools.getBufferedImageBlock(w_block, h_block, Y_dct);
    }

    public BufferedImage getCb_dct() // get the shot of the picture in Cb after DCT
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cb_dct);
    }

    public BufferedImage getCr_dct() // get the shot of the picture in Cr after DCT
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cr_dct);
    }

    public BufferedImage getY_q() // get the shot of the picture in Y after quantization
    {
        return Tools.getBufferedImageBlock(w_block, h_block, Y_q);
    }

    public BufferedImage getCb_q() // get the shot of the picture in Cb after quantization
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cb_q);
    }

    public BufferedImage getCr_q() // get the shot of the picture in Cr after quantization
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cr_q);
    }
    
    public BufferedImage getY_dq() // get the shot of the picture in Y after de-quantization
    {
        return Tools.getBufferedImageBlock(w_block, h_block, Y_dq);
    }

    public BufferedImage getCb_dq() // get the shot of the picture in Cb after de-quantization
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cb_dq);
    }

    public BufferedImage getCr_dq() // get the shot of the picture in Cr after de-quantization
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cr_dq);
    }

    public BufferedImage getY_idct() // get the shot of the picture in Y after IDCT
    {
        return Tools.getBufferedImageBlock(w_block, h_block, Y_idct);
    }

    public BufferedImage getCb_idct() // get the shot of the picture in Cb after IDCT
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cb_idct);
    }

    public BufferedImage getCr_idct() // get the shot of the picture in Cr after IDCT
    {
        return Tools.getBufferedImageBlock(w_c_block,h_c_block,Cr_idct);
    }

    public BufferedImage getY_end() // get the shot of the picture in Y after re-order
    {
        // Y_end is already cropped back to w by h, unlike the block-shaped views above.
        return Tools.getBufferedImage(w,h,Y_end,Y_end,Y_end);
    }

    public BufferedImage getCb_end() // get the shot of the picture in Cb after re-order
    {
        return Tools.getBufferedImage(w,h,Cb_end,Cb_end,Cb_end);
    }

    public BufferedImage getCr_end() // get the shot of the picture in Cr after re-order
    {
        return Tools.getBufferedImage(w,h,Cr_end,Cr_end,Cr_end);
    }

    public BufferedImage getEnd() // get the shot of the final decoded picture
    {
        // red_end, green_end and blue_end hold the values after decoding and clamping, ready to
        // compare with the original.
        return Tools.getBufferedImage(w, h, red_end, green_end, blue_end);
    }

    public int getQuantizationCoeff()
    {
        return quantization_coeff;
    }
    
    // Calculate the MSE
    public int getMSE()
    {
        // The entropy code words stay null until go() has run, so a null first code word means
        // "not decoded yet" and 0 is returned.
        if(Y_dpcm_entropy[0][0]==null) return 0;
        // Reset first, so repeated calls do not add to the previous result.
        mse = 0;
        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                int pos = i*w+j;
                // Compares the sum of the three channels (0 to 765), not each channel apart. For
                // example, (10,20,30) decoded as (12,20,27) gives 60 against 59, a squared error
                // of 1.
                double xn = red[pos]+green[pos]+blue[pos];
                double yn = red_end[pos]+green_end[pos]+blue_end[pos];
                // Dividing each term by w*h inside the loop makes the total a mean square error.
                mse +=  (xn-yn)*(xn-yn)/(w*h);
            }
        }
        // The caller gets a truncated int, while the field keeps the full double for getSNR and
        // getPSNR.
        return (int)mse;
    }

    /**
     * sx is the mean square of the original channel sums. The result is 10*log10(sx/mse) in
     * decibels, truncated to an int.
     */
    public int getSNR()
    {
        double sx = 0;
        if(Y_dpcm_entropy[0][0]==null) return 0;
        
        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                int pos = i*w+j;
                sx +=  (double)(red[pos]+green[pos]+blue[pos])*(red[pos]+green[pos]+blue[pos])/(w*h);
            }
        }
        // Relies on the mse left by the last getMSE call. A zero mse gives 0 rather than an
        // infinite ratio.
        if(mse!=0) return (int)(10*Math.log10((sx)/mse));
        else return 0;
    }
    
    /**
     * The peak is the largest channel sum in the original image. For example, peak 765 and mse 10
     * give 10*log10(585225/10), about 47.67, returned as 47.
     */
    public int getPSNR()
    {
        double peak = 0;
        if(Y_dpcm_entropy[0][0]==null) return 0;
        
        for(int i=0;i<w*h;i++)
        {
            if(red[i]+green[i]+blue[i] > peak) {peak = red[i]+green[i]+blue[i];}
        }
        
        if(mse!=0) return (int)(10*Math.log10((peak*peak)/mse));
        else return 0;
    }
    
    /**
     * Returns the stored block array itself, not a copy, so a caller that writes to it changes
     * this picture's state. The same holds for the other per-block getters.
     */
    public int[] getY(int block)
    {
	return Y_block[block];
    }
    
    public int[] getCb(int block)
    {
	return Cb_block[block];
    }
    
    public int[] getCr(int block)
    {
	return Cr_block[block];
    }

    /**
     * Maps a pixel coordinate to the luminance block index that block_splitting uses. For example,
     * x=17, y=9 and w_block=24 give 2+3*1=5.
     */
    public int getBlockY(int x, int y)
    {
        return (x/8)+(w_block/8)*(y/8);
    }

    /**
     * Takes a full-resolution coordinate, so it divides by 16 (2 for subsampling times 8 per
     * block). For example, x=17, y=9 and w_c_block=16 give 1+2*0=1.
     */
    public int getBlockC(int x, int y)
    {
        return (x/16)+(w_c_block/8)*(y/16);
    }

    public int[] getYDct(int block)
    {
	return Y_dct[block];
    }
    
    public int[] getCbDct(int block)
    {
	return Cb_dct[block];
    }
    
    public int[] getCrDct(int block)
    {
	return Cr_dct[block];
    }

    public int[] getYIdct(int block)
    {
	return Y_idct[block];
    }
    
    public int[] getCbIdct(int block)
    {
	return Cb_idct[block];
    }
    
    public int[] getCrIdct(int block)
    {
	return Cr_idct[block];
    }

    public int[] getYQ(int block)
    {
	return Y_q[block];
    }
    
    public int[] getCbQ(int block)
    {
	return Cb_q[block];
    }
    
    public int[] getCrQ(int block)
    {
	return Cr_q[block];
    }
    
    public int[] getYDq(int block)
    {
	return Y_dq[block];
    }
    
    public int[] getCbDq(int block)
    {
	return Cb_dq[block];
    }
    
    public int[] getCrDq(int block)
    {
	return Cr_dq[block];
    }

    public int[] getYZigZag(int block)
    {
	return Y_zigzag[block];
    }
    
    public int[] getCbZigZag(int block)
    {
	return Cb_zigzag[block];
    }
    
    public int[] getCrZigZag(int block)
    {
	return Cr_zigzag[block];
    }

    public int[][] getYRlc(int block)
    {
	return Y_rlc[block];
    }
    
    public int[][] getCbRlc(int block)
    {
	return Cb_rlc[block];
    }
    
    public int[][] getCrRlc(int block)
    {
	return Cr_rlc[block];
    }

    public String[] getYDpcmEntropy(int block)
    {
	return Y_dpcm_entropy[block];
    }
    
    public String[] getCbDpcmEntropy(int block)
    {
	return Cb_dpcm_entropy[block];
    }
    
    public String[] getCrDpcmEntropy(int block)
    {
	return Cr_dpcm_entropy[block];
    }

    public String[][] getYRlcEntropy(int block)
    {
	return Y_rlc_entropy[block];
    }
    
    public String[][] getCbRlcEntropy(int block)
    {
	return Cb_rlc_entropy[block];
    }
    
    public String[][] getCrRlcEntropy(int block)
    {
	return Cr_rlc_entropy[block];
    }
    
    public void setQuantizationCoeff(int quantization_coeff)
    {
        this.quantization_coeff = quantization_coeff;
    }

    /**
     * Selects the row of Data.quantization_matrix that quantization and dequantization use for
     * luminance.
     */
    public void setQuantizationMatrixLuminance(int matrix)
    {
        quantization_matrix_luminance = matrix;
    }
    
    /**
     * Run all the algorithms without updating representation.
     */
    public void go()
    {
        // Each stage reads arrays that the one before it wrote, so the order cannot change. In
        // particular, rlc_decoder fills all 64 coefficients of each *_dq block, and dpcm_decoder
        // must run after it to set coefficient 0, before dequantization scales the blocks in
        // place.
        color_space_transformation();
        chroma_subsampling();
        block_splitting();
        dct();
        quantization();
        dpcm_coder();
        rlc_coder();
        entropy_coder();

        entropy_decoder();

        rlc_decoder();
        dpcm_decoder();
        dequantization();
        idct();

        reorder();
        color_space_tranformation_inverse();
    }

    //Algorithms

    // Converts every RGB pixel to YCbCr.
    private void color_space_transformation()
    {
        // Uses full-range YCbCr weights, adding 128 to both chroma values. Casts truncate toward
        // zero. For example, pure red (255,0,0) gives Y=76, Cb=-43+128=85 and Cr=127+128=255.
        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                int pos = i*w+j;
                Y[pos] = (int)(0.299*red[pos]+0.587*green[pos]+0.114*blue[pos]);
                Cb[pos] = (int)(-0.1687*red[pos]-0.3313*green[pos]+0.5*blue[pos])+128;
                Cr[pos] = (int)(0.5*red[pos]-0.4187*green[pos]-0.0813*blue[pos])+128;

            }
        }
    }
    
    // Converts every decoded YCbCr pixel back to RGB, clamped to 0-255.
    private void color_space_tranformation_inverse()
    {
         // The inverse uses the same convention and then clamps each channel to 0-255. For
         // example, Y=76, Cb=85 and Cr=255 give red 254, green 0 (from 0.10) and blue 0 (from
         // -0.196 truncated).
         for(int i=0;i<h;i++)
         {
             for(int j=0;j<w;j++)
             {
                 int pos = i*w+j;
                 red_end[pos] = (int)(Y_end[pos]+1.402*(Cr_end[pos]-128));
                 green_end[pos] = (int)(Y_end[pos]-0.34414*(Cb_end[pos]-128)-0.71414*(Cr_end[pos]-128));
                 blue_end[pos] = (int)(Y_end[pos]+1.772*(Cb_end[pos]-128));
                 
                 if(red_end[pos]>255) red_end[pos] = 255;
                 if(green_end[pos]>255) green_end[pos] = 255;
                 if(blue_end[pos]>255) blue_end[pos] = 255;

                 if(red_end[pos]<0) red_end[pos] = 0;
                 if(green_end[pos]<0) green_end[pos] = 0;
                 if(blue_end[pos]<0) blue_end[pos] = 0;
             }
         }
    }

    // First technique to reduce quantity of data to be stored : chroma sub sampling.
    private void chroma_subsampling()
    {
        // Averages each 2x2 square of chroma with integer division. Because w and h are even,
        // pos+w+1 always stays inside the plane.
        for(int i=0;i<h;i+=2)
        {
            for(int j=0;j<w;j+=2)
            {
                int pos = i*w+j;
                // For even i, (i*w)/4 equals (i/2)*(w/2), the row start in the half-size plane.
                // For example, w=20, i=4 and j=6 give 20+3=23, which is row 2, column 3.
                int pos_1 = (i*w)/4+j/2;
                
                Cb_cs[pos_1] = (Cb[pos]+Cb[pos+1]+Cb[pos+w]+Cb[pos+w+1])/4;
                Cr_cs[pos_1] = (Cr[pos]+Cr[pos+1]+Cr[pos+w]+Cr[pos+w+1])/4;
            }
        }
        
        // Luminance is copied unchanged; only chroma is subsampled.
        for(int i=0;i<w*h;i++)
        {
            Y_cs[i] = Y[i];
        }
    }

    // Split the picture in cells of 8x8 pixels, padding the edges.
    private void block_splitting()
    {
        // Builds temporary planes whose row stride is the padded width, so that padding can be
        // written before the planes are cut into 8x8 blocks.
        int[] Y_tmp = new int[w_block*h_block];
        int[] Cb_tmp = new int[w_c_block*h_c_block];
        int[] Cr_tmp = new int[w_c_block*h_c_block];

        // When both sizes are already multiples of 8, the padded plane is the same as the source,
        // so a straight copy is enough.
        if(w%8==0&&h%8==0)
        {
            for(int i=0;i<w_block*h_block;i++)
            {
                Y_tmp[i] = Y_cs[i];
            }
        }
        else
        {
            for(int i=0;i<h;i++)
            {
                for (int j=0;j<w;j++)
                {
                    // The offset i*(w_block-w) turns the row stride w into w_block. For example,
                    // w=12 gives a stride of 16.
                    Y_tmp[i*w+j+i*(w_block-w)] = Y_cs[i*w+j];
                }
            }
            // fill in blanks after each row with the last column
            for(int i=0;i<w_block-w+1;i++)
            {
                // i=0 copies the last column onto itself, and i runs up to w_block-w. For example,
                // w=20 and w_block=24 fill columns 19 to 23 with column 19.
                for(int j=0;j<h;j++)
                {
                    Y_tmp[w_block*j+w-1+i] = Y_tmp[w_block*j+w-1];
                }
            }
            // fill in blanks under the block
            for(int i=0;i<w_block;i++)
            {
                // Runs after the column padding, so the bottom-right corner also gets the padded
                // values from the last real row.
                for(int j=h;j<h_block;j++)
                {
                    Y_tmp[j*w_block+i] = Y_tmp[(h-1)*w_block+i];
                }
            }
        }

        // The chroma test is separate, because w and h being multiples of 8 does not make w_c and
        // h_c multiples of 8.
        if(w_c%8==0&&h_c%8==0)
        {
            for(int i=0;i<w_c_block*h_c_block;i++)
            {
                Cb_tmp[i] = Cb_cs[i];
                Cr_tmp[i] = Cr_cs[i];
            }
        }
        else
        {
            for(int i=0;i<h_c;i++)
            {
                for (int j=0;j<w_c;j++)
                {
                    Cb_tmp[i*w_c+j+i*(w_c_block-w_c)] = Cb_cs[i*w_c+j];
                    Cr_tmp[i*w_c+j+i*(w_c_block-w_c)] = Cr_cs[i*w_c+j];
                }
            }
            // fill in blanks after each row with the last column
            for(int i=0;i<w_c_block-w_c+1;i++)
            {
                for(int j=0;j<h_c;j++)
                {
                    Cb_tmp[w_c_block*j+w_c-1+i] = Cb_tmp[w_c_block*j+w_c-1];
                    Cr_tmp[w_c_block*j+w_c-1+i] = Cr_tmp[w_c_block*j+w_c-1];
                }
            }
            // fill in blanks under the block
            for(int i=0;i<w_c_block;i++)
            {
                for(int j=h_c;j<h_c_block;j++)
                {
                    Cb_tmp[j*w_c_block+i] = Cb_tmp[(h_c-1)*w_c_block+i];
                    Cr_tmp[j*w_c_block+i] = Cr_tmp[(h_c-1)*w_c_block+i];
                }
            }
        }

        // Scatters the padded plane into blocks. For example, with w_block=24, pixel (j=17, i=9)
        // goes to block 2+3*1=5 at index 1+1*8=9.
        for(int i=0;i<h_block;i++)
        {
            for(int j=0;j<w_block;j++)
            {
                int block = (j/8)+(w_block/8)*(i/8);
                Y_block[block][(j%8)+(i%8)*8] = Y_tmp[i*w_block+j];
            }
        }

        for(int i=0;i<h_c_block;i++)
        {
            for(int j=0;j<w_c_block;j++)
            {
                int block = (j/8)+(w_c_block/8)*(i/8);
                Cb_block[block][(j%8)+(i%8)*8] = Cb_tmp[i*w_c_block+j];
                Cr_block[block][(j%8)+(i%8)*8] = Cr_tmp[i*w_c_block+j];
            }
        }
    }

    // Discrete Cosine Transform
    private void dct()
    {
        // Works in doubles, so the transform does not round between the two matrix products.
        double[][] Y_tmp = new double[Y_nb_blocks][64];
        double[][] Cb_tmp = new double[C_nb_blocks][64];
        double[][] Cr_tmp = new double[C_nb_blocks][64];

        for(int i=0;i<Y_nb_blocks;i++)
            for(int j=0;j<64;j++)
            {
                // Subtracts 128 so that the samples are centred on zero before the transform.
                Y_tmp[i][j] = Y_block[i][j]-128;
            }

        for(int i=0;i<C_nb_blocks;i++)
            for(int j=0;j<64;j++)
            {
                Cb_tmp[i][j] = Cb_block[i][j]-128;
                Cr_tmp[i][j] = Cr_block[i][j]-128;
            }

        // Orthogonal base

        double[][] phi = 
        {
            {Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4,Math.sqrt(2)/4},
            {Math.cos((2*0+1)*1*Math.PI/16)/2,Math.cos((2*1+1)*1*Math.PI/16)/2,Math.cos((2*2+1)*1*Math.PI/16)/2,Math.cos((2*3+1)*1*Math.PI/16)/2,Math.cos((2*4+1)*1*Math.PI/16)/2,Math.cos((2*5+1)*1*Math.PI/16)/2,Math.cos((2*6+1)*1*Math.PI/16)/2,Math.cos((2*7+1)*1*Math.PI/16)/2},
            {Math.cos((2*0+1)*2*Math.PI/16)/2,Math.cos((2*1+1)*2*Math.PI/16)/2,Math.cos((2*2+1)*2*Math.PI/16)/2,Math.cos((2*3+1)*2*Math.PI/16)/2,Math.cos((2*4+1)*2*Math.PI/16)/2,Math.cos((2*5+1)*2*Math.PI/16)/2,Math.cos((2*6+1)*2*Math.PI/16)/2,Math.cos((2*7+1)*2*Math.PI/16)/2},
            {Math.cos((2*0+1)*3*Math.PI/16)/2,Math.cos((2*1+1)*3*Math.PI/16)/2,Math.cos((2*2+1)*3*Math.PI/16)/2,Math.cos((2*3+1)*3*Math.PI/16)/2,Math.cos((2*4+1)*3*Math.PI/16)/2,Math.cos((2*5+1)*3*Math.PI/16)/2,Math.cos((2*6+1)*3*Math.PI/16)/2,Math.cos((2*7+1)*3*Math.PI/16)/2},
            {Math.cos((2*0+1)*4*Math.PI/16)/2,Math.cos((2*1+1)*4*Math.PI/16)/2,Math.cos((2*2+1)*4*Math.PI/16)/2,Math.cos((2*3+1)*4*Math.PI/16)/2,Math.cos((2*4+1)*4*Math.PI/16)/2,Math.cos((2*5+1)*4*Math.PI/16)/2,Math.cos((2*6+1)*4*Math.PI/16)/2,Math.cos((2*7+1)*4*Math.PI/16)/2},
            {Math.cos((2*0+1)*5*Math.PI/16)/2,Math.cos((2*1+1)*5*Math.PI/16)/2,Math.cos((2*2+1)*5*Math.PI/16)/2,Math.cos((2*3+1)*5*Math.PI/16)/2,Math.cos((2*4+1)*5*Math.PI/16)/2,Math.cos((2*5+1)*5*Math.PI/16)/2,Math.cos((2*6+1)*5*Math.PI/16)/2,Math.cos((2*7+1)*5*Math.PI/16)/2},
            {Math.cos((2*0+1)*6*Math.PI/16)/2,Math.cos((2*1+1)*6*Math.PI/16)/2,Math.cos((2*2+1)*6*Math.PI/16)/2,Math.cos((2*3+1)*6*Math.PI/16)/2,Math.cos((2*4+1)*6*Math.PI/16)/2,Math.cos((2*5+1)*6*Math.PI/16)/2,Math.cos((2*6+1)*6*Math.PI/16)/2,Math.cos((2*7+1)*6*Math.PI/16)/2},
            {Math.cos((2*0+1)*7*Math.PI/16)/2,Math.cos((2*1+1)*7*Math.PI/16)/2,Math.cos((2*2+1)*7*Math.PI/16)/2,Math.cos((2*3+1)*7*Math.PI/16)/2,Math.cos((2*4+1)*7*Math.PI/16)/2,Math.cos((2*5+1)*7*Math.PI/16)/2,Math.cos((2*6+1)*7*Math.PI/16)/2,Math.cos((2*7+1)*7*Math.PI/16)/2}
        };
     
        // C scales row 0 so that it matches the constant row of the literal table.
        double C;
        double phi_v[] = new double[64];
        double phi_h[] = new double[64];
        
        // iterates through the horizontal and vertical bases
	// solving the separate 1-dimensional problem
	// before combining them to get a 2-dimensional matrix
        for(int i=0;i<8;i++)
        {
            // Rewrites every entry with the formula the literal rows already use. Row 0 becomes
            // (√2/2)*cos(0)/2 = √2/4.
            for(int j=0;j<8;j++)
            {
                if(i==0) {C=Math.sqrt(2)/2;}
                else {C = 1;}
                
                phi[i][j] = C*Math.cos((2*j+1)*i*Math.PI/16)/2;
            }
        }
            
	 for(int i=0;i<8;i++)
        {
            for(int j=0;j<8;j++)
            {
                // With the flat index row*8+column, as block_splitting uses, phi_h holds phi row
                // by row and phi_v holds its transpose.
                phi_h[i+j*8] = phi[j][i];
                phi_v[i+j*8] = phi[i][j];
            }
        }
            
        // Each block is multiplied as phi_h · block · phi_v. For example, a block where every
        // pixel is 200 (72 after the shift) gives a coefficient 0 of 64*72/8 = 576, and 0
        // elsewhere.
        for(int i=0;i<C_nb_blocks;i++)
        {
            Cb_tmp[i] = Tools.matrix_multiplication(Tools.matrix_multiplication(phi_h,Cb_tmp[i]),phi_v);
            Cr_tmp[i] = Tools.matrix_multiplication(Tools.matrix_multiplication(phi_h,Cr_tmp[i]),phi_v);
        }
            
        for(int i=0;i<Y_nb_blocks;i++)
        {
            Y_tmp[i] = Tools.matrix_multiplication(Tools.matrix_multiplication(phi_h,Y_tmp[i]),phi_v);
        }

        for(int i=0;i<C_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                // Casting to int truncates each coefficient toward zero before quantization.
                Cb_dct[i][j] = (int)Cb_tmp[i][j];
                Cr_dct[i][j] = (int)Cr_tmp[i][j];
            }
        }

        for(int i=0;i<Y_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                Y_dct[i][j] = (int)Y_tmp[i][j];
            }
        }
    }
    
    // lossy quantization
    private void quantization()
    {          
        // quantize each 8x8 block
	// DCT-generated matrices of "closely-valued integers"
	// quantization divides every element by its corresponding
	// quantization matrix entry and rounds the result
        for(int i=0;i<C_nb_blocks;i++)
        {
            // Divides each coefficient by the step that Tools.quantization derives from the matrix
            // entry and quantization_coeff, then rounds. For example, 576 with a step of 16 would
            // become 36.
            for(int j=0;j<64;j++)
            {
                Cb_q[i][j] = Math.round(Cb_dct[i][j]/(Tools.quantization(quantization_matrix_chrominance[j],quantization_coeff)));
                Cr_q[i][j] = Math.round(Cr_dct[i][j]/(Tools.quantization(quantization_matrix_chrominance[j],quantization_coeff)));
            }
        }

        for(int i=0;i<Y_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                // Luminance takes its matrix row from Data.quantization_matrix, while chroma uses
                // this class's own table.
                Y_q[i][j] = Math.round(Y_dct[i][j]/(Tools.quantization(Data.quantization_matrix[quantization_matrix_luminance][j], quantization_coeff)));
            }
        }
    }

    /**
     * Multiplies the decoded coefficients in place by the same step quantization used. For
     * example, 580 quantized with step 16 becomes 36 and comes back as 576, so the remainder is
     * lost.
     */
    private void dequantization()
    {
        for(int i=0;i<C_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                Cb_dq[i][j] = Math.round(Cb_dq[i][j]*(Tools.quantization(quantization_matrix_chrominance[j],quantization_coeff)));
                Cr_dq[i][j] = Math.round(Cr_dq[i][j]*(Tools.quantization(quantization_matrix_chrominance[j],quantization_coeff)));
            }
        }

        for(int i=0;i<Y_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                Y_dq[i][j] = Math.round(Y_dq[i][j]*(Tools.quantization(Data.quantization_matrix[quantization_matrix_luminance][j], quantization_coeff)));
            }
        }
    }

    /**
     * Computes the inverse transform directly as a double sum over all 64 coefficients for each
     * pixel, rather than through matrix products.
     */
    private void idct()
    {
        double[][] Y_tmp = new double[Y_nb_blocks][64];
        double[][] Cb_tmp = new double[C_nb_blocks][64];
        double[][] Cr_tmp = new double[C_nb_blocks][64];

        double sum1,sum2;
        double C1=0,C2=0;

        for(int k=0;k<C_nb_blocks;k++)
        {
            for(int i=0;i<8;i++)
            {
                for(int j=0;j<8;j++)
                {
                    sum1=0;
                    sum2=0;
                    for(int u=0;u<8;u++)
                    {
                        for(int v=0;v<8;v++)
                        {
                            if(u==0) C1 = Math.sqrt(2)/2; else C1=1;
                            if(v==0) C2 = Math.sqrt(2)/2; else C2=1;
                            // u is the horizontal frequency, paired with column j, and v the
                            // vertical one, paired with row i, matching coefficient index u+v*8.
                            // For example, only coefficient 0 at 576 gives 1/4*(1/2)*576 = 72 for
                            // every pixel, which becomes 200 after adding 128.
                            sum1 = sum1+(double)(1)/4*C1*C2*Math.cos(((2*j+1)*u*Math.PI)/16)*Math.cos(((2*i+1)*v*Math.PI)/16)*Cb_dq[k][u+v*8];
                            sum2 = sum2+(double)(1)/4*C1*C2*Math.cos(((2*j+1)*u*Math.PI)/16)*Math.cos(((2*i+1)*v*Math.PI)/16)*Cr_dq[k][u+v*8];
                        }
                    }
                    Cb_tmp[k][j+i*8]=sum1;
                    Cr_tmp[k][j+i*8]=sum2;
                }
            }
        }

        for(int k=0;k<Y_nb_blocks;k++)
        {
            for(int i=0;i<8;i++)
            {
                for(int j=0;j<8;j++)
                {
                    sum1=0;

                    for(int u=0;u<8;u++)
                    {
                        for(int v=0;v<8;v++)
                        {
                            if(u==0) C1 = Math.sqrt(2)/2; else C1=1;
                            if(v==0) C2 = Math.sqrt(2)/2; else C2=1;
                            sum1 = sum1+(double)(1)/4*C1*C2*Math.cos(((2*j+1)*u*Math.PI)/16)*(Math.cos(((2*i+1)*v*Math.PI)/16))*Y_dq[k][u+v*8];
                        }
                    }
                    Y_tmp[k][j+i*8]=sum1;
                }
            }
        }
	
	// after reverse-DCT, add back the 128 level shift
	// and clamp the values to 0 - 255
        for(int i=0;i<C_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                // Adds back the 128 shift, truncates and clamps to 0-255, because rounding and
                // quantization can push values outside the pixel range.
                Cb_idct[i][j] = (int)(Cb_tmp[i][j]+128.0);
                Cr_idct[i][j] = (int)(Cr_tmp[i][j]+128.0);
                if(Cb_idct[i][j]>255) Cb_idct[i][j]=255;
                if(Cr_idct[i][j]>255) Cr_idct[i][j]=255;

                if(Cb_idct[i][j]<0) Cb_idct[i][j]=0;
                if(Cr_idct[i][j]<0) Cr_idct[i][j]=0;
            }
        }

        for(int i=0;i<Y_nb_blocks;i++)
        {
            for(int j=0;j<64;j++)
            {
                Y_idct[i][j] = (int)Y_tmp[i][j]+128;
                if(Y_idct[i][j]>255) Y_idct[i][j]=255;
                if(Y_idct[i][j]<0) Y_idct[i][j]=0;
            }
        }
    }

    /**
     * Undoes the block split, crops the padding, and then spreads the half-size chroma back to
     * full size.
     */
    private void reorder()
    {
        int[] Y_tmp = new int[w_block*h_block];
        int[] Cb_tmp = new int[w_c_block*h_c_block];
        int[] Cr_tmp = new int[w_c_block*h_c_block];
        int[] Cb_tmp_2 = new int[w_c*h_c];
        int[] Cr_tmp_2 = new int[w_c*h_c];
        
        for(int i=0;i<h_block;i++)
        {
            for(int j=0;j<w_block;j++)
            {
                int block = (j/8)+(w_block/8)*(i/8);
                // Uses the same block and in-block index as block_splitting, so each value returns
                // to its padded-plane position.
                Y_tmp[j+i*w_block] = Y_idct[block][(j%8)+(i%8)*8];
            }
        }

        for(int i=0;i<h_c_block;i++)
        {
            for(int j=0;j<w_c_block;j++)
            {
                int block = (j/8)+(w_c_block/8)*(i/8);
                Cb_tmp[j+i*w_c_block] = Cb_idct[block][(j%8)+(i%8)*8];
                Cr_tmp[j+i*w_c_block] = Cr_idct[block][(j%8)+(i%8)*8];
            }
        }

        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                // Reads with stride w_block and writes with stride w, which drops the padded
                // columns and rows.
                Y_end[j+i*w] = Y_tmp[j+i*w_block];
            }
        }
        
        for(int i=0;i<h_c;i++)
        {
            for(int j=0;j<w_c;j++)
            {
                Cb_tmp_2[j+i*w_c] = Cb_tmp[j+i*w_c_block];
                Cr_tmp_2[j+i*w_c] = Cr_tmp[j+i*w_c_block];
            }
        }
        
        // Each chroma sample covers a 2x2 square. An odd row uses the index of the even row above
        // it. For example, w=20 with pixel (i=5, j=7) reads index 3+20=23, the same sample that
        // subsampling wrote for (4,6).
        for(int i=0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                if(i%2==0)
                {
                    Cb_end[j+i*w] = Cb_tmp_2[(j/2)+(i*w/4)];
                    Cr_end[j+i*w] = Cr_tmp_2[(j/2)+(i*w/4)];
                }
                else
                {
                    Cb_end[j+i*w] = Cb_tmp_2[(j/2)+((i-1)*w/4)];
                    Cr_end[j+i*w] = Cr_tmp_2[(j/2)+((i-1)*w/4)];
                }
            }
        }
    }

    /**
     * Copies quantized coefficient 0 of each block, as it stands, into the per-block DC arrays
     * that entropy_coder reads.
     */
    private void dpcm_coder()
    {
        for(int i=0;i<Y_nb_blocks;i++) Y_dpcm[i] = Y_q[i][0];
        for(int i=0;i<C_nb_blocks;i++) 
        {
            Cb_dpcm[i] = Cb_q[i][0];
            Cr_dpcm[i] = Cr_q[i][0];
        }
    }

    /**
     * Tools.zigzag with true reorders each quantized block into the *_zigzag arrays, and Tools.rlc
     * turns that order into run/value pairs. rlc_decoder later calls the same zigzag with false.
     */
    private void rlc_coder()
    {
        for(int i=0;i<Y_nb_blocks;i++) 
        {
            Tools.zigzag(Y_zigzag[i],Y_q[i],true);
            Tools.rlc(Y_rlc[i],Y_zigzag[i]);
        }
        for(int i=0;i<C_nb_blocks;i++) 
        {       
            Tools.zigzag(Cb_zigzag[i],Cb_q[i],true);
            Tools.zigzag(Cr_zigzag[i],Cr_q[i],true);
            Tools.rlc(Cb_rlc[i], Cb_zigzag[i]);
            Tools.rlc(Cr_rlc[i], Cr_zigzag[i]);
        }
    }

    /**
     * DC values use table row 0 for luminance and 1 for chroma. AC coding passes row 0 for all
     * three channels.
     */
    private void entropy_coder()
    {
        for(int i=0;i<Y_nb_blocks;i++) entropy_code_dc(Y_dpcm[i],Y_dpcm_entropy[i],0);
        for(int i=0;i<C_nb_blocks;i++)
        {
            entropy_code_dc(Cb_dpcm[i],Cb_dpcm_entropy[i],1);
            entropy_code_dc(Cr_dpcm[i],Cr_dpcm_entropy[i],1);
        }
        // Declared outside the loops so that, after each scan, i still points at the (0,0) pair
        // that stopped it.
        int i;
        for(int j=0;j<Y_nb_blocks;j++)
        {
            // Codes pairs up to the first (0,0) pair. The call after the loop also codes that
            // pair, so the decoder finds one more non-null entry and writes it back as (0,0).
            for(i=0;Y_rlc[j][i][0]!=0||Y_rlc[j][i][1]!=0;i++)
            {
                entropy_code_ac(Y_rlc[j][i],Y_rlc_entropy[j][i],0);
            }
            entropy_code_ac(Y_rlc[j][i],Y_rlc_entropy[j][i],0);
        }

        for(int j=0;j<C_nb_blocks;j++)
        {
            for(i=0;Cb_rlc[j][i][0]!=0||Cb_rlc[j][i][1]!=0;i++)
            {
                entropy_code_ac(Cb_rlc[j][i],Cb_rlc_entropy[j][i],0);
            }
            entropy_code_ac(Cb_rlc[j][i],Cb_rlc_entropy[j][i],0);

            for(i=0;Cr_rlc[j][i][0]!=0||Cr_rlc[j][i][1]!=0;i++)
            {
                entropy_code_ac(Cr_rlc[j][i],Cr_rlc_entropy[j][i],0);
            }
            entropy_code_ac(Cr_rlc[j][i],Cr_rlc_entropy[j][i],0);
        }
    }

    /**
     * Turns each string pair back into numbers: DC values into *_d_dpcm and run/value pairs into
     * *_d_rlc.
     */
    private void entropy_decoder()
    {
        for(int i=0;i<Y_nb_blocks;i++) Y_d_dpcm[i] = entropy_decode_dc(Y_dpcm_entropy[i],0);

        for(int i=0;i<C_nb_blocks;i++)
        {
            Cb_d_dpcm[i] = entropy_decode_dc(Cb_dpcm_entropy[i],1);
            Cr_d_dpcm[i] = entropy_decode_dc(Cr_dpcm_entropy[i],1);
        }

        for(int i=0;i<Y_nb_blocks;i++)
        {
            // Stops at the first null code word. This relies on the coder filling pair slots from
            // index 0 with no gap and on unused slots staying null.
            for(int j=0;Y_rlc_entropy[i][j][0]!=null;j++)
                entropy_decode_ac(Y_d_rlc[i][j],Y_rlc_entropy[i][j],0);
        }

        for(int i=0;i<C_nb_blocks;i++)
        {
            int j;
            for(j=0;Cb_rlc_entropy[i][j][0]!=null;j++)
                entropy_decode_ac(Cb_d_rlc[i][j],Cb_rlc_entropy[i][j],0);

            for(j=0;Cr_rlc_entropy[i][j][0]!=null;j++)
                entropy_decode_ac(Cr_d_rlc[i][j],Cr_rlc_entropy[i][j],0);
        }
    }
    
    /**
     * dest[1] holds the binary digits of the magnitude, passed through Tools.one_complement when
     * the value is negative. For example, 5 gives "101". dest[0] is the code word in row C,
     * indexed by Tools.length of the magnitude.
     */
    private void entropy_code_dc(int src,String[] dest, int C)
    {
        if(src<0) dest[1] = Tools.one_complement(Integer.toBinaryString(-src));
        else dest[1] = Integer.toBinaryString(src);

        dest[0] = Data.entropy_dc_code_word[C][Tools.length(Math.abs(src))];  
    }
    
    // entropy coding using pre-defined table
    // checks values in table according to the run and the length of the value to give bits representation
    private void entropy_code_ac(int[] src, String[] dest, int C)
    {
        // The code-word index is run*10 plus Tools.length of the value, so each run owns a group
        // of ten entries in the AC table. For example, run 2 gives indices 20 to 29.
        if(src[1]<0) dest[1] = Tools.one_complement(Integer.toBinaryString(-src[1]));
        else dest[1] = Integer.toBinaryString(src[1]);

        dest[0] = Data.entropy_ac_code_word[C][src[0]*10+Tools.length(src[1])];
    }
    
    // looking for right values in table in order to hopefully get the right value back
    // this is the reverse process
    // since these values match with the tables' items exactly, 
    // there are no approximative/statistical values involved
    // so we're bound to find the exact input again
    private int entropy_decode_dc(String[] src, int C)
    {
        // size is found by scanning row C for the code word. If the word is missing, the index
        // runs past the end of the table and throws an ArrayIndexOutOfBoundsException.
        int size = 0;
        int neg = 0;
        int count = 0;

        while(!src[0].equals(Data.entropy_dc_code_word[C][size])) size++;

        String tmp;
        // A leading '0' marks a negative value. Its bits go back through Tools.one_complement
        // before they are read.
        if(src[1].charAt(0)=='0')
        {
            tmp = Tools.one_complement(src[1]);
            neg=1;
        }
        else tmp = src[1];

        // Gives bit i the weight 2^(size-1-i), treating the string as size bits long with index 0
        // most significant. For example, size 3 and "101" give 4+0+1 = 5.
        for(int i=tmp.length()-1;i>=0;i--)
        {
            count += Integer.parseInt(String.valueOf(tmp.charAt(i)))*Math.pow(2,size-1-i);
        }

        return (neg==1 ? -count : count);
    }

    /**
     * Recovers the run and value of one pair from its code word and bit string, using the same
     * table layout as entropy_code_ac.
     */
    private void entropy_decode_ac(int[] dest, String[] src, int C)
    {
        int run = 0;
        int size = 0;
        int neg = 0;
        int count = 0;

        // Scans size from 0 to 9 before moving to the next run, so the found index run*10+size
        // splits back into both values. For example, index 23 gives run 2 and size 3.
        while(!src[0].equals(Data.entropy_ac_code_word[C][run*10+size]))
            if(++size==10) {size=0;run++;}

        String tmp;
        if(src[1].charAt(0)=='0')
        {
            tmp = Tools.one_complement(src[1]);
            neg=1;
        }
        else tmp = src[1];

        for(int i=tmp.length()-1;i>=0;i--)
        {
            count += Integer.parseInt(String.valueOf(tmp.charAt(i)))*Math.pow(2,size-1-i);
        }

        dest[0] = run;
        dest[1] = (neg==1 ? -count : count);
    }

    /**
     * Writes each decoded DC value into coefficient 0 of the *_dq block. This overwrites what
     * rlc_decoder put there, so it must run after rlc_decoder.
     */
    private void dpcm_decoder()
    {
        for(int i=0;i<Y_nb_blocks;i++) Y_dq[i][0] = Y_d_dpcm[i];
        for(int i=0;i<C_nb_blocks;i++) 
        {
            Cb_dq[i][0] = Cb_d_dpcm[i];
            Cr_dq[i][0] = Cr_d_dpcm[i];
        }
    }

    /**
     * Tools.rlc_d expands the pairs into 64 values in zigzag order, and zigzag with false puts
     * them back in block order in *_dq, ready for dequantization.
     */
    private void rlc_decoder()
    {
        for(int i=0;i<Y_nb_blocks;i++) 
        {
            Tools.rlc_d(Y_d_zigzag[i], Y_d_rlc[i]);
            Tools.zigzag(Y_dq[i], Y_d_zigzag[i],false);
        }
        for(int i=0;i<C_nb_blocks;i++)
        {
            Tools.rlc_d(Cb_d_zigzag[i], Cb_d_rlc[i]);
            Tools.rlc_d(Cr_d_zigzag[i], Cr_d_rlc[i]);
            Tools.zigzag(Cb_dq[i], Cb_d_zigzag[i],false);
            Tools.zigzag(Cr_dq[i], Cr_d_zigzag[i],false);
        }
    }
}
