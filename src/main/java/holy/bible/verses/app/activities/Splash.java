package holy.bible.verses.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.BibleDBConverter;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

/**
 * Launcher: counts the session, imports the bundled bible on the first start, then opens
 * MainActivity with the "type" extra it was started with (a notification's or a push's).
 */
public class Splash extends AppCompatActivity {

    Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = new Prefs(this);

        // Counts one session for each start through this screen; the stored count starts at 0 when
        // unset.
        K.SESSION_COUNT = prefs.getInt(Prefs.APP_SESSION_COUNT, 0) + 1;
        prefs.setInt(Prefs.APP_SESSION_COUNT, K.SESSION_COUNT);

        // Without the database, MainActivity opens only after the import's callback.
        if (Config.DBDownloaded)
            openMain();
        else
            new BibleDBConverter(this).convertJSONtoDB(this, objects -> openMain());
    }

    void openMain() {
        String type = getIntent().getStringExtra("type");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        // A "url" start also opens its "url" extra in a viewer, started after MainActivity.
        if ("url".equals(type))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        // Finished so that going back never returns to the launcher.
        finish();
    }
}
