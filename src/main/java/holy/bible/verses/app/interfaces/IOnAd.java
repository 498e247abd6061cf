package holy.bible.verses.app.interfaces;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Listener for ad events: loaded, with or without a native ad, displayed, closed, clicked, and
 * failed with a code and message.
 */
public interface IOnAd {
    void OnAdLoaded();
    void OnAdLoaded(NativeAd nativeAd);
    void OnAdDisplayed();
    void OnAdClosed();
    void OnAdClicked();
    void OnAdFailedToLoad(int adError, String message);
}
