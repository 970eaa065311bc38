package com.prilanor.fancykey.customization;

/**
 * One tab of the theme editor's tool pager: the shown title and the tag that picks the tool
 * fragment. The key is the same tag; the editor's pager caches its fragments by it.
 */
public class ToolItem {

    private final String title;
    private final String tag;

    public ToolItem(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return tag;
    }
}
