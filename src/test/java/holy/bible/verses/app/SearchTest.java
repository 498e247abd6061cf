/*
 * Robolectric tests of verse search opened from the main screen. openSearch starts the main
 * activity, opens the search panel, checks that the bottom bar and More button hide, and types
 * "LIGHT". type sets the query and waits for the progress bar to be gone before idling, so results
 * are read once the search has finished. row scrolls a result into view so its holder exists, and
 * filled tells a filled heart by its drawable's constant state. The tests check result rows and
 * the coloured match, sharing and favourites carried into the chapter and Favourites screens, then
 * wildcard, quote-only and cleared queries.
 */
package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;


import org.junit.Test;

/** Search verses from the main screen. */
public class SearchTest extends AppTest {
    /**
     * Assigned by openSearch; every helper below except filled reads it.
     */
    MainActivity main;

    RecyclerView results() {
        return main.findViewById(R.id.rvSearch);
    }

    /**
     * Without the scroll and idle, findViewHolderForAdapterPosition returns null for a row not yet
     * laid out.
     */
    View row(int position) {
        results().scrollToPosition(position);
        idle();
        return results().findViewHolderForAdapterPosition(position).itemView;
    }

    int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    void type(String query) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(query);
        // Results are read only after the progress bar is GONE; idle then runs posted UI work so
        // the adapter holds the new rows.
        waitFor(() -> shown(R.id.pBar) == View.GONE);
        idle();
    }

    static boolean filled(View row) {
        ImageView heart = row.findViewById(R.id.ivFavorite);
        // getDrawable returns a new object each time, but drawables from one resource share a
        // ConstantState, so comparing those references tells the filled heart apart.
        return heart.getDrawable().getConstantState()
                == row.getContext().getDrawable(R.drawable.favorites_filled).getConstantState();
    }

    void openSearch() {
        main = (MainActivity) start();
        main.findViewById(R.id.ivSearchButton).performClick();
        idle();
        assertEquals(View.VISIBLE, shown(R.id.rlSearch));
        assertEquals(View.GONE, shown(R.id.layoutBottomBar));
        assertEquals(View.GONE, shown(R.id.ivMore));
        // Upper case on purpose: the results match "light" and "delight", so matching ignores
        // case.
        type("LIGHT");
    }

    @Test
    public void aWordListsItsVersesAndAFavouriteMadeThereShowsInTheChapter() {
        openSearch();
        // Genesis 1:3-5, Psalms 1:2 ("delight"), John 1:4-5
        assertEquals(6, results().getAdapter().getItemCount());
        View row = row(0);
        assertEquals("Genesis", text(row, R.id.tvBook));
        assertEquals("Chapter 1", text(row, R.id.tvChapter));
        Spanned verse = (Spanned) ((TextView) row.findViewById(R.id.tvVerse)).getText();
        assertEquals("3. And God said, Let there be light: and there was light.", verse.toString());
        ForegroundColorSpan span = verse.getSpans(0, verse.length(), ForegroundColorSpan.class)[0];
        // The coloured span covers "light" as written in the verse, not the upper-case query.
        assertEquals("light", verse.subSequence(verse.getSpanStart(span), verse.getSpanEnd(span)).toString());
        assertEquals("Psalms", text(row(3), R.id.tvBook));

        row(0).findViewById(R.id.ivFavorite).performClick();
        idle();
        assertEquals(true, filled(row(0)));
        // a verse of another book than the selected one is shared, and listed in Favourites, under its own
        row(3).findViewById(R.id.ivShare).performClick();
        // The shared reference names Psalms although Genesis is the selected book.
        assertTrue(VerseTest.shared(nextStarted(main)).contains("\n\nPsalms : Chapter 1 Verse 2\n\n"));
        row(3).findViewById(R.id.ivFavorite).performClick();
        idle();

        main.findViewById(R.id.ivBack).performClick();
        idle();
        assertEquals(View.GONE, shown(R.id.rlSearch));
        assertEquals(View.VISIBLE, shown(R.id.layoutBottomBar));
        assertEquals(View.VISIBLE, shown(R.id.ivMore));
        // Verse 3 of Genesis 1 is child 2 of the chapter list: the favourite set in search is the
        // same stored verse, while verse 1 stays empty.
        assertEquals(true, filled(chapterList(main, 0).getChildAt(2)));
        assertEquals(false, filled(chapterList(main, 0).getChildAt(0)));
        main.findViewById(R.id.rlFavourites).performClick();
        Activity favourites = launch(nextStarted(main));
        RecyclerView list = favourites.findViewById(R.id.rvFavorites);
        assertEquals("Psalms", text(list.getChildAt(1), R.id.tvBook));
        list.getChildAt(1).findViewById(R.id.ivShare).performClick();
        assertTrue(VerseTest.shared(nextStarted(favourites)).contains("\n\nPsalms : Chapter 1 Verse 2\n\n"));
    }

    @Test
    public void wildcardsQuotesOnlyAndEmptyQueries() {
        openSearch();
        // a wildcard match shorter than the query is coloured whole
        type("The same was in the beginning with God.%%%%");
        assertEquals("2. The same was in the beginning with God.", text(row(0), R.id.tvVerse));
        type("'");
        // A lone quote lists nothing rather than failing.
        assertEquals(0, results().getAdapter().getItemCount());
        type("light");
        main.findViewById(R.id.ivCross).performClick();
        idle();
        assertEquals("", text(main, R.id.etSearch));
        assertEquals(0, results().getAdapter().getItemCount());
        // The cross clears the field and the results, then hides itself.
        assertEquals(View.GONE, shown(R.id.ivCross));
    }
}
