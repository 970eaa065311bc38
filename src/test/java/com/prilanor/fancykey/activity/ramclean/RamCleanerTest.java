package com.prilanor.fancykey.activity.ramclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RamCleanerTest {

    @Test
    public void cleanMemoryKillsThePackageOfARunningService() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.pid = 42;
        info.service = new ComponentName("com.example.busy", "com.example.busy.Worker");
        services.add(info);
        shadowOf(am).setServices(services);

        new RamCleaner().cleanMemory(context);

        assertEquals("com.example.busy", shadowOf(am).getBackgroundPackage());
    }
}
