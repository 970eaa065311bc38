/*
 * A serializable record of an emoji string and its use count. addFrequecy adds one, or n, through
 * setFrequecy; n may be negative, and long overflow wraps around.
 */
package com.prilanor.fancykey.keyboard.emoji;

import java.io.Serializable;

public class EmojiFrequecy implements Serializable {
    private String emoji;
    private long frequecy;

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public long getFrequecy() {
        return frequecy;
    }

    public void setFrequecy(long frequecy) {
        this.frequecy = frequecy;
    }
    
    public void addFrequecy() {
        this.setFrequecy(this.frequecy+(1));
    }

    public void addFrequecy(int n) {
        this.setFrequecy(this.frequecy+(n));
    }
}
