/*
 * Checks that the manifest declares Zvgsre as the single wallpaper service, guarded by the
 * bind-wallpaper permission and pointing at R.xml.wallpaper, and that the service creates an
 * engine.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.calmevia.animaltranslators.R;

@RunWith(RobolectricTestRunner.class)
public class ZvgsreTest {

    @Test
    public void isALiveWallpaperWithAnEngine() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ServiceInfo wallpaper = found.get(0).serviceInfo;
        assertEquals(Zvgsre.class.getName(), wallpaper.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, wallpaper.permission);
        assertEquals(R.xml.wallpaper, wallpaper.metaData.getInt(WallpaperService.SERVICE_META_DATA));
        // setupService runs onCreate first, so the engine is made on a created service.
        assertNotNull(Robolectric.setupService(Zvgsre.class).onCreateEngine());
    }
}
