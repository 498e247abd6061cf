/*
 * Builds a settings-style list of up to seven rows: current book, Bible version, daily
 * notification, share, remove ads, rate and privacy policy. The inner adapter reads the parallel
 * options and subtitles lists and compares each position against the row-index fields. onCreate
 * fills the lists, shifts the indices when ads are already removed, and registers billing
 * callbacks that refresh the price row. onResume, the permission result and the switch listener
 * keep the shared Config notification flags, the saved preference and the alarm in step. Row taps
 * open book selection (an OK result brings MainActivity forward), a time picker, sharing, the
 * purchase flow, a rating dialog, a version chooser or the policy page.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import holy.bible.verses.app.App;
import holy.bible.verses.app.BuildConfig;
import holy.bible.verses.app.R;
import holy.bible.verses.app.dialogs.NotificationDialog;
import holy.bible.verses.app.dialogs.RateDialog;
import holy.bible.verses.app.dialogs.ThanksDialog;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.OnBilling;

import java.util.ArrayList;
import java.util.Arrays;

public class MoreActivity extends AppCompatActivity {
    /**
     * options and subtitles are parallel: row i shows options[i] as its title and subtitles[i]
     * beneath it. The item count comes from options, so both lists must keep the same length and
     * order.
     */
    ArrayList<String> options;
    ArrayList<String> subtitles;
    RecyclerView rvMore;
    MyAdapter moreAdapter;
    Prefs prefs;
    String TAG = "TAG::" + getClass().getName();

    /**
     * bibleVersions and bibleLinks are index-aligned, so the index chosen in changeBibleVersion
     * opens the store page at the same index.
     */
    String[] bibleVersions, bibleLinks;
    int selectedBibleVersion;

    /**
     * These are row positions that the adapter compares against. They are not constants because
     * onCreate shifts some of them when the remove-ads row is dropped.
     */
    int BOOK_VERSION = 0;
    int BIBLE_VERSION = 1;
    int NOTIFICATION = 2;
    int SHARE_APP = 3;
    int REMOVE_ADS = 4;
    int RATEAPP = 5;
    int PRIVACY_POLICY = 6;

    /**
     * This is the struck-through original price shown before the current price. setRemoveAdsPrice
     * replaces it with IAP.removeAdsOriginalPrice.
     */
    String doublePrice = "$4.99";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bibleVersions = new String[] {getString(R.string.en_niv), getString(R.string.en_kjv), getString(R.string.sp_rvr)};
        bibleLinks = new String[] {"https://play.google.com/store/apps/details?id=holy.bible.verses.app",
                "https://play.google.com/store/apps/details?id=app.holy.bible.kjv.king.james.version",
                "https://play.google.com/store/apps/details?id=santo.biblia.catolica.spanish"};

        Log.i(TAG, BuildConfig.FLAVOR);
        // The build's flavor is compared with the enum names, so the selected index is fixed at
        // build time; unmatched names fall back to 0.
        if(BuildConfig.FLAVOR.equals(BibleVersions.en_niv.toString())) selectedBibleVersion = 0;
        else if(BuildConfig.FLAVOR.equals(BibleVersions.en_kjv.toString())) selectedBibleVersion = 1;
        else if(BuildConfig.FLAVOR.equals(BibleVersions.sp_rvr.toString())) selectedBibleVersion = 2;
        else selectedBibleVersion = 0;

        // The row order here must match the index fields above. The book-title entry is
        // overwritten below with Config.SelectedBookName, and the "9 AM" subtitle is replaced by
        // setTime's output.
        options = new ArrayList<>(Arrays.asList(getString(R.string.first_book_name), bibleVersions[selectedBibleVersion], getString(R.string.daily_notifications_title), getString(R.string.share_title), getString(R.string.remove_ads_title), getString(R.string.feedback_title), getString(R.string.policy_title)));
        subtitles = new ArrayList<>(Arrays.asList(getString(R.string.current_book_subtitle), getString(R.string.bible_version_subtitle), "9 AM", getString(R.string.share_subtitle), "", getString(R.string.feedback_subtitle),getString(R.string.policy_subtitle)));

        prefs = new Prefs(this);
        Config.NotificationOn = prefs.getBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
        // Below Android 13 (TIRAMISU) there is no runtime notification permission, so it is
        // treated as granted. On newer versions it is checked.
        Config.NotificationPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ? true : Notifications.checkPermission(MoreActivity.this, Notifications.Permissions.notificationPermission);

        setTime(Config.NotificationTime);

        // This is a placeholder price until billing reports the real one through
        // setRemoveAdsPrice.
        subtitles.set(REMOVE_ADS, "$1.99");
        options.set(BOOK_VERSION, Config.SelectedBookName);

        // Removing index 4 moves the later rows up by one: rate goes from 5 to 4 and policy from 6
        // to 5. REMOVE_ADS becomes 8, beyond the six remaining rows, so no position matches it.
        // setRemoveAdsPrice is only reached while Config.AdsRemoved is false, because set(8) on
        // six-element lists would throw.
        if (Config.AdsRemoved) {
            options.remove(REMOVE_ADS);
            subtitles.remove(REMOVE_ADS);

            REMOVE_ADS = 8;
            RATEAPP--;
            PRIVACY_POLICY--;
        }

        rvMore = findViewById(R.id.rvMore);
        rvMore.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new MyAdapter();
        rvMore.setAdapter(moreAdapter);

        // If billing is already up, the price is filled in now. Otherwise onBillingInitialized
        // fills it in later.
        if (App.isBillingOn() && !Config.AdsRemoved)
            setRemoveAdsPrice();

        App.setOnBillingListener(new OnBilling() {
            @Override
            public void onBillingInitialized() {
                if (!Config.AdsRemoved)
                    setRemoveAdsPrice();
            }

            @Override
            public void onPurchase(boolean purchased) {
                App.sendEvent(K.Event.ad_removed_ + "more");
                App.setAdsRemoved(true);

                // The dialog is posted to the UI thread because views must be touched there.
                runOnUiThread(() -> new ThanksDialog(MoreActivity.this).show());
            }

            @Override
            public void onQueryAlreadyPurchased(boolean alreadyPurchased) {

            }

            @Override
            public void onError(String error) {
                new AlertDialog.Builder(MoreActivity.this)
                        .setTitle(getString(R.string.retry))
                        .setMessage(error)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel())
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission is re-read on every resume, since the user may have changed it in system
        // settings while away.
        Config.NotificationPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ? true : Notifications.checkPermission(MoreActivity.this, Notifications.Permissions.notificationPermission);
        if (moreAdapter != null) {
            // The alarm is rebuilt only when the stored epoch time has passed. With no stored
            // value, "0" parses to 0, any current time is greater, and so the alarm is created.
            if (Config.NotificationOn && Config.NotificationPermission &&
                    System.currentTimeMillis() > Long.parseLong(prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, "0")))
                Notifications.createAlarm(MoreActivity.this, prefs, Config.NotificationTime);

            // A missing permission switches notifications off in memory only; the preference is
            // not rewritten here. The alarm is then removed and the switch redrawn.
            Config.NotificationOn = Config.NotificationOn && Config.NotificationPermission;
            moreAdapter.notifyDataSetChanged();
            if (!Config.NotificationOn)
                Notifications.removeAlarm(MoreActivity.this, prefs);
        }
    }

    /**
     * For a subscription the subtitle reads price "/" duration; otherwise it is just the price.
     * The adapter then prefixes doublePrice with strikethrough.
     */
    void setRemoveAdsPrice() {
        subtitles.set(REMOVE_ADS, (IAP.productType == IAP.IAPType.sub) ? IAP.removeAdsPrice + "/" + IAP.subDuration : IAP.removeAdsPrice);
        doublePrice = IAP.removeAdsOriginalPrice;
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * time is an hhmm integer on the 24-hour clock, rendered as 12-hour text. For example, 1430
     * gives hour 14 and minute 30, shown as "02:30 PM", and 930 gives "09:30 AM". Hour 12 stays
     * "12" with PM. Hour 0 stays "00" with AM.
     */
    void setTime(int time) {
        int hour = time / 100;
        int min = time % 100;

        String _hour = "" + ((hour > 12) ? hour - 12 : hour);
        String _min = "" + min;
        if (_hour.length() == 1)
            _hour = "0" + _hour;
        if (_min.length() == 1)
            _min = "0" + _min;

        subtitles.set(NOTIFICATION, _hour + ":" + _min + (hour > 11 ? " PM" : " AM"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This handles the request sent by the notification switch listener. The preference was
        // already saved as on before the answer arrived.
        if(requestCode == Notifications.Permissions.notifPermissionReqCode) {
            // If request is canceled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Config.NotificationPermission = true;
                Config.NotificationOn = true;
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

                App.sendEvent(K.Event.daily_notification_on);

                // The old alarm is cleared first, and a new one is created only if the stored
                // epoch time has passed.
                Notifications.removeAlarm(MoreActivity.this, prefs);

                if(System.currentTimeMillis() > Long.parseLong(prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, "0")))
                    Notifications.createAlarm(MoreActivity.this, prefs, Config.NotificationTime);
            } else {
                Config.NotificationPermission = false;
                Config.NotificationOn = false;
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

                App.sendEvent(K.Event.daily_notification_off_ + "permission_denied");

                Notifications.removeAlarm(MoreActivity.this, prefs);

                // The switch listener shows NotificationDialog instead of asking again once
                // Config.NotificationDeniedCount reaches 2.
                App.increaseNotificationDeniedCount();
            }
            moreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the parallel lists. Each click lambda captures the bound position and routes it by the
     * row-index fields.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_more, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.tvTitle.setText(options.get(position));
            holder.tvSubtitle.setText(subtitles.get(position));

            // An empty subtitle hides the subtitle line for that row.
            if (subtitles.get(position).equals("")) {
                holder.tvSubtitle.setVisibility(View.GONE);
            } else if (position == REMOVE_ADS) {
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                if (Config.AdsRemoved) {
                    holder.tvSubtitle.setText(subtitles.get(REMOVE_ADS), TextView.BufferType.SPANNABLE);
                } else {
                    Spannable spannable = new SpannableString(doublePrice + " " + subtitles.get(REMOVE_ADS) + " [" + IAP.offer + "]");
                    spannable.setSpan(
                            strikethroughSpan,
                            0,
                            doublePrice.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    holder.tvSubtitle.setText(spannable);
                }
            }

            holder.rlMore.setOnClickListener(v -> {
                if (position == BOOK_VERSION) {
                    Intent intent = new Intent(MoreActivity.this, SelectBookActivity.class);
                    selectBookActivityLauncher.launch(intent);
                } else if (position == NOTIFICATION) {
                    showTimePicker();
                } else if (position == SHARE_APP) {
                    K.shareApp(MoreActivity.this);
                } else if (position == PRIVACY_POLICY) {
                    openPolicy();
                } else if (position == RATEAPP) {
                    new RateDialog(MoreActivity.this, MoreActivity.this).show();
                } else if (position == REMOVE_ADS) {
                    // With billing off, the tap does nothing. If premium is already owned, ads are
                    // marked removed and MainActivity restarts in a cleared task; otherwise the
                    // purchase flow starts. The event is sent in both cases.
                    if (App.isBillingOn()) {
                        if (App.isPremiumPurchased()) {
                            App.setAdsRemoved(true);

                            Intent intent = new Intent(MoreActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else
                            App.buyProduct(MoreActivity.this, IAP.productId);
                        App.sendEvent(K.Event.remove_ads_ + "more");
                    }
                } else if (position == BIBLE_VERSION) {
                    changeBibleVersion();
                }
            });

            holder.switchNotification.setOnCheckedChangeListener(null);
            if (position == NOTIFICATION) {
                holder.switchNotification.setVisibility(View.VISIBLE);

                holder.switchNotification.setChecked(Config.NotificationOn);
            } else {
                holder.switchNotification.setVisibility(View.GONE);
            }

            // A recycled row could still carry a listener from its earlier binding, and setChecked
            // above would fire it. That listener is removed before setChecked and this one is set
            // after it, so that call does not save or reschedule anything.
            holder.switchNotification.setOnCheckedChangeListener((compoundButton, isOn) -> {
                Config.NotificationOn = isOn;
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

                // When the switch is turned on with permission, the alarm is rebuilt. After two or
                // more denials, NotificationDialog asks first, and a refusal turns the flag back
                // off. Otherwise the system prompt is shown, and onRequestPermissionsResult
                // finishes the work.
                if(isOn) {
                    if(Config.NotificationPermission) {
                        Notifications.removeAlarm(MoreActivity.this, prefs);
                        Notifications.createAlarm(MoreActivity.this, prefs, Config.NotificationTime);

                        App.sendEvent(K.Event.daily_notification_on);
                    } else if(Config.NotificationDeniedCount >= 2) {
                        new NotificationDialog(MoreActivity.this, MoreActivity.this, values -> {
                            // The dialog reports its answer as a boolean in values[0].
                            boolean allow = (boolean) values[0];

                            if(!allow) {
                                Config.NotificationOn = false;
                                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

                                App.sendEvent(K.Event.daily_notification_off_ + "permission_denied");

                                notifyDataSetChanged();
                            }
                        }).show();
                    } else {
                        Notifications.requestPermission(MoreActivity.this, Notifications.Permissions.notifPermissionReqCode, Notifications.Permissions.notificationPermission);
                    }
                } else {
                    Notifications.removeAlarm(MoreActivity.this, prefs);
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlMore;
            TextView tvTitle, tvSubtitle;
            SwitchCompat switchNotification;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                rlMore = itemView.findViewById(R.id.rlMore);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
                switchNotification = itemView.findViewById(R.id.switchNotification);
            }
        }

        /**
         * The picker opens at the saved hhmm time split into hour and minute, in 12-hour mode.
         * Picking 7:05 PM gives hourOfDay 19 and minute 5, so t is 1905. The alarm is rebuilt for
         * t, then t is saved and the subtitle is refreshed.
         */
        void showTimePicker(){
            int _time = Config.NotificationTime;

            new TimePickerDialog(MoreActivity.this, (view, hourOfDay, minute) -> {
                int t = (hourOfDay * 100) + minute;

                Notifications.removeAlarm(MoreActivity.this, prefs);
                Notifications.createAlarm(MoreActivity.this, prefs, t);

                Config.NotificationTime = t;
                prefs.setInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);

                setTime(t);
                notifyDataSetChanged();
            }, _time / 100, _time % 100, false).show();
        }

        /**
         * Opens the policy page in a Custom Tab whose toolbar uses the app's primary color.
         */
        void openPolicy(){
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(MoreActivity.this, R.color.colorPrimary));
            MoreActivity.openCustomTab(MoreActivity.this, builder.build(), Uri.parse("https://bible-policy.example/bible/policy.html"));
        }
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        // open the custom tab in Chrome
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(activity, uri);
    }

    /**
     * The single-choice list preselects the build's own version. Tapping any entry, including the
     * current one, opens that entry's store page through ACTION_VIEW.
     */
    void changeBibleVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_bible_version));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        adapter.addAll(bibleVersions);
        builder.setSingleChoiceItems(bibleVersions, selectedBibleVersion, (dialog, index) -> {

            App.sendEvent(K.Event.bible_version_change_ + bibleVersions[selectedBibleVersion]);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bibleLinks[index]));
            startActivity(intent);
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. SelectBookActivity returns RESULT_OK after a book is
     * tapped. MainActivity is then reopened with CLEAR_TOP, which drops the activities above it if
     * it is already in the task.
     */
    ActivityResultLauncher<Intent> selectBookActivityLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = new Intent(MoreActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    );

    /**
     * Requests review info first and launches the in-app review flow only if that request
     * succeeds. When the flow completes, a thank-you toast is shown and RATED is saved. If the
     * request fails, nothing is shown or saved.
     */
    public void nativeRatePopup() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {

                    Toast.makeText(this, "Thank you for your valuable feedback!", Toast.LENGTH_LONG).show();
                    prefs.setBoolean(Prefs.RATED, true);
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
