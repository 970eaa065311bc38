/*
 * Starts share and invite flows for keyboard themes. These include system chooser shares of a
 * composed preview image or of plain text, Google app-invite intents, Facebook invite and link
 * dialogs, and a direct image share to one named package. Image shares call getSharePreviewPath,
 * which renders a 640x640 PNG under the external "sharePreview" directory only when that file does
 * not exist yet. The PNG is built by stacking asset layers and the theme's preview.jpg on a
 * canvas. Most launchers catch any exception, log it and report a boolean; request codes 1001 and
 * 1002 let the calling Activity tell chooser results from invite results.
 */
package com.prilanor.fancykey.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import anet.channel.util.Utils;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.dialog.ThemeShareDialog;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class ShareUtils {

    /**
     * Returns true as soon as the chooser is started, not when the user finishes sharing; a null
     * activity or any exception gives false.
     */
    public static boolean shareImageViaChooser(Activity activity, String insertToTxt, String themeDirectoryName) {
        boolean isSuccess = false;
        if (activity != null) {
            try {
                // On the first share of a theme this call renders and saves the preview image
                // synchronously on the calling thread.
                String sharePath = getSharePreviewPath(activity, themeDirectoryName);
                Uri uri = Uri.fromFile(new File(sharePath));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.putExtra(Intent.EXTRA_TEXT, insertToTxt);


                activity.startActivityForResult(Intent.createChooser(sendIntent, activity.getResources()
                        .getText(R.string.send_to)), 1001);
                isSuccess = true;




            } catch (Exception ex) {
                com.orhanobut.logger.Logger.e(ex.getLocalizedMessage());
            }
        }
        return isSuccess;
    }

    /**
     * Same flow as the chooser share, but built with the Google app-invite builder; the invite is
     * logged with the from tag only after the intent has been started.
     */
    public static boolean sendAppInviteWithImage(Activity activity,String themeDirectoryName,String from) {
        boolean isSuccess = false;
        if (activity != null) {
            try {
                String sharePath = getSharePreviewPath(activity, themeDirectoryName);
                Uri uri = Uri.fromFile(new File(sharePath));
                Intent sendIntent = new AppInviteInvitation.IntentBuilder(activity.getResources()
                        .getText(R.string.send_to))
                        .setMessage("I am using the coolest phone keyboard I've ever used! Get it now! ")
                        .setDeepLink(Uri.parse("https://invite.sample-site.example/link"))
                        .setCustomImage(uri)
                        .setCallToActionText(activity.getResources().getString(R.string.install))
                        .build();
                activity.startActivityForResult(sendIntent, 1002);

                EventTracker.getInstance().logGoogleInvite(from);
                isSuccess = true;

            } catch (Exception ex) {
                com.orhanobut.logger.Logger.e(ex.getLocalizedMessage());
            }
        }
        return isSuccess;
    }
    public static boolean sendAppInviteWithImageUrl(Activity activity, String imageUrl, String from) {
        boolean isSuccess = false;

        // Replaces the first "preview" in the URL with "facebook", e.g. ".../t1/preview.jpg"
        // becomes ".../t1/facebook.jpg", so the invite points at a differently named image beside
        // the preview.
        if (!TextUtils.isEmpty(imageUrl)) {
            int previewIndex = imageUrl.indexOf("preview");
            imageUrl = imageUrl.substring(0, previewIndex) + "facebook" + imageUrl.substring(previewIndex + "preview".length(), imageUrl.length());
        }
        try {

            Intent sendIntent = new AppInviteInvitation.IntentBuilder(activity.getResources()
                    .getText(R.string.send_to))
                    .setMessage("I am using the coolest phone keyboard I've ever used! Get it now! ")
                    .setDeepLink(Uri.parse("https://invite.sample-site.example/link"))
                    .setCustomImage(Uri.parse(imageUrl))
                    .setCallToActionText(activity.getResources().getString(R.string.install))
                    .build();
            activity.startActivityForResult(sendIntent, 1002);

            EventTracker.getInstance().logGoogleInvite(from);
            isSuccess = true;

        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex.getLocalizedMessage());
        }
        return isSuccess;
    }

    /**
     * The dialog appears only when AppInviteDialog.canShow() is true, otherwise nothing happens; a
     * null imageUrl falls back to a fixed default image, while an empty one is neither rewritten
     * nor replaced.
     */
    public static void shareFacebookInvite(Activity activity,String imageUrl,String from) {
        if (!TextUtils.isEmpty(imageUrl)) {
            int previewIndex = imageUrl.indexOf("preview");
            imageUrl = imageUrl.substring(0, previewIndex) + "facebook" + imageUrl.substring(previewIndex + "preview".length(), imageUrl.length());
        }
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APPLINK_ID_PLACEHOLDER")
                    .setPreviewImageUrl(imageUrl == null ? "http://cdn.sample-site.example/AD/facebookInvite.jpg" : imageUrl)
                    .build();

            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * Unlike the invite, the share event is logged even when ShareDialog cannot show link content
     * and no dialog appears.
     */
    public static void shareFacebookLink(Activity activity,String imageUrl,String from) {
        if (!TextUtils.isEmpty(imageUrl)) {
            int previewIndex = imageUrl.indexOf("preview");
            imageUrl = imageUrl.substring(0, previewIndex) + "facebook" + imageUrl.substring(previewIndex + "preview".length(), imageUrl.length());
        }
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (canShow) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(activity.getString(R.string.share_title))
                    .setContentDescription(activity.getString(R.string.share_content))
                    .setContentUrl(Uri.parse("https://fb.me/APPLINK_ID_PLACEHOLDER"))
                    .setImageUrl(Uri.parse(imageUrl == null ? "http://cdn.sample-site.example/AD/facebookInvite.jpg" : imageUrl))
                    .build();

            new ShareDialog(activity).show(content);
        }
        EventTracker.getInstance().logShareFacebookPost(from);
    }

    public static void showThemeShareDialog(Context context,ThemeMeta themeMeta,String packDirectory) {
        new ThemeShareDialog(context,themeMeta, packDirectory).show();
    }

    /**
     * Returns without drawing when either path is empty, the source preview is missing or the
     * target's parent is not a directory. Any existing target file is deleted and recreated first,
     * and a failure to create it ends the method.
     */
    private static void generateSharePreviewImage(Context context, String preImagePath, String sharePreImagePath) {

        // Read before the path checks; it is used only for the aspect-ratio test that decides
        // whether to crop the source.
        int keyboardHeight = Utils.getAppContext().
                getResources().
                getDimensionPixelSize(R.dimen.default_keyboard_height_portrait);
        if (TextUtils.isEmpty(preImagePath) ||
                TextUtils.isEmpty(sharePreImagePath)) {
            return;
        }
        File file = new File(preImagePath);
        File shareFile = new File(sharePreImagePath);
        if (!file.exists() || !shareFile.getParentFile().isDirectory()) {
            return;
        }
        if (shareFile.exists()) {
            shareFile.delete();
        }
        try {
            shareFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap src = null;
        BitmapFactory.Options opts = null;
        opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (context.getResources() != null) {
            // The output canvas is a fixed 640x640 square, and every asset layer is drawn at its
            // origin.
            final int bmpWidth = 640;
            final int bmpHeight = 640;
            Bitmap bmpGroundZero = BitmapUtils.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            if (bmpGroundZero == null) {
                return;
            }
            final Canvas canvas = new Canvas(bmpGroundZero);
            final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Layers 02c, 02a and 03 are blended with OVERLAY onto what is already drawn, so the
            // drawing order below decides the result. Layers 0, 02b and 04 are drawn plainly, and
            // a layer whose asset fails to load is skipped.
            mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            Bitmap tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer0.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, null);
            }
            tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer_02c.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, mPaint1);
            }
            tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer_02b.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, null);
            }
            tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer_02a.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, mPaint1);
            }
            tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer_03.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, mPaint1);
            }
            tempBgImage1 = BitmapUtils.loadBitmapFromAssets(context, "share" + File.separator + "kb_share_layer_04.png");
            if (tempBgImage1 != null) {
                canvas.drawBitmap(tempBgImage1, 0, 0, bitmapPaint);
            }

            try {
                src = BitmapFactory.decodeFile(preImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (src != null && !src.isRecycled()) {
                // Cropping applies only to sources at least 640 wide whose height/width ratio
                // differs from keyboard height over screen width by more than 0.01.
                if (src.getWidth() >= 640) {
                    float actualRatio = 0.0f;
                    float originalRatio = 0.0f;
                    actualRatio = src.getHeight() * 1.0f / src.getWidth();
                    originalRatio = keyboardHeight * 1.0f / SystemUtils.getScreenWidth(Utils.getAppContext());

                    double delta = 0.01;
                    if (Math.abs(actualRatio - originalRatio) > delta) {
                        // Keeps a bottom strip of height width*646/1080, rounded; e.g. a 1080-wide
                        // source keeps its bottom 646 rows.
                        int cropHeight = (int) (src.getWidth() * 646f / 1080f + 0.5);
                        Bitmap temp = BitmapUtils.cropBitmap(src, 0, src.getHeight() - cropHeight, src.getWidth(), cropHeight);
                        src = temp;
                    }
                }

                if (src != null) {
                    int startXValue = 0;
                    int widghtValue = bmpWidth;
                    if (src.getWidth() < 640) {
                        startXValue = 20;
                        widghtValue = 600;
                    }
                    // Scales to 640 wide, or to 600 wide with a 20px left margin for narrower
                    // sources, keeping the aspect ratio in integer math. E.g. 1080x646 becomes
                    // 640x382 (413440/1080 = 382) and is drawn bottom-aligned at y = 258. The
                    // input bitmap is recycled by OPTIONS_RECYCLE_INPUT.
                    Bitmap temp = ThumbnailUtils.extractThumbnail(src, widghtValue, (int) (widghtValue * src.getHeight() / src.getWidth() + 0.5), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    src = temp;
                    if (src != null) {
                        canvas.drawBitmap(src, startXValue, bmpHeight - src.getHeight(), null);
                    }
                }
            }

            // Saves the composed canvas even when the source preview could not be decoded, so the
            // PNG may hold only the asset layers.
            BitmapUtils.saveBitmapAsPng(bmpGroundZero, sharePreImagePath);

        }
    }

    /**
     * Checks only whether the client's package is installed, not whether it can receive a share.
     */
    public static boolean isTwitterInstalled(Context context) {

        return SystemUtils.isPackageInstalled(context, "com.twitter.android");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the keyboard service start the
     * chooser. Exceptions are swallowed without logging, giving false. The theme name is used only
     * for the event log, not in the shared text.
     */
    public static boolean shareTextToChooser(Context context, String themeDirectoryName) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "I am using the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get it now!\uD83D\uDC49http://dl.sample-site.example ";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                Intent localIntent = Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to));
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(localIntent);

                EventTracker.getInstance().logShareTheme(themeDirectoryName);
                isSuccess = true;




            } catch (Exception ex) {
            }
        }
        return isSuccess;
    }

    /**
     * The source is <themes dir>/<name>/preview.jpg and the output is <external sharePreview
     * dir>/<name>_preview_share.png. Once the output exists it is reused as is, so later changes
     * to preview.jpg are not picked up unless that file is deleted.
     */
    public static String getSharePreviewPath(Context context, String themeDirectoryName) {
        String previewPath = ThemeManager.getInstance().getThemesDirectory() + File.separator + themeDirectoryName + File.separator;
        String preImagePath = previewPath + "preview.jpg";
        String sharePreImagePath = Utils.getAppContext().getExternalFilesDir("sharePreview") + File.separator + themeDirectoryName + "_preview_share.png";
        File sharePreviewFile = new File(sharePreImagePath);
        if (!sharePreviewFile.exists()) {
            generateSharePreviewImage(context, preImagePath, sharePreImagePath);
        }
        return sharePreImagePath;
    }


    /**
     *
     * @param context
     * @param pathUri Pote le lien vers la photo
     * @param pkg Pote le paquet de l'application cible
     * @param type Pote le type du fichier
     */

    @SuppressWarnings("WeakerAccess")
    public static boolean shareImageToPackage(Context context, Uri pathUri, String pkg, String type)
    {
        // The initial true is overwritten on every path below, so the result depends only on which
        // branch runs.
        boolean ret = true;
        Uri contentUri = null;
        try {

            // The cached image is copied into the external "images" directory as share.<type>, so
            // each share of the same type overwrites the previous copy.
            File cache = ImageUtils.getCachedFile(pathUri);

            File dir = context.getExternalFilesDir("images");

            if (dir != null && dir.exists()) {
                File copy = new File(dir, "share."+type);
                FileUtils.copyFile(cache, copy);
                if (copy.exists() && copy.setReadable(true)) {

                    // The authority must match a FileProvider declared in the manifest; together
                    // with FLAG_GRANT_READ_URI_PERMISSION the content Uri lets the target app read
                    // the copy.
                    contentUri = FileProvider.getUriForFile(context, "com.prilanor.fancykey.myphoto",copy);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.setPackage(pkg);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // The MIME type comes from the content resolver for the provider Uri; the type
                    // parameter only chooses the file extension.
                    shareIntent.setType(context.getContentResolver().getType(contentUri));

                    PackageManager pm = context.getPackageManager();
                    // Resolving first avoids ActivityNotFoundException when pkg is missing or
                    // cannot handle this send; setComponent then pins the exact activity found.
                    if (shareIntent.resolveActivity(pm) != null) {
                        shareIntent.setComponent(shareIntent.resolveActivity(pm));
                        context.startActivity(shareIntent);
                        ret = true;
                    }else{
                        ret = false;
                    }
                } else {
                    ret = false;
                }

            } else {
                ret = false;
            }

        } catch (Exception e) {
            ret = false;
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        }
        return ret;
    }

    public static boolean isFacebookInstalled(Context context){
        return SystemUtils.isPackageInstalled(context, "com.facebook.katana");
    }

    public static boolean isInstagramInstalled(Context context){
        return SystemUtils.isPackageInstalled(context,"com.instagram.android");
    }
}
