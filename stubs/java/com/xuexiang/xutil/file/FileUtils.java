package com.xuexiang.xutil.file;

import java.io.File;

/** Stand-in for XUtil's FileUtils (not served by any registry). */
public final class FileUtils {

    private FileUtils() {
    }

    /** The file at this path, or null for a blank path. */
    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }
}
