/*
 * Drives the verse rows of MainActivity's first chapter list under Robolectric and checks each
 * effect: the favorite column of the bible database's verses table and the filled heart, the share
 * chooser's text, the details screen, the Favourites and Daily verse screens, and the speech
 * service. Screens are opened with open, which keeps the started intent in started so that back
 * can hand the closed screen's result to main as the reply to that same intent. The tap helpers
 * idle after each click so posted work has run before a test asserts. The daily verse test moves
 * the default time zone, and close puts it back.
 */
package holy.bible.verses.app;

import static holy.bible.verses.app.SearchTest.filled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.services.SpeakService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A verse's favourite, share, speech and details; the Favourites and Daily verse screens. */
public class VerseTest extends AppTest {
    /**
     * The activity under test; each test sets it before calling any helper that reads it.
     */
    MainActivity main;
    /**
     * Intent of the screen last opened from main; back replies to it, so it must be the intent
     * that opened the screen being closed.
     */
    Intent started;

    /** Puts back the time zone, which the daily verse test moves. */
    @Override
    public void close() {
        super.close();
        // A null zone makes the JVM go back to the zone it had when it started.
        TimeZone.setDefault(null);
    }

    View verse(int position) {
        // Child at this index of main's first chapter list; in these tests index 0 shows Genesis
        // 1:1 and index 2 shows Genesis 1:3.
        return chapterList(main, 0).getChildAt(position);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    Activity open(int id) {
        tap(main, id);
        // Keeps the started intent so back can answer it later.
        return launch(started = nextStarted(main));
    }

    /** Closes a screen opened through MainActivity's result launcher and hands back its result. */
    void back(Activity screen) {
        screen.finish();
        // The closed screen's result code and data reach main as the reply to started, which is
        // how main's result handling sees them.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    HashMap<String, String> row(String column, String value) {
        HashMap<String, String> where = new HashMap<>();
        where.put(column, value);
        // Returns the first verses row whose column equals value; get(0) throws when no row
        // matches, so a verse text missing from the table fails here.
        return new DBHandler(main, "bible", 1).getRowsWhereWithAnd("verses", new String[]{"id", "favorite", "chapter", "verseNum"}, where).get(0);
    }

    static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that inner intent's EXTRA_TEXT holds the shared
        // text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theHeartOfAVerseRowTogglesItsFavourite() {
        main = (MainActivity) start();
        tap(verse(0), R.id.ivFavorite);
        // Verse row 0 is id 1: the first tap writes "1" to its favorite column and the second tap
        // writes "0".
        assertEquals("1", row("id", "1").get("favorite"));
        assertTrue(filled(verse(0)));
        tap(verse(0), R.id.ivFavorite);
        assertEquals("0", row("id", "1").get("favorite"));
        assertFalse(filled(verse(0)));
    }

    @Test
    public void favouritesListsTheMarkedVersesAndUnmarkingOneShowsInTheChapter() {
        main = (MainActivity) start();
        tap(verse(0), R.id.ivFavorite);
        tap(verse(2), R.id.ivFavorite);
        Activity favourites = open(R.id.rlFavourites);
        RecyclerView list = favourites.findViewById(R.id.rvFavorites);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.tvEmpty).getVisibility());
        // Child 1 is Genesis 1:3 and child 0 is Genesis 1:1, the two verses marked above.
        assertEquals("Genesis", text(list.getChildAt(1), R.id.tvBook));
        assertEquals("Chapter 1", text(list.getChildAt(1), R.id.tvChapter));
        assertEquals("3. And God said, Let there be light: and there was light.", text(list.getChildAt(1), R.id.tvVerse));

        tap(list.getChildAt(1), R.id.rlVerse);
        Activity details = launch(nextStarted(favourites));
        assertEquals("Genesis 1:3", text(details, R.id.tvReference));

        // Unmarking the first entry leaves Genesis 1:3 as the only child, so the next tap on child
        // 0 unmarks that verse too and empties the list.
        tap(list.getChildAt(0), R.id.ivFavorite);
        assertEquals("0", row("id", "1").get("favorite"));
        tap(list.getChildAt(0), R.id.ivFavorite);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvEmpty).getVisibility());
        back(favourites);
        // The result handed back by back must clear both hearts in the chapter list.
        assertFalse(filled(verse(0)));
        assertFalse(filled(verse(2)));
    }

    @Test
    public void dailyVerseKeepsTheDaysVerseAndAFavouriteThereFlowsBack() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent carrying type dailyverse starts a screen that starts main; main then
        // starts the Daily verse screen, which is launched next.
        main = (MainActivity) launch(nextStarted(launch(launcher.putExtra("type", "dailyverse"))));
        // set once the app is up: the first start in a JVM puts back the system's time zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        Activity daily = launch(started = nextStarted(main));
        String verse = text(daily, R.id.tvVerse);
        // The shown verse is found by its text, which gives its id, chapter and verse number.
        HashMap<String, String> shown = row("verse", verse);
        String id = shown.get("id"), reference = text(daily, R.id.tvReference);
        // Book names may hold spaces, so the book is everything before the last space; for example
        // "Genesis 1:3" gives "Genesis".
        String book = reference.substring(0, reference.lastIndexOf(' '));
        assertEquals(book + " " + shown.get("chapter") + ":" + shown.get("verseNum"), reference);
        tap(daily, R.id.ivFavorite);
        assertEquals("1", row("id", id).get("favorite"));
        tap(daily, R.id.ivShare);
        // Only the start is checked, because the share text continues after the reference, as the
        // share test shows.
        assertTrue(shared(nextStarted(daily)).startsWith(verse + "\n\n" + book + " : Chapter " + shown.get("chapter") + " Verse " + shown.get("verseNum") + "\n\n"));

        ArrayList<Object> changed = new ArrayList<>();
        // Records each refresh as its ids and the fav of its first data entry; for id 3 that is
        // "[3] 1".
        main.bookFragment.addOnRefreshDataListener((ids, data) -> changed.add(ids + " " + data.get(0).get("fav")));
        back(daily);
        assertEquals("[" + id + "] 1", changed.get(0));

        // Reopened on the same day, the screen shows the same verse.
        assertEquals(verse, text(open(R.id.rlDailyVerse), R.id.tvVerse));
        // 24 hours east: the next day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        assertNotEquals(verse, text(open(R.id.rlDailyVerse), R.id.tvVerse));
    }

    @Test
    public void shareOpensAChooserWithTheVerseAndItsReference() {
        main = (MainActivity) start();
        tap(verse(0), R.id.ivShare);
        assertEquals("In the beginning God created the heaven and the earth.\n\nGenesis : Chapter 1 Verse 1\n\n"
                + "Read more in Holy Bible\nhttps://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID,
                shared(nextStarted(main)));
    }

    @Test
    public void tappingAVerseRowShowsItsDetails() {
        main = (MainActivity) start();
        tap(verse(2), R.id.rlVerse);
        Activity details = launch(nextStarted(main));
        assertEquals("Genesis 1:3", text(details, R.id.tvReference));
        assertEquals("And God said, Let there be light: and there was light.", text(details, R.id.tvVerse));
    }

    ServiceController<SpeakService> speech() {
        // Builds the service from the intent main last started, then runs its create step and a
        // start command with flags 0 and start id 1.
        ServiceController<SpeakService> service = Robolectric.buildService(SpeakService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // the speech engine connects
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    @Test
    public void speakReadsTheVerseStopsWhenDoneAndANewSpeakStopsTheOneBefore() {
        main = (MainActivity) start();
        // Drops the services started at launch, so the next started service is the one the speak
        // tap starts.
        shadowOf(main).clearStartedServices();
        tap(verse(0), R.id.ivSpeak);
        ServiceController<SpeakService> first = speech();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("In the beginning God created the heaven and the earth.", shadowOf(tts).getLastSpokenText());

        // tapped while the first verse is still being spoken
        verse(1).findViewById(R.id.ivSpeak).performClick();
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();
        // Destroying the first service stops its speech engine.
        assertTrue(shadowOf(tts).isStopped());
        ServiceController<SpeakService> second = speech();
        // The second service keeps running until idle runs the posted work, after which it has
        // stopped itself.
        assertFalse(shadowOf(second.get()).isStoppedBySelf());
        idle();
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        second.destroy();
    }
}
