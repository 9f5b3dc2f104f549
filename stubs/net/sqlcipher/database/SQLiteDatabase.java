/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, handing on to
 * android.database.sqlite.SQLiteDatabase.
 *
 * Encryption can't be had here: the password is taken and not applied, so the database file stays
 * plain SQLite. The SQLCipher statements the app runs still do their work on the plain file:
 * "ATTACH DATABASE ... KEY '...'" attaches without the key, and "SELECT sqlcipher_export('x')"
 * copies the main database's tables with their rows, then its indexes, views and triggers, into
 * the attached database x (the user_version is not copied; the caller sets it).
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)(\\s*ATTACH\\b.*?)\\s+KEY\\s+'(?:[^']|'')*'(.*)");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");
    private static final Pattern CREATE_HEAD = Pattern.compile("(?i)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+)");

    /**
     * Builds the cursors of a query; the app passes none, so rawQuery makes plain ones.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native library here; plain SQLite needs nothing loaded.
     */
    public static void loadLibs(android.content.Context context) {
    }

    /**
     * Opens the file at path with the given flags (an android.database.sqlite flag value); a
     * missing file throws SQLiteException as it does there. The password is not applied.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    /**
     * Runs one statement that returns no rows, with SQLCipher's ATTACH ... KEY and
     * sqlcipher_export done as the top of this file tells.
     */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        Matcher attach = ATTACH_KEY.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
        } else if (attach.matches()) {
            db.execSQL(attach.group(1) + attach.group(2));
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Copies main's schema and rows into the attached database named target: tables and their
     * rows first, then indexes, views and triggers (so triggers don't fire on the copied rows).
     */
    private void export(String target) {
        String[] types = {"table", "index", "view", "trigger"};
        db.beginTransaction();
        try {
            for (String type : types) {
                List<String[]> objects = new ArrayList<>();
                android.database.Cursor c = db.rawQuery(
                        "SELECT name, sql FROM main.sqlite_master WHERE type = ? AND sql IS NOT NULL ORDER BY rowid",
                        new String[]{type});
                try {
                    while (c.moveToNext()) {
                        objects.add(new String[]{c.getString(0), c.getString(1)});
                    }
                } finally {
                    c.close();
                }
                for (String[] object : objects) {
                    String name = object[0];
                    String quoted = "\"" + name.replace("\"", "\"\"") + "\"";
                    String targetQuoted = "\"" + target.replace("\"", "\"\"") + "\"";
                    if (name.equals("sqlite_sequence")) {
                        db.execSQL("INSERT INTO " + targetQuoted + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
                        continue;
                    }
                    Matcher head = CREATE_HEAD.matcher(object[1]);
                    if (!head.find()) {
                        continue;
                    }
                    db.execSQL(head.replaceFirst("$1" + Matcher.quoteReplacement(targetQuoted + ".")));
                    if (type.equals("table")) {
                        db.execSQL("INSERT INTO " + targetQuoted + "." + quoted + " SELECT * FROM main." + quoted);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlainCursor(db.rawQuery(sql, selectionArgs));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    /**
     * An android cursor seen as the SQLCipher cursor type.
     */
    private static class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
