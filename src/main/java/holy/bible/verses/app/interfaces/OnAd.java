package holy.bible.verses.app.interfaces;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Adapter that implements every IOnAd method as an empty body, so a subclass, often anonymous,
 * overrides only the events it needs. It is abstract but has no abstract methods.
 */
public abstract class OnAd implements IOnAd{
    @Override
    public void OnAdLoaded() {

    }

    @Override
    public void OnAdLoaded(NativeAd nativeAd) {

    }

    @Override
    public void OnAdDisplayed() {

    }

    @Override
    public void OnAdClosed() {

    }

    @Override
    public void OnAdClicked() {

    }

    @Override
    public void OnAdFailedToLoad(int adError, String message) {

    }
}
