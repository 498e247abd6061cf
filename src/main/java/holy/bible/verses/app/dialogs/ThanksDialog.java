/*
 * Once dismissed, by its button or in any other way, the dialog relaunches MainActivity as the
 * only activity of a new task.
 */
package holy.bible.verses.app.dialogs;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * Thanks the buyer; closing it starts the main screen afresh, without the ads.
 */
public class ThanksDialog extends AlertDialog {

    public ThanksDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.thanks_title));
        setMessage(context.getString(R.string.thanks_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> dismiss());
        // CLEAR_TASK with NEW_TASK drops the task's existing activities; NEW_TASK also lets a
        // non-activity context start one.
        setOnDismissListener(dialog -> context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
    }
}
