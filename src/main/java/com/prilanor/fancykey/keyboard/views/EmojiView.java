/*
 * Draws one emoji centered in the view. With the emoji_system style it draws the emoji as text;
 * any other style draws a bitmap fetched from the EmojiManager. setData, setEmojiStyle and
 * setEmojiDataProvider only store values, which onDraw reads on the next draw. Lifting a finger
 * reports a tap to the listener.
 */
package com.prilanor.fancykey.keyboard.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.util.SystemUtils;

public class EmojiView extends View {
  private static final int textSizePx = SystemUtils.dpToPx(24f);
  private static final int iconSizePx = SystemUtils.dpToPx(24f);
  private String emojiText;
  private String emojiStyle = "emoji_system";
  private EmojiManager dataProvider;
  private TextPaint textPaint = new TextPaint();
  private EmojiTapListener listener;
  private int bitmapWidth = textSizePx;
  private int bitmapHeight = iconSizePx;

  public EmojiView(Context context) {
    super(context);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(textSizePx);
  }

  public void setData(String emoji) {
    this.emojiText = emoji;
  }

  public void setEmojiStyle(String style) {
    this.emojiStyle = style;
  }

  public void setEmojiDataProvider(EmojiManager dataProvider) {
    this.dataProvider = dataProvider;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final int width = getWidth();
    final int height = getHeight();
    float x;
    float y;
    if (emojiText != null) {
      if (TextUtils.equals(emojiStyle, "emoji_system")) {
        x = 0.5f * width;
        // ascent is negative, so this moves the baseline down to center the glyph box: with height
        // 100, ascent -20 and descent 5, the baseline is at 57.5.
        y = 0.5f * height - (textPaint.descent() + textPaint.ascent()) / 2.0f;
        canvas.drawText(emojiText, x, y, textPaint);
      } else {
        BitmapDrawable bitmapDrawable = createEmojiDrawable(emojiText);
        if (bitmapDrawable != null) {
          bitmapDrawable.draw(canvas);
        }
      }

    }
  }

  @SuppressLint("ClickableViewAccessibility") @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_UP:
        if (listener != null) listener.onEmojiTapped();
        break;
    }
    // Returning true for every event keeps the gesture coming to this view so that ACTION_UP
    // arrives; the tap fires on any lift, wherever the finger ended.
    return true;
  }

  public void setLister(EmojiTapListener listener) {
    this.listener = listener;
  }

  @Nullable private BitmapDrawable createEmojiDrawable(String emojiStr) {
    BitmapDrawable bitmapDrawable = loadEmojiDrawable(emojiStr);
    if (bitmapDrawable != null) {
      final int newWidth = bitmapWidth;
      final int newHeight = bitmapHeight;
      // Centers the bitmap: for a 100 px view and a 72 px bitmap, left is 14 and right is 86; if
      // the view is smaller than the bitmap, the bounds become the whole view.
      final int left = Math.max(0, (getWidth() - newWidth)) / 2;
      final int top = Math.max(0, (getHeight() - newHeight)) / 2;
      bitmapDrawable.setBounds(left, top, (getWidth() - left), (getHeight() - top));
    }
    return bitmapDrawable;
  }

  @Nullable private BitmapDrawable loadEmojiDrawable(String emojiStr) {
    // Uses dataProvider directly, so setEmojiDataProvider must be called before a non-system style
    // is drawn; a null result means nothing is drawn.
    return dataProvider.getEmojiDrawable(getContext(), emojiStr, bitmapWidth, bitmapHeight);
  }

  public interface EmojiTapListener {
    void onEmojiTapped();
  }
}
