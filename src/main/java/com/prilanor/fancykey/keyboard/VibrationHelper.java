/*
 * Runs short haptic pulses off the calling thread, scaling their length from the user's vibration
 * level. vibrate() queues the work on a single-thread executor, recreated if it has been shut
 * down, so pulses run one after another. The vibrator service is fetched lazily on first use.
 */
package com.prilanor.fancykey.keyboard;

import android.content.Context;
import android.os.Vibrator;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UserSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VibrationHelper {

    private ExecutorService executor;
    private Vibrator vibrator;

    private void initVibrator(){
        vibrator = (Vibrator) FancyKeyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(){
        if(executor==null||executor.isShutdown()){executor= Executors.newSingleThreadExecutor();}
        executor.submit(new Runnable() {
            @Override
            public void run() {vibrateWithSetting();}
        });
    }
    private void vibrateWithSetting(){
        float level = UserSettings.getInstance().getEffectiveVibrationLevel();
        try {vibrate(level);} catch (SecurityException ex){
            com.orhanobut.logger.Logger.e(ex.getLocalizedMessage());}
    }



    /**
     * Levels at or below 0 do nothing, and levels above 10 are divided by 10. For example, 50
     * becomes 5 and gives a 55 ms pulse, while 8 gives 88 ms.
     */
    public void vibrate(float level) {
        if(vibrator==null){initVibrator();}
        if(level<=0){
            return;
        }
        if(level>10){
            level=level/10;
        }
        if (vibrator != null && level > 0f) {
            try {
                vibrator.vibrate((long) (11.0F * level));
            }catch (Exception e){
                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            }
        }
    }
}
