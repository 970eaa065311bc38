/*
 * Maps theme button image keys to integer state values in one shared static HashMap, filled by the
 * static block when the class first loads. The map is public and mutable, so any code may read or
 * change it at run time, and get returns null for a key not listed here.
 */
package com.prilanor.fancykey.themes;

import java.util.HashMap;
import java.util.Map;

public class ButtonStateTable {
    public static Map<String, Integer> stateTable = new HashMap<String, Integer>();

    static {
        // Menu icons come in pairs: each plain key maps to 0 and its _SELECTED form to 1.
        stateTable.put(Theme.ICON_MENU_FONTSTYLE, 0);
        stateTable.put(Theme.ICON_MENU_FONTSTYLE_SELECTED, 1);
        stateTable.put(Theme.ICON_MENU_KEYBOARD, 0);
        stateTable.put(Theme.ICON_MENU_KEYBOARD_SELECTED, 1);
        stateTable.put(Theme.ICON_MENU_EMOJI, 0);
        stateTable.put(Theme.ICON_MENU_EMOJI_SELECTED, 1);
        stateTable.put(Theme.ICON_MENU_EMOJIART, 0);
        stateTable.put(Theme.ICON_MENU_EMOJIART_SELECTED, 1);
        stateTable.put(Theme.ICON_MENU_SETTINGS, 0);
        stateTable.put(Theme.ICON_MENU_SETTINGS_SELECTED, 1);
        stateTable.put(Theme.ICON_MENU_KBDOWN, 0);
        stateTable.put(Theme.ICON_MENU_KBDOWN_SELECTED, 1);

        // Key buttons map their plain image to 3 and the _pressed image to 0, except capslock,
        // whose two images both map to 3.
        stateTable.put("kb_btnimage_enter", 3);
        stateTable.put("kb_btnimage_enter_pressed", 0);
        stateTable.put("kb_btnimage_search", 3);
        stateTable.put("kb_btnimage_search_pressed", 0);
        stateTable.put("kb_btnimage_goto", 3);
        stateTable.put("kb_btnimage_goto_pressed", 0);
        stateTable.put("kb_btnimage_delete", 3);
        stateTable.put("kb_btnimage_delete_pressed", 0);
        stateTable.put("kb_btnimage_space", 3);
        stateTable.put("kb_btnimage_space_pressed", 0);
        stateTable.put("kb_btnimage_capslock", 3);
        stateTable.put("kb_btnimage_capslock_pressed", 3);
        stateTable.put("kb_btnimage_capslocktap", 0);

        stateTable.put("fs_selected", 1);
        stateTable.put("kb_hint", 4);
        //ekb table
        stateTable.put("ekb_tab_tag", 4);
        stateTable.put("ekb_tab_tag_selected", 4);
    }
}
