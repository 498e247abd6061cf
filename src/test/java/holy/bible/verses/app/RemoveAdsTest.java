/*
 * Robolectric tests of the remove-ads flow: the price fields filled once the main activity starts,
 * a purchase attempt that ends unpaid, and premium set through Adapty.setPremiumForTest before or
 * after start. The row and moreRows helpers reach the chapter list's offer row and the More
 * screen's rows, and retries counts shown dialogs whose texts equal RETRY. assertNoAds checks the
 * stored preference, the main screen's visibilities, the chapter adapter's view types and the More
 * list together. Each test assigns main before it calls moreRows or assertNoAds, which both read
 * it.
 */
package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.adapty.Adapty;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.MoreActivity;
import holy.bible.verses.app.dialogs.ThanksDialog;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Remove ads with the billing stand-in: prices, an unpaid purchase attempt, premium. */
public class RemoveAdsTest extends AppTest {
    /**
     * The whole visible text list of the unpaid-purchase dialog, in the layout order Screens.texts
     * collects; retries compares complete lists, so any change of wording or order drops the count
     * to zero.
     */
    static final List<String> RETRY = List.of("Retry",
            "The purchase was not made: there is no store here, so nothing was paid.", "OK");
    MainActivity main;

    /** The chapter list's row at this position, laid out. */
    static View row(MainActivity main, int position) {
        // scrollToPosition and idle let the list lay out the holder;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // itemView would then throw.
        RecyclerView list = chapterList(main, 0);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of the More screen, opened from the main screen. */
    RecyclerView moreRows() {
        main.findViewById(R.id.ivMore).performClick();
        // The click starts More by intent; the shadow's recorded intent is handed to launch, so
        // each call opens a fresh More screen.
        return launch(shadowOf(main).getNextStartedActivity()).findViewById(R.id.rvMore);
    }

    @Test
    public void pricesShowOnceBillingIsUp() {
        // Before start the price is empty; the next assertion shows start() is what fills it.
        assertEquals("", IAP.removeAdsPrice);
        main = (MainActivity) start();
        assertEquals("$1.99", IAP.removeAdsPrice);
        assertEquals("$3.98", IAP.removeAdsOriginalPrice); // 1.99 at 50% off

        // Position 3 is the remove-ads row: a new Genesis chapter 1 page has view types "0001002",
        // three verses and then type 1.
        View row = row(main, 3);
        assertEquals("$1.99", text(row, R.id.tvOfferPrice));
        assertStruck("$3.98", row.findViewById(R.id.tvRegularPrice));
        // More's fifth row (index 4) carries the offer; its subtitle begins with the original
        // price, which is what assertStruck's five-character span must cover.
        assertStruck("$3.98 $1.99 [LIMITED TIME OFFER]", moreRows().getChildAt(4).findViewById(R.id.tvSubtitle));
    }

    /** The text, with its first five characters (the original price) struck through. */
    static void assertStruck(String text, TextView view) {
        // The cast needs styled text; only the first StrikethroughSpan's length is compared,
        // "$3.98" being five characters.
        Spanned s = (Spanned) view.getText();
        assertEquals(text, s.toString());
        StrikethroughSpan[] struck = s.getSpans(0, s.length(), StrikethroughSpan.class);
        assertEquals(5, s.getSpanEnd(struck[0]) - s.getSpanStart(struck[0]));
    }

    /**
     * Counts every dialog shown so far in the test, open or dismissed, so it grows by one per
     * failed attempt: 1 after the main button, 2 after More's row.
     */
    static long retries() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> Screens.texts(d.getWindow().getDecorView()).equals(RETRY)).count();
    }

    @Test
    public void anUnpaidPurchaseShowsRetryAndTheAdsStay() {
        main = (MainActivity) start();
        main.findViewById(R.id.rlRemoveAds).performClick();
        idle();
        assertEquals(1, retries());
        moreRows().getChildAt(4).performClick();
        idle();
        assertEquals(2, retries());
        // The in-memory flag and the stored preference are both checked; either one true fails the
        // test.
        assertFalse(Config.AdsRemoved || new Prefs(main).getBoolean(Prefs.Config.REMOVE_ADS, false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAd).getVisibility());
    }

    /** No remove-ads row or ad row on the main screen or in its chapter list, none on More. */
    void assertNoAds() {
        assertTrue(new Prefs(main).getBoolean(Prefs.Config.REMOVE_ADS, false));
        assertEquals(View.GONE, main.findViewById(R.id.rlRemoveAds).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlAd).getVisibility());
        RecyclerView.Adapter<?> verses = chapterList(main, 0).getAdapter();
        for (int i = 0; i < verses.getItemCount(); i++)
            assertTrue(verses.getItemViewType(i) != 1);
        RecyclerView more = moreRows();
        // Index 4, where the offer sat in pricesShowOnceBillingIsUp, now holds "Rate app".
        assertEquals(6, more.getAdapter().getItemCount());
        assertEquals("Rate app", text(more.getChildAt(4), R.id.tvTitle));
    }

    @Test
    public void restoredPremiumRemovesTheAds() {
        // Premium is set before start, so the first main screen must already come up without ads.
        Adapty.setPremiumForTest(true);
        main = (MainActivity) start();
        assertNoAds();
    }

    @Test
    public void aPaidPurchaseThanksAndRestartsWithoutAds() {
        main = (MainActivity) start();
        // Premium is set after start but before the tap, so the purchase from row 3's button
        // succeeds.
        Adapty.setPremiumForTest(true);
        row(main, 3).findViewById(R.id.bRemoveAds).performClick();
        idle();
        Dialog thanks = AdsTest.shown(ThanksDialog.class);
        assertEquals(List.of("Thank you!", "Your purchase is complete: the ads are gone.", "OK"),
                Screens.texts(thanks.getWindow().getDecorView()));
        ((AlertDialog) thanks).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The thanks dialog's OK starts a new main activity; it is followed and checked, not the
        // old one.
        main = (MainActivity) launch(nextStarted(main));
        assertNoAds();
    }
}
