/*
 * Registers local image and video files in the device media store by absolute path under external
 * storage, lists the entries of one folder, and deletes entries together with their files.
 * saveFile builds a row from the file's metadata and uses the MIME type guessed by MimeTypes to
 * choose the image or video collection. It inserts the row and can then copy the file to the
 * registered path. listMediaItems runs queryMediaItems once for pictures and once for movies.
 * delete reads a row's stored path before removing the row, so that it can remove the file
 * afterwards.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.io.FileUtils2;

public class LegacyMediaStore {
	/**
	 * Returns null without inserting anything when the extension maps to neither images nor
	 * videos. For example, "/tmp/a.JPG" becomes "image/jpeg" and goes to the images collection.
	 */
	public static Uri saveFile(Context context, String path, String parent, boolean copyNow) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// File times are in milliseconds and the media store keeps seconds, so 5000 ms is stored
		// as 5.
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		// When the path has no "/", lastIndexOf gives -1, so the whole path is used as the file
		// name.
		String filename = path.substring(path.lastIndexOf("/") + 1);
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + parent;
		// dir and filename are joined without a separator, so parent must end in "/" to name a
		// directory. For example, "Pictures/App/" plus "a.jpg" gives ".../Pictures/App/a.jpg".
		String realPath = dir + filename;
		values.put(MediaStore.MediaColumns.DATA, realPath);
		String mimeType = MimeTypes.getMimeType(path);
		Uri contentUri = null;
		if (MimeTypes.isImage(mimeType))
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		else if (MimeTypes.isVideo(mimeType))
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		if (contentUri == null)
			return null;

		ContentResolver contentResolver = context.getContentResolver();
		// insert may return null; the null check in the rollback below keeps delete from being
		// called with it.
		Uri uri = contentResolver.insert(contentUri, values);
		if (copyNow) {
			// the file itself is copied to the path registered in the media store
			FileUtils2.ensureParentDirectory(realPath);
			if (!FileUtils2.copyFile(new File(path), new File(realPath)) && uri != null) {
				// a failed copy removes the entry again, so the caller gets null
				contentResolver.delete(uri, null, null);
				uri = null;
			}
		}
		return uri;
	}

	/**
	 * The LIKE pattern matches any DATA path that contains "mediaType/folderName". For example,
	 * "Pictures/App" matches ".../Pictures/App/a.jpg" and also ".../Pictures/AppOld/b.jpg". A null
	 * cursor or an empty result gives an empty list.
	 */
	public static List<MediaItem> queryMediaItems(Context context, Uri contentUri, String mediaType, String folderName) {
		List<MediaItem> results = new ArrayList<>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
			contentUri,
			null,
			MediaStore.Images.Media.DATA + " like ?",
			new String[] {
				"%" + mediaType + "/" + folderName + "%"
			},
			null
		);
		if (cursor != null && cursor.moveToFirst()) {
			// _ID and DATE_MODIFIED must exist or this throws; the MIME type and data columns use
			// getColumnIndex, which gives -1 when a column is missing.
			int indexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			int indexDate = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
			int indexMimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
			int indexData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			while (!cursor.isAfterLast()) {
				long id = cursor.getLong(indexId);
				long dateModified = cursor.getLong(indexDate);
				String mimeType = cursor.getString(indexMimeType);
				cursor.getString(indexData);
				Uri uri = ContentUris.withAppendedId(contentUri, id);
				// MediaStore dates are in seconds
				results.add(new MediaItem(id, uri, dateModified * 1000, mimeType));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return results;
	}

	public static List<MediaItem> listMediaItems(Context context, String folderName) {
		List<MediaItem> results = new ArrayList<>();
		// Images come first and videos follow, so the combined list is not sorted by date.
		List<MediaItem> first = queryMediaItems(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, folderName);
		List<MediaItem> second = queryMediaItems(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, folderName);
		results.addAll(first);
		results.addAll(second);
		return results;
	}

	/**
	 * The MIME type only selects the collection; the row itself is found by id.
	 */
	public static void delete(Context context, long id, String mimeType) {
		Uri contentUri = null;
		if (MimeTypes.isImage(mimeType))
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		else if (MimeTypes.isVideo(mimeType))
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
			contentUri,
			null,
			"_id=?",
			new String[] {
				String.valueOf(id)
			},
			null
		);
		// With no matching row the method closes the cursor and returns without deleting.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		// The path is read before the row is deleted, because it can no longer be looked up once
		// the row is gone.
		String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
		cursor.close();
		contentResolver.delete(contentUri, "_id=?", new String[] {
			String.valueOf(id)
		});

		FileUtils2.deleteFilePath(dataPath);
	}
}
