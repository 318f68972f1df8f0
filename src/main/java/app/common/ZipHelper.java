package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import okhttp3.ResponseBody;

/**
 * Saves downloaded files and unpacks zip archives in the app's files folder. Every name is taken
 * relative to filesDir.
 */
public class ZipHelper {

    private static final int BUFFER_SIZE = 8192;

    public ZipHelper() {
    }

    private static File filesDir() {
        return ValtavanApplication.getContext().getFilesDir();
    }

    /**
     * Writes the body to filesDir/path and returns the file, or null if there is nothing to write
     * or the write fails (a partly written file is removed).
     */
    public File downloadTo(ResponseBody body, String path) {
        if (body == null || path == null) {
            return null;
        }
        File file = new File(filesDir(), path);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file;
        } catch (IOException e) {
            ErrorReporter.reportError(e, path);
            file.delete();
            return null;
        }
    }

    /**
     * Unpacks the zip into filesDir/dir, keeping the folders of the archive. Entries that would
     * land outside that folder are skipped.
     */
    public void unzipTo(File zip, String dir) {
        File target = new File(filesDir(), dir);
        if (!target.exists() && !target.mkdirs()) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String targetPath = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                }
                in.closeEntry();
            }
        } catch (IOException e) {
            ErrorReporter.reportError(e, dir);
        }
    }

    /**
     * Size in bytes of filesDir/name: a file's length, or the total of every file inside a
     * folder. 0 when it does not exist.
     */
    public int fileSize(String name) {
        long size = sizeOf(new File(filesDir(), name));
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * Deletes filesDir/name, a folder with everything in it.
     */
    public void deleteFile(String name) {
        delete(new File(filesDir(), name));
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
