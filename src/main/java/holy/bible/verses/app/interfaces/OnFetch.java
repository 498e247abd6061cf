package holy.bible.verses.app.interfaces;

import android.graphics.Bitmap;

/**
 * Empty IOnFetch implementation, so a subclass overrides only the response or error variant it
 * handles.
 */
public class OnFetch implements IOnFetch{

    @Override
    public void onResponse(String dataString) {

    }

    @Override
    public void onResponse(Bitmap bitmap) {

    }

    @Override
    public void onError() {

    }
}
