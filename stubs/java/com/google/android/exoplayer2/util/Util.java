/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.security.NetworkSecurityPolicy;

public final class Util {
    /** False when a URI is plain http to a host that the app's network security policy closes. */
    public static boolean checkCleartextTrafficPermitted(Uri... uris) {
        for (Uri uri : uris) {
            // Unlike ExoPlayer, no API 24 check guards this per-host policy call.
            if ("http".equals(uri.getScheme())
                    && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost())) {
                return false;
            }
        }
        return true;
    }

    /** Asks for READ_EXTERNAL_STORAGE when a URI is a local file and it is not granted; true when asked. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            if ((scheme == null || scheme.isEmpty() || "file".equals(scheme))
                    && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
    }
}
