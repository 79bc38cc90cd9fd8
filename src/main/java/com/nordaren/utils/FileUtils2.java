/*
 * Helpers for the file system: copying a file, creating directories or files along with their
 * parents, recursive delete, building a path under the app's files directory, checking free space,
 * and Java serialization of one object to and from a file. Most methods report failure by
 * returning false or null after printing the stack trace, not by throwing. hasEnoughSpace picks
 * which free-space figure to use by matching the path against the external storage root or the
 * data directory root.
 */
package com.nordaren.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import logging.Logger2;

public class FileUtils2 {
    public static boolean copyFile(String srcFile, String descFile) {
        File f = new File(srcFile);
        // A missing source returns false before any stream opens, so no destination file is
        // created.
        if (!f.exists()) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(descFile);
            // Copying runs in chunks of this size; read can return fewer bytes, so each write
            // takes only len bytes.
            int Length = 1444;
            byte bytes[] = new byte[Length];
            int len = -1;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    public static boolean createParentDirs(String path , boolean has_file){
        int end_index = path.lastIndexOf(File.separator);
        // With has_file, the last segment is dropped only if it is non-empty and holds a dot, so
        // "/a/b/c.txt" creates "/a/b" while "/a/b/c" creates "/a/b/c" itself.
        if(has_file  && end_index != -1 && end_index != path.length() -1 && path.substring(end_index+1,path.length()).contains(".")){
            path = path.substring(0,end_index);
        }
        File dir = new File(path);
        // A path that already exists counts as success, even when it is a plain file.
        if(!dir.exists()){
            if(!dir.mkdirs()){
                Logger2.debug("createDir","  path.mkdirs error!! path:" + dir);
                return false;
            }
        }
        return true;
    }
    /**
     * 创建文件，并连带创建所有父目录
     *
     */
    public static boolean createFileWithParents(String filePath) {

        File file = new File(filePath);

        File parent = file.getParentFile();

        // filePath needs a parent directory, because a bare name such as "x.txt" gives a null
        // parent here.
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }

        // A file that already exists gives true and is left untouched.
        if (!file.exists()) {
            try {
                boolean result = file.createNewFile();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean deleteRecursively(String filePath) {

        File file = new File(filePath);
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            // Children go first because File.delete fails on a non-empty directory; only the final
            // delete decides the result, so any child that remains makes it false.
            if (files != null && files.length != 0) {
                for (File tmp : files) {
                    deleteRecursively(tmp.getAbsolutePath());
                }
                return file.delete();
            } else {
                return file.delete();
            }
        } else {
            return file.delete();
        }
    }



    public static String genCloudGuideImagePath(Context context, String fileName){

        // For fileName "a.png" this gives <filesDir>/app_common_conf/no_cloud_guide/image/a.png;
        // if getFilesDirPath returns "", the path starts at "/".
        String cloud_guide_path = String.format("%s/app_common_conf/no_cloud_guide/image/%s",getFilesDirPath(context),fileName);
        Logger2.info("genCloudGuideImageFilePath() cloud_guide_path = " + cloud_guide_path);
        FileUtils3.ensureParentDirectory(cloud_guide_path);

        return cloud_guide_path;
    }

    public static String getFilesDirPath(Context appContext){
        File target = appContext.getFilesDir();
        if(target == null){
            return "";
        }
        return target.getAbsolutePath();
    }

    public static long getDataFreeMb(){
        android.os.StatFs sf = new android.os.StatFs( Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        // Block size times available blocks gives bytes, and the two divisions by 1024 turn that
        // into whole megabytes, rounded down.
        return blockSize*sf.getAvailableBlocks()/1024/1024;
    }

    public static long getSdFreeMb(){
        File path = Environment.getExternalStorageDirectory();
        android.os.StatFs sf = new android.os.StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();
        return blockSize*blockCount/1024/1024;
    }

    public static boolean hasEnoughSpace(String path, int needed){
        // The match uses contains and tests external storage first; a path under neither root
        // returns false.
        if(path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
            Logger2.debug("SDFREE","--------1------- "+ getSdFreeMb()  + "===" + needed);
            return getSdFreeMb() >= needed;
        }else if(path.contains(Environment.getDataDirectory().getAbsolutePath())){
            Logger2.debug("SDFREE","-------2-------- "+ getSdFreeMb()  + "===" + needed);
            if(getDataFreeMb() >= needed){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * 判断文件是否存在
     *
     */
    public static boolean fileExists(String filePath) {
        File f = new File(filePath);
        return f.exists();

    }
    public static Object readObject(String filename) {
        File file = new File(filename);
        // A missing path or a directory gives null, and so does any read or class-lookup error.
        if (file.exists() && !file.isDirectory()) {
            try {
                FileInputStream fileIn = new FileInputStream(file);
                ObjectInputStream oos = new ObjectInputStream(fileIn);
                Object t = oos.readObject();
                oos.close();
                return t;

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void writeObject(Object t, String filename) {
        File file = new File(filename);
        // Only an existing file is overwritten; a path with no file yet is skipped without notice,
        // so the caller must create it first, for example with createFileWithParents.
        if (file.exists() && !file.isDirectory()) {
            FileOutputStream fileOut;
            try {
                fileOut = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fileOut);
                oos.writeObject(t);
                oos.flush();
                oos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
