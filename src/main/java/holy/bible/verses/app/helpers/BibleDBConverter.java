/*
 * Builds the books and verses tables of the local database from the bundled bible.json asset. The
 * constructor reads the whole asset into response as UTF-8 text. convertJSONtoDB then drops and
 * recreates both tables on a single background thread and inserts every book and verse. Afterwards
 * it posts to the main thread to mark the database as downloaded and to run the callback, whether
 * or not the import succeeded.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import holy.bible.verses.app.App;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.ICallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleDBConverter {

    String TAG = "TAG::" + getClass().getName();
    DBHandler db;
    /**
     * The whole JSON text, filled in by the constructor. convertJSONtoDB loads it again if it is
     * null.
     */
    String response;

    public BibleDBConverter(Context context) {
        openJSON(context);
    }

    void openJSON(Context context){

        try {
            InputStream is = context.getAssets().open("bible.json");
            // The buffer is sized by available() and filled by a single read().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            response = new String(buffer, "UTF-8");
        }catch (IOException ex){
            // Read failures are rethrown unchecked, so a missing asset makes the constructor
            // throw.
            throw new RuntimeException(ex);
        }
    }

    public void convertJSONtoDB(Context context, ICallback callback){

        if (response == null)
            openJSON(context);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        db = new DBHandler(context, Config.DB_NAME, Config.DB_VERSION);

        executor.execute(() -> {
            try {
                Log.i(TAG, "saving in db");

                // Dropping both tables first means the import rebuilds them from scratch instead
                // of appending, so earlier favourite flags are lost.
                db.executeQuery("DROP TABLE IF EXISTS " + K.DB.books_name);
                db.executeQuery("DROP TABLE IF EXISTS " + K.DB.verses_name);

                // The column list alternates name and SQL type: id INTEGER PRIMARY KEY, name TEXT,
                // chapterNum INTEGER.
                db.createTable(K.DB.books_name, new String[]{K.DB.books.id, "INTEGER PRIMARY KEY", K.DB.books.name, "TEXT", K.DB.books.chapterNum, "INTEGER"});
                db.createTable(K.DB.verses_name, new String[]{K.DB.verses.id, "INTEGER PRIMARY KEY", K.DB.verses.bookId, "INTEGER", K.DB.verses.chapter, "INTEGER", K.DB.verses.verseNum, "INTEGER", K.DB.verses.verse, "TEXT", K.DB.verses.favorite, "INTEGER"});

                // fill verses in db
                JSONObject bookVerse = new JSONObject(response);

                JSONArray books = bookVerse.getJSONArray(K.DB.books_name);
                ArrayList<HashMap<String, String>> bookValues = new ArrayList<>();

                // The first book's name becomes the selected book.
                if (books.length() > 0)
                    Config.SelectedBookName = books.getJSONObject(0).getString("name");

                for (int i = 0; i < books.length(); i++) {
                    HashMap<String, String> book = new HashMap<>();
                    // No book id is inserted. As INTEGER PRIMARY KEY, ids are assigned by SQLite
                    // in insertion order, 1, 2 and so on in the fresh table, and verses join to
                    // books by bookId against those ids.
                    book.put(K.DB.books.name, books.getJSONObject(i).getString("name"));
                    book.put(K.DB.books.chapterNum, books.getJSONObject(i).getString("chapterNum"));
                    bookValues.add(book);
                }
                db.insertRows(K.DB.books_name, bookValues);


                JSONArray verses = bookVerse.getJSONArray("verses");
                ArrayList<HashMap<String, String>> verseValues = new ArrayList<>();

                for (int i = 0; i < verses.length(); i++) {
                    HashMap<String, String> verse = new HashMap<>();
                    verse.put(K.DB.verses.bookId, verses.getJSONObject(i).getString("bookId"));
                    verse.put(K.DB.verses.chapter, verses.getJSONObject(i).getString("chapter"));
                    verse.put(K.DB.verses.verseNum, verses.getJSONObject(i).getString("verseNum"));
                    verse.put(K.DB.verses.verse, verses.getJSONObject(i).getString(K.DB.verses.verse));
                    // Every verse starts out not favourited.
                    verse.put(K.DB.verses.favorite, "0");
                    verseValues.add(verse);
                }
                db.insertRows(K.DB.verses_name, verseValues);
                Log.i(TAG, "db saved");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Posted even after an error, so the callback always runs on the main thread and the
            // database is marked as present.
            handler.post(() -> {
                App.setDBDownloaded(true);
                callback.onCallback();
            });
        });
        // The thread ends once the import has run.
        executor.shutdown();
    }

}
