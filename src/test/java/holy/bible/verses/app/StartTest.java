package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The first start imports the Bible and opens its first chapter; a second start reopens the last one. */
public class StartTest extends AppTest {

    static String count(DBHandler db, String table) {
        // The count is read as a string from the first row's "n" column.
        return db.runQueryGetResult("SELECT COUNT(*) AS n FROM " + table, 1).get(0).get("n");
    }

    @Test
    public void firstStartImportsTheBibleAndSecondStartReopensTheLastChapter() {
        MainActivity main = (MainActivity) start();
        DBHandler db = new DBHandler(main, Config.DB_NAME, Config.DB_VERSION);
        // The bundled text has 3 books and 30 verses; nothing is completed yet.
        assertEquals("3", count(db, "books"));
        assertEquals("30", count(db, "verses"));
        assertEquals("0", count(db, "progress"));
        // This flag marks the import as done, so a later start skips it.
        assertTrue(new Prefs(main).getBoolean(Prefs.Config.DB_DOWNLOAD, false));

        assertEquals("Genesis", text(main, R.id.bBookNav));
        assertEquals("Genesis", text(main.findViewById(R.id.layoutBottomBar), R.id.tvBookVersion));
        assertEquals("Chapter 1", text(main.findViewById(R.id.layoutBottomBar), R.id.tvChapter));
        RecyclerView list = chapterList(main, 0);
        assertEquals("1. In the beginning God created the heaven and the earth.",
                text(list.getChildAt(0), R.id.tvVerse));
        // verses 1-3, the remove-ads row, verses 4-5, the complete-chapter row
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            types.append(list.getAdapter().getItemViewType(i));
        assertEquals("0001002", types.toString());

        // the user goes to chapter 2 and marks a verse there
        main.bookFragment.selectChapter(1);
        idle();
        chapterList(main, 1).getChildAt(0).findViewById(R.id.ivFavorite).performClick();
        close();

        // a new process: the settings come back from prefs, the import is not run again
        TestApp.restoreSettings();
        ((App) RuntimeEnvironment.getApplication()).defaultConfig();
        main = (MainActivity) start();
        assertEquals("Chapter 2", text(main, R.id.bChapterNav));
        // The favourite is stored in the verses table as "1".
        assertEquals("1", db.runQueryGetResult("SELECT favorite FROM verses WHERE bookId = 1 AND chapter = 2 AND verseNum = 1", 1).get(0).get("favorite"));
        assertEquals("1. Thus the heavens and the earth were finished, and all the host of them.",
                text(chapterList(main, 1).getChildAt(0), R.id.tvVerse));
    }
}
