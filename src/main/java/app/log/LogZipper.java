/*
 * Copies a directory tree into a ZipOutputStream that the caller opens and closes, naming every
 * entry under parentName. zipDirectory writes a root directory entry and hands each child to
 * zipEntry, which recurses into subdirectories and streams files. It then adds an optional
 * screenshot beside them. I/O errors are printed and the walk goes on, so true only means the
 * source existed and had the expected type.
 */
package app.log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import debuglog.DebugLogger;

public class LogZipper {
  public static boolean zipDirectory(File srcFileDir, File screenShot, String parentName,
      ZipOutputStream stream) {
    if (srcFileDir == null || !srcFileDir.exists()) {
      return false;
    }

    if (srcFileDir.isDirectory()) {
      // 先建立一个root文件夹
      ZipEntry zipEntry = new ZipEntry(parentName + File.separator);
      try {
        stream.putNextEntry(zipEntry);
        stream.closeEntry();
      } catch (IOException e) {
        e.printStackTrace();
      }

      File[] listFiles = srcFileDir.listFiles();
      if (listFiles != null) {
        for (File file : listFiles) {
          zipEntry(file, parentName + File.separator + file.getName(), stream);
        }
      }

      if (screenShot != null && screenShot.exists()) {
        // The screenshot is stored directly under parentName, whatever folder it comes from.
        zipEntry(screenShot, parentName + File.separator + screenShot.getName(), stream);
      }

      return true;
    } else {
      DebugLogger.log("srcFileDir is not dir");
    }

    return false;
  }

  public static boolean zipEntry(File file, String entryName, ZipOutputStream stream) {
    if (file == null || !file.exists()) {
      return false;
    }

    if (file.isDirectory()) {
      ZipEntry zipEntry = new ZipEntry(entryName + File.separator);
      try {
        stream.putNextEntry(zipEntry);
        stream.closeEntry();
      } catch (IOException e) {
        e.printStackTrace();
      }

      File[] listFiles = file.listFiles();
      if (listFiles != null) {
        for (File f : listFiles) {
          zipEntry(f, entryName + File.separator + f.getName(), stream);
        }
      }
    } else {
      // 创建zip实体并放入压缩包
      InputStream input = null;
      try {
        input = new BufferedInputStream(new FileInputStream(file));
        ZipEntry zipEntry = new ZipEntry(entryName);
        stream.putNextEntry(zipEntry);
        //读取流并写入压缩包
        int temp;
        // Copies in 1024-byte chunks; read returns -1 at end of file, and only the count actually
        // read is written.
        byte[] buffer = new byte[1024];
        while ((temp = input.read(buffer, 0, buffer.length)) != -1) {
          stream.write(buffer, 0, temp);
        }
        stream.closeEntry();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return true;
  }
}
