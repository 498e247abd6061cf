/*
 * Shows every Bible book with its count of completed chapters, loaded once in onCreate by joining
 * the books table with the progress rows. The currently selected book is passed to the adapter and
 * scrolled into view. Typing filters the list through the adapter's filter. When the adapter
 * reports a pick, the activity finishes with RESULT_OK, which MoreActivity uses to bring
 * MainActivity forward.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.adapters.BooksListAdapter;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBookActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView rvBooks;
    BooksListAdapter booksAdapter;
    EditText etSearch;
    ImageView ivCross;
    DBHandler db;
    ArrayList<HashMap<String, String>> bookNames = new ArrayList<>();

    int selectedBookPos = 0;

    Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_books);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = new Prefs(this);
        db = new DBHandler(this, Config.DB_NAME, Config.DB_VERSION);

        // The LEFT JOIN keeps books that have no progress rows, and COUNT(DISTINCT chapterId)
        // counts each completed chapter once. A book with progress rows for chapters 1, 1 and 3
        // gets 2; a book with none gets 0.
        List<HashMap<String, String>> result = db.runQueryGetResult("SELECT " +
                        K.DB.books_name + ".id, " +
                        K.DB.books_name + ".name, " +
                        K.DB.books_name + ".chapterNum, " +
                        "COUNT(DISTINCT " + K.DB.progress_name + ".chapterId) as completedChapters " +
                    "FROM " + K.DB.books_name +
                    " LEFT JOIN " + K.DB.progress_name +
                        " ON " + K.DB.books_name + ".id = " + K.DB.progress_name + ".bookId " +
                    "GROUP BY " + K.DB.books_name + ".id",
                4);
        bookNames.addAll(result);

        prefs = new Prefs(this);
        selectedBookPos = 0;
        // The ids are compared as strings against Config.SelectedBook. If no row matches, the
        // first book stays selected.
        for (int i = 0; i < bookNames.size(); i++)
            if (Config.SelectedBook.equals(bookNames.get(i).get(K.DB.books.id))) {
                selectedBookPos = i;
                break;
            }
        
        etSearch = findViewById(R.id.etSearch);
        ivCross = findViewById(R.id.ivCross);
        rvBooks = findViewById(R.id.rvBooks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvBooks.setLayoutManager(layoutManager);
        // Any pick reported by the adapter ends this screen with RESULT_OK.
        booksAdapter = new BooksListAdapter(this, selectedBookPos, bookNames, v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        rvBooks.setAdapter(booksAdapter);
        rvBooks.scrollToPosition(selectedBookPos);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text, and every change reruns the
                // adapter's filter.
                if (s.length() > 0) {
                    ivCross.setVisibility(View.VISIBLE);
                } else {
                    ivCross.setVisibility(View.GONE);
                }
                booksAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rvBooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical scrolling hides the keyboard; horizontal movement (dy of 0) is
                // ignored.
                if (dy != 0) {
                    hideKeyboard();
                }
            }
        });

        ivCross.setOnClickListener(this);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
        etSearch.requestFocus();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires onTextChanged, which hides the clear button and resets the
        // filter to the full list.
        if (v == ivCross) {
            etSearch.setText("");
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
            etSearch.requestFocus();
        }
    }
}
