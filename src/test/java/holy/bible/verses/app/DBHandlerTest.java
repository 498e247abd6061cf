/*
 * Checks DBHandler against the Robolectric database. One test builds a table, inserts rows that
 * include a quote in a value and a duplicate, then reads them back by AND-ed where values and by a
 * raw grouped query. The other test stores a progress row, runs the JSON import to the end, and
 * checks that the row is still there beside the imported books.
 */
package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;

import holy.bible.verses.app.helpers.BibleDBConverter;
import holy.bible.verses.app.helpers.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of DBHandler that the screens rest on. */
public class DBHandlerTest extends AppTest {

    /**
     * Takes alternating keys and values, so an odd count fails on the missing value; a repeated
     * key keeps its last value.
     */
    static HashMap<String, String> row(String... pairs) {
        HashMap<String, String> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    @Test
    public void whereValuesAreAllAndedAsParametersAndRowsComeInIdOrder() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), "bible", 1);
        db.createTable("t", new String[]{"id", "INTEGER PRIMARY KEY", "a", "TEXT", "b", "INTEGER"});
        // A second createTable with other columns must leave the first table in place, or the rows
        // below could not store a and b.
        db.createTable("t", new String[]{"id", "INTEGER PRIMARY KEY"}); // already there: kept as it is
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("a", "O'Neil", "b", "2"));
        rows.add(row("a", "x", "b", "1"));
        rows.add(row("a", "O'Neil", "b", "1"));
        db.insertRows("t", rows);
        db.insertRow("t", row("a", "O'Neil", "b", "1"));

        // Only rows with a = O'Neil and b = 1 match: ids 3 and 4, since id 1 has b = 2 and id 2
        // has a = x. Each row holds only the id and a columns asked for.
        List<HashMap<String, String>> found = db.getRowsWhereWithAnd("t", new String[]{"id", "a"}, row("a", "O'Neil", "b", "1"));
        assertEquals("[{a=O'Neil, id=3}, {a=O'Neil, id=4}]", found.toString());
        found.add(row("marker", "true")); // ChapterFragment adds its own rows to the list

        // The 2 limits each row to the first two result columns, so MAX(b) is not read; O'Neil
        // counts rows 1, 3 and 4.
        List<HashMap<String, String>> counted = db.runQueryGetResult("SELECT a AS name, COUNT(*) AS n, MAX(b) FROM t GROUP BY a ORDER BY a", 2);
        assertEquals("[{name=O'Neil, n=3}, {name=x, n=1}]", counted.toString());
    }

    @Test
    public void progressOutlivesANewImport() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), "bible", 1);
        db.insertRow("progress", row("bookId", "1", "chapterId", "2", "versesDone", "1"));
        boolean[] done = new boolean[1];
        new BibleDBConverter(RuntimeEnvironment.getApplication()).convertJSONtoDB(RuntimeEnvironment.getApplication(), objects -> done[0] = true);
        waitFor(() -> done[0]);
        assertEquals("[{chapterId=2}]", db.getRowsWhereWithAnd("progress", new String[]{"chapterId"}, row("bookId", "1")).toString());
        assertEquals("[{name=Psalms}]", db.getRowsWhereWithAnd("books", new String[]{"name"}, row("id", "2")).toString());
    }
}
