/*
 * Shows one verse chosen from the current date, on a gradient chosen the same way, with buttons to
 * heart, share or speak it. onCreate counts the verses and turns the date into a verse id. It then
 * loads that verse and its book's name through DBHandler. The favourite toggle writes the verses
 * table at once and keeps the loaded map in step. The result intent always carries the last
 * toggle, so the caller can update its own lists.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.SpeakService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The verse of the day: the same verse all day, the next one the next day, on one of K.gradients.
 * A favourite change goes back to MainActivity as "changedIds" and "changedIdsData".
 */
public class DailyVerseActivity extends AppCompatActivity {

    DBHandler db;
    /**
     * Row of the shown verse, keyed by column name; favorite() edits its favourite value so the
     * icon and later toggles see the stored state.
     */
    HashMap<String, String> verse;
    ImageView ivFavorite;
    /**
     * Each holds at most one entry, the last toggle; both lists are put into the result intent.
     */
    ArrayList<String> changedIds = new ArrayList<>();
    ArrayList<HashMap<String, String>> changedIdsData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_verse);
        db = new DBHandler(this, Config.DB_NAME, Config.DB_VERSION);

        // Verse ids run from 1 in import order, so the day picks one by its number.
        Calendar today = Calendar.getInstance();
        // Within one year, consecutive days give consecutive numbers, so the id advances by one a
        // day. Example: if this gives 1005 and there are 1000 verses, 1005 % 1000 + 1 picks id 6.
        int day = today.get(Calendar.YEAR) * 366 + today.get(Calendar.DAY_OF_YEAR);
        // runQueryGetResult keys the single value by its alias, count.
        int count = Integer.parseInt(db.runQueryGetResult("SELECT COUNT(*) as count FROM " + K.DB.verses_name, 1).get(0).get("count"));
        HashMap<String, String> where = new HashMap<>();
        where.put(K.DB.verses.id, "" + (day % count + 1));
        verse = db.getRowsWhereWithAnd(K.DB.verses_name, new String[]{K.DB.verses.id, K.DB.verses.bookId, K.DB.verses.chapter, K.DB.verses.verseNum, K.DB.verses.verse, K.DB.verses.favorite}, where).get(0);
        where = new HashMap<>();
        where.put(K.DB.books.id, verse.get(K.DB.verses.bookId));
        String bookName = db.getRowsWhereWithAnd(K.DB.books_name, new String[]{K.DB.books.name}, where).get(0).get(K.DB.books.name);

        // The same day number picks the gradient, cycling through K.gradients; with 8 gradients,
        // day 1005 uses index 5.
        int[] gradient = K.gradients[day % K.gradients.length];
        findViewById(R.id.rlDailyVerse).setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradient));
        ((TextView) findViewById(R.id.tvVerse)).setText(verse.get(K.DB.verses.verse));
        ((TextView) findViewById(R.id.tvReference)).setText(getString(R.string.verse_reference, bookName, verse.get(K.DB.verses.chapter), verse.get(K.DB.verses.verseNum)));

        ivFavorite = findViewById(R.id.ivFavorite);
        showFavorite();
        ivFavorite.setOnClickListener(v -> favorite());
        findViewById(R.id.ivShare).setOnClickListener(v -> K.shareVerse(this, verse.get(K.DB.verses.verse), bookName, verse.get(K.DB.verses.chapter), verse.get(K.DB.verses.verseNum)));
        findViewById(R.id.ivSpeak).setOnClickListener(v -> {
            // A running speech service is ended through die first, so the new start carries this
            // verse's text.
            if (SpeakService.instance != null)
                SpeakService.die();
            startService(new Intent(this, SpeakService.class).putExtra("text", verse.get(K.DB.verses.verse)));
        });
        // Setting the result here means leaving without a toggle still returns RESULT_OK, with
        // both lists empty.
        setChangedResult();
    }

    void showFavorite() {
        ivFavorite.setImageResource("1".equals(verse.get(K.DB.verses.favorite)) ? R.drawable.favorites_filled : R.drawable.favorites);
    }

    void favorite() {
        // Flips the stored flag: "1" becomes "0", and any other value, null included, becomes "1".
        String value = "1".equals(verse.get(K.DB.verses.favorite)) ? "0" : "1";
        ContentValues values = new ContentValues();
        values.put(K.DB.verses.favorite, value);
        // The row is matched by its id, bound as a parameter.
        db.getWritableDatabase().update(K.DB.verses_name, values, K.DB.verses.id + " = ?", new String[]{verse.get(K.DB.verses.id)});
        verse.put(K.DB.verses.favorite, value);
        showFavorite();

        // The lists are cleared, not appended to, because only this one verse can change here;
        // toggling twice leaves one entry holding the final value.
        changedIds.clear();
        changedIds.add(verse.get(K.DB.verses.id));
        HashMap<String, String> cData = new HashMap<>();
        cData.put("id", verse.get(K.DB.verses.id));
        cData.put("fav", value);
        changedIdsData.clear();
        changedIdsData.add(cData);
        setChangedResult();
    }

    void setChangedResult() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("changedIds", changedIds).putExtra("changedIdsData", changedIdsData));
    }
}
