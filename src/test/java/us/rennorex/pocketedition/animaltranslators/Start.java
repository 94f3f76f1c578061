/*
 * A manual run, not a check: it starts the promo host on its default files, launches the app as
 * Phone does and waits until the home activity's earnBitmap field is set. It then prints the
 * counts and any dialog that is showing and writes a PNG of the decor view. Native graphics mode
 * makes that drawing real.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import apps.example.PromoHost;
import us.calmevia.animaltranslators.R;

/**
 * The app's start on the Robolectric phone, with the promo host stand-in: mvn test -Dtest=Start.
 * Its name keeps it out of the test run. It prints the home screen and saves it as
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Unlike Phone.host, this leaves the task executor as it is, so downloads run on their own
        // threads and idleUntil polls for them.
        HttpServer host = PromoHost.start(PromoHost.FILES);
        Activity home = Phone.launch().get();
        // The promoted app's text, then its icon.
        Phone.idleUntil(() -> ReflectionHelpers.getField(home, "earnBitmap") != null);
        host.stop(0);

        System.out.println("Pokeballs: " + ((TextView) home.findViewById(R.id.ballscats)).getText());
        System.out.println(((TextView) home.findViewById(R.id.textView1)).getText());
        System.out.println("Promoted app: " + Phone.prefs().getString("package", "none"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed is not printed.
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());

        View screen = home.getWindow().getDecorView();
        // Sized from the decor view after setup; ARGB_8888 keeps full colour and alpha.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Relative to the working directory, so the run must start from the project root, where
        // target exists.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
