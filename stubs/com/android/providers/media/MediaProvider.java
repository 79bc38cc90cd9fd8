package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the system's media store provider (authority "media"), which the host runtime
 * does not have: image and video rows with their relative path, name, type and dates, kept in an
 * in-memory database, each row's bytes in a file of the app's cache. Supports what the app's
 * MediaStore calls use: insert, query, open for reading and writing, and delete. Like the system's
 * scanner, a query first indexes each image or video file put into the shared storage.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only these columns are kept; the system's provider also has is_pending, size and others.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media TEXT, relative_path TEXT,"
                + " _display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, _data TEXT)");
        return true;
    }

    /** "images" or "video", from content://media/external/images/media[/id]. */
    private static String mediaOf(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        row.put("media", mediaOf(uri));
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        }
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, "images".equals(mediaOf(uri)) ? "image/jpeg" : "video/mp4");
        }
        // A missing relative path stays null here; the system's provider files images under
        // Pictures/ and videos under Movies/.
        long id = db.insert("files", null, row);
        File data = new File(new File(getContext().getCacheDir(), "media"), String.valueOf(id));
        data.getParentFile().mkdirs();
        ContentValues path = new ContentValues();
        path.put(MediaStore.MediaColumns.DATA, data.getAbsolutePath());
        db.update("files", path, "_id=?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    /** The scanner: a row for each .jpg, .png or .mp4 file under dir that has none yet. */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName().toLowerCase(), path = f.getAbsolutePath();
            String mime = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
            if (f.isDirectory()) {
                if (!name.equals("android")) scan(f); // apps' own folders are not scanned
            } else if (mime != null && DatabaseUtils.queryNumEntries(db, "files", "_data=?", new String[]{path}) == 0) {
                ContentValues row = new ContentValues();
                row.put("media", mime.startsWith("image") ? "images" : "video");
                row.put(MediaStore.MediaColumns.RELATIVE_PATH, (f.getParent() + "/").substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1));
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
                row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                row.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
                row.put(MediaStore.MediaColumns.DATA, path);
                db.insert("files", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // no stored thumbnails, as since Android 10: callers open the picture itself
        }
        scan(Environment.getExternalStorageDirectory());
        StringBuilder where = new StringBuilder("media=?");
        java.util.List<String> args = new java.util.ArrayList<>();
        args.add(mediaOf(uri));
        if (uri.getPathSegments().size() > 3) {
            where.append(" AND _id=?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                args.addAll(java.util.Arrays.asList(selectionArgs));
            }
        }
        return db.query("files", projection, where.toString(), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        int count = 0;
        while (c.moveToNext()) {
            new File(c.getString(1)).delete();
            count += db.delete("files", "_id=?", new String[]{String.valueOf(c.getLong(0))});
        }
        c.close();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows; the system's provider applies the new values.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        String type = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String data = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }
}
