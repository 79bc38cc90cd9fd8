/*
 * Exposes rows of tb_log through content URIs for the whole table and for single rows, with
 * insert, query, update and delete. For row URIs, the id from the path is joined to any caller
 * selection. Inserts, updates and deletes call notifyChange, so observers of the URI are told
 * about changes. Query, update and delete catch exceptions and return null or 0 instead of
 * throwing.
 */
package com.pelrelio.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import db.access.AccountDaoFactory;
import com.pelrelio.db.dao.idao.ILogDao;
import com.nordaren.utils.log.Logger;

/**
 * Content provider over the tb_log table; the database comes from AccountDaoFactory on every call.
 */
public class XmLogProvider extends ContentProvider {

    public static final String AUTHORITY = "com.calnomex.provider.log";

    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY
            + "/" + "tb_log");

    private static final int LOG_TABLE = 1;
    private static final int LOG_INSTANCE = 2;

    private ILogDao logDao;

    /**
     * URIs that match neither pattern give NO_MATCH (-1) and reach the default branches.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        // Despite the constant names, the bare table path maps to LOG_INSTANCE and the path with a
        // numeric id maps to LOG_TABLE.
        uriMatcher.addURI(AUTHORITY, "tb_log", LOG_INSTANCE);
        uriMatcher.addURI(AUTHORITY, "tb_log" + "/#", LOG_TABLE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase mDb = AccountDaoFactory
                .getDatabase(getContext());

        String where;
        switch (uriMatcher.match(uri)) {

            case LOG_TABLE:
                // Segment 0 is "tb_log", so segment 1 is the id. For .../tb_log/7 with selection
                // "id=?", the clause becomes "id=7 AND (id=?)".
                String id = uri.getPathSegments().get(1);
                where = "id"
                        + "="
                        + id
                        + (TextUtils.isEmpty(selection) ? ""
                        : " AND (" + selection + ')');
                break;
            // This branch covers both the whole-table URI and unmatched URIs, so the caller's
            // selection is used as given.
            default:
                where = selection;
                break;
        }
        // A where of "1" deletes every row and still returns the number of rows removed.
        if (where == null) {
            where = "1";
        }
        int count = 0;
        // On a database error the exception is printed and 0 is returned, and no change notice is
        // sent.
        try {
            count = mDb.delete("tb_log", where, selectionArgs);
            Logger.log("UploadJsonLog", "======delete==== " + uri + " mDb " + mDb + " " + where + " " + selectionArgs + " deletecount:" + count);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                // The notice goes to the URI the caller passed, not to a per-row URI.
                cr.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Whole-table URIs report a dir type and single-row URIs report an item type; unknown URIs
        // give null.
        switch (uriMatcher.match(uri)) {
            case LOG_INSTANCE:
                return "vnd.android.cursor.dir/xmlog";
            case LOG_TABLE:
                return "vnd.android.cursor.item/xmlog";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase mDb = AccountDaoFactory
                .getDatabase(getContext());
        // The URI is not matched here, so any URI inserts into tb_log; insert returns -1 on
        // failure.
        long result = mDb.insert("tb_log", null, values);
        if (result > -1) {
            Uri insertedUri = ContentUris.withAppendedId(contentUri,
                    result);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                cr.notifyChange(insertedUri, null);
            }
            return insertedUri;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        logDao = AccountDaoFactory
                .getLogDao(getContext());
        // Returning true reports that the provider loaded; the database itself is fetched again
        // inside each operation.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Logger.log("UploadJsonLog", "===query begin====");
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        sqLiteQueryBuilder.setTables("tb_log");

        switch (uriMatcher.match(uri)) {
            case LOG_TABLE:
                String id = uri.getPathSegments().get(1);
                // The builder ANDs this clause with the caller's selection. For .../tb_log/3 with
                // "occurredTime<100", it queries id=3 AND (occurredTime<100).
                sqLiteQueryBuilder.appendWhere("id" + "=" + id);
                break;
            case LOG_INSTANCE:
                break;
            // Unmatched URIs fall through and query the whole table.
            default:
                break;
        }
        Cursor cursor;
        try {
            SQLiteDatabase mDb = AccountDaoFactory.getDatabase(getContext());

            Logger.log("UploadJsonLog", "======query==== " + uri + " mDb " + mDb + " " + selection + " " + selectionArgs + " " + sortOrder);
            // No grouping or having clause is used; the caller owns the returned cursor and must
            // close it.
            cursor = sqLiteQueryBuilder.query(mDb, projection, selection,
                    selectionArgs, null, null, sortOrder);
            Logger.log("UploadJsonLog", "======query==== " + cursor);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase mDb = AccountDaoFactory
                .getDatabase(getContext());

        String where;
        switch (uriMatcher.match(uri)) {

            case LOG_TABLE:
                String id = uri.getPathSegments().get(1);
                where = "id="
                        + id
                        + (TextUtils.isEmpty(selection) ? ""
                        : " AND (" + selection + ')');
                break;
            // Unlike delete, a null selection is not replaced with "1" here; it is passed on as
            // null, which updates every row.
            default:
                where = selection;
                break;
        }


        int count = 0;
        try {
            count = mDb.update("tb_log", values, where,
                    selectionArgs);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                cr.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
