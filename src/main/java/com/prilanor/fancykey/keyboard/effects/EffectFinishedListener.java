/*
 * Callback that TapEffectController fires once its running effects have all ended.
 */
package com.prilanor.fancykey.keyboard.effects;

public interface EffectFinishedListener {
    void onFinished();
}
