/*
 * Checks the tools panel against an editor driven by the keyboard harness. Clipboard history
 * entries come from the system clipboard and type their text when tapped. The selection tools act
 * on the editor's text and on the shared clipboard. The second test chains its steps, so each step
 * starts from the text and clipboard the previous one left.
 */
package com.prilanor.fancykey.keyboard.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.KeyboardHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tools panel: clipboard history and the selection tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsPanelTest {

    @Test
    public void aCopiedTextIsKeptInTheClipboardHistoryAndTappingItTypesIt() {
        KeyboardHarness kb = KeyboardHarness.start();
        ClipboardManager clipboard = (ClipboardManager) kb.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "see you at noon"));
        // Idling after setting the clip lets anything triggered by the clip change run before the
        // panel is opened.
        kb.idle();

        kb.openPanel(3);
        ToolsPanel tools = kb.inputView.getToolsPanel();
        kb.click(tools.findViewById(R.id.tab_clipboard));
        RecyclerView history = (RecyclerView) tools.findViewById(R.id.recycler);
        // The only clip set is expected at row 0. The editor starts empty, so tapping that row
        // leaves exactly its text.
        TextView first = (TextView) history.getChildAt(0).findViewById(R.id.tv_clip);
        assertEquals("see you at noon", first.getText().toString());
        kb.click(first);

        assertEquals("see you at noon", kb.text());
    }

    @Test
    public void theSelectionToolsSelectCutPasteDeleteAndSendArrows() {
        // Without the prediction bar the menu bar stays in the toolbar while typing.
        UserSettings.getInstance().setPredictionBar(false);
        KeyboardHarness kb = KeyboardHarness.start();
        kb.type("ab cd");
        kb.openPanel(3);
        ToolsPanel tools = kb.inputView.getToolsPanel();

        kb.click(tools.findViewById(R.id.siv_select_all));
        // "ab cd" has 5 characters, so selecting all spans offsets 0 to 5.
        assertEquals(0, kb.editor.getSelectionStart());
        assertEquals(5, kb.editor.getSelectionEnd());
        kb.click(tools.findViewById(R.id.siv_select_all)); // now the cut button
        assertEquals("", kb.text());
        ClipboardManager clipboard = (ClipboardManager) kb.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds "Ab cd", not "ab cd": the typed text was auto-capitalised, and the cut
        // copies what the editor actually holds.
        assertEquals("Ab cd", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Paste puts the cut text back whole; delete then takes off one character, the final "d".
        kb.click(tools.findViewById(R.id.siv_paste));
        assertEquals("Ab cd", kb.text());
        kb.click(tools.findViewById(R.id.siv_delete));
        assertEquals("Ab c", kb.text());

        // The cursor pad's arrows reach the editor as arrow keys (where the cursor lands depends on
        // text measuring, which the host does not do).
        final List<Integer> keys = new ArrayList<>();
        kb.editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A down event is recorded as its key code and an up event as the negative, so the
                // list shows both order and direction. Returning false leaves each event to the
                // editor's normal handling.
                keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? keyCode : -keyCode);
                return false;
            }
        });
        DirectionView pad = (DirectionView) tools.findViewById(R.id.direction_panel);
        // The taps land 0.8 of this radius from the centre on the horizontal midline. For a 200 by
        // 100 pad the radius is 45, so the taps hit x = 64 (left) and x = 136 (right) at y = 50.
        float radius = Math.min(pad.getWidth(), pad.getHeight()) * 0.45f;
        kb.click(pad, pad.getWidth() / 2f - radius * 0.8f, pad.getHeight() / 2f);
        kb.click(pad, pad.getWidth() / 2f + radius * 0.8f, pad.getHeight() / 2f);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, -KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT, -KeyEvent.KEYCODE_DPAD_RIGHT), keys);
    }
}
