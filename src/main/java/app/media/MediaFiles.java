/*
 * Routes each media operation to the scoped or the legacy store, choosing per call from
 * ScopedStorageSupport.isScoped(), and reads one media row by its URI. Both stores return the same
 * MediaItem type, so callers do not depend on which path ran.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import app.storage.ScopedStorageSupport;

public class MediaFiles {
	/**
	 * Always passes copyNow as true. The result is null when the type is unsupported or the copy
	 * fails.
	 */
	public static Uri saveFile(Context context, String path, String parent) {
		if (ScopedStorageSupport.isScoped()) {
			return ScopedMediaStore.saveFile(context, path, parent, true);

		} else {
			return LegacyMediaStore.saveFile(context, path, parent, true);
		}
	}

	public static void deleteMedia(Context context, long id, String mimeType) {
		if (ScopedStorageSupport.isScoped()) {
			ScopedMediaStore.delete(context, id, mimeType);

		} else {
			LegacyMediaStore.delete(context, id, mimeType);
		}
	}

	/**
	 * parent is used as the folder name under both Pictures and Movies.
	 */
	public static List<MediaItem> listMedia(Context context, String parent) {
		if (ScopedStorageSupport.isScoped()) {
			return ScopedMediaStore.listMediaItems(context, parent);

		} else {
			return LegacyMediaStore.listMediaItems(context, parent);
		}
	}

	/**
	 * Returns null when the query gives no cursor or no row. Only DATE_ADDED is required to exist;
	 * the other columns are looked up without throwing.
	 */
	public static MediaItem getMediaItem(Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			int indexId = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
			int indexDate = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
			int indexDateAdded = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
			int indexMimeType = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
			long id = cursor.getLong(indexId);
			long dateModified = cursor.getLong(indexDate);
			// fall back to the date added when no modification date is stored
			dateModified = (dateModified == 0) ? cursor.getLong(indexDateAdded) : dateModified;
			String mimeType = cursor.getString(indexMimeType);
			MediaItem mediaItem = new MediaItem(id, uri, dateModified * 1000, mimeType);
			cursor.close();
			return mediaItem;

		} else {
			cursor.close();
		}
		return null;
	}
}
