/*
 * Serializable record of when the clean task was last shown and how many times it has been shown
 * that day, so a caller can cap daily shows and use isNewDay to tell when the count should start
 * over.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.text.format.DateUtils;

import java.io.Serializable;

public class CleanTaskDailyRecord implements Serializable {


    /** 上次显示的时间戳 */
    private long lastShowTimeStamp;

    /** 当天显示的次数*/
    private int dailyShowTimes;

    public long getLastShowTimeStamp() {
        return lastShowTimeStamp;
    }

    public void setLastShowTimeStamp(long lastShowTimeStamp) {
        this.lastShowTimeStamp = lastShowTimeStamp;
    }

    public int getDailyShowTimes() {
        return dailyShowTimes;
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    public void increaseShowTimes() {
        dailyShowTimes += 1;
    }

    public void reset() {
        dailyShowTimes = 0;
        lastShowTimeStamp = 0;
    }

    /**
     * Compares against the current local day; after reset the timestamp is 0, so this returns true
     * until a new time is set.
     */
    public boolean isNewDay() {
        return !DateUtils.isToday(lastShowTimeStamp);
    }
}
