/*
 * Static bitmap helpers: decoding files, content URIs and assets with power-of-two downsampling,
 * reading EXIF or media-store rotation, cropping and rotating, drawing views and drawables into
 * bitmaps, color filtering, blurring and saving as PNG. Most methods catch their own errors and
 * return null, 0 or the input bitmap, so callers must check results. decodeSampledBitmap and
 * decodeSampledUri share calculateInSampleSize, rotateBitmap goes through cropBitmapWithMatrix,
 * and applyColorFilter and captureView allocate through createBitmap.
 */
package com.prilanor.fancykey.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

  public static float getImageAspectRatio(String photoUrl) { // 横^ 纵
    float r;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the header is read, so the sizes arrive without allocating pixels; a 4000x3000 image
    // gives 1.333, and an unreadable file leaves non-positive sizes and yields NaN.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(photoUrl, options);
    r = (options.outWidth > 0 && options.outHeight > 0) ? (float) options.outWidth / options.outHeight : Float.NaN;
    return r;
  }

  public static Bitmap decodeSampledBitmap(String photoUrl, int requestWidth, int requestHeight) {
    Bitmap bitmap = null;
    if (photoUrl != null && requestWidth > 0 && requestHeight > 0) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the dimensions, which calculateInSampleSize needs before the
      // real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(photoUrl, options);

      options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
      options.inJustDecodeBounds = false;
      // RGB_565 takes two bytes per pixel instead of four but has no alpha channel, so
      // transparency is lost.
      options.inPreferredConfig = Bitmap.Config.RGB_565;

      try {
        bitmap = BitmapFactory.decodeFile(photoUrl, options);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }

  public static Bitmap decodeSampledUri(Context context, Uri originalUri, int requestWidth, int requestHeight) {
    Bitmap bitmap = null;
    if (context != null && originalUri != null && requestWidth > 0 && requestHeight > 0) {
      BitmapFactory.Options options = null;
      InputStream inputStream = null;

      try {
        // A content stream cannot be rewound, so the URI is opened twice: once for this bounds
        // pass and again below for the pixel decode.
        inputStream = context.getContentResolver().openInputStream(originalUri);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(inputStream, null, options);
      } catch (Exception e) {
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
            inputStream = null;
          }
        } catch (Exception e) {
        }
      }

      try {
        inputStream = context.getContentResolver().openInputStream(originalUri);

        // options is null only when the first openInputStream threw; then a plain full-resolution
        // decode is tried instead of a sampled one.
        if (options != null) {
          options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
          options.inJustDecodeBounds = false;
          bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } else {
          bitmap = BitmapFactory.decodeStream(inputStream);
        }
      } catch (Exception e) {
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
            inputStream = null;
          }
        } catch (Exception e) {
        }
      }

    }
    return bitmap;
  }

  public static Bitmap cropBitmapWithMatrix(Bitmap bitmap, int x, int y, int w, int h, Matrix m, boolean filter) {
    Bitmap resultBitmap = null;
    // Returns null unless the source is non-empty and the w by h rectangle at x, y ends inside it;
    // m transforms that rectangle, so a 90-degree rotation swaps the result's width and height.
    if ( bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && w > 0 && h > 0 && x + w <= bitmap.getWidth() && y + h <= bitmap.getHeight()) {
      try {
        resultBitmap = Bitmap.createBitmap(bitmap, x, y, w, h, m, filter);
      } catch (Exception e) {
      }
    }
    return resultBitmap;
  }

  public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int w, int h) {
    Bitmap resultBitmap = null;
    if ( bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && w > 0 && h > 0 && x + w <= bitmap.getWidth() && y + h <= bitmap.getHeight()) {
      // a narrower crop starting at the left edge is widened to the full width, keeping its aspect ratio
      if (w < bitmap.getWidth() && x == 0) {
        // For a 1000x800 bitmap and a 500x300 crop at (0,0), h becomes 1000/500*300 = 600, w
        // becomes 1000 and y becomes (800-600)/2 = 100. A 500x500 crop would grow to 1000 high,
        // making y negative, so createBitmap throws and null is returned.
        h = (int) ((float) bitmap.getWidth() / w * h);
        w = bitmap.getWidth();
        // center the enlarged crop vertically
        y = (bitmap.getHeight() - h) / 2;
      }

      try {
        // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to turn
        // a failed allocation into null.
        resultBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
      } catch (OutOfMemoryError outOfMemory){

      } catch (Exception e) {
      }
    }
    return resultBitmap;
  }

  public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
    Bitmap resultBitmap = null;
    if (width > 0 && height > 0) {
      try {
        resultBitmap = Bitmap.createBitmap(width, height, config);
      } catch(OutOfMemoryError outOfMemory){

      } catch (Exception e) {
      }
    }
    return resultBitmap;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
    Bitmap resultBitmap = null;
    if (bitmap == null) {
      resultBitmap = null;
    } else if (rotateDegree == 0) {
      // A zero angle returns the same instance, so a caller recycling both source and result must
      // not do so in that case.
      resultBitmap = bitmap;
    } else {
      Matrix rotateMatrix = new Matrix();
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      rotateMatrix.setRotate(rotateDegree);
      // Rotating the full rectangle swaps width and height for 90 or 270 degrees; a failure inside
      // the crop helper gives null.
      resultBitmap = cropBitmapWithMatrix(bitmap, 0, 0, w, h, rotateMatrix, true);
    }

    return resultBitmap;
  }

  public static int getExifRotation(String path) {
    ExifInterface exifInterface;
    int exifOrientation;
    int exifDegree = 0;

    try {
      exifInterface = new ExifInterface(path);
      exifOrientation = exifInterface.getAttributeInt(
          ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // Mirrored and transposed orientations have no case and count as 0, as does any failure to
      // read the file.
      switch (exifOrientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          exifDegree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          exifDegree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          exifDegree = 270;
          break;
      }
    } catch (Exception e) {
      exifDegree = 0;
    }

    return exifDegree;
  }

  public static int getUriRotation(Context context, Uri originalUri) {
    int result = 0;
    Cursor cursor = null;

    try {
      // An empty cursor makes getInt throw, which the catch turns into 0; a null cursor also
      // leaves 0.
      cursor = context.getContentResolver().query(originalUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        result = cursor.getInt(0);
      }
    } catch(Exception e) {
      result = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    }

    return result;
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Each step doubles the sample size and halves both sides. For 4000x3000 toward 1000x1000,
    // halves 2000x1500 both exceed the request, so the size becomes 2, and at 1000x750 the loop
    // stops. The 2048 cap also forces steps: 6000x500 toward 1000x1000 gives 2, since its half
    // width 3000 exceeds 2048.
    int inSampleSize = 1;
    if (options != null && reqWidth > 0 && reqHeight > 0) {
      final int height = options.outHeight;
      final int width = options.outWidth;
      int maxSize = 2048;
      if (height > reqHeight || width > reqWidth) {
        int halfHeight = height / 2;
        int halfWidth = width / 2;

        while ((halfHeight > reqHeight && halfWidth > reqWidth) || (halfHeight > maxSize || halfWidth > maxSize)) {
          inSampleSize *= 2;
          halfHeight /= 2;
          halfWidth /= 2;
        }
      }
    }

    return inSampleSize;
  }

  public static Bitmap rotateBitmapOnCanvas(Bitmap bitmap, int rotateDegree) {
    // rotate
    Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    // The canvas keeps the source dimensions and rotates about its centre, so a 90-degree turn of
    // a non-square bitmap clips the overflow and leaves transparent bands.
    Canvas canvas = new Canvas(resultBitmap);
    canvas.rotate(rotateDegree, resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 2);
    canvas.drawBitmap(bitmap, 0, 0, null);
    return resultBitmap;
  }

  public static void saveBitmapAsPng(Bitmap bitmap, String savePath) {
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(savePath);
      // PNG is lossless, so compress ignores the quality value 100.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
    } catch (Exception e) {
      Logger.e(e.getLocalizedMessage());
    } finally {
      CacheUtils.closeQuietly(fileOutputStream);
    }
  }

  public static void getPixels(Bitmap bitmap, int[] pixelBuffer, int offset, int stride, int sourceLeft, int sourceTop, int bufferWidth, int bufferHeight) {
    try {
      if(bitmap!=null) {
        bitmap.getPixels(pixelBuffer, offset, stride, sourceLeft, sourceTop, bufferWidth, bufferHeight);
      }
    } catch (Exception e) {

    }
  }

  public static Bitmap applyColorFilter(Bitmap bitmap, int filterIndex) {
    Bitmap dstBmp = null;
    if (bitmap != null) {
      // Draws the source at the origin through the filter ColorUtils returns for filterIndex; null
      // comes back when the source is null or the ARGB_8888 target cannot be allocated.
      Paint paint = new Paint();
      ColorFilter colorFilter = ColorUtils.getColorFilter(filterIndex);
      paint.setColorFilter(colorFilter);

      dstBmp = createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      if (dstBmp != null) {
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(bitmap, 0, 0, paint);
      }
    }

    return dstBmp;
  }

  public static Bitmap loadBitmapFromAssets(Context context, String assetDir) {
    Bitmap bitmap = null;
    InputStream inputStream =  null;
    try {
      AssetManager assetManager = context.getResources().getAssets();
      // assetDir is a path inside the app's assets; a missing or undecodable asset returns null.
      inputStream = assetManager.open(assetDir);
      bitmap = BitmapFactory.decodeStream(inputStream);
    } catch (Exception e) {
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }


    return bitmap;
  }

  public static Bitmap captureView(View view, int width, int height) {
    Bitmap resultBitmap = null;
    if (height > 0 || width > 0) {
      // createBitmap needs both sizes positive, so a zero width or height yields null; the view is
      // drawn as currently laid out, and anything beyond width by height is clipped.
      resultBitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      if (resultBitmap != null && !resultBitmap.isRecycled()) {
        try {
          Canvas canvas = new Canvas(resultBitmap);
          view.draw(canvas);
        } catch (Exception e) {
        }
      }
    }

    return resultBitmap;
  }

  public static BitmapDrawable scaleDrawable(Context context, Drawable drawable, int targetWidth, int targetHeight) {
    BitmapDrawable resultBitmapDrawable = null;
    if (drawable == null) {
      resultBitmapDrawable = null;
    } else {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();
      Bitmap bitmap = null;

      if(drawable instanceof BitmapDrawable) {
        bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else{
        bitmap = drawableToBitmap(drawable);
      }

      if(bitmap == null) {
        resultBitmapDrawable = null;
      } else {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 drawable
        // scaled to 200x200 gets factors 2 and 4.
        float scaleW = (float) targetWidth / width;
        float scaleH = (float) targetHeight / height;
        matrix.postScale(scaleW, scaleH);

        resultBitmapDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));
      }
    }

    return resultBitmapDrawable;
  }

  public static Bitmap drawableToBitmap(Drawable drawable) {
    Bitmap bitmap = null;
    if (drawable != null) {
      int intrinsicWidth = drawable.getIntrinsicWidth();
      int intrinsicHeight = drawable.getIntrinsicHeight();
      try {
        // Opaque drawables get RGB_565 to halve memory; the rest need ARGB_8888 for alpha. A
        // drawable reporting -1 for its intrinsic size makes createBitmap throw
        // IllegalArgumentException, giving null.
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
      } catch (OutOfMemoryError e) {
        // When the allocation fails the error is sent to Crashlytics and bitmap stays null.
        Crashlytics.logException(e);
      } catch (IllegalArgumentException e) {
        bitmap = null;
      }

    }
    return bitmap;
  }

  public static void recycleBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      // The isRecycled check makes repeated calls on one bitmap harmless.
      if (!bitmap.isRecycled()) bitmap.recycle();
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
   public static Bitmap blurBitmap(Context context, int radius, Bitmap srcBitmap) {
    Bitmap resultBitmap = srcBitmap;
    // Below API 17, or with a radius of 0 or less, the source itself is returned unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && radius > 0) {
      RenderScript renderScript = null;
      try {
        // The blur writes into a mutable ARGB_8888 copy, so srcBitmap itself is never altered.
        resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        renderScript = RenderScript.create(FancyKeyApplication.getAppContext());
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, resultBitmap);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, tmpIn.getElement());
        theIntrinsic.setInput(tmpIn);
        // ScriptIntrinsicBlur only accepts radii up to 25; a larger value throws and the catch
        // returns the unblurred source.
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(resultBitmap);
      } catch (Exception e) {
        resultBitmap = srcBitmap;
      } catch (Error er) {
        resultBitmap = srcBitmap;
      } finally {
        if (renderScript != null) {
          // Releases the RenderScript context on every path once it has been created.
          renderScript.destroy();
        }
      }
    }

    return resultBitmap;
  }
}
