/*
 * Lists every verse whose favourite flag is 1, joined with its book's name, and lets each row be
 * un-hearted, shared, spoken or opened in VerseDetailsActivity. The rows are loaded once in
 * onCreate into favorites, which the inner adapter both reads and shrinks. Each un-hearting writes
 * the verses table at once, removes the row and appends its id to the result lists. The result
 * intent is set again after each change, so the caller gets every change of the visit.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.SpeakService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The favourite verses. Un-hearting one removes it; the changed ids go back to MainActivity as
 * "changedIds" and "changedIdsData", as SearchFragment builds them.
 */
public class FavoritesActivity extends AppCompatActivity {

    RecyclerView rvFavorites;
    TextView tvEmpty;
    DBHandler db;
    /**
     * Rows of the join, keyed by column name or alias, so each map carries "bookName" besides the
     * verse's own columns.
     */
    List<HashMap<String, String>> favorites;
    ArrayList<String> changedIds = new ArrayList<>();
    ArrayList<HashMap<String, String>> changedIdsData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        db = new DBHandler(this, Config.DB_NAME, Config.DB_VERSION);

        // Reads the first six columns of the join; only rows with favorite = 1 are kept, each with
        // its book's name aliased as bookName.
        favorites = db.runQueryGetResult("SELECT " + K.DB.books_name + ".name as bookName, " + K.DB.verses_name + ".id, " + K.DB.verses_name + ".chapter, " + K.DB.verses_name + ".verseNum, " + K.DB.verses_name + "." + K.DB.verses.verse + ", " + K.DB.verses_name + ".favorite FROM " + K.DB.verses_name + " INNER JOIN " + K.DB.books_name + " ON " + K.DB.verses_name + ".bookId = " + K.DB.books_name + ".id WHERE " + K.DB.verses_name + ".favorite = 1", 6);

        tvEmpty = findViewById(R.id.tvEmpty);
        rvFavorites = findViewById(R.id.rvFavorites);
        rvFavorites.setLayoutManager(new LinearLayoutManager(this));
        rvFavorites.setAdapter(new MyAdapter());
        // The empty text shows when no verse is a favourite; unfavorite checks this again after
        // each removal.
        showEmpty();
        // Setting the result here means leaving without changes still returns RESULT_OK, with
        // empty lists.
        setChangedResult();
    }

    void showEmpty() {
        tvEmpty.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void setChangedResult() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("changedIds", changedIds).putExtra("changedIdsData", changedIdsData));
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_verse, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            HashMap<String, String> verse = favorites.get(position);
            holder.tvBook.setText(verse.get("bookName"));
            holder.tvChapter.setText(getString(R.string.chapter) + " " + verse.get(K.DB.verses.chapter));
            holder.tvVerse.setText(verse.get(K.DB.verses.verseNum) + ". " + verse.get(K.DB.verses.verse));
            // Every row here is a favourite, so the filled icon is set without reading the flag.
            holder.ivFavorite.setImageResource(R.drawable.favorites_filled);

            holder.ivFavorite.setOnClickListener(view -> unfavorite(verse));
            holder.ivShare.setOnClickListener(view -> K.shareVerse(FavoritesActivity.this, verse.get(K.DB.verses.verse), verse.get("bookName"), verse.get(K.DB.verses.chapter), verse.get(K.DB.verses.verseNum)));
            holder.ivSpeaker.setOnClickListener(view -> {
                if (SpeakService.instance != null)
                    SpeakService.die();
                startService(new Intent(FavoritesActivity.this, SpeakService.class).putExtra("text", verse.get(K.DB.verses.verse)));
            });
            // The map passed on holds "bookName", so VerseDetailsActivity uses it instead of the
            // selected book.
            holder.rlVerse.setOnClickListener(view -> startActivity(new Intent(FavoritesActivity.this, VerseDetailsActivity.class).putExtra("verse", verse)));
        }

        /**
         * The database and the result are updated while verse still holds its id; only then does
         * the row leave the list and the view redraw.
         */
        void unfavorite(HashMap<String, String> verse) {
            ContentValues values = new ContentValues();
            values.put(K.DB.verses.favorite, "0");
            db.getWritableDatabase().update(K.DB.verses_name, values, K.DB.verses.id + " = ?", new String[]{verse.get(K.DB.verses.id)});

            // Appends rather than clears, since several verses can be un-hearted in one visit;
            // each id enters once, because its row is removed right after.
            changedIds.add(verse.get(K.DB.verses.id));
            HashMap<String, String> cData = new HashMap<>();
            cData.put("id", verse.get(K.DB.verses.id));
            cData.put("fav", "0");
            changedIdsData.add(cData);
            setChangedResult();

            // remove matches by map equality; rows differ by id, so only this verse's row is
            // dropped.
            favorites.remove(verse);
            // Every row is redrawn, as the removed position is not tracked.
            notifyDataSetChanged();
            showEmpty();
        }

        @Override
        public int getItemCount() {
            return favorites.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View rlVerse;
            TextView tvBook, tvChapter, tvVerse;
            ImageView ivSpeaker, ivFavorite, ivShare;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rlVerse = itemView.findViewById(R.id.rlVerse);
                tvBook = itemView.findViewById(R.id.tvBook);
                tvChapter = itemView.findViewById(R.id.tvChapter);
                tvVerse = itemView.findViewById(R.id.tvVerse);
                ivSpeaker = itemView.findViewById(R.id.ivSpeak);
                ivFavorite = itemView.findViewById(R.id.ivFavorite);
                ivShare = itemView.findViewById(R.id.ivShare);
                // Book and chapter are shown on each row, because favourites can come from any
                // book and chapter.
                tvBook.setVisibility(View.VISIBLE);
                tvChapter.setVisibility(View.VISIBLE);
            }
        }
    }
}
