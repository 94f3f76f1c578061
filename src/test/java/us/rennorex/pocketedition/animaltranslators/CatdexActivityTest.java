/*
 * Checks CatdexActivity against stored cat<n> flags. Its list lays the 27 ids out three to a row,
 * with imagesOn for caught ids and imagesOff for the rest. A tap on a row should log an ad show,
 * and back should finish the screen.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.calmevia.animaltranslators.R;

@RunWith(RobolectricTestRunner.class)
public class CatdexActivityTest {

    @Test
    public void caughtCreaturesShowInColourInNineRowsOfThree() {
        Phone.prefs().edit().putBoolean("cat0", true).putBoolean("cat4", true).commit();
        Activity dex = Robolectric.buildActivity(CatdexActivity.class).setup().get();
        ListView list = dex.findViewById(R.id.listview);
        assertEquals(9, list.getAdapter().getCount());
        // Row r holds ids 3r to 3r + 2 in icon, icon2 and icon3, so id 4 is the middle of row 1
        // and id 26 the last icon of row 8.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals((int) CatdexActivity.imagesOn[0], Phone.icon(first.findViewById(R.id.icon)));
        assertEquals((int) CatdexActivity.imagesOff[1], Phone.icon(first.findViewById(R.id.icon2)));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals((int) CatdexActivity.imagesOn[4], Phone.icon(second.findViewById(R.id.icon2)));
        assertEquals((int) CatdexActivity.imagesOff[5], Phone.icon(second.findViewById(R.id.icon3)));
        View last = list.getAdapter().getView(8, null, list);
        assertEquals((int) CatdexActivity.imagesOff[26], Phone.icon(last.findViewById(R.id.icon3)));

        // The tap should log exactly one ad show.
        list.performItemClick(second, 1, 1);
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
    }

    @Test
    public void backClosesTheCatdex() {
        Activity dex = Robolectric.buildActivity(CatdexActivity.class).setup().get();
        dex.onBackPressed();
        assertTrue(dex.isFinishing());
    }
}
