/*
 * Lets the user frame a picture as a custom theme background. onCreate measures the screen's short
 * and long sides and the target portrait and landscape heights, then loads the picture named by
 * the intent, rotates it and shows it in a PhotoView between two masking views. On save,
 * confirmClip cuts a portrait strip and a landscape strip from the visible region and passes both
 * to the current CustomTheme, and then CustomThemeActivity opens. A failed load or crop shows a
 * toast and closes the screen.
 */
package com.prilanor.fancykey.activity.customization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.BaseActivity;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.photoclip.PhotoView;

import java.io.File;

public class ClipBackgroundActivity extends BaseActivity implements View.OnClickListener {

    private PhotoView photoView;
    private View upperClipView;
    private View lowerClipView;

    /**
     * Screen sides in pixels, the same in either orientation; the short side is used as the
     * picture's display width.
     */
    protected int screenShortSide;
    private int screenLongSide;

    /**
     * Pixel heights of the two strips cut in confirmClip; the landscape height is already scaled
     * in initScreenSize.
     */
    protected int portraitImageHeight;
    private int landscapeImageHeight;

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
        initScreenSize();
        loadImageFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    private void initScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sorting the two metrics by size keeps the values the same whether the screen is turned
        // or not.
        if (metrics.widthPixels > metrics.heightPixels) {
            screenShortSide = metrics.heightPixels;
            screenLongSide = metrics.widthPixels;
        } else {
            screenShortSide = metrics.widthPixels;
            screenLongSide = metrics.heightPixels;
        }

        // Adding 0.5 before the int cast rounds to nearest: a 200px landscape dimension on a
        // 1080×1920 screen gives 200 × 1080 / 1920 = 112.5, which becomes 113.
        portraitImageHeight = (int) (getResources().getDimension(R.dimen.default_im_height_portrait) + 0.5);
        // scale the landscape height by the screen's short to long side ratio
        landscapeImageHeight = (int) (getResources().getDimension(R.dimen.default_im_height_landscape) * screenShortSide / screenLongSide + 0.5);
    }

    protected void loadImageFromIntent() {
        Intent intent = getIntent();
        // Code 11 decodes the intent's data URI, and code 13 reads a fixed file under the app's
        // external pictures directory. Any other code closes the screen.
        int requestCode = intent.getExtras().getInt("requestCode");
        switch (requestCode) {
            case 11:
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        // Decoding is sampled toward the screen width and portrait height to limit
                        // memory. If memory still runs out, only a toast is shown.
                        Bitmap temp = BitmapUtils.decodeSampledUri(this, uri, screenShortSide, portraitImageHeight);
                        if (temp != null) {
                            // images from this provider are not rotated
                            if (!"com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                                int rotate = BitmapUtils.getUriRotation(this, uri);
                                temp = BitmapUtils.rotateBitmap(temp, rotate);
                            }
                            showBitmap(temp);
                        }
                    } catch (OutOfMemoryError error) {
                        ToastUtils.showToastById(this, R.string.clip_load_pic_error);
                    }
                }
                break;
            case 13:
                String fileUri = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "FancyKey/image";
                File file = new File(fileUri);
                if (!file.exists()) {
                    showToastAndFinish(R.string.clip_camera_error_toast);
                } else {
                    // A null decode skips rotation and reaches showBitmap, which turns it into the
                    // error toast.
                    Bitmap temp = BitmapUtils.decodeSampledBitmap(fileUri, screenShortSide, portraitImageHeight);
                    if (temp != null) {
                        int rotate = BitmapUtils.getExifRotation(fileUri);
                        temp = BitmapUtils.rotateBitmap(temp, rotate);
                    }
                    showBitmap(temp);
                }
                break;
            default:
                finish();
        }
    }

    protected void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showToastAndFinish(R.string.clip_image_error_toast);
        } else {
            photoView.setImageBitmap(bitmap);
            // The space below the toolbar is split so the portrait window sits in the middle. With
            // a 1920px long side, a 168px toolbar and a 600px window, (1752 - 600) >> 1 = 576
            // pixels are masked above and below.
            int allClipHeight = screenLongSide - (int) getResources().getDimension(R.dimen.toolbar_height);
            int clipHeight = (allClipHeight - portraitImageHeight) >> 1;
            photoView.setClipHeight(clipHeight);
            upperClipView.getLayoutParams().height = clipHeight;
            lowerClipView.getLayoutParams().height = clipHeight;
            // This is the picture's height when fitted to the screen width. A 3000×4000 image on a
            // 1080px side gives 4000 × 1080 / 3000 = 1440, which lies between 600 and 1752 and so
            // picks CENTER.
            int imageHeight = bitmap.getHeight() * screenShortSide / bitmap.getWidth();
            if (imageHeight >= allClipHeight) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (imageHeight > portraitImageHeight) {
                photoView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    /**
     * Any exception while reading the visible region leaves the bitmap null and ends in the error
     * toast.
     */
    protected void confirmClip() {
        Bitmap visibleBitmap = null;
        try {
            visibleBitmap = photoView.getVisibleRectangleBitmap();
        } catch (Exception e) {
            //do nothing
        }
        if (visibleBitmap != null && !visibleBitmap.isRecycled()) {
            // The portrait strip starts right below the upper mask, and the landscape strip is
            // centred in the PhotoView. A 1752px view and a 113px strip give a top of (1752 - 113)
            // / 2 = 819.
            int portraitTop = upperClipView.getHeight();
            int landscapeTop = (photoView.getHeight() - landscapeImageHeight) / 2;
            int width = photoView.getWidth();
            Bitmap portraitBitmap = BitmapUtils.cropBitmap(visibleBitmap, 0, portraitTop, width, portraitImageHeight);
            Bitmap landscapeBitmap = BitmapUtils.cropBitmap(visibleBitmap, 0, landscapeTop, width, landscapeImageHeight);
            if (portraitBitmap != null && landscapeBitmap != null) {
                Theme theme = ThemeManager.getInstance().getTheme(this);
                // With any other theme type, both crops are dropped without a message.
                if (theme instanceof CustomTheme) {
                    ((CustomTheme) theme).chooseClipBackground(landscapeBitmap, portraitBitmap);
                }
            } else {
                showToastAndFinish(R.string.clip_image_error_toast);
            }
        } else {
            showToastAndFinish(R.string.clip_image_error_toast);
        }
    }

    protected void showToastAndFinish(int messageResId) {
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
                // The crops are stored on the theme first; then CustomThemeActivity starts with
                // themeType 3 and this screen closes.
                confirmClip();
                Intent intent = new Intent(this, CustomThemeActivity.class);
                intent.putExtra("themeType", 3);
                startActivity(intent);
                finish();
                break;
        }
    }
}
