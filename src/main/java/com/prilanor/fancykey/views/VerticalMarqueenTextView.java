/*
 * Cycles a TextSwitcher between two strings with a vertical slide. setTextList splits its input on
 * a separator into exactly two entries, duplicating a lone entry, and shows the first at once. A
 * Handler on message 0 advances the index, shows the next entry through setText and reposts itself
 * every 4000 ms; message 1 cancels pending ticks. Attaching to a window starts the loop and
 * detaching stops it; setText picks a text size from which entry is shown and the length of the
 * second entry.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prilanor.fancykey.R;

import java.util.ArrayList;

public class VerticalMarqueenTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;
    private Handler handler;
    private int padding = 5;
    private int textColor = 0xff000000;
    private int currentIndex = 0;
    private ArrayList<String> texts = new ArrayList<String>();
    /**
     * Starting value for the change check, so a setTextList call with an equal string does
     * nothing.
     */
    private String currentText = "1234567";

    public VerticalMarqueenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerticalMarqueenTextView);
            try {
                // Reads the first attribute of the styleable, defaulting to black.
                textColor = array.getColor(0, Color.BLACK);
            } finally {
                array.recycle();
            }
        }
        this.context = context;
        initView();
    }

    public VerticalMarqueenTextView(Context context) {
        this(context, null);
    }


    @Override
    public void setText(CharSequence text) {
        TextView nextView = (TextView) getNextView();
        // The first entry gets 16; otherwise the second entry's length decides: up to 80
        // characters gives 12, 81 to 159 gives 11, and 160 or more gives 10, so 120 characters
        // gives 11.
        if (text.equals(texts.get(0))) {
            nextView.setTextSize(16);
        } else if (texts.get(1).length() <= 80) {
            nextView.setTextSize(12);
        } else if (80 < texts.get(1).length() && texts.get(1).length() < 160) {
            nextView.setTextSize(11);
        } else {
            nextView.setTextSize(10);
        }
        nextView.setText(text);
        // Brings the prepared next view in with the in and out animations.
        showNext();
    }

    /**
     * Replaces the shown view's text immediately at size 14, with no animation.
     */
    @Override
    public void setCurrentText(CharSequence text) {
        ((TextView) getCurrentView()).setTextSize(14);
        ((TextView) getCurrentView()).setText(text);
    }

    private void initView() {
        // Creates the handler in the constructor so it exists before onAttachedToWindow uses it.
        setTextStillTime(4000);
        setAnimTime(700);
    }

    private void setAnimTime(long animTime) {
        // The factory must be set before any view is requested.
        this.setFactory(this);
        // animTime also serves as the pixel distance: text enters from 700 px below and leaves 700
        // px upward.
        Animation in = new TranslateAnimation(0, 0, animTime, 0);
        in.setDuration(animTime);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(0, 0, 0, -animTime);
        out.setDuration(animTime);
        out.setInterpolator(new AccelerateInterpolator());
        this.setInAnimation(in);
        this.setOutAnimation(out);
    }

    public void setTextStillTime(final long time) {

        // The no-argument Handler binds to the looper of the thread that builds the view.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (texts.size() > 0) {
                            // The index moves before reading, so with two entries the first tick
                            // shows entry 1 and the next shows entry 0, because 2 % 2 is 0.
                            currentIndex++;
                            setText(texts.get(currentIndex % texts.size()));
                        }
                        // Reposts even when the list is empty, so the loop keeps polling until
                        // message 1 arrives.
                        handler.sendEmptyMessageDelayed(0, time);
                        // 每隔time毫秒发送一次handler
                        break;
                    case 1:
                        // Removes only pending ticks; a tick already running has reposted itself
                        // before this is handled.
                        handler.removeMessages(0);
                        break;
                }
            }
        };

    }

    public void setTextList(String str) {
        if(!currentText.equals(str)) {
            currentText = str;
            // Pieces past the second are ignored.
            String[] arr = str.split("@@@###");
            texts.clear();
            if(arr.length >= 2) {
                texts.add(arr[0]);
                texts.add(arr[1]);
            } else {
                texts.add(arr[0]);
                texts.add(arr[0]);
            }
            setCurrentText(texts.get(0));
            // Reset so the next tick shows the second entry.
            currentIndex = 0;
        }
    }

    private void startMarquee() {
        handler.sendEmptyMessage(0);
    }

    private void stopMarquee() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        tv.setLayoutParams(layoutparams);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER);
        tv.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        tv.setMaxLines(3);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(padding, 0, padding, 0);
        tv.setTextColor(textColor);
        return tv;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears pending messages before starting so that reattaching does not run two loops.
        handler.removeMessages(1);
        handler.removeMessages(0);
        startMarquee();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks once message 1 is handled, not at this call.
        stopMarquee();
    }

}
