package holy.bible.verses.app.interfaces;

import android.graphics.Bitmap;

/**
 * Fetch listener with two success overloads, one for text and one for a bitmap, plus an error
 * call.
 */
public interface IOnFetch {
    void onResponse(String dataString);
    void onResponse(Bitmap bitmap);
    void onError();
}
