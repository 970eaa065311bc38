package com.prilanor.fancykey.keyboard.emoji;

/**
 * One emoji-art entry: multi-line text made of emojis, its height in lines and its category.
 */
public class EmojiArt {
    private String text;
    private int height;
    private String category;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
