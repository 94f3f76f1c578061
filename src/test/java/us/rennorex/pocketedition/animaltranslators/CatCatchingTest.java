/*
 * Robolectric tests of the catch round. Each test stores preferences and opens CatCatching through
 * open, which keeps the controller in round for the pause in endTheLoop. It then acts as the
 * player: it waits for a creature row, swipes at a row and idles the main looper so delayed
 * results land. Finally it checks texts, preferences, logged ad shows, the created sound players
 * and the ending dialog. Catch counts are set by reflection to one short of a target, so a single
 * hit ends a level.
 */
package us.rennorex.pocketedition.animaltranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.calmevia.animaltranslators.R;

@RunWith(RobolectricTestRunner.class)
public class CatCatchingTest {

    /**
     * Row views in band order: a swipe at index i aims at ROWS[i], and awaitCreature reports rows
     * by the same index.
     */
    private static final int[] ROWS = {R.id.ok, R.id.mediumm, R.id.behind, R.id.cattt};

    private ActivityController<CatCatching> round;
    /**
     * Filled by the create listener with each media player the activity makes; it stays empty if
     * no sound is ever set up.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void makeTheCatchSoundKnown() {
        // Every media source reports a 250 ms duration and no preparation delay, so the activity's
        // players can load whatever source they are given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void endTheLoop() {
        // Every test must call open first, or round is still null here.
        round.pause();
    }

    @Test
    public void storedLevelPicksTheTargetAndStoredBallsShow() {
        Phone.prefs().edit().putInt("level", 2).putInt("balls", 12).commit();
        CatCatching c = open();
        assertEquals("Level 2: 0/20", text(c, R.id.brs));
        assertEquals("Pokeballs: 12", text(c, R.id.aaa));
    }

    @Test
    public void swipeInTheCreaturesRowCatchesItAndTheLastCatchFinishesTheLevel() throws Exception {
        CatCatching c = open();
        // One short of level 1's target of 5, so the next catch ends the level.
        ReflectionHelpers.setField(c, "catchedCreatures", 4);
        int row = awaitCreature(c);
        // The shown row's drawable is matched against the catdex's imagesOn icons; its index is
        // the id used in the cat<id> preference.
        int id = Arrays.asList(CatdexActivity.imagesOn).indexOf(Phone.icon(c.findViewById(ROWS[row])));
        // The creature's appearance should already have started a vibration with a 23-entry
        // pattern.
        assertEquals(23, shadowOf(vibrator(c)).getPattern().length);

        // (row + 2) % 4 always differs from row, so this throw misses; it still costs a ball and
        // leaves 9.
        swipe(c, (row + 2) % 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Phone.prefs().contains("cat" + id));
        assertEquals("Pokeballs: 9", text(c, R.id.aaa));

        swipe(c, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Phone.prefs().getBoolean("cat" + id, false));
        assertEquals("Level 1: 5/5", text(c, R.id.brs));
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
        finishDialog("FINISH");
        // 8 balls left after the two throws, plus 30 as level 1's reward.
        assertEquals(8 + 30, Phone.prefs().getInt("balls", 0));
        assertEquals(2, Phone.prefs().getInt("level", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void lastLevelPaysItsRewardAndStaysWithoutSoundOrVibration() throws Exception {
        // With both switches off, the round must make no vibration and create no sound player at
        // all.
        Phone.prefs().edit().putInt("level", 4).putBoolean("sound", false).putBoolean("vibrate", false).commit();
        CatCatching c = open();
        // One short of level 4's target of 100.
        ReflectionHelpers.setField(c, "catchedCreatures", 99);
        int row = awaitCreature(c);
        swipe(c, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Level 4: 100/100", text(c, R.id.brs));
        assertNull(shadowOf(vibrator(c)).getPattern());
        assertTrue(sounds.isEmpty());
        finishDialog("FINISH");
        // 9 left after one throw, plus 200 as level 4's reward, while the stored level stays 4.
        assertEquals(9 + 200, Phone.prefs().getInt("balls", 0));
        assertEquals(4, Phone.prefs().getInt("level", 0));
    }

    @Test
    public void spendingTheLastBallEndsTheRound() {
        Phone.prefs().edit().putInt("balls", 1).commit();
        CatCatching c = open();
        // The only throw, made without waiting for a creature, spends the only ball.
        swipe(c, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, Phone.adsShown("StartApp", "showAd"));
        finishDialog("0 POKEBALLS");
        assertEquals(MainActivity.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void theLastBallIsJudgedBeforeTheRoundEnds() throws Exception {
        Phone.prefs().edit().putInt("balls", 1).commit();
        CatCatching c = open();
        ReflectionHelpers.setField(c, "catchedCreatures", 4);
        swipe(c, awaitCreature(c));
        swipe(c, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the FINISH dialog may show: the hit that spent the last ball must end the level
        // before the empty supply ends the round.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        finishDialog("FINISH");
        // 0 balls left plus level 1's reward of 30.
        assertEquals(30, Phone.prefs().getInt("balls", 0));
    }

    @Test
    public void pauseStopsTheLoopAndReleasesTheCamera() throws Exception {
        CatCatching c = open();
        SurfaceForCatCatching preview = c.findViewById(R.id.cats);
        // The test fires the registered holder callbacks itself so that the view opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        round.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(vibrator(c)).isCancelled());
        // Real time passes so that any leftover loop tick would be due; a pattern afterwards would
        // mean a creature still appeared after the pause.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(vibrator(c)).getPattern());
    }

    @Test
    public void backClosesTheRound() {
        CatCatching c = open();
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    private CatCatching open() {
        // setup runs create, start, resume and visible, so the round's loop is already running
        // when this returns.
        round = Robolectric.buildActivity(CatCatching.class).setup();
        return round.get();
    }

    /** Waits, as the player does, until the loop shows a creature, and gives its row. */
    private static int awaitCreature(CatCatching c) throws InterruptedException {
        int[] row = {-1};
        Phone.idleUntil(() -> {
            for (int i = 0; i < ROWS.length; i++)
                if (c.findViewById(ROWS[i]).getVisibility() == View.VISIBLE)
                    row[0] = i;
            // If several rows show at once, the highest index wins.
            return row[0] >= 0;
        });
        // Fails here if no row showed before idleUntil gave up.
        assertTrue(row[0] >= 0);
        return row[0];
    }

    /** An upward swipe on the receiver whose length falls in the middle of that row's band. */
    private static void swipe(CatCatching c, int row) {
        // (row + 1.5) fifths of the display height: with a height of 800, row 2 gives 160 × 3.5 =
        // 560 px.
        float length = c.getWindowManager().getDefaultDisplay().getHeight() / 5f * (row + 1.5f);
        View receiver = c.findViewById(R.id.receiv);
        // Down at y = length and up at y = 0 make an upward stroke exactly length long.
        receiver.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, length, 0));
        receiver.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void finishDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Vibrator vibrator(CatCatching c) {
        return (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static String text(CatCatching c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }
}
