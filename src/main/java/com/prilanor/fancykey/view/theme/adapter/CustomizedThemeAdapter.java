/*
 * Binds the single "create custom theme" card in a MultiType list, where the list holds
 * PlaceholderBinder items. The context given to the constructor styles the title and starts
 * activities. On API 21 and later it must be an Activity, because the click casts it to build a
 * scene transition. A click opens ThemeEditorActivity. It shows a limit dialog instead when the
 * AppConfig quota of custom themes is reached and isFkLogEnabled is false. The click is logged in
 * both cases.
 */
package com.prilanor.fancykey.view.theme.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.CameraKeyboardPlusActivity;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.view.PhotoCommonDialog;
import com.prilanor.fancykey.views.RobotoTextView;

public class CustomizedThemeAdapter extends me.drakeet.multitype.ItemViewBinder<PlaceholderBinder, CustomizedThemeAdapter.CustomizedViewHolder> {
    // The customize theme view

    @NonNull
    @Override
    protected CustomizedViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View root = inflater.inflate(R.layout.provider_my_theme_customized, parent, false);
        return new CustomizedViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final CustomizedViewHolder holder, @NonNull PlaceholderBinder placeholderBinder) {
        FontUtils.applyFont(holder.titleText, context, true);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quota applies only while isFkLogEnabled is false. With a limit of 3, three
                // saved custom themes open the dialog, while two saved themes let the editor open.
                if (!UsageDataStore.getInstance().isFkLogEnabled() && ThemeManager.getInstance().countCustomThemes()
                        >= AppConfig.getInstance().getInt("customizedThemeCount")) {
                    showLimitDialog();
                } else {
                    Intent intent = new Intent(context, ThemeEditorActivity.class);
                    // Scene transitions through ActivityOptions need API 21, so older devices
                    // start the editor without the animation.
                    if (Build.VERSION.SDK_INT >= 21) {
                        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
                // Logged on every click, whether the editor opened or the limit dialog appeared.
                EventTracker.getInstance().logClickCreateCustomize();
            }
        });
    }

    public class CustomizedViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleText;
        private CardView cardView;
        CustomizedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (RobotoTextView) itemView.findViewById(R.id.customize_theme_tv);
            cardView = (CardView) itemView.findViewById(R.id.customized_card);
        }
    }

    /**
     * Set once in the constructor and used for fonts, strings, the dialog and starting activities.
     */
    private Context context;

    public CustomizedThemeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a two-button dialog that explains the custom theme limit.
     */
    private void showLimitDialog() {
        final PhotoCommonDialog dialog = new PhotoCommonDialog(context, null);
        dialog.setContent(context.getString(R.string.photo_customize_theme_limits_content));
        dialog.setAllCaps(false);
        dialog.addButton(context.getString(R.string.get_camera_keyboard_plus), PhotoCommonDialog.ButtonStyle.SOLID);
        dialog.addButton(context.getString(R.string.delete_customize_theme), PhotoCommonDialog.ButtonStyle.STROKE);
        dialog.setButtonListener(new PhotoCommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                dialog.dismiss();
                // Index 0 is the first button added, the CameraKeyboardPlus offer. Any other
                // index, such as the second button, only dismisses the dialog.
                if (index == 0) {
                    context.startActivity(new Intent(context, CameraKeyboardPlusActivity.class));
                }
            }
        });
        dialog.show();
    }
}
