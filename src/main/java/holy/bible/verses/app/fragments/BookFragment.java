/*
 * Pages through the chapters of the book named by Config.SelectedBook, reading the chapter count
 * and the completed chapters through DBHandler when the view is made. Page changes write the
 * chapter index to Config and Prefs and update MainActivity's chapter label. Other code drives it
 * through public methods: opening the chapter sheet, jumping or advancing pages, recording
 * completed chapters in memory, showing the book-completed dialog and passing refreshed data to
 * registered listeners. The host must be MainActivity.
 */
package holy.bible.verses.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.bottomsheets.BSChaptersFragment;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.IOnDataRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The selected book: one ChapterFragment page a chapter, opened at Config.SelectedChapter
 * (zero-based). Chapters are named by their numbers as strings ("1", "2", ...), in the chapter
 * sheet and in the list of completed chapters alike.
 */
public class BookFragment extends Fragment {

    View rootView;
    ViewPager2 vpChapters;
    DBHandler db;
    Prefs prefs;
    String bookId;
    /**
     * A page's position is its index here, so position 0 is chapter "1".
     */
    ArrayList<String> chapters = new ArrayList<>();
    /**
     * Chapter ids from the progress table, each held once.
     */
    ArrayList<String> completedChapters = new ArrayList<>();
    ArrayList<IOnDataRefresh> onDataRefreshListeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book, container, false);
        db = new DBHandler(getActivity(), Config.DB_NAME, Config.DB_VERSION);
        prefs = new Prefs(getActivity());
        bookId = Config.SelectedBook;

        HashMap<String, String> where = new HashMap<>();
        where.put(K.DB.books.id, bookId);
        List<HashMap<String, String>> book = db.getRowsWhereWithAnd(K.DB.books_name, new String[]{K.DB.books.chapterNum}, where);
        // An unknown book id yields no row and so no chapters.
        int chapterCount = book.isEmpty() ? 0 : Integer.parseInt(book.get(0).get(K.DB.books.chapterNum));
        chapters.clear();
        for (int i = 1; i <= chapterCount; i++)
            chapters.add("" + i);

        where = new HashMap<>();
        where.put(K.DB.progress.bookId, bookId);
        completedChapters.clear();
        // Progress may hold several rows for one chapter, so each id is added once; integer ids
        // read as strings match the names in chapters.
        for (HashMap<String, String> progress : db.getRowsWhereWithAnd(K.DB.progress_name, new String[]{K.DB.progress.chapterId}, where))
            if (!completedChapters.contains(progress.get(K.DB.progress.chapterId)))
                completedChapters.add(progress.get(K.DB.progress.chapterId));

        vpChapters = rootView.findViewById(R.id.vpChapters);
        vpChapters.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Every page gets the same third argument: Config.SelectedChapter as it stands
                // when that page is created.
                return ChapterFragment.newInstance(bookId, chapters.get(position), Config.SelectedChapter);
            }

            @Override
            public int getItemCount() {
                return chapters.size();
            }
        });
        // Restoring the saved chapter keeps VerseScrollPos: the jump is made before the callback
        // is registered, and a callback for that position would skip the reset anyway.
        vpChapters.setCurrentItem(Config.SelectedChapter, false);
        vpChapters.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A chapter that was not open before starts from its top.
                if (position != Config.SelectedChapter) {
                    Config.SelectedChapter = position;
                    Config.VerseScrollPos = 0;
                    prefs.setInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
                    prefs.setInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
                }
                showChapterLabel(position);
            }
        });
        // chapters.get would fail on an empty book, so no label is shown then.
        if (!chapters.isEmpty())
            showChapterLabel(vpChapters.getCurrentItem());
        return rootView;
    }

    /**
     * Example: position 2 shows the chapter string followed by " 3".
     */
    void showChapterLabel(int position) {
        ((MainActivity) getActivity()).setSelectedChapter(getString(R.string.chapter) + " " + chapters.get(position));
    }

    public void showSelectChapters() {
        // The sheet gets the chapter names, the current page index and the completed chapter
        // names.
        BSChaptersFragment sheet = BSChaptersFragment.newInstance(chapters, vpChapters.getCurrentItem(), completedChapters);
        sheet.show(getParentFragmentManager(), sheet.getTag());
    }

    public void selectChapter(int index) {
        vpChapters.setCurrentItem(index);
    }

    public void nextChapter() {
        // Moves one page on with animation; the page callback then stores the new index and resets
        // the scroll.
        vpChapters.setCurrentItem(vpChapters.getCurrentItem() + 1);
    }

    public boolean isLastChapter(String chapterNumber) {
        // Example: with 5 chapters only "5" is last; an empty book has no last chapter.
        return !chapters.isEmpty() && chapters.get(chapters.size() - 1).equals(chapterNumber);
    }

    /**
     * Records the chapter as completed; true when it was recorded already.
     */
    public boolean addCompletedChapter(String chapterNumber) {
        // Only the in-memory list changes; the progress table is left as it is.
        if (completedChapters.contains(chapterNumber))
            return true;
        completedChapters.add(chapterNumber);
        return false;
    }

    public void showBookCompletedDialog() {
        // The event is sent before the dialog shows, whichever button is then chosen.
        App.sendEvent(K.Event.book_completed);
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.book_completed_title))
                .setMessage(getString(R.string.book_completed_message, Config.SelectedBookName))
                .setPositiveButton(getString(R.string.select_book), (dialog, which) -> ((MainActivity) getActivity()).selectBook())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                .show();
    }

    public void addOnRefreshDataListener(IOnDataRefresh onDataRefresh) {
        onDataRefreshListeners.add(onDataRefresh);
    }

    /**
     * ids and data go unchanged to each listener, in the order the listeners were added.
     */
    public void refreshInnerData(ArrayList<String> ids, ArrayList<HashMap<String, String>> data) {
        for (IOnDataRefresh listener : onDataRefreshListeners)
            listener.OnDataRefresh(ids, data);
    }

    public static BookFragment newInstance() {
        return new BookFragment();
    }
}
