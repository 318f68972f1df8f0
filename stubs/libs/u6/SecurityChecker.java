// A stand-in of the unidentified device-security library u6 for this build: only the member the
// app calls, with a basic root check in place of the library's own detection.
package u6;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class SecurityChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"
    };

    private SecurityChecker() {
    }

    /**
     * True on a test-keys build or when a su binary or Superuser app is present.
     */
    public static boolean isThreatDetected(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
