/*
 * Deletes and copies files byte for byte, catching exceptions and printing them rather than
 * throwing. Callers learn of a failed delete only through deleteFile's false result, and copyFile
 * does not report failure at all.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils2 {
    public static boolean deleteFile(String pathFile) {
        try {
            File file = new File(pathFile);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void copyFile(String oldFilePath, String newFilePath) {
        // A null or empty path on either side returns before any file is touched.
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
            return;
        }
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!newFile.exists()) {
                // createNewFile does not create missing parent directories; it throws instead, and
                // the catch below ends the copy.
                newFile.createNewFile();
            }
            is = new FileInputStream(oldFile);
            // Opens in overwrite mode, so copying onto an existing file replaces its contents.
            fos = new FileOutputStream(newFile, false);
            int len = 0;
            byte[] b = new byte[1024];
            // read may fill less than the 1024-byte buffer, so each pass writes only len bytes; -1
            // marks the end of the stream.
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
