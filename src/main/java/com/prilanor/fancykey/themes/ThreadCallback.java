/*
 * Callback that takes the running Thread; openThemeApk passes one to PipeUtils.writeInBackground.
 */
package com.prilanor.fancykey.themes;

public interface ThreadCallback {
    public void execute(Thread thread);
}
