/*
 * Creates missing directories: ensureDirectory returns true if dir exists or mkdirs succeeds, and
 * ensureParentDirectory returns false for a null path or one with no parent component.
 */
package com.nordaren.utils;

import java.io.File;

public class FileUtils3 {
    public static boolean ensureDirectory(File dir) {
        return dir != null && (dir.exists() || dir.mkdirs());
    }

    public static boolean ensureParentDirectory(String str) {
        if (str == null) {
            return false;
        }
        File parent = new File(str).getParentFile();
        if (parent == null) {
            return false;
        }
        if (!parent.exists()) {
            return ensureDirectory(parent);
        }
        return true;
    }
}
