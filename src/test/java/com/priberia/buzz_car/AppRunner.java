package com.priberia.buzz_car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Test-side driver: starts the stand-in server, points the app at it through the `buzzcar.server` setting, and
 * follows the activities the app starts, the way Android would, optionally writing a PNG of each screen.
 */
public final class AppRunner {
    public static StubServer server;

    /**
     * Starts the stand-in server once per JVM and sets the setting before MyApp is created; installs the device's
     * keystore stand-in.
     */
    public static StubServer startServer() {
        // An Android VM names itself Dalvik; Retrofit and OkHttp read this to deliver callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            stub.AndroidKeyStoreStandIn.install();
            server = StubServer.start(0);
            System.setProperty("buzzcar.server", server.baseUrl());
        }
        return server;
    }

    /** The user allows every permission the manifest asks for, as at the permission prompts. */
    public static void grantPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /** Runs the main looper (and the server's answers arriving on it) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The lifecycle of the activity launch() started last (to pause and resume it as the system does). */
    public static ActivityController<? extends Activity> launched;

    /** Every activity launch() and launchForResult() started, in order. */
    private static final java.util.List<ActivityController<? extends Activity>> running = new java.util.ArrayList<>();

    /** Pauses, stops and destroys those activities, the latest first, as the system ends a task. */
    public static void endAll() {
        for (int i = running.size() - 1; i >= 0; i--) running.remove(i).close();
    }

    /** Launches the activity an intent names, as Android would when the app starts it. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        launched = Robolectric.buildActivity(type, intent);
        running.add(launched);
        return launched.setup().get();
    }

    /** Launches the activity the caller started with startActivityForResult, the caller recorded as Android records it (getCallingActivity). */
    public static Activity launchForResult(Activity caller, Intent intent) throws ClassNotFoundException {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do started = shadowOf(caller).getNextStartedActivityForResult();
        while (started != null && !started.intent.filterEquals(intent));
        if (started == null || started.requestCode < 0) throw new AssertionError("started for a result: " + intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(type, intent);
        running.add(launched);
        shadowOf(launched.get()).setCallingActivity(caller.getComponentName());
        return launched.setup().get();
    }

    /** The next activity the app asked Android to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Writes a picture of the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A driver who signed in earlier: the token, user and flag the sign-in screen leaves in the preferences, and MyApp's copy of the token as it loads it at start. */
    public static void signedIn(String userId) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.priberia.buzz_car.utils.SecurePreferencesUtil prefs = new com.priberia.buzz_car.utils.SecurePreferencesUtil(app, "prefs", "", true);
        prefs.putString("is registered", userId);
        try {
            prefs.putString("user object", new org.json.JSONObject(com.priberia.buzz_car.contract.SignedIn.serverUser(userId)).optString("res"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.getSharedPreferences("shared prefs", 0).edit().putBoolean("is registered", true).commit();
        com.priberia.buzz_car.MyApp.appSettings.registered = userId;
    }

    /** Starts the app from the launcher (all permissions allowed) and returns the map screen it hands on to. */
    public static Activity startToMain() throws Exception {
        grantPermissions();
        launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null, 20000)) throw new AssertionError("the splash hands on");
        Activity main = launch(next[0]);
        waitFor(() -> false, 1500);
        return main;
    }

    /** Taps the side-menu row with this tag (e.g. "faq") on the map screen; returns the intent it starts. */
    public static Intent drawer(Activity main, String tag) {
        main.findViewById(com.priberia.buzz_car.prod.R.id.imgb_menue).performClick();
        waitFor(() -> false, 300);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.priberia.buzz_car.prod.R.id.RecyclerView);
        java.util.List<?> items = ((app.drawer.DrawerAdapter) list.getAdapter()).items;
        int pos = 0;
        while (!((com.priberia.buzz_car.entities.PriceOption) items.get(pos)).getTitle().equals(tag)) pos++;
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((app.drawer.DrawerAdapter.DrawerViewHolder) list.findViewHolderForAdapterPosition(pos)).title.performClick();
        return nextStarted();
    }

    private AppRunner() {
    }
}
