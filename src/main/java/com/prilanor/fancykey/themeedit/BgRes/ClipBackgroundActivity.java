package com.prilanor.fancykey.themeedit.BgRes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.BaseActivity;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.photoclip.PhotoView;

import java.io.File;

/**
 * The theme editor's clip screen: the user positions the picture from the camera, the gallery
 * or the background resources behind a window of the keyboard's height, and the band in the
 * window becomes the custom theme's background for the orientation given by "isPortrait".
 * The editor is then brought back showing its photo background tools.
 */
public class ClipBackgroundActivity extends BaseActivity implements View.OnClickListener {

    private final String bmpPathKey = "bmp_path";
    private final String portraitKey = "isPortrait";
    private final String themeTypeKey = "themeType";
    /**
     * ThemeEditorActivity.onNewIntent shows the photo background tools for this theme type.
     */
    private final int photoSubItemsType = 999;

    private PhotoView photoView;
    private View upperClipView;
    private View lowerClipView;

    private int screenShortSide;
    private int screenLongSide;

    private int portraitImageHeight;
    private int landscapeImageHeight;
    private boolean portrait = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_background);
        // undo window background
        getWindow().setBackgroundDrawable(null);
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        upperClipView = findViewById(R.id.v_upper_clip);
        lowerClipView = findViewById(R.id.v_bottom_clip);

        initButtons();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before loadImageFromIntent, which needs the screen sides and band heights.
        initScreenSize();
        loadImageFromIntent();
    }

    private void initButtons() {
        TextView cancel = (TextView) findViewById(R.id.customize_cancel);
        TextView save = (TextView) findViewById(R.id.customize_save);
        save.setText(getString(R.string.next).toUpperCase());
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.clipbg));
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Sides are assigned by length, not orientation, so the results are the same in either
     * rotation.
     */
    private void initScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.widthPixels > metrics.heightPixels) {
            screenShortSide = metrics.heightPixels;
            screenLongSide = metrics.widthPixels;
        } else {
            screenShortSide = metrics.widthPixels;
            screenLongSide = metrics.heightPixels;
        }
        portraitImageHeight = (int) (getResources().getDimension(R.dimen.default_im_height_portrait) + 0.5);
        // scale the landscape height by the screen's short to long side ratio
        landscapeImageHeight = (int) (getResources().getDimension(R.dimen.default_im_height_landscape) * screenShortSide / screenLongSide + 0.5);
    }

    /**
     * requestCode 11 decodes the intent's data Uri, 13 reads the captured file, 14 the
     * background resource file under bmp_path; any other value finishes the activity.
     */
    private void loadImageFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        portrait = extras.getBoolean(portraitKey, true);
        int requestCode = extras.getInt("requestCode");
        switch (requestCode) {
            case 11:
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        Bitmap temp = BitmapUtils.decodeSampledUri(this, uri, screenShortSide, portraitImageHeight);
                        if (temp != null) {
                            // images from this provider are not rotated
                            if (!"com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                                int rotate = BitmapUtils.getUriRotation(this, uri);
                                temp = BitmapUtils.rotateBitmap(temp, rotate);
                            }
                        }
                        showBitmap(temp);
                    } catch (OutOfMemoryError error) {
                        ToastUtils.showToastById(this, R.string.clip_load_pic_error);
                    }
                } else {
                    showToastAndFinish(R.string.clip_image_error_toast);
                }
                break;
            case 13:
                String fileUri = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "FancyKey/image";
                if (!new File(fileUri).exists()) {
                    showToastAndFinish(R.string.clip_camera_error_toast);
                } else {
                    showBitmap(decodeRotated(fileUri));
                }
                break;
            case 14:
                String bmpPath = intent.getStringExtra(bmpPathKey);
                if (TextUtils.isEmpty(bmpPath) || !new File(bmpPath).exists()) {
                    showToastAndFinish(R.string.clip_image_error_toast);
                } else {
                    showBitmap(decodeRotated(bmpPath));
                }
                break;
            default:
                finish();
        }
    }

    private Bitmap decodeRotated(String path) {
        Bitmap temp = BitmapUtils.decodeSampledBitmap(path, screenShortSide, portraitImageHeight);
        if (temp == null) {
            return null;
        }
        return BitmapUtils.rotateBitmap(temp, BitmapUtils.getExifRotation(path));
    }

    private int bandHeight() {
        return portrait ? portraitImageHeight : landscapeImageHeight;
    }

    /**
     * A null bitmap ends the activity with a toast.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showToastAndFinish(R.string.clip_image_error_toast);
        } else {
            photoView.setImageBitmap(bitmap);
            int allClipHeight = screenLongSide - (int) getResources().getDimension(R.dimen.toolbar_height);
            // Two equal bands leave a window of the keyboard's height centred below the toolbar.
            int clipHeight = (allClipHeight - bandHeight()) >> 1;
            photoView.setClipHeight(clipHeight);
            upperClipView.getLayoutParams().height = clipHeight;
            lowerClipView.getLayoutParams().height = clipHeight;
            upperClipView.requestLayout();
            lowerClipView.requestLayout();
            // Height when scaled to screen width. Covering the whole clip area uses CENTER_CROP,
            // taller than the window uses CENTER, otherwise CENTER_INSIDE.
            int imageHeight = bitmap.getHeight() * screenShortSide / bitmap.getWidth();
            if (imageHeight >= allClipHeight) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (imageHeight > bandHeight()) {
                photoView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    /**
     * Cuts the window band out of what the view shows and stores it for the orientation. Returns
     * false, after a toast, when nothing could be cut.
     */
    private boolean confirmClip() {
        Bitmap visibleBitmap = null;
        try {
            visibleBitmap = photoView.getVisibleRectangleBitmap();
        } catch (Exception e) {
            //do nothing
        }
        if (visibleBitmap != null && !visibleBitmap.isRecycled()) {
            int top = upperClipView.getHeight();
            Bitmap clipped = BitmapUtils.cropBitmap(visibleBitmap, 0, top, photoView.getWidth(), bandHeight());
            if (clipped != null) {
                Theme theme = ThemeManager.getInstance().getTheme(this);
                if (theme instanceof CustomTheme) {
                    ((CustomTheme) theme).chooseClipBackground(clipped, portrait);
                }
                return true;
            }
        }
        showToastAndFinish(R.string.clip_image_error_toast);
        return false;
    }

    private void showToastAndFinish(int messageResId) {
        ToastUtils.showShortToastById(this, messageResId);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customize_cancel:
                finish();
                break;
            case R.id.customize_save:
                if (confirmClip()) {
                    // Back to the running editor, which then shows the photo background tools.
                    Intent intent = new Intent(this, ThemeEditorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(themeTypeKey, photoSubItemsType);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
