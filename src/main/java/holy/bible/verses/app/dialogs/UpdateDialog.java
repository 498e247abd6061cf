/*
 * Dialog showing the remote version name in its title and the remote description as its message.
 */
package holy.bible.verses.app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.configs.Remote;

/**
 * Tells of the version that remote config names; update opens the app's store page.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.update_title, Remote.versionName));
        setMessage(Remote.versionDesc);
        // The store link is built from this app's package name, so it opens the installed app's
        // own listing.
        setButton(BUTTON_POSITIVE, context.getString(R.string.update), (dialog, which) -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.later), (dialog, which) -> dismiss());
    }
}
