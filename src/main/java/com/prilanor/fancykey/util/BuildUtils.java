package com.prilanor.fancykey.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class BuildUtils {

    /**
     * A release build is one that is not debuggable.
     */
    public static boolean isReleaseBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
