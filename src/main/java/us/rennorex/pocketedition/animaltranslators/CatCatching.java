/*
 * A camera-backed catch game. A background loop calls preview.start on every tick, vibrates, shows
 * a creature in one of four rows, then hides it again. A vertical swipe on the receiver throws a
 * ball, and the swipe length decides which row the ball reaches. One second later the throw is
 * judged against the row and visibility at that moment. A catch is stored under "cat"+index for
 * CatdexActivity, and refreshInfo updates the counters, saves the ball count and may end the level
 * with a dialog. currentHeight, currentCat and visibleCats are written by UI-thread runnables that
 * the loop posts, and are read by the delayed judge.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.util.Random;

import us.calmevia.animaltranslators.R;

public class CatCatching extends Activity {


	private SurfaceForCatCatching preview;
	private ImageView pokeball;
	private LinearLayout receiver;
	/**
	 * Y positions of the swipe's down and up events; their difference sets the throw distance.
	 */
	private float firstY = 0, lastY = 0;
	private Vibrator vibrator;
	/**
	 * currentHeight is the row index 0..3 into creaturesViews. level, reward, toCatch and
	 * pokeballs are overwritten from preferences in onCreate.
	 */
	private int currentHeight = 0, catchedCreatures = 0, pokeballs = 10,
			toCatch = 5, reward = 30, level = 1;
	/**
	 * One view per row; only the view at currentHeight is ever made visible.
	 */
	private ImageView[] creaturesViews = new ImageView[4];
	private SharedPreferences prefs;
	private Context c = this;
	private TextView pokeballText, catchedText;
	/**
	 * Passed to preview.start on every tick. It is chosen once when a loop thread starts, so it
	 * stays fixed until the next resume.
	 */
	private int NoOfGhosts = 1;
	/**
	 * Vibrator pattern that starts at once and then alternates on and off durations in
	 * milliseconds; repeat -1 plays it once.
	 */
	private long[] pattern = { 0, 1000, 1000, 500, 500, 300, 300, 100, 100,
			100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };

	protected void onPause() {

		// Any exception from cancel is swallowed so the rest of the pause steps still run.
		try {
			vibrator.cancel();
		} catch (Exception e) {
		}
		turnOffScanning();
		// Ends the loop thread at its next condition check, at most about one 35 ms sleep later.
		running = false;
		if (preview != null)
			preview.removeCamera();
		super.onPause();

	}

	/**
	 * Created only on API 14 and above, so it is null on older devices; ads() checks the version
	 * before touching it.
	 */
	private Interstitial interstitial_Ad;

	/**
	 * Shows the loaded interstitial if there is one, else a Unity ad if ready, else a StartApp ad.
	 */
	private void ads() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				// Reloads straight after showing so a later call can find an ad ready.
				interstitial_Ad.loadAd();
			} else {
				if(UnityAds.isReady()){
					UnityAds.show(this);
				}else{
					StartAppAd.showAd(this);
				}
			}
		} else {
			if(UnityAds.isReady()){
				UnityAds.show(this);
			}else{
				StartAppAd.showAd(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID",
				null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");

			interstitial_Ad.loadAd();
		}

		setContentView(R.layout.throwingforcats);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		// Maps the stored level to its goal and reward, e.g. level 3 needs 50 catches and pays 100
		// balls. Any other stored value keeps the level 1 defaults of 5 and 30 but still shows its
		// own number.
		level = prefs.getInt("level", 1);

		if (level == 1) {
			reward = 30;
			toCatch = 5;
		} else if (level == 2) {
			reward = 60;
			toCatch = 20;

		} else if (level == 3) {
			reward = 100;
			toCatch = 50;

		} else if (level == 4) {
			reward = 200;
			toCatch = 100;

		}

		// On first run there is no stored count, so the player gets 10 balls.
		pokeballs = prefs.getInt("balls", 10);

		preview = findViewById(R.id.cats);
		pokeball = findViewById(R.id.balfor);
		receiver = findViewById(R.id.receiv);
		pokeballText = findViewById(R.id.aaa);
		catchedText = findViewById(R.id.brs);

		creaturesViews[0] = findViewById(R.id.ok);
		creaturesViews[1] = findViewById(R.id.mediumm);
		creaturesViews[2] = findViewById(R.id.behind);
		creaturesViews[3] = findViewById(R.id.cattt);

		creaturesViews[0].setVisibility(View.INVISIBLE);
		creaturesViews[1].setVisibility(View.INVISIBLE);
		creaturesViews[2].setVisibility(View.INVISIBLE);
		creaturesViews[3].setVisibility(View.INVISIBLE);

		receiver.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for DOWN is what makes the view receive the matching UP event
				// that triggers the throw.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					firstY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					lastY = event.getY();
					throwPokeball();
				}
				return true;
			}
		});

		// If the stored ball count is already 0, the out-of-balls dialog opens at once.
		refreshInfo();
	}

	/**
	 * Fixed at 2, so each loop thread uses one or two ghosts at random.
	 */
	private int currentSensitivity = 2;
	private boolean running = false;
	/**
	 * The thread that owns the loop; an older thread sees loop != this and exits.
	 */
	private Thread loop;

	protected void onResume() {
		// Only the thread last started here keeps looping, so a pause and resume never leave two.
		if (running == false) {
			running = true;

			Thread t = new Thread() {
				public void run() {
					// Each tick is about 35 ms. At 50 (about 1.75 s) the phone vibrates, at 150
					// (about 5.25 s) a creature appears, and at 350 it hides and counter resets to
					// -50. Later cycles are therefore 400 ticks, about 14 s.
					int counter = 0;
					if (currentSensitivity == 1) {
						if (new Random().nextBoolean()) {
							NoOfGhosts = 1;
						} else {
							NoOfGhosts = 0;
						}
					} else if (currentSensitivity == 2) {
						if (new Random().nextBoolean())
							NoOfGhosts = 1;
						else
							NoOfGhosts = 2;
					} else if (currentSensitivity == 3) {
						NoOfGhosts = 2;
					}

					try {
						while (running && loop == this) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									preview.start(NoOfGhosts);

								}
							});
							Thread.sleep(35);
							counter++;
							if (counter == 50) {
								if (prefs.getBoolean("vibrate", true))
									vibrator.vibrate(pattern, -1);
							} else if (counter == 150) {
								if (NoOfGhosts > 0) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Set before the creature appears, so any throw judged
											// from now until the hide can count.
											visibleCats = true;
											generateCreature();
											preview.showDot();
										}
									});

								}
							} else if (counter == 350) {
								// Starting at -50 rather than 0 adds 50 more ticks before the next
								// vibration.
								counter = -50;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideCats();

										turnOffScanning();

									}
								});
							}
						}
					} catch (InterruptedException e) {
					}

				}
			};
			loop = t;
			t.start();

		}

		super.onResume();
	}

	private boolean visibleCats = false;
	int currentCat = 0;
	private int ballsInFlight = 0;

	/**
	 * Hides only the current row's view; generateCreature hides all four itself.
	 */
	private void hideCats() {
		visibleCats = false;
		creaturesViews[currentHeight].setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the preview now and again 350 ms later. new Handler() binds to the calling thread's
	 * looper, so callers must be on a looper thread; both callers here run on the UI thread.
	 */
	public void turnOffScanning() {
		preview.stop();
		final Handler backHandler = new Handler();
		backHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				preview.stop();

			}
		}, 350);
	}

	/**
	 * Saves the ball count on every call, so a throw's decrement is stored before the throw is
	 * judged.
	 */
	private void refreshInfo() {
		catchedText.setText("Level " + level + ": " + catchedCreatures + "/"
				+ toCatch);
		pokeballText.setText("Pokeballs: " + pokeballs);
		prefs.edit().putInt("balls", pokeballs).commit();
		// Neither dialog shows while a thrown ball is still to be judged.
		if (ballsInFlight > 0)
			return;
		// Checked before the ball count, so a catch made with the last ball still completes the
		// level.
		if (catchedCreatures == toCatch) {

			ads();

			if (level == 4) {
				new AlertDialog.Builder(c)
						.setTitle("FINISH")
						.setMessage("You earned " + reward + " pokeballs!")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Adds the reward to the stored count that refreshInfo
										// just wrote. For example, 3 balls left on level 2 becomes
										// 63. The default 15 applies only if the key is absent.
										prefs.edit()
												.putInt("balls",
														reward
																+ prefs.getInt(
																		"balls",
																		15))
												.commit();
										startActivity(new Intent(
												getApplicationContext(),
												MainActivity.class));
										finish();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {
				new AlertDialog.Builder(c)
						.setTitle("FINISH")
						.setMessage(
								"Congratulations! You can now go to level "
										+ (level + 1) + "!\nYou earned "
										+ reward + " pokeballs!")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										prefs.edit()
												.putInt("balls",
														reward
																+ prefs.getInt(
																		"balls",
																		15))
												.commit();
										// Level 4 has no such step, so a player who finishes it
										// stays on level 4.
										prefs.edit()
												.putInt("level", level + 1)
												.commit();

										startActivity(new Intent(
												getApplicationContext(),
												MainActivity.class));
										finish();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		} else if (pokeballs == 0) {

			ads();
			new AlertDialog.Builder(c)
					.setTitle("0 POKEBALLS")
					.setMessage("Earn Pokeballs in menu!")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									startActivity(new Intent(
											getApplicationContext(),
											MainActivity.class));
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	private void generateCreature() {
		creaturesViews[0].setVisibility(View.INVISIBLE);
		creaturesViews[1].setVisibility(View.INVISIBLE);
		creaturesViews[2].setVisibility(View.INVISIBLE);
		creaturesViews[3].setVisibility(View.INVISIBLE);

		// Picks one of the four rows at random, and then one of the 27 images, index 0..26.
		currentHeight = new Random().nextInt(4);
		creaturesViews[currentHeight].setVisibility(View.VISIBLE);

		// currentCat is the index stored as "cat"+currentCat on a catch, matching CatdexActivity's
		// keys.
		currentCat = new Random().nextInt(CatdexActivity.imagesOn.length);

		creaturesViews[currentHeight]
				.setImageResource(CatdexActivity.imagesOn[currentCat]);

	}

	private void throwPokeball() {
		// With no balls left the swipe does nothing, and the count never goes below zero.
		if (pokeballs == 0)
			return;
		pokeballs--;
		ballsInFlight++;
		refreshInfo();

		// An upward swipe gives a negative distance, four times the finger travel. A 500 px swipe
		// on a 1000 px screen gives -2000, and jumpForEveryHeight is 1000 * -4 / 5 = -800 in
		// integer math. The row bands are then row 0 above -1600, row 1 from -2400 to -1600, row 2
		// from -3200 to -2400, and row 3 below -3200. So -2000 hits row 1, and a value exactly on
		// a boundary matches no row.
		final float tmp = -4 * (firstY - lastY);
		final float jumpForEveryHeight = getWindowManager().getDefaultDisplay()
				.getHeight()
				* -4 / 5;

		AnimationSet animationSet = new AnimationSet(true);

		// Moves the ball by tmp pixels over one second. fillAfter keeps it at the end point until
		// the next throw restarts the animation from the origin.
		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, tmp);
		  translate.setDuration(1000);
		  translate.setFillAfter(true);
		  animationSet.addAnimation(translate);

		ScaleAnimation scale = new ScaleAnimation(1, 0.2f, 1,
				0.2f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		animationSet.addAnimation(scale);

		AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
		alpha.setDuration(1000);
		alpha.setFillAfter(true);
		animationSet.addAnimation(alpha);

		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

		pokeball.startAnimation(animationSet);

		// The one-second delay matches the animation, so the hit is judged when the ball lands,
		// using the row and visibility of that moment.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				ballsInFlight--;
				// The throw distance must fall in the band of the row where the creature is shown
				if ((tmp > jumpForEveryHeight * 2 && currentHeight == 0)
						|| (tmp < jumpForEveryHeight * 2
								&& tmp > jumpForEveryHeight * 3 && currentHeight == 1)
						|| (tmp < jumpForEveryHeight * 3
								&& tmp > jumpForEveryHeight * 4 && currentHeight == 2)
						|| (tmp < jumpForEveryHeight * 4 && currentHeight == 3)) {
					// A ball landing on the right row after the creature was hidden, by the loop
					// or by an earlier catch, does not count.
					if (visibleCats) {
						hideCats();
						prefs.edit()
								.putBoolean("cat" + currentCat, true)
								.commit();
						catchedCreatures++;
						if (prefs.getBoolean("sound", true)) {
							final MediaPlayer mPlayer = MediaPlayer.create(
									CatCatching.this, R.raw.catched);
							// Releases each player when it finishes, so every catch sound frees
							// its own player.
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							mPlayer.start();
						}
					}
				}
				// Runs after ballsInFlight drops, so a finish or out-of-balls dialog held back
				// during the flight can show now.
				refreshInfo();
			}
		}, 1000);

	}

}
