/*
 * Drives the launcher activity through Phone.launch, with the promo host started fresh before each
 * test and stopped after it, and checks the home screen against stored preferences. The tests
 * cover the stored counts on screen, the run counter and its rating dialog on every third launch,
 * and the dialog shown when offline. They also cover how the downloaded promo text sets the
 * package preference and how the earn offer falls back through fixed packages as each is
 * installed. Some tests launch twice to see state kept in the same preferences.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

import apps.example.PromoHost;
import us.calmevia.animaltranslators.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds replacement promo files for serveText; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer host;

    @Before
    public void serveThePromoHost() throws Exception {
        // Phone.host also makes the app's background tasks run inline, so their results land on
        // the next main-looper idle.
        host = Phone.host(PromoHost.FILES);
    }

    @After
    public void stopThePromoHost() {
        // A delay of 0 stops the server without waiting for open exchanges.
        host.stop(0);
    }

    @Test
    public void launchShowsStoredBallsAndCatchesAndCountsTheRun() throws Exception {
        Phone.prefs().edit().putInt("balls", 7).putBoolean("cat0", true).putBoolean("cat26", true).commit();
        Activity home = Phone.launch().get();
        assertEquals("7", ((TextView) home.findViewById(R.id.ballscats)).getText().toString());
        // 2 of the 27 ids are stored as caught.
        assertEquals("Pokedex: 2 / 27", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
        // A normal launch shows the splash ad once.
        assertEquals(1, Phone.adsShown("StartApp", "showSplash"));
        assertFalse(Phone.prefs().getBoolean("first", true));
        // After one launch from empty preferences, the stored run counter should read 2.
        assertEquals(2, Phone.prefs().getInt("runn", 0));
    }

    @Test
    public void catdexAndGogoOpenTheirScreens() throws Exception {
        Activity home = Phone.launch().get();
        home.findViewById(R.id.catdex).performClick();
        assertEquals(CatdexActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.gogo).performClick();
        assertEquals(CatCatching.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdLaunchAsksForARatingInsteadOfTheSplash() throws Exception {
        // With first false and runn at 3, this launch should show the rating dialog instead of the
        // splash ad.
        Phone.prefs().edit().putBoolean("first", false).putInt("runn", 3).commit();
        Phone.launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(0, Phone.adsShown("StartApp", "showSplash"));
        // Declining closes the dialog without storing rated.
        rating.findViewById(R.id.notaccept).performClick();
        assertFalse(rating.isShowing());
        assertFalse(Phone.prefs().contains("rated"));

        // 6, the next multiple of 3, brings the dialog back for the accept path, which opens the
        // store and stores rated.
        Phone.prefs().edit().putInt("runn", 6).commit();
        Activity home = Phone.launch().get();
        rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.accept).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=us.calmevia.animaltranslators",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(Phone.prefs().getBoolean("rated", false));
    }

    @Test
    public void offlineLaunchShowsNoInternetWhoseButtonCloses() throws Exception {
        // runn 3 would also call for the rating dialog, yet only the no-internet dialog may show
        // while offline.
        Phone.prefs().edit().putBoolean("first", false).putInt("runn", 3).commit();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow manager reports being offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity home = Phone.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(noInternet).getTitle());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Offline, the promo text is never fetched, so no package is stored.
        assertFalse(Phone.prefs().contains("package"));
        noInternet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void hostTextWithoutKeyLeavesTheFixedFallbacks() throws Exception {
        // Replaces the promo page with text that holds no id= key.
        serveText("no key here");
        Activity home = Phone.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Phone.prefs().contains("package"));
        // With no package stored, the offer opens the first fixed package.
        assertEquals("market://details?id=us.godogs.pocketedition.animaltranslators2", earn(home));
    }

    @Test
    public void hostTextThatIsOnlyTheKeyGivesThePackageWhole() throws Exception {
        // When the text is nothing but id= and a name, the whole rest of it is stored as the
        // package.
        serveText("id=us.example.only.token");
        Phone.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("us.example.only.token", Phone.prefs().getString("package", null));
    }

    @Test
    public void earnOffersThePromotedAppThenTheFixedAppsThenAnyApp() throws Exception {
        Activity home = Phone.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The default promo page names this package.
        assertEquals("us.example.promoted.cats", Phone.prefs().getString("package", null));
        assertEquals("market://details?id=us.example.promoted.cats", earn(home));

        install("us.example.promoted.cats");
        // From here, a start whose intent no activity answers throws, so the icon tap cannot reach
        // a store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.click).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.iconmain).performClick();
        assertFalse(offer.isShowing());
        // The promoted package is installed, so the stored package moves on to the first fixed
        // app.
        assertEquals("us.godogs.pocketedition.animaltranslators2", Phone.prefs().getString("package", null));

        install("us.godogs.pocketedition.animaltranslators2");
        // Turned back off so earn can read the recorded store intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("market://details?id=us.catlaser.animaltranslators", earn(home));
        assertEquals("us.catlaser.animaltranslators", Phone.prefs().getString("package", null));

        // With all three offered packages installed, the tap gives a toast and an ad instead of an
        // offer.
        install("us.catlaser.animaltranslators");
        home.findViewById(R.id.countingpokeballs).performClick();
        assertEquals("Install any app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
        // 25 s of looper time lets the delayed payout land, after which the balls read 65.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(65, Phone.prefs().getInt("balls", 0));
    }

    @Test
    public void soundAndVibrateTapsFlipTheStoredSwitchAndItsIcon() throws Exception {
        Activity home = Phone.launch().get();
        home.findViewById(R.id.sound).performClick();
        home.findViewById(R.id.vibrate).performClick();
        assertFalse(Phone.prefs().getBoolean("sound", true));
        assertFalse(Phone.prefs().getBoolean("vibrate", true));
        home = Phone.launch().get();
        // A fresh launch reads the stored switches back into the icons.
        assertEquals(R.drawable.soundoff, Phone.icon(home.findViewById(R.id.sound)));
        assertEquals(R.drawable.vibrateoff, Phone.icon(home.findViewById(R.id.vibrate)));
        home.findViewById(R.id.sound).performClick();
        home.findViewById(R.id.vibrate).performClick();
        assertEquals(R.drawable.soundon, Phone.icon(home.findViewById(R.id.sound)));
        assertEquals(R.drawable.vibrateon, Phone.icon(home.findViewById(R.id.vibrate)));
        // Tapping twice in all returns the stored switch to true.
        assertTrue(Phone.prefs().getBoolean("sound", false));
    }

    @Test
    public void shopOpensThePublisherSearchOrElseAStartAppAd() throws Exception {
        Activity home = Phone.launch().get();
        home.findViewById(R.id.shop).performClick();
        // The first tap opens the publisher search; no ad is logged.
        assertEquals("market://search?q=pub:Example%20Studio",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(0, Phone.adsShown("StartApp", "showAd"));
        // Once a start with no matching activity throws, the shop should fall back to one ad under
        // the first tag and none under the other two.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.shop).performClick();
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
        assertEquals(0, Phone.adsShown("Appnext", "showAd") + Phone.adsShown("UnityAds", "show"));
    }

    @Test
    public void privacyPolicyButtonShowsAStartAppAd() throws Exception {
        Activity home = Phone.launch().get();
        home.findViewById(R.id.textView2).performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy policy", shadowOf(policy).getTitle());
        // Accepting the policy dialog should log one ad show.
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
        assertEquals(0, Phone.adsShown("Appnext", "showAd") + Phone.adsShown("UnityAds", "show"));
    }

    @Test
    public void shareStartsAChooserWithTheStoreLink() throws Exception {
        Activity home = Phone.launch().get();
        // clickMenuItem returns true only if the options menu handled share.
        assertTrue(shadowOf(home).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Cats GO", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=us.calmevia.animaltranslators",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheHomeScreen() throws Exception {
        Activity home = Phone.launch().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Has the promo host serve text as its promo page instead of the stand-in's own. */
    private void serveText(String text) throws Exception {
        // The host restarts on the temporary folder, where only pokemons.html exists, so every
        // other file now gets a 404.
        host.stop(0);
        Files.writeString(folder.getRoot().toPath().resolve("pokemons.html"), text);
        host = Phone.host(folder.getRoot());
    }

    /** Taps the pokeballs image, accepts the offer and gives the store link it opened. */
    private static String earn(Activity home) {
        home.findViewById(R.id.countingpokeballs).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Accepting should close the offer; the store intent is the one the shadow recorded.
        offer.findViewById(R.id.accept).performClick();
        assertFalse(offer.isShowing());
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    private static void install(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        // Registers the name with the shadow package manager, so the app's installed-package
        // checks find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
