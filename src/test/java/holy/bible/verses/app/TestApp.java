package holy.bible.verses.app;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import com.adapty.Adapty;

import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;

/**
 * App as a device starts it. Robolectric picks this class by itself ("Test" + the manifest's
 * application class). A device creates the merged manifest's providers before Application.onCreate
 * (androidx.startup for ProcessLifecycleOwner, Picasso, Firebase) and grants the normal permissions
 * at install; Robolectric does neither. Static singletons that outlive one test's Application are
 * reset first, App.instance among them (App.onCreate returns early when it is set), and so are the
 * app's settings classes: each test starts as a fresh install.
 */
public class TestApp extends App {
    /**
     * Only static, non-final fields of these classes are saved and restored.
     */
    static final Class<?>[] SETTINGS = {Config.class, Remote.class, IAP.class, K.class, Notifications.class};
    static Map<Field, Object> pristine;
    static TestApp previous;

    @Override
    public void onCreate() {
        // the process-wide ProcessLifecycleOwner would go on calling the last test's AppOpenManager
        if (previous != null && previous.appOpenManager != null)
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(previous.appOpenManager);
        previous = this;
        // This runs before super.onCreate, so App reads the first values and not those the last
        // test left.
        restoreSettings();
        Adapty.setPremiumForTest(false);
        // The singletons are cleared before providers are installed and before super.onCreate,
        // since both build them again.
        resetStatic("androidx.startup.AppInitializer", "sInstance");
        resetStatic("com.squareup.picasso.Picasso", "singleton");
        resetStatic(App.class.getName(), "instance");
        callStatic("com.google.firebase.FirebaseApp", "clearInstancesForTest");
        shadowOf(this).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        installManifestProviders(this);
        super.onCreate();
    }

    /** The settings classes' static fields as they were before the first test, put back. */
    static void restoreSettings() {
        try {
            // The first call, made at the first test's start, records the values; every later call
            // writes them back.
            boolean first = pristine == null;
            if (first)
                pristine = new HashMap<>();
            for (Class<?> type : SETTINGS)
                for (Field f : type.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        if (first)
                            pristine.put(f, f.get(null));
                        else
                            f.set(null, pristine.get(f));
                    }
        } catch (IllegalAccessException e) {
            // Reflection failures are rethrown unchecked so the test fails at once.
            throw new IllegalStateException(e);
        }
    }

    static void installManifestProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            // A manifest without providers leaves nothing to install.
            if (info.providers == null) return;
            for (ProviderInfo p : info.providers) {
                Class<? extends ContentProvider> type = Class.forName(p.name).asSubclass(ContentProvider.class);
                // Passing the ProviderInfo gives each provider the authority and meta-data from
                // the manifest.
                Robolectric.buildContentProvider(type).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void callStatic(String className, String method) {
        try {
            Method m = Class.forName(className).getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void resetStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            // The static is set to null; a renamed field fails the test here rather than leaving
            // old state behind.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
