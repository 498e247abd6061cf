package holy.bible.verses.app.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite helper for the bible database. The books and verses tables are made by BibleDBConverter;
 * the progress table is made here, with the database, so that it outlives a new import.
 */
public class DBHandler extends SQLiteOpenHelper {

    public DBHandler(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS makes a repeated call harmless.
        db.execSQL(createTableSql(K.DB.progress_name, new String[]{K.DB.progress.id, "INTEGER PRIMARY KEY", K.DB.progress.bookId, "INTEGER", K.DB.progress.chapterId, "INTEGER", K.DB.progress.versesDone, "INTEGER"}));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Config.DB_VERSION has only ever been 1.
    }

    public void executeQuery(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * nameTypePairs holds column names and their types in turn: {"id", "INTEGER PRIMARY KEY", ...}.
     */
    public void createTable(String table, String[] nameTypePairs) {
        executeQuery(createTableSql(table, nameTypePairs));
    }

    static String createTableSql(String table, String[] nameTypePairs) {
        StringBuilder columns = new StringBuilder();
        // Goes pair by pair. {"id", "INTEGER PRIMARY KEY", "bookId", "INTEGER"} gives "id INTEGER
        // PRIMARY KEY, bookId INTEGER", and an unpaired last name is left out.
        for (int i = 0; i + 1 < nameTypePairs.length; i += 2) {
            if (columns.length() > 0)
                columns.append(", ");
            columns.append(nameTypePairs[i]).append(" ").append(nameTypePairs[i + 1]);
        }
        return "CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")";
    }

    /**
     * All rows go in one transaction, so that a whole import is one write.
     */
    public void insertRows(String table, ArrayList<HashMap<String, String>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // If a row throws, endTransaction without setTransactionSuccessful rolls back every row.
        db.beginTransaction();
        try {
            for (HashMap<String, String> row : rows)
                db.insert(table, null, toValues(row));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertRow(String table, HashMap<String, String> row) {
        getWritableDatabase().insert(table, null, toValues(row));
    }

    static ContentValues toValues(HashMap<String, String> row) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : row.entrySet())
            values.put(entry.getKey(), entry.getValue());
        return values;
    }

    /**
     * One map a row, keyed by the column's name or alias, for the first columnCount columns.
     */
    public List<HashMap<String, String>> runQueryGetResult(String sql, int columnCount) {
        // rawQuery gets no arguments, so sql must be complete.
        return readRows(getReadableDatabase().rawQuery(sql, null), columnCount);
    }

    /**
     * Rows of table whose columns equal every value of where; the values are bound as parameters.
     * Rows come in id order (every table has an id key), and the list may be added to.
     */
    public List<HashMap<String, String>> getRowsWhereWithAnd(String table, String[] columns, HashMap<String, String> where) {
        StringBuilder selection = new StringBuilder();
        // An empty where gives an empty selection, and every row is returned.
        String[] args = new String[where.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : where.entrySet()) {
            if (i > 0)
                selection.append(" AND ");
            selection.append(entry.getKey()).append(" = ?");
            args[i++] = entry.getValue();
        }
        // Ordering by "id" requires that column in table.
        Cursor cursor = getReadableDatabase().query(table, columns, selection.toString(), args, null, null, "id");
        return readRows(cursor, columns.length);
    }

    static ArrayList<HashMap<String, String>> readRows(Cursor cursor, int columnCount) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                // columnCount must not exceed the cursor's columns. SQL NULL is read as a null
                // string.
                for (int i = 0; i < columnCount; i++)
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                rows.add(row);
            }
        } finally {
            // Closed even when reading throws.
            cursor.close();
        }
        return rows;
    }
}
