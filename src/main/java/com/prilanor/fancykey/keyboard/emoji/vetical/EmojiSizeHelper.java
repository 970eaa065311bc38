/*
 * Sets up a text paint of 18 dp + 10 px and reads the keyboard width; resetItemScale sets every
 * non-null kaomoji item's width factor back to 1.0 and skips null entries.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.content.Context;
import android.text.TextPaint;

import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.KaomojiItem;
import com.prilanor.fancykey.util.SystemUtils;

import java.util.List;

class EmojiSizeHelper {
    private TextPaint textPaint = new TextPaint();
    private int keyboardWidth;

    public EmojiSizeHelper(Context context) {
        textPaint.setTextSize(SystemUtils.dpToPx(18.0F) + 10);
        keyboardWidth = Metric.userMetric(context).getKeyboardWidth();
    }

    public void resetItemScale(List<KaomojiItem> data) {
        for (int index = 0; index < data.size(); index++) {
            KaomojiItem item = data.get(index);
            if (item == null) {
                continue;
            }
            item.setWidth(1.0F);
        }
    }

}
