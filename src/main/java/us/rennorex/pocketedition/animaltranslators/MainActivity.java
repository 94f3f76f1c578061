/*
 * Runs the main menu screen. It shows the stored ball count and how many catalogue entries are
 * caught, wires the menu buttons, and starts three ad SDKs. On each launch onCreate picks either a
 * splash ad or the rating dialog, using the "first", "rated" and "runn" preference keys. When a
 * network is present it starts DownloadTask, whose result starts IconDownloadTask; together they
 * fill earnPackage and earnBitmap. earnPokeballs and then earnPokeballs2 read those two fields,
 * fall back to fixed package names, show MoreCatBalls dialogs and write the promoted package under
 * "package", which MoreCatBallsReceiver later compares. The prefs field is shared by all these
 * paths and is set in onCreate before any listener can fire.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import us.calmevia.animaltranslators.R;

public class MainActivity extends Activity {

    /**
     * Already URL-encoded (%20 for a space) because it is pasted straight into the store search
     * URI in the shop listener.
     */
    public static final String publisher = "Example%20Studio";
    /**
     * SDK identifiers: appnext goes to the Interstitial constructor, unity to UnityAds.initialize
     * and startApp to StartAppSDK.init, all in onCreate.
     */
    public static final String appnext = "YOUR_APPNEXT_PLACEMENT_ID";
    public static final String startApp = "YOUR_STARTAPP_APP_ID";
    public static final String unity = "YOUR_UNITY_GAME_ID";

    /**
     * Created only on API 14 and above; on older devices it stays null, which is why ads() checks
     * the SDK level before touching it.
     */
    private Interstitial interstitial_Ad;
    private ImageView addballs;
    private TextView balls;
    private SharedPreferences prefs;
    private ImageView pokedex;
    private ImageView start;
    /**
     * URL_IMAGE is fetched by IconDownloadTask only after DownloadTask, which fetches URL_TEXT,
     * has found a package that is not installed.
     */
    private String URL_IMAGE = "http://apps.example/files/pokemons.png";
    private String URL_TEXT = "http://apps.example/files/pokemons.html";
    /**
     * earnBitmap and earnPackage are filled later by the background tasks; until both are
     * non-null, the earning chain uses its fixed fallback packages.
     */
    private Bitmap earnBitmap;
    private String earnPackage;
    /**
     * Set at construction to this activity; the dialog calls cast it back to Activity.
     */
    private Context context = this;

    /**
     * Decides, after the download is started in onCreate, whether RatingApps is shown.
     */
    private boolean askrate = false;

    /**
     * Refreshes the ball count and the caught/total label each time the screen comes back, for
     * example after the catching screen has changed the counts. The null checks set prefs and
     * balls lazily in case they are not assigned yet.
     */
    @Override
    protected void onResume() {
        if (prefs == null)
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (balls == null)
            balls = findViewById(R.id.ballscats);
        balls.setText(prefs.getInt("balls", 15)+"");
        TextView t = findViewById(R.id.textView1);
        int catchedPokemons = 0;
        int maxPokemons = CatdexActivity.imagesOff.length;
        // Counts the true keys from "cat0" to "cat(N-1)", where N is the number of catalogue
        // images; for example, with 20 images and only cat0 and cat3 set, the label reads
        // "Pokedex: 2 / 20".
        for (int i = 0; i < CatdexActivity.imagesOff.length; i++) {
            if (prefs.getBoolean("cat" + i, false))
                catchedPokemons++;
        }
        t.setText("Pokedex: " + catchedPokemons + " / " + maxPokemons);

        Typeface type = Typeface.createFromAsset(getAssets(),
                "GROBOLD.ttf");
        balls.setTypeface(type);
        t.setTypeface(type);
        super.onResume();
    }


    /**
     * Shows one ad in priority order: the Appnext interstitial if it has loaded, otherwise Unity
     * if it is ready, otherwise StartApp. Below API 14 the Appnext step is skipped because
     * interstitial_Ad was never created.
     */
    private void ads() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (interstitial_Ad.isAdLoaded()) {
                interstitial_Ad.showAd();
                // Reloads straight after showing, so a later call can find an ad ready.
                interstitial_Ad.loadAd();
            } else if (UnityAds.isReady())
                UnityAds.show(this);
            else
                StartAppAd.showAd(this);
        } else {
            if (UnityAds.isReady())
                UnityAds.show(this);
            else
                StartAppAd.showAd(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets StartApp handle the back press before the activity finishes.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Reports installed when the package lookup succeeds and not installed when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
           return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a StartApp ad, then after 25000 ms adds 50 to the stored balls; for example, 15
     * becomes 65. The credit is posted on a Handler created on the calling thread and checks
     * nothing about installs before it runs.
     */
    private void askToInstall() {
        Toast.makeText(context, "Install any app to get 50 pokeballs", Toast.LENGTH_LONG).show();
        StartAppAd.showAd(this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                prefs.edit().putInt("balls", (prefs.getInt("balls", 15) + 50)).commit();
                Toast.makeText(MainActivity.this.context, "Earned 50 pokeballs!", Toast.LENGTH_LONG).show();
            }
        }, 25000);
    }

    /**
     * First tier of the earning chain. If a downloaded promotion (package and icon) exists and its
     * package is not installed, that promotion is shown. Otherwise the first fixed package is
     * offered, and if that package is also installed, control moves on to earnPokeballs2.
     */
    private void earnPokeballs() {
        if (earnBitmap == null || earnPackage == null) {
            if (isPackageInstalled("us.godogs.pocketedition.animaltranslators2", context)) {
                earnPokeballs2();
            } else {
                // Writes "package" before showing the dialog so that MoreCatBallsReceiver credits
                // 50 balls when that package is added. In the branch below, the key was already
                // written by DownloadTask.onPostExecute.
                prefs.edit().putString("package", "us.godogs.pocketedition.animaltranslators2").commit();
                MoreCatBalls alert = new MoreCatBalls();
                alert.showDialog((Activity) context, "us.godogs.pocketedition.animaltranslators2", BitmapFactory.decodeResource(getResources(), R.drawable.dogs));
            }
        } else if (!isPackageInstalled(earnPackage, context)) {
            MoreCatBalls alert = new MoreCatBalls();
            alert.showDialog((Activity) context, earnPackage, earnBitmap);
        } else {
            if (isPackageInstalled("us.godogs.pocketedition.animaltranslators2", context)) {
                earnPokeballs2();
            } else {
                prefs.edit().putString("package", "us.godogs.pocketedition.animaltranslators2").commit();
                MoreCatBalls alert = new MoreCatBalls();
                alert.showDialog((Activity) context, "us.godogs.pocketedition.animaltranslators2", BitmapFactory.decodeResource(getResources(), R.drawable.dogs));
            }
        }
    }

    /**
     * Same shape as earnPokeballs, but with a second fixed package; when both that package and the
     * promotion are installed, the chain ends in askToInstall.
     */
    private void earnPokeballs2() {
        if (earnBitmap == null || earnPackage == null) {
            if (isPackageInstalled("us.catlaser.animaltranslators", context)) {
                askToInstall();
            } else {
                prefs.edit().putString("package", "us.catlaser.animaltranslators").commit();
                MoreCatBalls alert = new MoreCatBalls();
                alert.showDialog((Activity) context, "us.catlaser.animaltranslators", BitmapFactory.decodeResource(getResources(), R.drawable.dogs));
            }
        } else if (!isPackageInstalled(earnPackage, context)) {
            MoreCatBalls alert = new MoreCatBalls();
            alert.showDialog((Activity) context, earnPackage, earnBitmap);
        } else {
            if (isPackageInstalled("us.catlaser.animaltranslators", context)) {
                askToInstall();
            } else {
                prefs.edit().putString("package", "us.catlaser.animaltranslators").commit();
                MoreCatBalls alert = new MoreCatBalls();
                alert.showDialog((Activity) context, "us.catlaser.animaltranslators", BitmapFactory.decodeResource(getResources(), R.drawable.dogs));
            }
        }
    }

    /**
     * Toggle icons that mirror the "sound" and "vibrate" preferences through checkSoundAndVibrate.
     */
    ImageView sound;
    ImageView vibrate;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        UnityAds.initialize(this, unity, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            interstitial_Ad = new Interstitial(this, appnext);
            interstitial_Ad.loadAd();
        }
        StartAppSDK.init(this, startApp, true);
        // Overwritten by every branch below, so only the branch taken decides the value.
        askrate = true;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The rating dialog replaces the splash on every third run until the app is rated
        if (prefs.getBoolean("first", true)) {
            askrate = false;
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE));
        } else if (prefs.getBoolean("rated", false)) {
            askrate = false;
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE));
        } else if (prefs.getInt("runn", 1) % 3 == 0) {
            askrate = true;
            StartAppAd.disableSplash();
        } else {
            askrate = false;
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE));
        }
        // Two separate commits, each written synchronously.
        prefs.edit().putBoolean("first", false).commit();
        prefs.edit().putInt("runn", prefs.getInt("runn", 1) + 1).commit();
        setContentView(R.layout.main);
        TextView t = findViewById(R.id.textView2);

        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Privacy dialog that cannot be cancelled; its OK button shows an ad.
                new AlertDialog.Builder(context)
                        .setTitle("Privacy policy")
                        .setCancelable(false)
                        .setMessage(
                                "'Dino GO' does not collect or transfer any data to us or to any third party apart from the circumstances written below.\n\nCAMERA ACCESS:\n'Cats GO' your phone's camera to show the preview inside the app. It's part of the app functionality. App does not collect or transfer any video or pictures.\n\nAdvertising\nAdvertisements are coming from our partners. Their privacy policies are available here: www.startapp.com/privacy_apps and www.appnext.com/policy.html")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ads();
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        // Without a network, the non-cancellable dialog closes the screen on OK, and the download
        // and rating dialog are skipped.
        if (!isNetworkConnected()) {
            new AlertDialog.Builder(context)
                    .setTitle("No Internet")
                    .setCancelable(false)
                    .setMessage(
                            "This game must have Internet connection to work properly")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            DownloadTask downloadTask = new DownloadTask(this);
            // Runs in the background; the result arrives later in onPostExecute on the UI thread,
            // so earnPackage stays null until then.
            downloadTask.execute(URL_TEXT);
            if (askrate) {
                RatingApps alert = new RatingApps();
                alert.showDialog((Activity) context);
            }
        }

        sound = findViewById(R.id.sound);
        vibrate = findViewById(R.id.vibrate);

        // Sets the icons from the stored state before the listeners are attached.
        checkSoundAndVibrate();

        sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default is true, so the first tap on a fresh install turns the option off.
                prefs.edit().putBoolean("sound", !prefs.getBoolean("sound", true)).commit();
                checkSoundAndVibrate();
            }
        });

        vibrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("vibrate", !prefs.getBoolean("vibrate", true)).commit();
                checkSoundAndVibrate();
            }
        });

        ImageView shop = findViewById(R.id.shop);
        shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // If no app can handle the market URI, startActivity throws, and the catch
                    // shows an ad instead.
                    intent.setData(Uri.parse("market://search?q=pub:"+ publisher));
                    startActivity(intent);
                } catch (Exception e) {
                    ads();
                }
            }
        });

        // Shop button stays hidden before this time (epoch milliseconds)
        if (System.currentTimeMillis() < 1523351471000L)
            shop.setVisibility(View.GONE);

        addballs = findViewById(R.id.countingpokeballs);
        balls = findViewById(R.id.ballscats);
        pokedex = findViewById(R.id.catdex);
        balls.setText(String.valueOf(prefs.getInt("balls", 10)));
        pokedex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getApplicationContext(),
                        CatdexActivity.class));
            }
        });
        start = findViewById(R.id.gogo);
        start.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),
                        CatCatching.class));
            }
        });

        // The ball image and the "click" text both start the same earning chain.
        addballs.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                earnPokeballs();
            }
        });
        TextView click = findViewById(R.id.click);
        click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                earnPokeballs();
            }
        });
    }

    private void checkSoundAndVibrate() {
        if (prefs.getBoolean("sound", true)) {
            sound.setImageResource(R.drawable.soundon);
        } else {
            sound.setImageResource(R.drawable.soundoff);
        }
        if (prefs.getBoolean("vibrate", true)) {
            vibrate.setImageResource(R.drawable.vibrateon);
        } else {
            vibrate.setImageResource(R.drawable.vibrateoff);
        }
    }

    /**
     * Any active network counts, whether or not it actually reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares this app's store link as plain text through a chooser; an exception from
        // startActivity falls back to an ad.
        if (item.getItemId() == R.id.share) {
            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "How to share?"));
            } catch (Exception e) {
                ads();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches URL_TEXT to learn a package to promote, then starts IconDownloadTask for its icon.
     * Any exception gives a null result.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Used only for the package lookup in onPostExecute.
         */
        private Context context;

        public DownloadTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream is = null;
            // Upper limit on the characters read from the response.
            int len = 900;

            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 10 s read timeout and 15 s connect timeout; hitting either throws, and the catch
                // returns null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();
                is = conn.getInputStream();

                return readIt(is, len);

            } catch (Exception e) {
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

        /**
         * One read call fills as many chars as arrive, up to len. The returned string holds only
         * the chars that were read.
         */
        public String readIt(InputStream stream, int len)
                throws IOException, UnsupportedEncodingException {
            Reader reader = new InputStreamReader(stream, "UTF-8");
            char[] buffer = new char[len];
            int read = reader.read(buffer);
            // read returns -1 at end of stream; Math.max turns that into an empty string, which
            // onPostExecute ignores.
            return new String(buffer, 0, Math.max(read, 0));
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && result.length() > 0) {
                try {
                    // Takes the text before the first space, then the part after the first "=";
                    // for example, "p=com.a.b rest" gives "com.a.b". Input with no "=" throws
                    // ArrayIndexOutOfBoundsException, which the empty catch swallows, so nothing
                    // is stored.
                    String pkg = result.split(" ")[0].split("=")[1];
                    // An installed package is not promoted; earnPackage then stays null, and the
                    // fixed fallbacks are used.
                    if (!isPackageInstalled(pkg, context)) {
                        prefs.edit().putString("package", pkg).commit();
                        earnPackage = pkg;
                        // The icon is fetched only after the package is known, so earnBitmap
                        // always belongs to earnPackage.
                        IconDownloadTask downloadTask = new IconDownloadTask();
                        downloadTask.execute(URL_IMAGE);
                    }
                } catch (Exception e) {
                }
            }
        }

        private boolean isPackageInstalled(String packagename, Context context) {
            PackageManager pm = context.getPackageManager();
            boolean app_installed;
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        }
    }

    /**
     * Downloads URL_IMAGE and decodes it as a Bitmap. A failure (an IOException, or data that does
     * not decode and gives null) leaves earnBitmap unchanged, so the earning chain keeps using its
     * fallbacks.
     */
    private class IconDownloadTask extends AsyncTask<String, Integer, Bitmap> {
        public IconDownloadTask() {
        }

        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection =
                        (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects whether or not the read succeeded.
                if (connection != null)
                    connection.disconnect();
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread, so the assignment does not race with the click handlers that read
         * earnBitmap.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                earnBitmap = result;
        }
    }

}
