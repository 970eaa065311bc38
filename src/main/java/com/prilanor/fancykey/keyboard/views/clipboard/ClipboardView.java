/*
 * Lists clipboard history entries in a RecyclerView. Tapping an entry commits it to the current
 * input, and deleting one needs a confirmation dialog. Entries come from the keyboard service's
 * helper: on construction the view loads them and registers a ChangeListener that rebuilds the
 * adapter and reloads the list on each history change. While attached, the view listens to the
 * theme manager, and onComplete reloads colours and redraws rows. Each row sends both text and
 * delete clicks to this view's onClick, which tells them apart by view id.
 */
package com.prilanor.fancykey.keyboard.views.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.ViewSetters;

import java.util.ArrayList;
import java.util.List;

/**
 * The view to simulate clipboard.
 */

public class ClipboardView extends FrameLayout implements View.OnClickListener, ThemeCallback {
    private ClipAdapter adapter;
    /**
     * After the first setItems this is the same list object as the adapter's items; onClick reads
     * the entry to delete from it by position.
     */
    private List clips;
    private int textColor;
    private int mutedColor;
    private Context context;
    private Typeface typeface;


    public ClipboardView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    private void init() {
        clips = new ArrayList();
        setupRecycler();
        // Font for the delete label, read by each view holder when it is created.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fancykey-android.ttf");
    }

    private void setupRecycler() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this frame itself, and the RecyclerView is
        // looked up inside it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_clipboard, this, true);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        adapter = new ClipAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshClips();

        ClipboardHistory.ChangeListener changeListener = new ClipboardHistory.ChangeListener() {
            @Override
            public void onHistoryChanged() {
                // Installs a new adapter and layout manager instead of reusing the old ones, then
                // refreshClips fills the new adapter.
                adapter = new ClipAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                refreshClips();
            }
        };

        // Without a service instance, no change listener is set, and refreshClips also leaves the
        // list empty.
        FancyKeyboardService service = FancyKeyboardService.getInstance();
        if (service != null) {
            service.getKeyboardHelper().setListener(changeListener);
        }
    }

    private void refreshColors() {
        Theme theme = ThemeManager.getInstance().getTheme(context);
        textColor = theme.getColor("Setting_Text_Color_Key");
        // Muted colour is the text colour at 40% alpha, used for dividers and delete labels.
        mutedColor = ColorUtils.withAlpha(textColor, 0.4f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // Applies the current theme right after attaching instead of waiting for a theme callback.
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public void refreshClips() {
        FancyKeyboardService service = FancyKeyboardService.getInstance();
        if (service != null) {
            adapter.setItems(service.getKeyboardHelper().getHistory());
        }
    }

    @Override
    public void onComplete() {
        refreshColors();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // tv_clip taps commit the displayed text, and frame_delete taps read the row position from
        // the view tag.
        switch (view.getId()) {
            case R.id.tv_clip:
                String text = ((TextView) view).getText().toString();
                FancyKeyboardService service = FancyKeyboardService.getInstance();
                if (service != null) {
                    service.getInputEngine().commitPlainWord(text);
                }
                // The tap is logged even when no service is available to commit the text.
                EventTracker.getInstance().logClickClipboardItem();
                break;
            case R.id.frame_delete:
                // The tag is the adapter position set in onBindViewHolder, which indexes clips
                // because clips holds the adapter's entries.
                int index = (Integer) view.getTag();
                confirmDelete(clips.get(index).toString());
                break;
        }
    }

    /**
     * Before show, the dialog window gets this view's window token and the attached-dialog type; a
     * failure there is logged and the dialog is still shown.
     */
    private void confirmDelete(final String item) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.CommonAlertDialog);
        alertBuilder.setTitle(R.string.delete_clipboard_item)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FancyKeyboardService service = FancyKeyboardService.getInstance();
                        if (service != null) {
                            // The list refreshes only if the helper reports this removal through
                            // its change listener.
                            service.getKeyboardHelper().remove(item);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = alertBuilder.create();
        try {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        alertDialog.show();
        try {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int w = this.getResources().getDisplayMetrics().widthPixels;
            // Width is set after show to three quarters of the screen width, e.g. 810px on a
            // 1080px-wide screen.
            lp.width = w * 3 / 4;
            window.setAttributes(lp);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public class ClipAdapter extends RecyclerView.Adapter {
        List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflate = LayoutInflater.from(ClipboardView.this.getContext());
            return new ClipViewHolder(inflate.inflate(R.layout.item_clipboard, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClipViewHolder viewHolder = (ClipViewHolder) holder;
            // Colours come from the last refreshColors call, so onComplete's notifyDataSetChanged
            // is enough to recolour every row.
            viewHolder.clipText.setText(items.get(position));
            viewHolder.clipText.setTextColor(textColor);
            viewHolder.clipText.setOnClickListener(ClipboardView.this);
            viewHolder.deleteFrame.setOnClickListener(ClipboardView.this);
            viewHolder.deleteFrame.setTag(position);
            viewHolder.divider.setBackgroundColor(mutedColor);
            viewHolder.deleteText.setTextColor(mutedColor);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Copies the given list, so later changes to the source appear only on the next setItems;
         * null gives an empty list.
         */
        public void setItems(List<String> clipb) {
            items.clear();
            clips.clear();
            if (clipb!=null) {
                items.addAll(clipb);
            }
            clips = items;
            notifyDataSetChanged();
        }
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout clipLinear;
        public TextView clipText;
        public LinearLayout cardLayout;
        public FrameLayout deleteFrame;
        public View divider;
        public TextView deleteText;

        public ClipViewHolder(View v) {
            super(v);
            clipLinear = (LinearLayout) v.findViewById(R.id.clip_linear);
            clipText = (TextView) v.findViewById(R.id.tv_clip);
            cardLayout = (LinearLayout) v.findViewById(R.id.card_clip);
            deleteFrame = (FrameLayout) v.findViewById(R.id.frame_delete);
            divider = v.findViewById(R.id.line_view);
            deleteText = (TextView) v.findViewById(R.id.delete_tv);
            // Applies the view's shared typeface to the delete label through the project's setter.
            ButterKnife.apply(deleteText, ViewSetters.typefaceSetter(), typeface);
        }
    }
}
