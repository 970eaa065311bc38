/*
 * Share dialog for a theme with three buttons: a Facebook link share, a Facebook invite and an app
 * invite. Views are bound and listeners attached in onCreate, and each listener passes the theme
 * and share text to ShareUtils, then closes the dialog. All three buttons share one click
 * timestamp, so a click within 500 ms of any earlier click, handled or not, is ignored. The
 * constructor's context is cast to Activity for every share call.
 */
package com.prilanor.fancykey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.ShareUtils;
import com.rey.material.widget.Button;

public class ShareDialog extends Dialog {

    private ThemeMeta theme;
    private Button allFriendsButton, invitedFriendsButton, googleInviteButton;
    /**
     * Time of the most recent click on any of the three buttons, shared as one debounce clock.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds a click must exceed, after the previous click, to trigger a
     * share.
     */
    private int clickIntervalMs = 500;
    private Context context;
    private String shareText;
    public ShareDialog(Context context, ThemeMeta theme, String shareText) {
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
        this.theme = theme;
        this.shareText = shareText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Buttons must be bound first, because setClickListeners dereferences them.
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        allFriendsButton = (Button) findViewById(R.id.share_to_all_friends);
        invitedFriendsButton = (Button) findViewById(R.id.share_to_invited_friends);
        googleInviteButton = (Button) findViewById(R.id.share_to_google_invite);
    }

    private void setClickListeners() {
        allFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: clicks at 1000, 1300 and 1700 ms with lastClickTime 0; the first acts
                // (gap 1000), the second is ignored (300), and the third is also ignored (400)
                // because the timestamp below is updated even on ignored clicks.
                if (System.currentTimeMillis() - lastClickTime>clickIntervalMs) {
                    // Requires the dialog to be built with an Activity context, or this cast
                    // throws ClassCastException.
                    ShareUtils.shareFacebookLink((Activity) context, theme.getPreviewURL(), shareText);
                    dismiss();
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        invitedFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() - lastClickTime>clickIntervalMs) {
                    ShareUtils.shareFacebookInvite((Activity)context, theme.getPreviewURL(), shareText);
                    dismiss();
                }
                lastClickTime = System.currentTimeMillis();

            }
        });

        googleInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() - lastClickTime>clickIntervalMs) {

                    // Custom themes are shared by theme name, other themes by their preview image
                    // URL.
                    if (ThemeManager.getInstance().isCustomTheme(theme.getName())) {
                        ShareUtils.sendAppInviteWithImage((Activity)context, theme.getName(), shareText);
                    } else {
                        ShareUtils.sendAppInviteWithImageUrl((Activity)context, theme.getPreviewURL(), shareText);
                    }
                    dismiss();
                }
                lastClickTime = System.currentTimeMillis();

            }
        });
    }

}
