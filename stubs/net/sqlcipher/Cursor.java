/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the cursor type its rawQuery returns.
 * Here it is android.database.Cursor itself, over a plain SQLite result.
 */
package net.sqlcipher;

/**
 * A cursor over the rows of a query, with the members of android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
