/*
 * Tracks shift and caps values plus the set of keys currently held down.
 */
package com.prilanor.fancykey.keyboard;

import java.util.HashSet;

public class ModifierState {
    private int shiftState = 0;
    /**
     * Membership follows Key's equals and hashCode.
     */
    private HashSet<Key> pressedKeys = new HashSet<>();
    private int capsState = 0;

    public int getCapsState() {
        return capsState;
    }

    public void setCapsState(int capsState) {
        this.capsState = capsState;
    }

    public int getShiftState() {
        return shiftState;
    }

    public void setShiftState(int shiftState) {
        this.shiftState = shiftState;
    }

    public boolean isShifted() {
        return getShiftState() != 0;
    }

    /**
     * Locked toggling flips between 0 and 2, so state 1 also goes to 2. Unlocked toggling turns
     * any nonzero state to 0 and turns 0 into 1.
     */
    public void toggleShift(boolean locked) {
        if (locked) {
            shiftState = shiftState != 2 ? 2 : 0;
        } else {
            shiftState = shiftState != 0 ? 0 : 1;
        }
    }

    public void setKeyPressed(Key key, boolean pressed) {
        if (pressed) {
            pressedKeys.add(key);
        } else {
            pressedKeys.remove(key);
        }
    }

    public boolean isKeyPressed(Key key) {
        return pressedKeys.contains(key);
    }

}
