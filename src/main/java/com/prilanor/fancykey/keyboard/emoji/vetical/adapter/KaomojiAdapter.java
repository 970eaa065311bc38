/*
 * Binds kaomoji strings to fixed 45dp text rows. Lifting a finger off a row sends the text to the
 * keyboard listener, records it in history and refreshes the current category. It then plays a
 * scale pop whose animator is tracked in the grid host's map, keyed by item. A repeat tap on the
 * same item cancels the running pop first.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.emoji.KeyboardActionNoBindException;
import com.prilanor.fancykey.keyboard.emoji.vetical.CategoryGridView;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiPagerView2;
import com.prilanor.fancykey.util.SystemUtils;

import me.drakeet.multitype.ItemViewBinder;

public class KaomojiAdapter extends ItemViewBinder<KaomojiItem, SparseViewHolder> {
  private int textColor;
  private EmojiPagerView2 emojiPanel;
  private CategoryGridView tapHost;

  public KaomojiAdapter(EmojiPagerView2 emojiPanel, CategoryGridView tapHost) {
    this.emojiPanel = emojiPanel;
    this.tapHost = tapHost;
  }

  @NonNull @Override protected SparseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new SparseViewHolder(
        inflater.inflate(R.layout.item_kaomoji, parent, /* attachToRoot= */ false));
  }

  @Override protected void onBindViewHolder(@NonNull SparseViewHolder holder,
      @NonNull final KaomojiItem kaomoji) {
    final TextView textView = (TextView) holder.itemView;
    ViewGroup.LayoutParams params = textView.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    // Height is fixed at 45dp regardless of the layout's own value.
    params.height = SystemUtils.dpToPx(45f);
    textView.setLayoutParams(params);
    textView.setTextColor(textColor);
    textView.setText(kaomoji.text);
    textView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_UP acts. Every event is consumed by returning true, so no click handling
        // runs on the row.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          if (emojiPanel.getKeyboardActionListener() != null) {
            emojiPanel.getKeyboardActionListener().onToggle(kaomoji.text, false);
            emojiPanel.getDataSource().addToHistory(kaomoji.text);
            emojiPanel.insertCurrentCategory();
          } else {
            // Without a bound listener the text is not sent and the failure is logged, but the pop
            // still plays.
            Crashlytics.logException(new KeyboardActionNoBindException());
          }
          // With no animator map the text has already been sent, so only the animation is skipped.
          if (tapHost.getTapAnimators() == null) {
            return true;
          }

          // KaomojiItem does not override equals, so the key is the item instance. Canceling fires
          // onAnimationCancel, which removes the old entry before the new one is put.
          if (tapHost.getTapAnimators().containsKey(kaomoji)) {
            ValueAnimator valueAnimator = tapHost.getTapAnimators().get(kaomoji);
            valueAnimator.cancel();
          }

          // Pop 1 → 1.3 → 0.9 → 1 over 300 ms, with evenly spaced keyframes.
          ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 1.3f, .9f, 1);
          valueAnimator.setDuration(300);
          valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
              textView.setScaleX((float) animation.getAnimatedValue());
              textView.setScaleY((float) animation.getAnimatedValue());
            }
          });
          // Both end and cancel remove the entry, so the map holds only running pops.
          valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              tapHost.getTapAnimators().remove(kaomoji);
            }

            @Override public void onAnimationCancel(Animator animation) {
              tapHost.getTapAnimators().remove(kaomoji);
            }
          });
          tapHost.getTapAnimators().put(kaomoji, valueAnimator);
          valueAnimator.start();
        }
        return true;
      }
    });
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }
}
