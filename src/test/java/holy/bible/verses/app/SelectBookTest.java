/*
 * Robolectric tests of the book list, reached from the main screen's book button, the bottom bar's
 * version row and More's first row. open stores the intent the source activity started in asked
 * and launches it; choose taps a row, hands the list's result code and data back to the source
 * with receiveResult against that same intent, then follows the main activity the source starts in
 * response. choose therefore needs open to have run for the same list. The tests cover the chosen
 * book on the main screen, which row is marked, the up arrow, keeping the choice across starts,
 * and the list's chapter counts and filter.
 */
package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.Config;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Selecting a book from the main screen or More, and the book list's filter. */
public class SelectBookTest extends AppTest {
    /**
     * The intent open last followed; receiveResult pairs the list's result with it, so it must
     * belong to the list being answered.
     */
    Intent asked;

    /** Follows the activity to the book list it started. */
    Activity open(Activity from) {
        asked = nextStarted(from);
        return launch(asked);
    }

    static RecyclerView books(Activity list) {
        return list.findViewById(R.id.rvBooks);
    }

    /** Taps a row of the list, hands its result back and follows to the main screen started then. */
    MainActivity choose(Activity from, Activity list, int row) {
        books(list).getChildAt(row).performClick();
        shadowOf(from).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return (MainActivity) launch(nextStarted(from));
    }

    @Test
    public void chooseTheSecondBookAndTheMainScreenShowsIt() {
        MainActivity main = (MainActivity) start();
        // Chapter 2 is selected first so that the later "Chapter 1" proves the new book opens at
        // its first chapter.
        main.bookFragment.selectChapter(1);
        idle();
        main.findViewById(R.id.bBookNav).performClick();
        Activity list = open(main);
        assertEquals("Genesis", text(books(list).getChildAt(0), R.id.tvBookName));
        assertTrue(books(list).getChildAt(0).isSelected());
        main = choose(main, list, 1);
        assertEquals("Psalms", text(main, R.id.bBookNav));
        assertEquals("Psalms", text(main.findViewById(R.id.layoutBottomBar), R.id.tvBookVersion));
        assertEquals("Chapter 1", text(main, R.id.bChapterNav));
        assertTrue(text(chapterList(main, 0).getChildAt(0), R.id.tvVerse).startsWith("1. Blessed is the man"));

        // the up arrow returns with nothing changed
        main.findViewById(R.id.rlVersion).performClick();
        list = open(main);
        // Up returns a result code with no data; nothing is started, main stays open, and the list
        // declares no parent activity intent.
        shadowOf(list).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(asked, shadowOf(list).getResultCode(), null);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(((AppCompatActivity) list).getSupportParentActivityIntent());
        assertFalse(main.isFinishing());

        // from More's first row, the current book marked
        main.findViewById(R.id.ivMore).performClick();
        Activity more = launch(nextStarted(main));
        ((RecyclerView) more.findViewById(R.id.rvMore)).getChildAt(0).findViewById(R.id.rlMore).performClick();
        list = open(more);
        // Psalms, index 1, is marked now because it is the current book.
        assertTrue(books(list).getChildAt(1).isSelected());
        // The list was opened from More, so More gets the result and the main screen it starts is
        // the one checked.
        assertEquals("John", text(choose(more, list, 2), R.id.bBookNav));

        // kept across starts
        close();
        TestApp.restoreSettings();
        ((App) RuntimeEnvironment.getApplication()).defaultConfig();
        // restoreSettings puts the static settings back to their pre-test values and defaultConfig
        // reloads them, so John can only come from what was stored.
        assertEquals("John", text(start(), R.id.bBookNav));
    }

    @Test
    public void listCountsCompletedChaptersAndFiltersByNameInAnyCase() {
        MainActivity main = (MainActivity) start();
        HashMap<String, String> done = new HashMap<>();
        done.put("bookId", "1");
        done.put("chapterId", "2");
        done.put("versesDone", "1");
        DBHandler db = new DBHandler(main, Config.DB_NAME, Config.DB_VERSION);
        db.insertRow("progress", done);
        // Two rows for the same chapter (Genesis chapter 2): Genesis still shows "1 / 3 chapters",
        // so a chapter counts once.
        db.insertRow("progress", done);
        main.findViewById(R.id.bBookNav).performClick();
        Activity list = open(main);
        RecyclerView rows = books(list);
        assertEquals("1 / 3 chapters", text(rows.getChildAt(0), R.id.tvChapters));
        assertEquals("0 / 2 chapters", text(rows.getChildAt(1), R.id.tvChapters));

        EditText search = list.findViewById(R.id.etSearch);
        // "S" matches Genesis and Psalms but not John, the lower-case "s" included, so the filter
        // ignores case.
        search.setText("S");
        // The filtered count is awaited rather than read at once.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("Genesis", text(rows.getChildAt(0), R.id.tvBookName));
        assertEquals("Psalms", text(rows.getChildAt(1), R.id.tvBookName));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivCross).getVisibility());
        list.findViewById(R.id.ivCross).performClick();
        // Clearing with the cross brings back all three books, empties the field and hides the
        // cross.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.ivCross).getVisibility());
    }
}
