/*
 * Follows each touch pointer by id, remembering the key it is on and the points it has passed.
 * Every press and release is mirrored into the shared ModifierState, and the KeyboardView is asked
 * to redraw the affected key. press starts or restarts a pointer, replaceKey moves it to another
 * key, and release ends it. Pointer entries are kept and reused rather than removed.
 */
package com.prilanor.fancykey.keyboard;

import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.keyboard.views.KeyboardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchTracker {

    public static class PointerState {
        Key key;
        boolean pressed;
        List<FloatPoint> points = new ArrayList<>();
    }

    /**
     * Holds one entry per pointer id that has ever been pressed; entries stay after release with
     * pressed set to false.
     */
    private HashMap<Integer, PointerState> pointers = new HashMap<>();
    private ModifierState modifierState;
    private KeyboardView keyboardView;
    private boolean active = false;

    public TouchTracker(ModifierState modifierState, KeyboardView keyboardView) {
        this.modifierState = modifierState;
        this.keyboardView = keyboardView;
    }

    public void releasePointersExcept(int id) {
        for (Map.Entry<Integer, PointerState> me : pointers.entrySet()) {
            if (me.getKey() != id) {
                release(me.getKey());
            }
        }
    }

    public void releaseAll() {
        for (Integer id : pointers.keySet()) {
            release(id);
        }
    }

    /**
     * Unknown or already-released ids are ignored. The key is unmarked and redrawn before the
     * reference is cleared.
     */
    public void release(int id) {
        PointerState ps = pointers.get(id);
        if (ps != null && ps.pressed) {
            ps.pressed = false;
            ps.points.clear();
            modifierState.setKeyPressed(ps.key, false);
            keyboardView.invalidateKey(ps.key);
            ps.key = null;
        }
    }

    public List<Integer> getPressedPointers() {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, PointerState> me : pointers.entrySet()) {
            if (me.getValue().pressed) {
                result.add(me.getKey());
            }
        }
        return result;
    }

    /**
     * The id must have been pressed at least once; otherwise the lookup finds no state.
     */
    public Key getPointerKey(int id) {
        return pointers.get(id).key;
    }

    public void press(int id, Key key, FloatPoint point) {
        if (!pointers.containsKey(id)) {
            pointers.put(id, new PointerState());
        }

        PointerState ps = pointers.get(id);

        ps.key = key;
        ps.pressed = true;
        // Points accumulate until release clears them.
        ps.points.add(point);
        modifierState.setKeyPressed(key, true);
        keyboardView.invalidateKey(key);
    }

    /**
     * Returns false when the pointer is not pressed or is already on this key; the point is not
     * recorded either way.
     */
    public boolean replaceKey(int id, Key key, FloatPoint point) {
        PointerState ps = pointers.get(id);
        if (ps != null && ps.pressed && ps.key != key) {
            modifierState.setKeyPressed(ps.key, false);
            modifierState.setKeyPressed(key, true);

            keyboardView.invalidateKey(ps.key);
            keyboardView.invalidateKey(key);

            ps.key = key;

            return true;
        }

        return false;
    }

    public void releaseWithPoint(int id, Key key, FloatPoint point) {
        release(id);
    }

    /**
     * Valid only while the pointer holds at least one point, that is, after press and before
     * release.
     */
    public FloatPoint getLastPoint(int id) {
        List<FloatPoint> points = pointers.get(id).points;
        return points.get(points.size() - 1);
    }

    public boolean isPressed(int id) {
        PointerState ps = pointers.get(id);
        return ps != null && ps.pressed;
    }

}
