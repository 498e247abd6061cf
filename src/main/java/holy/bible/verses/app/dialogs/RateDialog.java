/*
 * Dialog asking for a rating; its positive button calls nativeRatePopup on the host when that is
 * MainActivity or MoreActivity.
 */
package holy.bible.verses.app.dialogs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.MoreActivity;

/**
 * Asks the user to rate the app; accepting starts the store's review flow of the activity that
 * shows it.
 */
public class RateDialog extends AlertDialog {

    public RateDialog(Context context, Activity activity) {
        super(context);
        setTitle(context.getString(R.string.rate_title));
        setMessage(context.getString(R.string.rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_now), (dialog, which) -> {
            // Any other host gets no review flow; the dialog still closes, as AlertDialog buttons
            // dismiss it.
            if (activity instanceof MainActivity)
                ((MainActivity) activity).nativeRatePopup();
            else if (activity instanceof MoreActivity)
                ((MoreActivity) activity).nativeRatePopup();
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.later), (dialog, which) -> dismiss());
    }
}
