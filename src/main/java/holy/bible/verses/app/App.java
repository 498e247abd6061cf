/*
 * Boots the app process once. It restores saved settings and cached remote values into the static
 * Config, Remote, IAP and Notifications holders, starts the analytics, payment, push and ad SDKs,
 * then refreshes the remote values from Firebase and saves them so the next launch starts from
 * them. Billing is created only after a successful remote fetch, so the static billing helpers
 * return fallbacks until then. The static instance lets other classes log events, query billing
 * and save settings without a context, and every such helper assumes onCreate has already run.
 */
package holy.bible.verses.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;

import com.adapty.Adapty;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.gu.toolargetool.TooLargeTool;
import com.onesignal.OneSignal;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.BillingManager;
import holy.bible.verses.app.helpers.CheckConnection;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.OnBilling;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    /* <<<<<<<<<<========================== Config Variables ==========================>>>>>>>>>> */
    String TAG = "TAG::" + App.this.getClass().getName();
    public static long adInterval = 15; //not read: ads keep Remote.adInterval between them
    /**
     * Set by Kill. While it is true, AppOpenManager skips the app open ad on the next foreground
     * start, and it clears the flag during that start.
     */
    public static boolean appKilled;
    /**
     * Set by buyProduct so that coming back from the purchase screen does not trigger an app open
     * ad. AppOpenManager clears it on the next foreground start.
     */
    public static boolean initiatedPurchase;
    /**
     * Assigned once in onCreate. Every static helper below dereferences it, so none of them may be
     * called before the Application is created.
     */
    static App instance;
    Prefs prefs;
    CheckConnection chk;
    BillingManager iap;
    public static long lastAdTime; //last time when Ad was shown
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created only when ads were not removed at launch. The constructor registers it with the
     * process and activity lifecycles, and nothing else here uses it.
     */
    AppOpenManager appOpenManager;


    @Override
    public void onCreate() {
        super.onCreate();
        // When instance is already set, onCreate returns early, so the first instance's state and
        // SDK setup stay in place.
        if (instance != null) {
            Log.i(TAG, "App called multiple times");
            return;
        }

        instance = this;
        // The three flags start cleared so that the first foreground start may show an app open
        // ad.
        appKilled = false;
        initiatedPurchase = false;
        AdManager.adClicked = false;

        Adapty.activate(this, getResources().getString(R.string.adapty_key));

        // The Facebook SDK starts only when the build flavor string equals the string form of
        // BibleVersions.en_niv; every other flavor skips it.
        if (BuildConfig.FLAVOR.equals(String.valueOf(BibleVersions.en_niv))) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            // If you want to use the advertising ID for analytics you must set the following to true
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must come after mFirebaseAnalytics is assigned, because sendEvent dereferences it.
        sendEvent(K.Event.app_open_total);

        //log oversized bundles for debugging
        TooLargeTool.startLogging(this);

        //initialize helper classes
        prefs = new Prefs(App.this);
        // prefs must exist before defaultConfig and defaultRemoteConfig run, because both read
        // every saved value through it.
        chk = new CheckConnection(App.this);

        //prepare usual, set default configs, start others
        Log.i(TAG, "OnCreate: App");
        defaultConfig();
        // Order matters here: Remote.adInterval, removeAdsInfo, notificationData and
        // adaptyFallback, used below, come from this cached load and not from the network.
        defaultRemoteConfig();

        //before application launch. ads are always shown on launch.
        lastAdTime = System.currentTimeMillis() - (Remote.adInterval * 1000L);
        // Backdating lastAdTime by exactly one interval makes the elapsed time already equal that
        // interval. With adInterval 30, lastAdTime is now minus 30000 ms, this line logs about
        // 30000, and an interval check passes at once.
        Log.i(TAG, "current - lastAdTime: " + (System.currentTimeMillis() - lastAdTime));

        // Fills the IAP fields from the cached or default remove-ads JSON before any fetch
        // completes.
        saveProductPrices();
        // Runs on the cached or default notification JSON; a malformed value leaves the
        // notification texts as they were.
        saveNotificationData();

        // Passes the cached fallback now. It is passed again after a successful fetch, in case the
        // remote value changed.
        Adapty.setFallbackPaywalls(Remote.adaptyFallback);

        // Set foregound lifecycle observer
        if (!Config.AdsRemoved)
            appOpenManager = new AppOpenManager(App.this);

        //onesignal
        // OneSignal Initialization
        OneSignal.initWithContext(App.this);
        OneSignal.setAppId(getString(R.string.onesignal_appid));
        OneSignal.sendTag("time", "null");
        // Runs when the user opens a push notification. It logs the click and relaunches through
        // Splash with the notification's type, adding the launch URL only when the type is "url".
        OneSignal.setNotificationOpenedHandler(result -> {
            sendEvent(K.Event.onesignal_notification_clicked);
            String type = "";
            String url = "";
            try {
                // If there is no additional data, or it lacks "type", type and url stay empty
                // strings, so Splash still starts with an empty type.
                JSONObject data = result.getNotification().getAdditionalData();
                if (data != null) {
                    type = data.getString("type");
                    url = result.getNotification().getLaunchURL();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent launchIntent = new Intent(getApplicationContext(), Splash.class);
            launchIntent.putExtra("type", type);

            if (type.equals("url"))
                launchIntent.putExtra("url", url);

            // Needed because the activity is started from the Application context, which has no
            // task of its own.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        });
        Log.i(TAG, "onesignal app id: " + getString(R.string.onesignal_appid));
        Log.i(TAG, "onesignal id: " + OneSignal.getDeviceState().getUserId());

        //firebase remote config
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A fetch within 60 seconds of the previous one is served from the Remote Config cache
        // instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The XML defaults apply to any key the server does not provide.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    // On failure nothing changes: Remote keeps the values restored from prefs, and
                    // billing is not set up.
                    if (task.isSuccessful()) {
                        // The numeric keys are read as strings and parsed to int here.
                        Remote.splashTime = Integer.parseInt(firebaseRemoteConfig.getString("splash_time"));
                        Remote.ratePopupWrapper = firebaseRemoteConfig.getBoolean("rate_popup_wrapper");
                        Remote.ratePopupInterval = Integer.parseInt(firebaseRemoteConfig.getString("rate_popup_interval"));
                        Remote.adInterval = Integer.parseInt(firebaseRemoteConfig.getString("ad_interval"));
                        Remote.versionCode = Integer.parseInt(firebaseRemoteConfig.getString("version_code"));
                        Remote.versionName = firebaseRemoteConfig.getString("version_name");
                        Remote.versionDesc = firebaseRemoteConfig.getString("version_desc");
                        Remote.chapterCompleteAd = firebaseRemoteConfig.getBoolean("chapter_complete_ad");
                        Remote.removeAdsInfo = firebaseRemoteConfig.getString("remove_ads_info");
                        Remote.notificationData = firebaseRemoteConfig.getString("notification");
                        Remote.adaptyFallback = firebaseRemoteConfig.getString("adapty_fallback");

                        // Saving each value lets defaultRemoteConfig restore it on the next
                        // launch, before any network call.
                        prefs.setInt(Prefs.Remote.SPLASH_TIME, Remote.splashTime);
                        prefs.setBoolean(Prefs.Remote.RATE_POPUP_WRAPPER, Remote.ratePopupWrapper);
                        prefs.setInt(Prefs.Remote.RATE_POPUP_INTERVAL, Remote.ratePopupInterval);
                        prefs.setInt(Prefs.Remote.AD_INTERVAL, Remote.adInterval);
                        prefs.setInt(Prefs.Remote.VERSION_CODE, Remote.versionCode);
                        prefs.setString(Prefs.Remote.VERSION_NAME, Remote.versionName);
                        prefs.setString(Prefs.Remote.VERSION_DESC, Remote.versionDesc);
                        prefs.setBoolean(Prefs.Remote.CHAPTER_COMPLETE_AD, Remote.chapterCompleteAd);
                        prefs.setString(Prefs.Remote.REMOVE_ADS_INFO, Remote.removeAdsInfo);
                        prefs.setString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
                        prefs.setString(Prefs.Remote.ADAPTY_FALLBACK, Remote.adaptyFallback);

                        // Parses again, since removeAdsInfo and notificationData may have changed
                        // with the fetch.
                        saveProductPrices();
                        saveNotificationData();

                        Adapty.setFallbackPaywalls(Remote.adaptyFallback);

                        // Billing is created only after saveProductPrices, so IAP.productId from
                        // the fresh removeAdsInfo is in place when the listener queries prices.
                        iap = new BillingManager(App.this);
                        iap.setOnBillingListener(new OnBilling() {
                            @Override
                            public void onBillingInitialized() {
                                // Both prices come from the new iap through the static helpers,
                                // which return "err" only while iap is null.
                                IAP.removeAdsPrice = getProductPrice(IAP.productId);
                                IAP.removeAdsOriginalPrice = getNonOfferPrice(IAP.productId);
                                MainActivity.completeIAPInfo();
                            }

                            @Override
                            public void onQueryAlreadyPurchased(boolean ispurchased) {
                                // The store's purchase state overrides the saved remove-ads flag
                                // and is saved in its place.
                                setAdsRemoved(ispurchased);
                            }
                        });
                    }
                });
    }

    /**
     * Fills the IAP fields from the JSON in Remote.removeAdsInfo, in the listed order. A
     * JSONException stops at the first missing or malformed field, leaves that field and all later
     * ones as they were, and is only logged. sub_duration is stored with a "per " prefix, so
     * "month" becomes "per month", and discount arrives as a string and is parsed to an int.
     */
    public static void saveProductPrices() {
        try {
            JSONObject jsonObject = new JSONObject(Remote.removeAdsInfo);
            IAP.paywallId = jsonObject.getString("paywall_id");
            IAP.productId = jsonObject.getString("product_id");
            IAP.productType = IAP.IAPType.valueOf(jsonObject.getString("product_type"));
            IAP.trialInfo = jsonObject.getString("trial");
            IAP.desc = jsonObject.getString("desc");
            IAP.discount = Integer.parseInt(jsonObject.getString("discount"));
            IAP.subDuration = "per " + jsonObject.getString("sub_duration");
            IAP.offer = jsonObject.getString("offer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores saved user settings into Config. When nothing is saved, each field falls back to
     * its current Config value, except the book name, which falls back to the genesis string
     * resource.
     */
    void defaultConfig() {
        //Config variables
        Config.AdsRemoved = prefs.getBoolean(Prefs.Config.REMOVE_ADS, Config.AdsRemoved);
        Config.DBDownloaded = prefs.getBoolean(Prefs.Config.DB_DOWNLOAD, Config.DBDownloaded);
        Config.NotificationDeniedCount = prefs.getInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, Config.NotificationDeniedCount);
        Config.SelectedBook = prefs.getString(Prefs.Config.SELECTED_BOOK, Config.SelectedBook);
        Config.SelectedBookName = prefs.getString(Prefs.Config.SELECTED_BOOK_NAME, getString(R.string.genesis));
        Config.SelectedChapter = prefs.getInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
        Config.VerseScrollPos = prefs.getInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
        Config.NotificationTime = prefs.getInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
        Config.NotificationOn = prefs.getBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
        // Android versions before 13 (TIRAMISU) have no runtime notification permission, so it
        // counts as granted.
        Config.NotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Notifications.checkPermission(this, Notifications.Permissions.notificationPermission) : true;
    }

    /**
     * Restores the remote values saved by the Remote Config listener. On a first launch each one
     * keeps its built-in Remote default, except adaptyFallback, which falls back to the
     * adapty_fallback string resource.
     */
    void defaultRemoteConfig() {
        //Remote Config variables
        Remote.splashTime = prefs.getInt(Prefs.Remote.SPLASH_TIME, Remote.splashTime);
        Remote.ratePopupWrapper = prefs.getBoolean(Prefs.Remote.RATE_POPUP_WRAPPER, Remote.ratePopupWrapper);
        Remote.ratePopupInterval = prefs.getInt(Prefs.Remote.RATE_POPUP_INTERVAL, Remote.ratePopupInterval);
        Remote.adInterval = prefs.getInt(Prefs.Remote.AD_INTERVAL, Remote.adInterval);
        Remote.versionCode = prefs.getInt(Prefs.Remote.VERSION_CODE, Remote.versionCode);
        Remote.versionName = prefs.getString(Prefs.Remote.VERSION_NAME, Remote.versionName);
        Remote.versionDesc = prefs.getString(Prefs.Remote.VERSION_DESC, Remote.versionDesc);
        Remote.chapterCompleteAd = prefs.getBoolean(Prefs.Remote.CHAPTER_COMPLETE_AD, Remote.chapterCompleteAd);
        Remote.removeAdsInfo = prefs.getString(Prefs.Remote.REMOVE_ADS_INFO, Remote.removeAdsInfo);
        Remote.notificationData = prefs.getString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
        Remote.adaptyFallback = prefs.getString(Prefs.Remote.ADAPTY_FALLBACK, getString(R.string.adapty_fallback));
    }

    /**
     * Like saveProductPrices, a JSON error stops at that field and is only logged.
     */
    public static void saveNotificationData() {
        try {
            JSONObject jsonObject = new JSONObject(Remote.notificationData);
            Notifications.title = jsonObject.getString("title");
            Notifications.content = jsonObject.getString("content");
            Notifications.image = jsonObject.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The billing queries below return "err" or false while iap is null, which holds until the
     * first successful Remote Config fetch in onCreate.
     */
    public static String getProductPrice(String id) {
        return instance.iap != null ? instance.iap.getProductPrice(id) : "err";
    }

    public static String getSubDuration(String id) {
        // Unlike IAP.subDuration, this adds a leading space, so a duration of "month" gives " per
        // month".
        return instance.iap != null ? " per " + instance.iap.getSubDuration(id) : "err";
    }

    public static String getNonOfferPrice(String id) {
        return instance.iap != null ? instance.iap.getNonOfferPrice(id) : "err";
    }

    public static boolean isBillingOn() {
        return instance.iap != null ? instance.iap.isBillingOn() : false;
    }

    public static boolean isPremiumPurchased() {
        return instance.iap != null ? instance.iap.isPremiumPurchased() : false;
    }

    /**
     * Does nothing while iap is null. Otherwise it sets initiatedPurchase so that AppOpenManager
     * skips the app open ad when the user comes back from the purchase flow.
     */
    public static void buyProduct(Activity activity, String productId) {
        if (instance.iap != null) {
            initiatedPurchase = true;
            instance.iap.buyProduct(activity, productId);
        }
    }

    /**
     * While iap is null, the listener is dropped rather than kept for later.
     */
    public static void setOnBillingListener(OnBilling onBillingListener) {
        if (instance.iap != null)
            instance.iap.setOnBillingListener(onBillingListener);
    }

    /**
     * Copies each string pair into a Bundle for Firebase Analytics. params must not be null, and
     * instance and its analytics object must already exist.
     */
    public static void sendEvent(String event, HashMap<String, String> params) {
        Bundle b = new Bundle();
        for (String key : params.keySet()) {
            b.putString(key, params.get(key));
        }
        instance.mFirebaseAnalytics.logEvent(event, b);
    }

    public static void sendEvent(String event) {
        instance.mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * appKilled is set first, so a foreground start during the one-second delay shows no app open
     * ad. The no-argument Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    public static void Kill() {
        appKilled = true;

        // Exit the process after a short delay.
        new Handler().postDelayed(
                () -> System.exit(0), 1000L
        );
    }

    /**
     * Saving to prefs lets defaultConfig restore the flag on the next launch. AppOpenManager reads
     * Config.AdsRemoved on each foreground start.
     */
    public static void setAdsRemoved(boolean adsRemoved) {
        Config.AdsRemoved = adsRemoved;
        instance.prefs.setBoolean(Prefs.Config.REMOVE_ADS, Config.AdsRemoved);
    }

    public static void setDBDownloaded(boolean downloaded) {
        Config.DBDownloaded = downloaded;
        instance.prefs.setBoolean(Prefs.Config.DB_DOWNLOAD, Config.DBDownloaded);
    }

    /**
     * Saved so the count keeps growing across launches.
     */
    public static void increaseNotificationDeniedCount() {
        Config.NotificationDeniedCount = Config.NotificationDeniedCount + 1;
        instance.prefs.setInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, Config.NotificationDeniedCount);
    }

    public static float dpToPixel(int dp) {
        // Scales by screen density; at a density of 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, instance.getResources().getDisplayMetrics());
    }

}
