package holy.bible.verses.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.HashMap;

/**
 * One verse with its reference. Extra "verse": the verse row's map; rows of the chapter list carry
 * no "bookName", since they belong to the selected book.
 */
public class VerseDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_details);

        // The extra must be the HashMap of one verse row, sent as a Serializable.
        HashMap<String, String> verse = (HashMap<String, String>) getIntent().getSerializableExtra("verse");
        // A row without "bookName" is taken to be from the selected book.
        String bookName = verse.containsKey("bookName") ? verse.get("bookName") : Config.SelectedBookName;
        ((TextView) findViewById(R.id.tvReference)).setText(getString(R.string.verse_reference, bookName, verse.get(K.DB.verses.chapter), verse.get(K.DB.verses.verseNum)));
        ((TextView) findViewById(R.id.tvVerse)).setText(verse.get(K.DB.verses.verse));
    }
}
