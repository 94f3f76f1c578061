package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apps.example.PromoHost;
import us.calmevia.animaltranslators.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer host;

    @Before
    public void serveThePromoHost() throws Exception {
        host = Phone.host(PromoHost.FILES);
    }

    @After
    public void stopThePromoHost() {
        host.stop(0);
    }

    @Test
    public void launchShowsStoredBallsAndCatchesAndCountsTheRun() throws Exception {
        Phone.prefs().edit().putInt("balls", 7).putBoolean("cat0", true).putBoolean("cat26", true).commit();
        Activity home = Phone.launch().get();
        assertEquals("7", ((TextView) home.findViewById(R.id.ballscats)).getText().toString());
        assertEquals("Pokedex: 2 / 27", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
        assertEquals(1, Phone.adsShown("StartApp", "showSplash"));
        assertFalse(Phone.prefs().getBoolean("first", true));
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
}
