/*
 * Bottom sheet that confirms leaving the app and shows MainActivity's loaded native ad, if there
 * is one. Exit dismisses the sheet, finishes every activity of the task's affinity, then calls
 * App.Kill; cancel only dismisses.
 */
package holy.bible.verses.app.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * Asks whether to exit, over the native ad that MainActivity loaded. Exit ends the app through
 * App.Kill; cancel closes the sheet.
 */
public class BSExitFragment extends BottomSheetDialogFragment {

    View rootView;
    NativeAdView nativeAdView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_sheet_exit, container, false);
        nativeAdView = rootView.findViewById(R.id.nativeAdView);
        rootView.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.bExit).setOnClickListener(v -> {
            dismiss();
            getActivity().finishAffinity();
            App.Kill();
        });
        showNativeAd();
        return rootView;
    }

    /**
     * Shows the main screen's native ad, once it has loaded.
     */
    public void showNativeAd() {
        // The host must be MainActivity, since the ad is read from it; with no ad loaded yet the
        // ad view is left as inflated.
        NativeAd ad = ((MainActivity) getActivity()).getLoadedNativeAd();
        if (ad != null) {
            nativeAdView.setNativeAd(ad);
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    public static BSExitFragment newInstance() {
        return new BSExitFragment();
    }
}
