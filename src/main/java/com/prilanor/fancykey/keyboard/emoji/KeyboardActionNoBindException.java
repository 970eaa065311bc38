/*
 * Checked exception. The one-argument constructor sets the fixed message "KeyboardActionListener
 * Not Binding".
 */
package com.prilanor.fancykey.keyboard.emoji;

public class KeyboardActionNoBindException extends Exception {
    public KeyboardActionNoBindException() {
        super();
    }

    public KeyboardActionNoBindException(String error){
        super("KeyboardActionListener Not Binding");
    }
}
