/*
 * Keeps calls in an in-memory SQLite table of six columns and checks no permission, unlike the
 * device's call-log provider, which needs READ_CALL_LOG or WRITE_CALL_LOG.
 */
package calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's call-log provider (authority "call_log"): one SQLite table of calls.
 * A query also takes the "limit" and "offset" query parameters of its URI.
 */
public class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " duration INTEGER, type INTEGER, name TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : String.join(", ", projection)).append(" FROM calls");
        if (selection != null) {
            sql.append(" WHERE ").append(selection);
        }
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        String limit = uri.getQueryParameter("limit");
        if (limit != null) {
            sql.append(" LIMIT ?");
            args.add(limit);
            String offset = uri.getQueryParameter("offset");
            if (offset != null) {
                sql.append(" OFFSET ?");
                args.add(offset);
            }
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("calls", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
