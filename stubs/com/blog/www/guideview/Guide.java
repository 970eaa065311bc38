// Stand-in for the GuideView library (com.blog.www.guideview, not served by the registry):
// shows a dimming mask over the activity with a hole over the target view and the components
// laid out beside it; dismissed by a tap or Back when the builder asked for auto-dismiss.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Guide {

    private final GuideBuilder config;
    private final Component[] components;
    private final GuideBuilder.OnVisibilityChangedListener listener;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder config, Component[] components,
          GuideBuilder.OnVisibilityChangedListener listener) {
        this.config = config;
        this.components = components;
        this.listener = listener;
    }

    /** When true and the content view reports y 0, the status bar height is taken off. */
    public void setShouldCheckLocInWindow(boolean set) {
        checkLocInWindow = set;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] parent = new int[2];
        content.getLocationInWindow(parent);
        if (checkLocInWindow && parent[1] == 0) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                parent[1] = activity.getResources().getDimensionPixelSize(id);
            }
        }
        Rect target = new Rect();
        if (config.targetView != null) {
            int[] loc = new int[2];
            config.targetView.getLocationInWindow(loc);
            target.set(loc[0] - parent[0], loc[1] - parent[1],
                    loc[0] - parent[0] + config.targetView.getWidth(),
                    loc[1] - parent[1] + config.targetView.getHeight());
        }
        mask = new MaskView(activity, target);
        for (Component c : components) {
            View v = c.getView(activity.getLayoutInflater());
            v.setTag(c);
            mask.addView(v);
        }
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mask.requestFocus();
        if (listener != null) {
            listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        MaskView shown = mask;
        mask = null;
        if (shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        private final Rect target;
        private final RectF hole = new RectF();
        private final Paint dim = new Paint();
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, Rect target) {
            super(context);
            this.target = target;
            hole.set(target.left - config.padding, target.top - config.padding,
                    target.right + config.padding, target.bottom + config.padding);
            dim.setColor(Color.argb(config.alpha, 0, 0, 0));
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(!config.outsideTouchable);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int w = MeasureSpec.getSize(widthSpec);
            int h = MeasureSpec.getSize(heightSpec);
            setMeasuredDimension(w, h);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = (Component) v.getTag();
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();
                int x;
                int y;
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = (int) hole.left - w;
                        y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = (int) hole.right;
                        y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(c.getFitPosition(), hole.left, hole.right, w);
                        y = (int) hole.top - h;
                        break;
                    case Component.ANCHOR_OVER:
                        x = fit(c.getFitPosition(), hole.left, hole.right, w);
                        y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                        break;
                    case Component.ANCHOR_BOTTOM:
                    default:
                        x = fit(c.getFitPosition(), hole.left, hole.right, w);
                        y = (int) hole.bottom;
                        break;
                }
                x += c.getXOffset();
                y += c.getYOffset();
                v.layout(x, y, x + w, y + h);
            }
        }

        private int fit(int fit, float start, float end, int size) {
            if (fit == Component.FIT_END) {
                return (int) end - size;
            } else if (fit == Component.FIT_CENTER) {
                return (int) ((start + end - size) / 2);
            }
            return (int) start;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            if (!config.overlayTarget && !target.isEmpty()) {
                canvas.drawRoundRect(hole, config.corner, config.corner, clear);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (config.outsideTouchable) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && config.autoDismiss) {
                dismiss();
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && config.autoDismiss) {
                dismiss();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }
}
