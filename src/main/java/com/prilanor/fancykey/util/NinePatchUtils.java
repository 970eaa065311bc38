package com.prilanor.fancykey.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Builds nine-patch chunks at runtime from .9.png files decoded as plain bitmaps, which still
 * carry their 1-pixel marker border.
 */
public class NinePatchUtils {
    /**
     * Try to load 9patch Bitmap from the file path.
     *
     * @param filePath
     * @return null if error occurs, <code>Bitmap</code> otherwise.
     */
    public static Bitmap loadNinePatch(String filePath) throws IOException, IllegalAccessException, NoSuchFieldException {
        // Returns one of three things. With an accepted chunk, the bitmap cropped by its border
        // with the chunk attached. Without one, the uncropped bitmap. Null if decoding fails or
        // memory runs out. Reflection exceptions reach the caller.
        Bitmap ninepatch = null;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            byte[] chunk = createNinePatchChunk(bitmap);
            if (NinePatch.isNinePatchChunk(chunk)) {
                try {
                    // Drops one pixel on every side: a 50x30 file yields a 48x28 bitmap.
                    Bitmap chunkBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                    // The crop is a separate bitmap because its size differs, so the source can be
                    // recycled here.
                    bitmap.recycle();

                    //set chunk data
                    Field mNinePatchChunk = chunkBitmap.getClass().getDeclaredField("mNinePatchChunk");
                    //set ninepatchChunk accessible
                    mNinePatchChunk.setAccessible(true);
                    //set ninepatchChunk data
                    mNinePatchChunk.set(chunkBitmap, chunk);
                    ninepatch = chunkBitmap;
                } catch (OutOfMemoryError error) {
                    ninepatch = null;
                }
            } else {
                ninepatch = bitmap;
            }
        } else {
            ninepatch = null;
        }
        return ninepatch;
    }

    /**
     * Use readIntAt to retrieve the padding values
     * npChunk: padding values are stored from the 12th byte of this array with 4 bytes length a value.
     */
    public static void readPaddingFromChunk(byte[] npChunk, Rect rect) {
        // Offsets 12 to 27 hold left, right, top and bottom as little-endian ints, so npChunk
        // needs at least 28 bytes. createNinePatchChunk always reserves a 32-byte header.
        rect.left = readIntAt(npChunk, 12);
        rect.right = readIntAt(npChunk, 16);
        rect.top = readIntAt(npChunk, 20);
        rect.bottom = readIntAt(npChunk, 24);
    }

    /*
     * extract stretchable areas and generate the Chunk
     */
    public static byte[] createNinePatchChunk(Bitmap b) throws IOException {
        // The bitmap must be at least 3x3. A side of 2 gives an empty row and pix[0] throws; a
        // smaller side gives a negative array size.
        int width = b.getWidth();
        int height = b.getHeight();
        //allocate a byte array for storing the NinePatchChunk
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Header layout: byte 0 flag, bytes 1 to 3 counts, 12 to 27 padding, the rest stays zero.
        // The div and colour arrays follow from byte 32.
        for (int i = 0; i < 32; i++) {
            //these are 8 integers in the header. We are going to modify them later!
            buffer.write(0);
        }

        //horizontal divs from the top border row
        int[] pix = new int[width - 2];
        // Reads the top row without its two corner pixels.
        b.getPixels(pix, 0, width, 1, 0, width - 2, 1);
        int q = 0;
        // last starts at 0, so a non-zero first pixel counts as a change. Every colour change
        // writes its index as a div, not only black edges; the inner row [0,0,B,B,0] gives divs 2
        // and 4.
        int last = 0;
        boolean isFrontBlack = pix[0] == Color.BLACK;
        boolean isBackBlack = pix[pix.length - 1] == Color.BLACK;

        int numOfDivX = 0;
        for (int p : pix) {
            if (last != p) {
                ++numOfDivX;
                writeInt(buffer, q);
                last = p;
            }
            ++q;
        }
        // A black run reaching the end has no closing change, so its end, pix.length, is written
        // here.
        if (isBackBlack) {
            ++numOfDivX;
            writeInt(buffer, pix.length);
        }

        // Divs split the row into divs + 1 regions, minus the empty region at each end black
        // touches. Divs 2 and 4 over 5 pixels give 3.
        int numOfSpaceX = numOfDivX + 1;
        if (isFrontBlack)
            --numOfSpaceX;
        if (isBackBlack)
            --numOfSpaceX;

        //vertical divs from the left border column
        pix = new int[height - 2];
        // Stride 1 with width 1 reads the left column, skipping its corner pixels.
        b.getPixels(pix, 0, 1, 0, 1, 1, height - 2);
        q = 0;
        last = 0;
        isFrontBlack = pix[0] == Color.BLACK;
        isBackBlack = pix[pix.length - 1] == Color.BLACK;

        int numOfDivY = 0;
        for (int p : pix) {
            if (last != p) {
                ++numOfDivY;
                writeInt(buffer, q);
                last = p;
            }
            ++q;
        }
        if (isBackBlack) {
            ++numOfDivY;
            writeInt(buffer, pix.length);
        }

        int numOfSpaceY = numOfDivY + 1;
        if (isFrontBlack)
            --numOfSpaceY;
        if (isBackBlack)
            --numOfSpaceY;

        //one color entry per region
        int numOfSpaces = numOfSpaceX * numOfSpaceY;
        // One colour entry per region of the grid, e.g. 3 x 3 = 9.
        for (int i = 0; i < numOfSpaces; i++) {
            writeInt(buffer, 0x00000001);
        }

        //header: wasDeserialized flag, then the div and color counts
        byte[] chunk = buffer.toByteArray();
        chunk[0] = 0x01;
        // Each count is stored in one byte; values above 255 keep only their low 8 bits.
        chunk[1] = (byte) numOfDivX;
        chunk[2] = (byte) numOfDivY;
        chunk[3] = (byte) numOfSpaces;

        // Runs after toByteArray because it patches the padding into the finished array.
        writeStretchOffsets(b, chunk);
        return chunk;
    }

    /**
     * Fills the padding fields from the bottom row and right column. A side with no black pixel
     * leaves its field at 0.
     */
    private static void writeStretchOffsets(Bitmap bitmap, byte[] chunk) {
        //left padding
        int[] pix2 = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(pix2, 0, pix2.length, 1, bitmap.getHeight() - 1, pix2.length, 1);
        for (int i = 0; i < pix2.length; ++i) {
            if (Color.BLACK == pix2[i]) {
                // Left padding is the index of the first black pixel.
                putIntAt(chunk, 12, i);
                break;
            }
        }

        //right padding
        for (int i = pix2.length - 1; i >= 0; --i) {
            if (Color.BLACK == pix2[i]) {
                // Computed from the last black pixel: 8 pixels with the last black at index 5
                // store 8 - 5 - 1 = 2.
                putIntAt(chunk, 16, pix2.length - i - 1);
                break;
            }
        }

        //top padding
        int[] pix3 = new int[bitmap.getHeight() - 2];
        // Reads the right column, starting below the top corner.
        bitmap.getPixels(pix3, 0, 1, bitmap.getWidth() - 1, 1, 1, pix3.length);
        for (int i = 0; i < pix3.length; ++i) {
            if (Color.BLACK == pix3[i]) {
                putIntAt(chunk, 20, i);
                break;
            }
        }

        //bottom padding
        for (int i = pix3.length - 1; i >= 0; --i) {
            if (Color.BLACK == pix3[i]) {
                putIntAt(chunk, 24, pix3.length - i - 1);
                break;
            }
        }
    }

    //Write a 4 bytes length integer value to the stream, least significant byte first.
    private static void writeInt(OutputStream buffer, int value) throws IOException {
        // Least significant byte first, the same order as putIntAt and readIntAt; 300 becomes 2C
        // 01 00 00.
        buffer.write((value >> 0) & 0xFF);
        buffer.write((value >> 8) & 0xFF);
        buffer.write((value >> 16) & 0xFF);
        buffer.write((value >> 24) & 0xFF);
    }

    //Put a 4 bytes length integer value to a byte[] with start index.
    private static void putIntAt(byte[] buffer, int index, int value) {
        buffer[index + 0] = (byte) (value >> 0);
        buffer[index + 1] = (byte) (value >> 8);
        buffer[index + 2] = (byte) (value >> 16);
        buffer[index + 3] = (byte) (value >> 24);
    }

    /**
     * Gets a 4-byte integer from an byte array in little endian byte order.
     *
     * @param buffer the byte array. The least significant byte comes first.
     * @param offset the index of the first byte to use. The index increases
     *               for the more significant bytes.
     * @return an integer
     */
    private static int readIntAt(byte[] buffer, int offset) {
        // Masking with 0xFF stops a byte such as 0xC8 (-56) from sign-extending into the higher
        // bytes.
        return (buffer[offset + 0] & 0xFF)
                | ((buffer[offset + 1] & 0xFF) << 8)
                | ((buffer[offset + 2] & 0xFF) << 16)
                | ((buffer[offset + 3] & 0xFF) << 24);
    }


    /**
     * Tints the bitmap while keeping its nine-patch border pixels unchanged.
     *
     * @param bitmap
     * @param rgbValue
     * @return the tinted <code>Bitmap</code>.
     */
    public static Bitmap tintNinePatch(Bitmap bitmap, int rgbValue) {
        // Border markers are compared against exact Color.BLACK, so tinted markers would no longer
        // be found as divs or padding.
        Paint paint = new Paint();
        paint.setColorFilter(ColorUtils.createColorFilter(rgbValue));
        final Bitmap tempBitmap = BitmapUtils.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(tempBitmap);
        c.drawBitmap(bitmap, 0, 0, paint);

        int maxX = bitmap.getWidth() - 1;
        int maxY = bitmap.getHeight() - 1;
        int i;
        // Restores the top and bottom rows, then the left and right columns, from the untinted
        // source. Corners are written twice with the same value.
        for (i = 0; i <= maxX; i++) {
            tempBitmap.setPixel(i, 0, bitmap.getPixel(i, 0));
            tempBitmap.setPixel(i, maxY, bitmap.getPixel(i, maxY));
        }
        for (i = 0; i <= maxY; i++) {
            tempBitmap.setPixel(0, i, bitmap.getPixel(0, i));
            tempBitmap.setPixel(maxX, i, bitmap.getPixel(maxX, i));
        }
        return tempBitmap;
    }

    /**
     * Returns null when decoding fails, the chunk isn't accepted or memory runs out. Reflection
     * exceptions reach the caller.
     */
    public static NinePatchDrawable loadTintedNinePatchDrawable(Context context,
                                                                String filePath, int rgbValue) throws IOException, IllegalAccessException, NoSuchFieldException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = createNinePatchChunk(bitmap);
        if (NinePatch.isNinePatchChunk(chunk)) {
            try {
                Bitmap chunkBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                // Tinting after the crop filters only content pixels, never the border.
                chunkBitmap = BitmapUtils.applyColorFilter(chunkBitmap, rgbValue);
                bitmap.recycle();
                //set chunk data
                Field mNinePatchChunk = chunkBitmap.getClass().getDeclaredField("mNinePatchChunk");
                //set ninepatchChunk accessible
                mNinePatchChunk.setAccessible(true);
                //set ninepatchChunk data
                mNinePatchChunk.set(chunkBitmap, chunk);
                if (NinePatch.isNinePatchChunk(chunk)) {
                    Rect padding = new Rect();
                    // Padding comes from the chunk bytes at offsets 12 to 27.
                    readPaddingFromChunk(chunk, padding);
                    return new NinePatchDrawable(context.getResources(), chunkBitmap,
                            chunkBitmap.getNinePatchChunk(), padding, null);
                } else {
                    return null;
                }
            } catch (OutOfMemoryError error) {
                return null;
            }
        } else {
            return null;
        }
    }

}
