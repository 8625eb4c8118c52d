package quarevan.fillartist.cartoonarts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import quarevan.fillartist.cartoonarts.ads.Start;

/** Drives the app as its user and the system would, against one backend stand-in per test JVM. */
public final class AppFlow {
    /**
     * This runs when AppFlow is first used, so dashboardUrl is set before any test launches the
     * app.
     */
    public static final BackendServer backend = startBackend();

    private static BackendServer startBackend() {
        BackendServer server = newBackend();
        AppConfig.dashboardUrl = server.dashboardUrl();
        return server;
    }

    /** Another backend stand-in on a free port, with the same style pictures. */
    public static BackendServer newBackend() {
        try {
            return new BackendServer(0, new File("stubs/server/styles"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets time pass on the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, because answers come from real HTTP
        // threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each round moves looper time on by 10 ms and also sleeps 10 ms of real time, so
            // background threads can deliver results.
            pass(10);
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the app and follows SplashScreen to Start, past the permission prompt that Start opens. */
    public static Start launch() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Two seconds lets SplashScreen start Start.
        pass(2000);
        Start start = Robolectric.buildActivity(Start.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // This drops the permission prompt, so the next getNextStartedActivity returns what the
        // test itself triggers.
        shadowOf(start).clearNextStartedActivities();
        return start;
    }

    /** Sends the connectivity change, as the system does, and waits the 4 s that Start waits. */
    public static void connect(Start start) {
        start.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(4000);
    }

    /** Launches the app with the dashboard loaded. */
    public static Start launchOnline() throws InterruptedException {
        Start start = launch();
        // Start.items is static, so once a launch in this JVM has loaded it, the broadcast and
        // wait are skipped.
        if (Start.items.size() < 11) {
            connect(start);
            waitFor(() -> Start.items.size() == 11);
        }
        return start;
    }

    /** A JPEG picture of one colour in the cache folder. */
    public static Uri picture(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** An image file in the album folder, where PhotoUploadActivity's Save writes. */
    public static File savedImage(String name, long modified) throws IOException {
        // "Cartoon Arts" is the album folder that MyCreationActivity lists from the app name.
        File file = new File(Environment.getExternalStorageDirectory(), "Cartoon Arts/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are PNG whatever the name says. Only the extension decides whether the
            // album lists the file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 80, out);
        }
        // The album sorts by this timestamp, so tests set it explicitly.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the album with Start's album button, past the interstitial. */
    public static MyCreationActivity openAlbum() {
        Start start = launch();
        start.findViewById(R.id.ll_Album).performClick();
        // 1500 ms lets the album start after the interstitial.
        pass(1500);
        return Robolectric.buildActivity(MyCreationActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }

    /** Installs a gallery app that answers ACTION_PICK for images. */
    public static void installPicker() throws Exception {
        ComponentName picker = new ComponentName("gallery.app", "gallery.app.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Without this entry, the ACTION_PICK image intent from the gallery button would resolve
        // to no activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** Picks the picture in the gallery that Start's gallery button opens. */
    public static PhotoUploadActivity pickPhoto(Start start, Uri picture) throws Exception {
        installPicker();
        start.findViewById(R.id.gallery).performClick();
        // The result is fed back with Start's own request code, standing in for the picker's
        // answer.
        start.onActivityResult(shadowOf(start).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().setData(picture));
        return Robolectric.buildActivity(PhotoUploadActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }
}
