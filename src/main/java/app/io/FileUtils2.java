/*
 * Static file helpers: a stream copy, directory creation for a directory or a file's parent,
 * recursive deletion, and an existence check. Each helper reports its outcome as a boolean rather
 * than throwing, and null input gives false in most of them. ensureDirectoryPath and
 * ensureParentDirectory both build on ensureDirectory, and deleteFile and deleteFilePath both
 * build on deleteRecursive.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
    /**
     * 拷贝文件
     */
    public static boolean copyFile(File srcFile, File destFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcFile);
            // Opening the output truncates any existing destination before any byte is copied, so
            // a copy that fails partway leaves a partial file behind.
            os = new FileOutputStream(destFile);
            // The copy moves 4 KiB at a time; a 10 KiB file takes three reads of 4096, 4096 and
            // 2048 bytes, then a read of -1 ends the loop.
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while opening, reading, writing or flushing returns false, and the
            // finally block still closes whichever streams were opened.
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // A failure while closing is only printed and does not change the result, so
                    // true can come back even if the final close fails.
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 确保目录存在。
     */
    public static boolean ensureDirectory(File directory) {
        boolean ensured = true;
        if (directory != null) {
            if (!directory.exists()) {
                // mkdirs also creates missing ancestors; the path already existing counts as
                // success without a call.
                ensured = directory.mkdirs();
            }
        } else {
            ensured = false;
        }
        return ensured;
    }

    /**
     * 确保目录存在。
     */
    public static boolean ensureDirectoryPath(String directoryPath) {
        boolean ensured;
        if (directoryPath != null) {
            File directory = new File(directoryPath);
            ensured = ensureDirectory(directory);
        } else {
            ensured = false;
        }
        return ensured;
    }

    /**
     * 确保上级目录
     */
    public static boolean ensureParentDirectory(String filePath) {
        boolean ensured = true;
        if (filePath != null) {
            File f = new File(filePath);
            File dir = f.getParentFile();
            // A bare name such as "a.txt" has no parent, so the result is false; "/data/x/a.txt"
            // ensures "/data/x".
            if (dir == null) {
                ensured = false;
            } else {
                if (!dir.exists()) {
                    ensured = ensureDirectory(dir);
                }
            }
        } else {
            ensured = false;
        }
        return ensured;
    }

    /**
     * 删除文件或目录。
     */
    public static boolean deleteFile(File file) {
        return deleteRecursive(file, true);
    }

    /**
     * 递归删除文件或目录。
     */
    public static boolean deleteRecursive(File f, boolean includeSelf) {
        // A null or missing file leaves this true, so deleting something already gone reports
        // success.
        boolean deleted = true;
        if (f != null) {
            if (f.exists()) {
                if (f.isDirectory()) {
                    File[] sub = f.listFiles();
                    if (sub != null && sub.length > 0) {
                        // 递归删除文件或子目录
                        for (File channel : sub) {
                            // Results from children are ignored and each child is always removed
                            // along with its contents, so includeSelf only affects the top
                            // directory.
                            deleteRecursive(channel, true);
                        }
                        // 删除当前目录
                        if (includeSelf) {
                            // A directory deletes only once it is empty, so if any child failed to
                            // go, f.delete() returns false and so does the method.
                            deleted = f.delete();
                        }
                    } else {
                        // 当前为空目录
                        if (includeSelf) {
                            deleted = f.delete();
                        }
                    }
                } else {
                    // 当前为文件
                    deleted = f.delete();
                }
            }
        }
        return deleted;
    }

    /**
     * 删除文件或目录。
     */
    public static boolean deleteFilePath(String filePath) {
        // filePath must not be null, since new File(null) throws NullPointerException.
        File f = new File(filePath);
        return deleteFile(f);
    }

    /**
     * 判断文件路径是否存在文件或目录。
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        // Null and empty paths return false without touching the file system.
        if (path != null && !path.isEmpty()) {
            exists = new File(path).exists();
        }
        return exists;
    }
}
