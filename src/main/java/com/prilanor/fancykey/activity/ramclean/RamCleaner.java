/*
 * Asks the system for every running service, groups the service PIDs by the package name of each
 * service's component, and then asks the ActivityManager to kill background processes once for
 * each distinct non-empty package. The grouping map lives only inside one call, so nothing is kept
 * between cleans.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RamCleaner {

    public void cleanMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }

        // Integer.MAX_VALUE is the upper bound on how many services come back, so the list is not
        // cut short.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        Map<String, Set<Integer>> runningProcess = new HashMap<>();
        if (runningServices != null && !runningServices.isEmpty()) {
            for (int i = 0; i < runningServices.size(); i++) {
                ActivityManager.RunningServiceInfo runningProcessInfo = runningServices.get(i);
                // 获得运行在一个进程中的服务信息的PID
                int pid = runningProcessInfo.pid;
                // service 是一个ComponentName对象，其中有pkgName和clsName信息
                String processName = runningProcessInfo.service.getPackageName();
                // A package with several services, e.g. two services with PIDs 101 and 102,
                // becomes one key mapped to {101, 102}, so the loop below calls
                // killBackgroundProcesses once for it, not twice.
                Set<Integer> processSet = runningProcess.get(processName);
                if (processSet == null) {
                    processSet = new HashSet<>();
                    processSet.add(pid);
                    runningProcess.put(processName, processSet);
                } else {
                    processSet.add(pid);
                }
            }
        }

        for (String processName : runningProcess.keySet()) {
            // Empty package names are skipped, so no kill request goes out without a package.
            if (!TextUtils.isEmpty(processName)) {
                activityManager.killBackgroundProcesses(processName);
            }
        }
    }
}
