package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.SelectBookActivity;
import holy.bible.verses.app.bottomsheets.BSChaptersFragment;
import holy.bible.verses.app.fragments.BookFragment;
import holy.bible.verses.app.fragments.ChapterFragment;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.Remote;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reading the selected book, its chapter pages, completed chapters and the chapter sheet. */
public class ReadBookTest extends AppTest {

    /** The complete-chapter row (the last row) of a chapter page, scrolled into view. */
    static View completeRow(MainActivity main, int page) {
        // The complete-chapter row is always the page's last row, so its index is the item count
        // minus one.
        RecyclerView list = chapterList(main, page);
        int last = list.getAdapter().getItemCount() - 1;
        // RecyclerView builds view holders only for rows that are laid out, so scroll and let the
        // looper run before asking for the holder.
        list.scrollToPosition(last);
        idle();
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    /** Opens the chapter sheet with the top navigation's chapter button: its cells. */
    static RecyclerView sheet(MainActivity main) {
        main.findViewById(R.id.bChapterNav).performClick();
        idle();
        // The click only schedules the sheet; after idle() it is found among the fragments, and
        // the test fails if none is a BSChaptersFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BSChaptersFragment)
                return f.getView().findViewById(R.id.rvChapters);
        throw new AssertionError("no chapter sheet");
    }

    /**
     * A chapter cell counts as completed ("filled") exactly when its number is drawn in white.
     */
    static boolean filled(RecyclerView cells, int i) {
        return ((TextView) cells.getChildAt(i).findViewById(R.id.tvChapter)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void completeAChapterGoToTheNextAndTheSheetShowsItFilled() {
        MainActivity main = (MainActivity) start();
        completeRow(main, 0).findViewById(R.id.rlNextChapter).performClick();
        idle();
        assertEquals("Chapter 2", text(main, R.id.bChapterNav));
        assertEquals("Chapter 2", text(main.findViewById(R.id.layoutBottomBar), R.id.tvChapter));
        RecyclerView cells = sheet(main);
        assertTrue(filled(cells, 0));
        assertFalse(filled(cells, 1));
        // the completed chapter's cell, reused for one that is not, shows it as not completed
        ((RecyclerView.Adapter) cells.getAdapter()).bindViewHolder(cells.getChildViewHolder(cells.getChildAt(0)), 2);
        assertFalse(filled(cells, 0));

        // the next start reopens chapter 2; the sheet and chapter 1's row show it completed
        close();
        // A new process is simulated: the settings classes' statics go back to their first values,
        // then defaultConfig reads them again from prefs.
        TestApp.restoreSettings();
        ((App) RuntimeEnvironment.getApplication()).defaultConfig();
        main = (MainActivity) start();
        assertEquals("Chapter 2", text(main, R.id.bChapterNav));
        cells = sheet(main);
        assertTrue(filled(cells, 0));
        cells.getChildAt(0).findViewById(R.id.rlChapter).performClick();
        idle();
        assertEquals("Chapter 1", text(main, R.id.bChapterNav));
        assertEquals("Completed", text(completeRow(main, 0), R.id.tvComplete));
    }

    @Test
    public void lastChapterAndAlreadyCompletedChapters() {
        MainActivity main = (MainActivity) start();
        BookFragment book = main.bookFragment;
        assertFalse(book.isLastChapter("2"));
        assertTrue(book.isLastChapter("3"));
        // The first call records chapter 2 and returns false; the second finds it already recorded
        // and returns true.
        assertFalse(book.addCompletedChapter("2"));
        assertTrue(book.addCompletedChapter("2"));

        // completing a chapter already recorded shows no interstitial
        book.selectChapter(1);
        idle();
        // Showing an interstitial would set lastAdTime, so a value still at 0 afterwards proves
        // none was shown.
        App.lastAdTime = 0;
        View row = completeRow(main, 1);
        row.findViewById(R.id.rlCompleteChapter).performClick();
        idle();
        assertEquals("Completed", text(row, R.id.tvComplete));
        assertEquals(0, App.lastAdTime);
        assertEquals("Chapter 2", text(main, R.id.bChapterNav));

        // "next chapter" on the last one opens the book-completed dialog, which selects a book;
        // with the remote flag off, no interstitial
        Remote.chapterCompleteAd = false;
        book.selectChapter(2);
        idle();
        completeRow(main, 2).findViewById(R.id.rlNextChapter).performClick();
        idle();
        assertEquals(0, App.lastAdTime);
        assertEquals("Chapter 3", text(main, R.id.bChapterNav));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SelectBookActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** The row types of a new page of Genesis: 0 verse, 1 remove-ads, 2 complete-chapter. */
    static String rows(MainActivity main, String chapter, int selected, int scrollPos) {
        // The reopened verse position is static state read while the page builds, so it must be
        // set before the fragment is created.
        Config.VerseScrollPos = scrollPos;
        ChapterFragment page = ChapterFragment.newInstance("1", chapter, selected);
        // commitNow creates the page's view at once, so the list can be read on the next line.
        main.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        RecyclerView.Adapter<?> list = ((RecyclerView) page.getView().findViewById(R.id.rvVerse)).getAdapter();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getItemCount(); i++)
            types.append(list.getItemViewType(i));
        return types.toString();
    }

    @Test
    public void removeAdsRowGoesThreeRowsDownFromTheReopenedVerseAndBeforeTheLastVerse() {
        MainActivity main = (MainActivity) start();
        // Example: scroll position 1 in the reopened chapter puts the row at 1 + 3 = 4; on any
        // other page it sits at 3.
        assertEquals("0000102", rows(main, "1", 0, 1)); // reopened chapter 1: 3 + 1
        assertEquals("0001002", rows(main, "1", 1, 1)); // not the reopened chapter: 3
        assertEquals("000102", rows(main, "2", 1, 1));  // 4 verses: clamped before the last
        Config.AdsRemoved = true;
        assertEquals("00002", rows(main, "2", 1, 0));
    }
}
