/*
 * Container above the keyboard that hosts one top-bar card at a time. handleTopViewType turns a
 * type string into a card, and sendShowCleanTaskBroadcast is the static way to request one.
 * showCleanTask replaces any child with a fresh CleanTaskView backed by a new memory snapshot, and
 * it wires the card's callbacks back to showTopView and dismissTopView. Dismissing empties and
 * hides the container and broadcasts action.keyboard.top.dismiss.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;

public class KeyboardTopView extends FrameLayout {

    public KeyboardTopView(@NonNull Context context) {
        super(context);
    }

    public KeyboardTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Static so callers without a view can request the card; the type extra matches the value
     * handleTopViewType checks.
     */
    public static void sendShowCleanTaskBroadcast() {
        Intent intent = new Intent("action.keyboard.top.show");
        intent.putExtra("type", "clean_task");
        LocalBroadcastManager.getInstance(FancyKeyboardService.getInstance()).sendBroadcast(intent);
    }

    public void handleTopViewType(String type) {
        // TextUtils.equals accepts null, so a null or unknown type is ignored.
        if (TextUtils.equals(type, "clean_task")) {
            showCleanTask();
        }
    }

    public void showCleanTask() {
        // Keeps at most one card; the memory snapshot is taken here, once per show.
        removeAllViewsInLayout();
        MemoryUsageInfo memoryUsageInfo = new MemoryUsageInfo(getContext());
        CleanTaskView cleanTaskView = new CleanTaskView(getContext());
        cleanTaskView.setCleanTask(memoryUsageInfo);
        cleanTaskView.setTopViewActionHandler(new TopViewActionHandler() {
            @Override
            public void onDismiss() {
                dismissTopView();
            }

            @Override
            public void onShow() {
                showTopView();
            }
        });

        addView(cleanTaskView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.MATCH_PARENT));
        // Called after addView so the container becomes visible with the card already in place;
        // this also sets the keyboard-top flag in UsageDataStore.
        cleanTaskView.showTask();
    }

    private void showTopView() {
        UsageDataStore.getInstance().setKeyboardTop(true);
        setVisibility(VISIBLE);
    }

    public void dismissTopView() {
        // Children are removed without requesting layout; setting the visibility to GONE then
        // causes the relayout.
        removeAllViewsInLayout();
        setVisibility(GONE);
        Intent intent = new Intent("action.keyboard.top.dismiss");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


}
