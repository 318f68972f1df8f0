/*
 * Maps URI strings to files in the app's private files directory by their last path segment, then
 * either deletes them or checks that all are present. A string like "a/b/photo.jpg" maps to
 * photo.jpg. An empty array deletes nothing and counts as all present.
 */
package app.device;

import android.net.Uri;

import java.io.File;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class FileUtils {

    public static void deleteFiles(String[] dataArray) {
        for (int i = 0; i < dataArray.length; i++) {
            Uri uri = Uri.parse(dataArray[i]);
            File file = new File(ValtavanApplication.getContext().getFilesDir(), uri.getLastPathSegment());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean allFilesExist(String[] dataArray) {
        for (int i = 0; i < dataArray.length; i++) {
            // Returns at the first missing file.
            if (!fileExists(Uri.parse(dataArray[i]).getLastPathSegment())) {
                return false;
            }
        }
        return true;
    }

    public static boolean fileExists(String fileName) {
        File file = new File(ValtavanApplication.getContext().getFilesDir(), fileName);
        return file.exists();
    }

}
