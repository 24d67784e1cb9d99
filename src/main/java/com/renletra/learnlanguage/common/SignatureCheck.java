/*
 * Gives an MD5 hex fingerprint of the app's first signing certificate, or of the package name when
 * none is available, and tells whether the running build is marked debuggable.
 */
package com.renletra.learnlanguage.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * Reads the app's signing certificate and debug flag.
 */
public class SignatureCheck {

    /**
     * MD5 hex (32 chars) of the first signing certificate. Without one (an unsigned run), the
     * package name is hashed instead.
     */
    public static String getSignInfo(Context context) {
        try {
            // GET_SIGNATURES fills packageInfo.signatures; only index 0 is hashed, so any further
            // signers have no effect on the result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                return EncryptUtils.encryptMD5ToString(packageInfo.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also reached after NameNotFoundException, so a fingerprint string is always returned.
        return EncryptUtils.encryptMD5ToString(context.getPackageName());
    }

    public static boolean isApkInDebug(Context context) {
        // FLAG_DEBUGGABLE is set when the installed build is marked debuggable in its manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
