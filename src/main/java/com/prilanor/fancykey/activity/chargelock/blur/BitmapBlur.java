/*
 * Makes a blurred, reduced-size version of a bitmap. The source is scaled to 40% per side, run
 * through RenderScript's intrinsic Gaussian blur, and the smaller blurred bitmap is returned.
 */
package com.prilanor.fancykey.activity.chargelock.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    /**
     * Downscales the bitmap and blurs it with RenderScript.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Bitmap blur(Context context, Bitmap origin) {
        // The result stays at this reduced size, so a 1080×1920 source gives 432×768 for both the
        // scaled input and the returned bitmap.
        float downScale = 0.4f;
        int width = Math.round(origin.getWidth() * downScale);
        int height = Math.round(origin.getHeight() * downScale);
        Bitmap bitmap = Bitmap.createScaledBitmap(origin, width, height, false);

        // Built from the scaled bitmap so the output allocation has the same size and
        // configuration as the input allocation.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        final RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
        final Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        // The radius acts on the scaled pixels, so measured on the source it spans about 7.5 / 0.4
        // = 18.75 pixels.
        script.setRadius(7.5f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outputBitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
