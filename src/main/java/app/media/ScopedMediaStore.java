/*
 * Performs the same save, list and delete operations against the scoped media store on Android Q
 * and later. Entries are addressed by relative path instead of an absolute path. saveFile inserts
 * a row that has only RELATIVE_PATH set and then streams the file's bytes into that row through
 * the content resolver. Listing matches the relative path exactly, and delete removes only the row
 * by its id.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScopedMediaStore {
	@TargetApi(Build.VERSION_CODES.Q)
	public static Uri saveFile(Context context, String path, String parent, boolean copyNow) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent);
		String mimeType = MimeTypes.getMimeType(path);
		Uri contentUri = null;
		if (MimeTypes.isImage(mimeType))
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		else if (MimeTypes.isVideo(mimeType))
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// Unsupported types return null before any row is inserted.
		if (contentUri == null)
			return null;

		ContentResolver contentResolver = context.getContentResolver();
		// The row exists before any bytes are copied, so a failed copy must remove the entry
		// again.
		Uri targetUri = contentResolver.insert(contentUri, values);
		if (copyNow) {
			FileInputStream fis = null;
			OutputStream fos = null;
			boolean copied = false;
			try {
				File file = new File(path);
				fis = new FileInputStream(file);
				fos = contentResolver.openOutputStream(targetUri);
				// Copy errors are printed; the entry is removed and the caller receives null.
				FileUtils.copy(fis, fos);
				// copied becomes true only after the copy returns, so any exception leaves it
				// false and triggers the rollback below.
				copied = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so an error while closing one does not
				// prevent the other from being closed.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!copied && targetUri != null) {
				contentResolver.delete(targetUri, null, null);
				targetUri = null;
			}
		}

		return targetUri;
	}

	@TargetApi(Build.VERSION_CODES.Q)
	public static List<MediaItem> queryMediaItems(Context context, Uri contentUri, String mediaType, String folderName) {
		List<MediaItem> results = new ArrayList<>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
			contentUri,
			null,
			MediaStore.Images.Media.RELATIVE_PATH + "=?",
			new String[] {
				mediaType + "/" + folderName
			},
			null
		);

		if (cursor != null && cursor.moveToFirst()) {
			// These lookups use getColumnIndex, which gives -1 instead of throwing when a column
			// is absent.
			int indexId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int indexDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
			int indexMimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
			while (!cursor.isAfterLast()) {
				long id = cursor.getLong(indexId);
				long dateModified = cursor.getLong(indexDate);
				String mimeType = cursor.getString(indexMimeType);
				Uri uri = ContentUris.withAppendedId(contentUri, id);
				// MediaStore dates are in seconds
				results.add(new MediaItem(id, uri, dateModified * 1000, mimeType));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return results;
	}

	@TargetApi(Build.VERSION_CODES.Q)
	public static List<MediaItem> listMediaItems(Context context, String folderName) {
		List<MediaItem> results = new ArrayList<>();
		List<MediaItem> first = queryMediaItems(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, folderName);
		List<MediaItem> second = queryMediaItems(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, folderName);
		results.addAll(first);
		results.addAll(second);
		return results;
	}

	@TargetApi(Build.VERSION_CODES.Q)
	public static void delete(Context context, long id, String mimeType) {
		Uri contentUri = null;
		if (MimeTypes.isImage(mimeType))
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		else if (MimeTypes.isVideo(mimeType))
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(contentUri, "_id=?", new String[] {
			String.valueOf(id)
		});
	}
}
