/*
 * Keeps a most-recent-first list of clipboard texts persisted through UsageDataStore. The
 * constructor loads the stored list, reads the current clip and registers a system listener, so
 * every later clip change runs readClipboard again. Each change is saved and reported to a single
 * ChangeListener, and release unregisters the system listener.
 */
package com.prilanor.fancykey.keyboard.views.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prilanor.fancykey.UsageDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * History of clipboard.
 */

public class ClipboardHistory {

    private List<String> history = new ArrayList<>();
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private ChangeListener listener;

    public ClipboardHistory(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With nothing stored yet, the list starts with one fixed default text; otherwise the
        // stored list replaces the empty one.
        if (!UsageDataStore.getInstance().hasClipboardData()){
            history.add("I am using the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get it now!\uD83D\uDC49http://dl5.download.example ");
        }else {
            history = UsageDataStore.getInstance().getClipboardData();
        }
        readClipboard();
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                readClipboard();
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    private void readClipboard() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Only the last item of a multi-item clip is read; non-text or empty clips leave the
            // list unchanged but still trigger a save and notify.
            CharSequence text = clip.getItemAt(clip.getItemCount() - 1).getText();
            String str = text != null ? text.toString() : null;
            if (!TextUtils.isEmpty(str)) {
                // Removing before inserting keeps entries unique, so copying an existing text
                // moves it to the front.
                history.remove(str);
                history.add(0, str);
            }
        }
        // Drops the eleventh entry; since each read adds at most one, a list at ten stays at ten.
        if (history.size() > 10) {
            history.remove(10);
        }
        saveAndNotify();
    }

    public void remove(String item) {
        history.remove(item);
        saveAndNotify();
    }


    private void saveAndNotify() {
        UsageDataStore.getInstance().saveClipboardData(history);
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared first, so no further change reports reach the former owner.
     */
    public void release() {
        listener = null;
        clipboardManager.removePrimaryClipChangedListener(clipListener);
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<String> getHistory() {
        return history;
    }


    public interface ChangeListener {
        void onHistoryChanged();
    }
}
