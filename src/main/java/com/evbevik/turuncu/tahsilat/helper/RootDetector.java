/*
 * Reports root by checking the build tags first and then probing a fixed list of file paths,
 * stopping at the first hit.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or a su binary or the
 * Superuser app in the places Android keeps them.
 */
public class RootDetector {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    /**
     * Static and stateless, so each call repeats every check. It returns false only when the tags
     * lack "test-keys" and none of the paths exists.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
