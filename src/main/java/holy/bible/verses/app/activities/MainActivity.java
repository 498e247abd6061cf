/*
 * Hosts the main reading screen: it puts BookFragment in the container, wires the top and bottom
 * bar buttons to one click handler, and switches into a search mode by stacking SearchFragment on
 * top. onCreate also starts, as conditions allow, the ads, the rate and update prompts, the
 * tutorial overlay, the daily notification alarm, billing prices and the boot receiver. A static
 * instance lets the static completeIAPInfo fill prices and call the listeners registered through
 * addOnBillingPrice. Results from child screens either restart this activity through refreshLists
 * or pass changed ids down to bookFragment.refreshInnerData.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import holy.bible.verses.app.App;
import holy.bible.verses.app.BuildConfig;
import holy.bible.verses.app.R;
import holy.bible.verses.app.bottomsheets.BSExitFragment;
import holy.bible.verses.app.dialogs.NotificationDialog;
import holy.bible.verses.app.dialogs.RateDialog;
import holy.bible.verses.app.dialogs.ThanksDialog;
import holy.bible.verses.app.dialogs.UpdateDialog;
import holy.bible.verses.app.fragments.BookFragment;
import holy.bible.verses.app.fragments.SearchFragment;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.CheckConnection;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.IOnBillingPrice;
import holy.bible.verses.app.interfaces.OnAd;
import holy.bible.verses.app.interfaces.OnBilling;
import holy.bible.verses.app.services.RebootBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One onClick handles every registered view by comparing the clicked view against the stored
 * fields by identity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    FragmentTransaction ft;
    public BookFragment bookFragment;
    View layoutTopBar, layoutBottomBar;
    SearchFragment searchFragment;
    Button bSelectBookNav, bSelectChapterNav;
    RelativeLayout rlSearch, rlSelectBook, rlSelectChapter, rlMore, rlMain, rlFavourites;
    RelativeLayout rlSelectBookNav, rlSearchButton, rlDailyVerse, rlRemoveAds;
    TextView tvBookVersion, tvChapter;
    ImageView ivBack, ivSearchButton, ivMore, ivCross;
    EditText etSearch;
    View layoutTutorial;
    ImageView ivTutorial;
    RelativeLayout rlAdView, rlAdCross;
    AdManager ads;
    Prefs prefs;
    /**
     * removeAdSource starts as "main", is overwritten by removeAds, and is read in onPurchase to
     * name the ad_removed_ event.
     */
    String TAG = "TAG::" + this.getClass().getName(), removeAdSource = "main";
    /**
     * Listeners called by completeIAPInfo once prices are known; entries come from
     * addOnBillingPrice, and nothing in this class removes them.
     */
    ArrayList<IOnBillingPrice> onBillingPrices;
    CheckConnection chk;
    BSExitFragment exitDialog;
    /**
     * Filled when the exit native ad loads; the exit sheet can read it through getLoadedNativeAd.
     */
    NativeAd loadedNativeAd;
    /**
     * True between onResume and onPause of any MainActivity, since the field is static.
     */
    public static boolean isForeground;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that same activity.
     */
    static MainActivity instance;
    RebootBroadcastReceiver rebootReceiver;

    /**
     * RESULT_OK restarts the whole activity so the new selection is read again in onCreate; any
     * other result code is ignored.
     */
    ActivityResultLauncher<Intent> selectBookActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    refreshLists();
                }
            });
    /**
     * Shared by the daily verse and favorites screens; on RESULT_OK both must return the
     * "changedIds" and "changedIdsData" extras, which are handed straight to bookFragment.
     */
    ActivityResultLauncher<Intent> favoriteActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    ArrayList<String> changedIds = (ArrayList<String>) intent.getSerializableExtra("changedIds");
                    ArrayList<HashMap<String, String>> changedIdsData = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("changedIdsData");
                    bookFragment.refreshInnerData(changedIds, changedIdsData);
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        // Assigned before completeIAPInfo can run later in this method, so that call finds a live
        // instance.
        instance = this;
        chk = new CheckConnection(MainActivity.this);
        prefs = new Prefs(this);

        // Created before completeIAPInfo iterates it at the end of onCreate.
        onBillingPrices = new ArrayList<>();

        // searchFragment is built once and reused each time search opens; only bookFragment goes
        // into the container now.
        bookFragment = BookFragment.newInstance();
        searchFragment = SearchFragment.newInstance();
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, bookFragment);
        ft.commit();
        rlSearch = findViewById(R.id.rlSearch);
        etSearch = findViewById(R.id.etSearch);
        ivCross = findViewById(R.id.ivCross);
        rlSelectBookNav = findViewById(R.id.rlSelectBookNav);
        bSelectBookNav = findViewById(R.id.bBookNav);
        bSelectChapterNav = findViewById(R.id.bChapterNav);
        rlMain = findViewById(R.id.rlMain);
        layoutTutorial = findViewById(R.id.layoutTutorial);
        ivTutorial = layoutTutorial.findViewById(R.id.ivTutorial);

        rlAdView = findViewById(R.id.rlAd);
        rlAdCross = findViewById(R.id.rlRemoveAdsCross);

        layoutBottomBar = findViewById(R.id.layoutBottomBar);
        tvBookVersion = layoutBottomBar.findViewById(R.id.tvBookVersion);
        tvChapter = layoutBottomBar.findViewById(R.id.tvChapter);
        rlSelectBook = layoutBottomBar.findViewById(R.id.rlVersion);
        rlRemoveAds = layoutBottomBar.findViewById(R.id.rlRemoveAds);
        rlSelectChapter = layoutBottomBar.findViewById(R.id.rlSelectChapter);
        rlDailyVerse = layoutBottomBar.findViewById(R.id.rlDailyVerse);
        rlFavourites = layoutBottomBar.findViewById(R.id.rlFavourites);

        // rlMore and rlSearchButton are looked up only in the en_kjv build; otherwise both stay
        // null and must not be dereferenced elsewhere.
        if (BuildConfig.FLAVOR.equals(BibleVersions.en_kjv.toString())) {
            rlMore = layoutBottomBar.findViewById(R.id.rlMore);
            rlSearchButton = layoutBottomBar.findViewById(R.id.rlSearch);
        }
        layoutTopBar = findViewById(R.id.layoutTopBar);
        ivBack = layoutTopBar.findViewById(R.id.ivBack);
        ivSearchButton = layoutTopBar.findViewById(R.id.ivSearchButton);
        ivMore = layoutTopBar.findViewById(R.id.ivMore);
        bSelectBookNav.setOnClickListener(this);
        bSelectChapterNav.setOnClickListener(this);
        rlSelectBook.setOnClickListener(this);
        rlSelectChapter.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivCross.setOnClickListener(this);
        rlDailyVerse.setOnClickListener(this);
        rlRemoveAds.setOnClickListener(this);
        rlFavourites.setOnClickListener(this);
        rlAdCross.setOnClickListener(this);
        if (BuildConfig.FLAVOR.equals(BibleVersions.en_kjv.toString())) {
            rlMore.setOnClickListener(this);
            rlSearchButton.setOnClickListener(this);
        }
        // The remove-ads button is hidden once ads have been removed.
        if (Config.AdsRemoved)
            rlRemoveAds.setVisibility(View.GONE);
        else
            rlRemoveAds.setVisibility(View.VISIBLE);
        tvBookVersion.setText(Config.SelectedBookName);
        bSelectBookNav.setText(Config.SelectedBookName);

        // Each edit sends the whole current text to searchFragment.search; typing "lo" shows the
        // cross, and deleting both letters hides it and searches "".
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    ivCross.setVisibility(View.VISIBLE);
                else
                    ivCross.setVisibility(View.GONE);
                searchFragment.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On the keyboard search key the search interstitial is shown if ready, otherwise loading
        // starts for next time; ads is null when ads are removed, so nothing happens then.
        // Returning false leaves the default action handling in place.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (ads != null) {
                    if (ads.isIntLoaded(getResources().getString(R.string.INT_SEARCH)))
                        ads.showInterstitial(getResources().getString(R.string.INT_SEARCH), MainActivity.this);
                    else
                        loadSearchInt();
                }
            }
            return false;
        });
        // A "dailyverse" type extra opens the daily verse screen through favoriteActivityLauncher,
        // so its result still updates bookFragment.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("dailyverse"))
            favoriteActivityLauncher.launch(new Intent(MainActivity.this, DailyVerseActivity.class));

        // The rate prompt fires only when K.SESSION_COUNT equals Remote.ratePopupInterval exactly
        // and the user has not rated; with an interval of 3 it appears at count 3, not 4 or 6.
        // Remote.ratePopupWrapper picks the app's RateDialog over the Play in-app review.
        if (K.SESSION_COUNT == Remote.ratePopupInterval) {
            if (!prefs.getBoolean(Prefs.RATED, false)) {
                if (Remote.ratePopupWrapper)
                    (new RateDialog(this, this)).show();
                else
                    nativeRatePopup();
            }
        }
        // Once the tutorial flag is set the overlay is removed from the layout; otherwise it is
        // animated only when the session count is 2 and left untouched in other sessions.
        if (prefs.getBoolean(Prefs.TUTORIAL, false))
            rlMain.removeView(layoutTutorial);
        else {
            if (K.SESSION_COUNT == 2)
                slideTutorial();
        }
        // AdManager is created only when ads are not removed; ads stays null otherwise, which is
        // why each ad helper below checks it.
        if (!Config.AdsRemoved) {
            ads = new AdManager(this);
            // The banner container is made visible only after an ad is actually displayed.
            ads.loadBanner(findViewById(R.id.adView), new OnAd() {
                @Override
                public void OnAdDisplayed() {
                    super.OnAdDisplayed();
                    rlAdView.setVisibility(View.VISIBLE);
                }
            });
            // The exit native ad is cached; if the exit sheet is already visible when it arrives,
            // the sheet is told to show it.
            ads.loadNative(getResources().getString(R.string.NATIVE_EXIT), new OnAd() {
                @Override
                public void OnAdLoaded(NativeAd ad) {
                    super.OnAdLoaded(ad);
                    loadedNativeAd = ad;
                    if (exitDialog != null && exitDialog.isVisible())
                        exitDialog.showNativeAd();
                }
            });
            loadSearchInt();
            loadChapterCompleteInt();
        }
        // The update dialog is shown whenever the remote version code is above this build's.
        if (Remote.versionCode > BuildConfig.VERSION_CODE)
            (new UpdateDialog(this)).show();

        // The first touch down on the overlay records the tutorial as seen and removes it;
        // returning false does not consume the event.
        layoutTutorial.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                prefs.setBoolean(Prefs.TUTORIAL, true);
                rlMain.removeView(layoutTutorial);
            }
            return false;
        });
        // Below API 33 the notification permission is treated as granted without checking.
        Config.NotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Notifications.checkPermission(this, Notifications.Permissions.notificationPermission) : true;
        // After a one second delay the alarm is rebuilt when notifications are on and permitted;
        // removing first keeps only one alarm. If on but not permitted, a dialog asks, and a false
        // answer turns notifications off and persists that. If off, any alarm is removed.
        new Handler().postDelayed(() -> {
            if (Config.NotificationOn) {
                if (Config.NotificationPermission) {
                    Notifications.removeAlarm(this, prefs);
                    Notifications.createAlarm(this, prefs, Config.NotificationTime);
                } else {
                    (new NotificationDialog(this, this, objects -> {
                        if (!(boolean) objects[0]) {
                            Config.NotificationOn = false;
                            prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
                            App.sendEvent(K.Event.daily_notification_off_ + "main_popup");
                        }
                    })).show();
                }
            } else
                Notifications.removeAlarm(this, prefs);
        }, 1000);
        Log.i(TAG, "is billing on: " + App.isBillingOn());
        // If billing is already up, prices are filled now; otherwise the onBillingInitialized
        // callback set in onResume does it.
        if (App.isBillingOn())
            completeIAPInfo();
        // Without the boot permission it is requested, and the receiver is registered in
        // onRequestPermissionsResult; with it, the receiver is registered here and kept in
        // rebootReceiver for onDestroy.
        if (!Notifications.checkPermission(this, Notifications.Permissions.bootCompletePermission))
            Notifications.requestPermission(this, Notifications.Permissions.bootPermissionReqCode, Notifications.Permissions.bootCompletePermission);
        else
            registerReceiver(rebootReceiver = new RebootBroadcastReceiver(), new IntentFilter("android.intent.action.BOOT_COMPLETED"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only two request codes are handled; any other code falls through with no effect.
        if (requestCode == Notifications.Permissions.notifPermissionReqCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Config.NotificationOn = true;
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
                App.sendEvent(K.Event.daily_notification_on);
                Notifications.removeAlarm(this, prefs);
                // The alarm is recreated only when now is past the saved epoch time; with nothing
                // saved the default "0" makes this true.
                if (System.currentTimeMillis() > Long.parseLong(prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, "0")))
                    Notifications.createAlarm(this, prefs, Config.NotificationTime);
            } else {
                // Denial counts the refusal, turns notifications off, persists it and removes any
                // alarm.
                App.increaseNotificationDeniedCount();
                Config.NotificationOn = false;
                App.sendEvent(K.Event.daily_notification_off_ + "permission_denied");
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
                Notifications.removeAlarm(this, prefs);
            }
        } else if (requestCode == Notifications.Permissions.bootPermissionReqCode) {
            // Registration here does not check grantResults, so the receiver is registered whether
            // or not the request was granted.
            registerReceiver(rebootReceiver = new RebootBroadcastReceiver(), new IntentFilter("android.intent.action.BOOT_COMPLETED"));
        }
    }

    /**
     * Static so billing callbacks can call it without a reference; with no live instance it
     * returns without reading prices, otherwise it stores both prices, saves them and calls each
     * non-null listener.
     */
    public static void completeIAPInfo() {
        if (instance == null)
            return;
        IAP.removeAdsPrice = App.getProductPrice(IAP.productId);
        IAP.removeAdsOriginalPrice = App.getNonOfferPrice(IAP.productId);
        App.saveProductPrices();
        for (IOnBillingPrice x : instance.onBillingPrices) {
            if (x != null)
                x.OnBillingPrice();
        }
    }

    void slideTutorial() {
        // Returns early once the tutorial has been seen, so a repeat call cannot show it again.
        if (prefs.getBoolean(Prefs.TUTORIAL, false))
            return;
        else {
            layoutTutorial.setVisibility(View.VISIBLE);
            ivTutorial.setVisibility(View.VISIBLE);
            // The tutorial image is made visible before R.anim.sliderighttoleft plays on it.
            Animation slide_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sliderighttoleft);
            ivTutorial.startAnimation(slide_left);
        }
    }

    public NativeAd getLoadedNativeAd() {
        return loadedNativeAd;
    }

    /**
     * Requests Play review info and launches the flow only if that request succeeds; RATED is
     * saved when the flow completes, whatever its outcome. If the request fails nothing is saved,
     * so the prompt can return when the session count matches again.
     */
    public void nativeRatePopup() {
        final ReviewManager manager;
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> prefs.setBoolean(Prefs.RATED, true));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // The billing listener is replaced on every resume, so callbacks reach the activity
        // currently in front.
        App.setOnBillingListener(new OnBilling() {
            @Override
            public void onBillingInitialized() {
                completeIAPInfo();
            }

            @Override
            public void onPurchase(boolean isSub) {
                // Only a purchase reported with isSub true removes ads here; the dialog is posted
                // to the UI thread because the callback thread is not assumed.
                if (isSub) {
                    App.sendEvent(K.Event.ad_removed_ + removeAdSource);
                    App.setAdsRemoved(true);
                    runOnUiThread(() -> new ThanksDialog(MainActivity.this).show());
                }
            }

            @Override
            public void onError(String message) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Retry")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onQueryAlreadyPurchased(boolean isSub) {
                // Acts only when the stored ad state differs from the query result, so a matching
                // result does not restart the activity again after refreshLists.
                if (Config.AdsRemoved != isSub) {
                    App.setAdsRemoved(isSub);
                    refreshLists();
                }
            }
        });
    }

    /**
     * Appends without checking for duplicates; the same listener added twice is called twice.
     */
    public void addOnBillingPrice(IOnBillingPrice x) {
        onBillingPrices.add(x);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Restarts by launching a fresh MainActivity and finishing this one, so every view and ad
     * setup in onCreate runs again with current Config values.
     */
    public void refreshLists() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void showSelectChapterSheet() {
        bookFragment.showSelectChapters();
    }

    /**
     * Keeps the bottom bar label and the top nav button showing the same chapter.
     */
    public void setSelectedChapter(String chapter) {
        tvChapter.setText(chapter);
        bSelectChapterNav.setText(chapter);
    }

    @Override
    public void onClick(View v) {
        if (v == rlSelectBook || v == bSelectBookNav) {
            App.sendEvent(K.Event.change_book_open);
            selectBook();
        } else if (v == rlSelectChapter || v == bSelectChapterNav)
            bookFragment.showSelectChapters();
        else if (v == rlDailyVerse)
            favoriteActivityLauncher.launch(new Intent(MainActivity.this, DailyVerseActivity.class));
        else if (v == ivSearchButton || v == rlSearchButton) {
            // The search button toggles: when the search bar is already showing it acts as back.
            if (rlSearch.getVisibility() == View.VISIBLE)
                onBackPressed();
            else {
                ivBack.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.GONE);
                rlSearch.setVisibility(View.VISIBLE);
                rlSelectBookNav.setVisibility(View.GONE);
                layoutBottomBar.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

                etSearch.requestFocus();
                // SearchFragment is added over bookFragment, not replacing it, with a back stack
                // entry; onBackPressed uses that entry count to tell that search is open.
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                ft.add(R.id.container, searchFragment);
                ft.addToBackStack(null);
                ft.commit();
                App.sendEvent(K.Event.search_screen);
            }
        } else if (v == ivCross) {
            // Clearing the text fires the watcher, which hides the cross and searches ""; the
            // keyboard is then toggled and focus returned.
            etSearch.setText("");
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            etSearch.requestFocus();
        } else if (v == ivMore || v == rlMore)
            startActivity(new Intent(this, MoreActivity.class));
        else if (v == rlRemoveAds)
            removeAds("main");
        else if (v == ivBack) {
            onBackPressed();
        } else if (v == rlFavourites)
            favoriteActivityLauncher.launch(new Intent(MainActivity.this, FavoritesActivity.class));
        else if (v == rlAdCross)
            removeAds("ad_cross");
    }

    public void selectBook() {
        Intent intent = new Intent(MainActivity.this, SelectBookActivity.class);
        selectBookActivityLauncher.launch(intent);
    }

    public void refreshInnerData(ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData) {
        bookFragment.refreshInnerData(changedIds, changedIdsData);
    }

    @Override
    public void onBackPressed() {
        // A back stack entry means search is open: the bars are restored, the search fragment
        // popped and the text cleared. Ids changed during search are then pushed into
        // bookFragment. With no entry the exit sheet is shown and kept in exitDialog so a late
        // native ad can reach it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            hideKeyboard();
            etSearch.clearFocus();
            rlSearch.setVisibility(View.GONE);
            rlSelectBookNav.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            // ivMore is shown again only outside the en_kjv build, matching the layouts in which
            // the more button lives in the top bar.
            if (!BuildConfig.FLAVOR.equals(BibleVersions.en_kjv.toString()))
                ivMore.setVisibility(View.VISIBLE);
            layoutBottomBar.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
            layoutBottomBar.setVisibility(View.VISIBLE);
            etSearch.setText("");
            if (searchFragment.changedIds.size() > 0)
                refreshInnerData(searchFragment.changedIds, searchFragment.changedIdsData);
        } else {
            exitDialog = BSExitFragment.newInstance();
            exitDialog.show(getSupportFragmentManager(), exitDialog.getTag());
        }
    }

    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so completeIAPInfo stops touching a destroyed activity; a newer
        // screen that already took its place keeps it.
        if (instance == this)
            instance = null;
        // Only unregistered when it was actually registered, since unregistering an unknown
        // receiver throws.
        if (rebootReceiver != null)
            unregisterReceiver(rebootReceiver);
        super.onDestroy();
    }

    /**
     * The source is stored before anything else so a later onPurchase can name it. With billing
     * off nothing else happens; a prior purchase just marks ads removed and restarts, otherwise
     * the purchase flow starts, and both paths send the remove_ads_ event.
     */
    public void removeAds(String source) {
        removeAdSource = source;
        if (App.isBillingOn()) {
            if (App.isPremiumPurchased()) {
                App.setAdsRemoved(true);
                refreshLists();
            } else
                App.buyProduct(this, IAP.productId);
            App.sendEvent(K.Event.remove_ads_ + source);
        }
    }

    /**
     * Reloads after each close so the next search has an interstitial ready; each load sets up the
     * next through its own callback.
     */
    void loadSearchInt() {
        if (ads == null)
            return;
        ads.loadInterstitial(getResources().getString(R.string.INT_SEARCH), new OnAd() {
            @Override
            public void OnAdClosed() {
                super.OnAdClosed();
                loadSearchInt();
            }
        });
    }

    void loadChapterCompleteInt() {
        if (ads == null)
            return;
        // Loads only while the remote flag allows chapter-complete ads, and reloads itself after
        // each close like the search ad.
        if (Remote.chapterCompleteAd)
            ads.loadInterstitial(getResources().getString(R.string.INT_CHAPTER_COMPLETE), new OnAd() {
                @Override
                public void OnAdClosed() {
                    super.OnAdClosed();
                    loadChapterCompleteInt();
                }
            });
    }

    /**
     * Shows the chapter-complete interstitial if ready, otherwise starts loading one for the next
     * call; nothing happens when ads are removed or the remote flag is off.
     */
    public void showChapterCompleteInt() {
        if (ads == null)
            return;
        if (Remote.chapterCompleteAd) {
            if (ads.isIntLoaded(getResources().getString(R.string.INT_CHAPTER_COMPLETE)))
                ads.showInterstitial(getResources().getString(R.string.INT_CHAPTER_COMPLETE), this);
            else
                loadChapterCompleteInt();
        }
    }
}
