/*
 * Collects touch samples from MotionEvents into a raw buffer and derives an evenly spaced smooth
 * buffer from them, with the spacing taken from the TrailStyle. recordEvent feeds every MOVE
 * sample straight into both buffers. accumulateEvent stores historical samples and fills the
 * smooth buffer only once the summed travel passes minDistance. recordEvent never clears anything,
 * so the caller resets between strokes. Both buffers are handed out directly through their
 * getters.
 */
package com.prilanor.fancykey.keyboard.trail;

import android.view.MotionEvent;

import com.prilanor.fancykey.FancyKeyApplication;

public class TrailRecorder {

    private TrailStyle style;

    private TouchPointBuffer rawPoints = new TouchPointBuffer(256);
    private TouchPointBuffer smoothPoints = new TouchPointBuffer(256);

    private int minDistance;
    private float totalDistance = 0;

    public TrailRecorder(TrailStyle style) {
        this.style = style;
        // Integer division runs before the 1.6 factor: a display 1080 px wide gives 108 * 1.6 =
        // 172.8, stored as 172.
        minDistance = (int) (FancyKeyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels / 10 * 1.6);
    }

    /**
     * Returns true when the gesture ends on up, pointer up or cancel; a cancel adds no final
     * point. DOWN records nothing, so the first MOVE sample becomes the smooth trail's starting
     * point.
     */
    public boolean recordEvent(MotionEvent event, int pointerIndex) {

        boolean actionCompleted = false;

        int action = event.getActionMasked();
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                actionCompleted = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                rawPoints.add(x, y);
                actionCompleted = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical samples go in first so points stay in time order ahead of the event's
                // current position.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(pointerIndex, i);
                    float hy = event.getHistoricalY(pointerIndex, i);
                    rawPoints.add(hx, hy);
                    interpolateTo(hx, hy);
                }

                rawPoints.add(x, y);
                interpolateTo(x, y);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
        }

        return actionCompleted;
    }

    public boolean accumulateEvent(MotionEvent event, int pointerIndex) {

        int action = event.getActionMasked();
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        // Measured from the last raw point stored before this event's points are added; with an
        // empty buffer it adds 0.
        totalDistance += distanceToLast(x, y);

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                // Clearing here also zeroes totalDistance, so the threshold test below reports
                // false for an ending event.
                reset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the batched historical samples are stored; the event's current x, y counts
                // toward the distance but is not added.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(pointerIndex, i);
                    float hy = event.getHistoricalY(pointerIndex, i);
                    rawPoints.add(hx, hy);
                }
                break;
        }

        boolean needShow;

        // Once over the threshold, every raw point is replayed through interpolateTo on each call;
        // points within one sample distance of the last smooth point add nothing.
        if (totalDistance > minDistance) {
            for (int j = 0; j < rawPoints.getSize(); j++)
                interpolateTo(rawPoints.getPoint(j).x, rawPoints.getPoint(j).y);
            needShow = true;
        } else
            needShow = false;

        return needShow;
    }

    public TouchPointBuffer getSmoothPoints() {
        return smoothPoints;
    }

    public TouchPointBuffer getRawPoints() {
        return rawPoints;
    }

    public TrailStyle getStyle() {
        return style;
    }

    public void setStyle(TrailStyle style) {
        this.style = style;
    }

    public void reset() {
        totalDistance = 0;
        rawPoints.setSize(0);
        smoothPoints.setSize(0);
    }

    // fills the gap to the given point with points spaced by the style's sample distance
    public void interpolateTo(float xn, float yn) {
        // The first point is taken as is and becomes the anchor for later gaps.
        if (smoothPoints.getSize() == 0) {
            smoothPoints.add(xn, yn);
            return;
        }
        float x0 = smoothPoints.getLast().getX();
        float y0 = smoothPoints.getLast().getY();
        float dx = xn - x0;
        float dy = yn - y0;
        double dist = Math.hypot(dx, dy);
        // A gap no larger than the sample distance adds nothing, so the anchor stays put and short
        // moves build up until they exceed it.
        if (dist > style.getSampleDistance()) {
            // The step count is rounded, so the spacing is close to the sample distance but not
            // exact. Example: a gap of 25 with sample distance 10 gives count 3 and points at
            // 8.33, 16.67 and 25; the last point lands exactly on the target.
            int count = (int) (dist / style.getSampleDistance() + 0.5);
            for (int i = 0; i < count; i++) {
                float f = (i + 1f) / count;
                smoothPoints.add(x0 + dx * f, y0 + dy * f);
            }
        }
    }

    private float distanceToLast(int x, int y) {
        float dist;
        if (rawPoints.getSize() == 0)
            dist = 0;
        else {
            int i = rawPoints.getSize() - 1;
            dist = (float) Math.hypot(x - rawPoints.getPoint(i).x,
                                      y - rawPoints.getPoint(i).y);
        }
        return dist;
    }

}
