package com.prilanor.fancykey.themeedit.BgRes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;
import com.prilanor.fancykey.util.BitmapUtils;

import java.io.File;

/**
 * The theme editor's clip screen: the customizer's clip screen, which stores a portrait and a
 * landscape band of the picture in the custom theme, that also takes a background resource file
 * (request 14, under "bmp_path") and then brings the editor back showing its photo background
 * tools.
 */
public class ClipBackgroundActivity extends com.prilanor.fancykey.activity.customization.ClipBackgroundActivity {

    private final String bmpPathKey = "bmp_path";
    private final String themeTypeKey = "themeType";
    /**
     * ThemeEditorActivity.onNewIntent shows the photo background tools for this theme type.
     */
    private final int photoSubItemsType = 999;

    @Override
    protected void loadImageFromIntent() {
        String bmpPath = getIntent().getStringExtra(bmpPathKey);
        if (getIntent().getIntExtra("requestCode", 0) != 14) {
            super.loadImageFromIntent();
        } else if (TextUtils.isEmpty(bmpPath) || !new File(bmpPath).exists()) {
            showToastAndFinish(R.string.clip_image_error_toast);
        } else {
            Bitmap temp = BitmapUtils.decodeSampledBitmap(bmpPath, screenShortSide, portraitImageHeight);
            showBitmap(BitmapUtils.rotateBitmap(temp, BitmapUtils.getExifRotation(bmpPath)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.customize_save) {
            super.onClick(v);
            return;
        }
        confirmClip();
        // Back to the running editor, which then shows the photo background tools.
        Intent intent = new Intent(this, ThemeEditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(themeTypeKey, photoSubItemsType);
        startActivity(intent);
        finish();
    }
}
