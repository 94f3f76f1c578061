/*
 * Checks that the receiver the manifest registers for PACKAGE_ADDED adds 50 balls and toasts only
 * when the added package equals the stored package preference.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreCatBallsReceiverTest {

    @Test
    public void installOfTheOfferedPackageAddsFiftyBalls() throws Exception {
        Phone.prefs().edit().putString("package", "us.catlaser.animaltranslators").putInt("balls", 20).commit();
        packageAdded("us.catlaser.animaltranslators");
        assertEquals(70, Phone.prefs().getInt("balls", 0));
        assertEquals("You received 50 pokeballs!", ShadowToast.getTextOfLatestToast());
        // Any other package leaves the count at 70.
        packageAdded("us.other.app");
        assertEquals(70, Phone.prefs().getInt("balls", 0));
    }

    /** Delivers PACKAGE_ADDED to the receiver that the manifest declares for it, as the system would. */
    private static void packageAdded(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package: URI carries the name as its scheme-specific part, as system broadcasts do.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name));
        // Resolving through the package manager tests the manifest's intent filter, and exactly
        // one receiver must answer.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        // Built by reflection from the manifest's class name, so the receiver needs a no-argument
        // constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, added);
    }
}
