package com.nordaren.utils;

import java.io.File;

/**
 * File checks.
 */
public class FileUtils {
    public static boolean isFileExist(String path) {
        // null gives false; a directory at path also counts as existing.
        return path != null && new File(path).exists();
    }
}
