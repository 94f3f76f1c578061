/*
 * Helpers shared by the tests and Start. prefs is the one preference file that both the app and
 * the tests read and write. launch starts whatever activity the manifest marks as launcher, and
 * host should be called before it so the app's tasks run inline. adsShown and icon read what the
 * app left in the log and in its views, and idleUntil bridges to work that posts back to the main
 * looper.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import apps.example.PromoHost;

/** What the start and the tests do as the phone: launch the app and let background work land. */
final class Phone {

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The file named after the package, in private mode, which the tests expect the app to
        // use.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity that the manifest names, through its whole start-up. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher, and the next line then throws
        // NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Serves the promo host stand-in from folder. The app's downloads then run as soon as they
     * are started, and their results land when the main looper idles.
     */
    static HttpServer host(File folder) throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return PromoHost.start(folder);
    }

    /** How often an ad SDK stand-in logged that call. */
    static long adsShown(String sdk, String call) {
        // Counts exact message matches under that tag, from every log line so far in the test.
        return ShadowLog.getLogsForTag(sdk).stream().filter(log -> log.msg.equals(call)).count();
    }

    /** The drawable resource that an ImageView shows. */
    static int icon(View image) {
        // Works only on an ImageView whose drawable was created from a resource id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Idles the main looper, where background work lands, until done holds or 10 s pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms come to about 10 s. Each sleep lets real background threads advance,
        // and idle then runs what they posted. It returns quietly on timeout, so callers must
        // assert done themselves, as awaitCreature does.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
