/*
 * Stand-in for the RootBeer library's com.scottyab.rootbeer.RootBeer. The library's own checks
 * also run programs and read files of whatever machine it runs on; this one makes only the device
 * checks, through the Android APIs: a build signed with test keys, a known root manager app
 * installed, or an "su" program in one of Android's system paths.
 */
package com.scottyab.rootbeer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class RootBeer {

    /** Apps that hand out root. */
    private static final String[] ROOT_MANAGER_PACKAGES = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
    };

    /** Android folders an su program is put in. */
    private static final String[] SU_PATHS = {
            "/system/bin/",
            "/system/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
    };

    private final Context context;

    public RootBeer(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        return detectTestKeys() || detectRootManagementApps() || checkForSuBinary();
    }

    private boolean detectTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private boolean detectRootManagementApps() {
        PackageManager pm = context.getPackageManager();
        for (String packageName : ROOT_MANAGER_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private boolean checkForSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
