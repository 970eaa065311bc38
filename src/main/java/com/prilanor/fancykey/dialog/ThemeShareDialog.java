package com.prilanor.fancykey.dialog;

import android.content.Context;

import com.prilanor.fancykey.themes.ThemeMeta;

/**
 * Share dialog for one theme, opened from the theme dialogs through
 * ShareUtils.showThemeShareDialog. The three share targets are those of ShareDialog; shareText
 * names the screen it was opened from and is passed on to the share calls.
 */
public class ThemeShareDialog extends ShareDialog {

    public ThemeShareDialog(Context context, ThemeMeta theme, String shareText) {
        super(context, theme, shareText);
    }
}
