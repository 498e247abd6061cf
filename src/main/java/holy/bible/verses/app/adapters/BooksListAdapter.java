/*
 * Shows the books with their progress counts as a filterable list and, on a tap, stores the tapped
 * book as the current one in Config and in Prefs. books keeps the full list while shownBooks is
 * what the rows draw. The filter builds a new list from books and swaps it into shownBooks, so
 * filtering never alters books. The row marked selected is the one whose id sat at selectedPos
 * when the adapter was built.
 */
package holy.bible.verses.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Books with their completed and total chapters. Tapping one makes it the selected book, from its
 * first chapter, then calls the listener. The filter keeps the books whose name holds the typed
 * text, in any case.
 */
public class BooksListAdapter extends RecyclerView.Adapter<BooksListAdapter.ViewHolder> implements Filterable {

    Activity activity;
    String selectedBookId;
    /**
     * shownBooks starts as the same list as books and is replaced, never edited, by each filter
     * result.
     */
    ArrayList<HashMap<String, String>> books, shownBooks;
    View.OnClickListener onClickListener;
    Prefs prefs;

    public BooksListAdapter(Activity activity, int selectedPos, ArrayList<HashMap<String, String>> books, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.books = books;
        this.shownBooks = books;
        this.onClickListener = onClickListener;
        // selectedPos must index books when it is not empty; the id is kept instead of the
        // position so the mark stays right after filtering.
        selectedBookId = books.isEmpty() ? null : books.get(selectedPos).get(K.DB.books.id);
        prefs = new Prefs(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> book = shownBooks.get(position);
        holder.tvBookName.setText(book.get(K.DB.books.name));
        holder.tvChapters.setText(activity.getString(R.string.chapters_completed, book.get(K.DB.progress.completedChapters), book.get(K.DB.books.chapterNum)));
        // A null selectedBookId marks no row.
        holder.itemView.setSelected(book.get(K.DB.books.id).equals(selectedBookId));
        holder.itemView.setOnClickListener(v -> {
            Config.SelectedBook = book.get(K.DB.books.id);
            Config.SelectedBookName = book.get(K.DB.books.name);
            // A new book opens at its first chapter, index 0, scrolled to the top; prefs keep the
            // same values for the next start.
            Config.SelectedChapter = 0;
            Config.VerseScrollPos = 0;
            prefs.setString(Prefs.Config.SELECTED_BOOK, Config.SelectedBook);
            prefs.setString(Prefs.Config.SELECTED_BOOK_NAME, Config.SelectedBookName);
            prefs.setInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
            prefs.setInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
            // The listener runs after Config is set, so it already sees the new book.
            onClickListener.onClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return shownBooks.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Lower-casing both sides with Locale.ROOT keeps matching free of the device
                // language's case rules; typing "JO" keeps any name holding "jo" in lower case,
                // and an empty query keeps every book.
                String query = text.toString().toLowerCase(Locale.ROOT);
                ArrayList<HashMap<String, String>> found = new ArrayList<>();
                for (HashMap<String, String> book : books)
                    if (book.get(K.DB.books.name).toLowerCase(Locale.ROOT).contains(query))
                        found.add(book);
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread once performFiltering, which Filter runs on a worker
                // thread, has finished.
                shownBooks = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBookName, tvChapters;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBookName = itemView.findViewById(R.id.tvBookName);
            tvChapters = itemView.findViewById(R.id.tvChapters);
        }
    }
}
