/*
 * Drives the app's launch activity, a PlayActivity, under Robolectric and checks the quiz rules
 * from outside. Letter taps fill answer slots, a full correct answer pays 25 coins and saves
 * progress, a hint costs 50, arrows move only among unlocked levels, and ads are shown and
 * reloaded. Progress is seeded and read through the same SharedPreferences file the activity uses.
 * Each test builds fresh activities with start(), acts through performClick, then advances the
 * main looper with idle() so that delayed steps run. sounds() must run before any activity exists,
 * because it fixes sound durations and records every MediaPlayer in creation order.
 */
package com.smart.logoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Holds the shadow of every MediaPlayer the activity creates, in creation order, so a test can
     * pick one sound by index.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The activity saves here: "level" holds the number of solved levels as a string and "money"
     * holds the coin total as an int.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.smart.logoquiz.levels", Context.MODE_PRIVATE);

    /**
     * Runs before each test and so before start(); every player the activity creates then gets
     * these durations and is added to players.
     */
    @Before
    public void sounds() {
        // Robolectric decodes no audio: the success sound lasts 1.5 s, the others 0.1 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ds.equals(sound(R.raw.success_elegant)) ? 1500 : 100, 0));
        // The create listener fires for each new player, which is why players.get(n) follows the
        // order in which sounds were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Builds the android.resource URI of a raw id, so it can be compared with a player's
     * getDataSource(); the media-info provider above matches on it too.
     */
    private static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://com.smart.logoquiz/" + id);
    }

    /**
     * Finds the launcher activity through the package manager instead of naming it, and setup()
     * takes it through create, start and resume. The cast throws ClassCastException if the
     * launcher is not a PlayActivity.
     */
    private static PlayActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (PlayActivity) Robolectric.buildActivity(type, launch).setup().get();
    }

    /**
     * For each letter, clicks the first option button that shows it. A letter that no button shows
     * is skipped without failing, and a repeated letter clicks whichever button shows it first at
     * that moment.
     */
    private static void tap(PlayActivity a, String letters) {
        for (char c : letters.toCharArray()) {
            for (Button b : a.letterButtons) {
                if (b.getText().toString().equals(String.valueOf(c))) {
                    b.performClick();
                    // The break keeps it to one click per letter, even when several buttons show
                    // the same letter.
                    break;
                }
            }
        }
    }

    /**
     * Reads the visible answer buttons left to right as one string, with _ for an empty slot, so
     * an empty NIKE level reads ____. Hidden buttons are skipped, so the length equals the
     * answer's length.
     */
    private static String slots(PlayActivity a) {
        StringBuilder s = new StringBuilder();
        for (Button b : a.ansButtons) {
            if (b.getVisibility() == View.VISIBLE) {
                s.append(b.getText().length() == 0 ? "_" : b.getText());
            }
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Runs the main-looper tasks due within the next millis, so delayed level changes and sound
     * completions happen without waiting in real time.
     */
    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Clicks solve in the newest dialog, which is the hint dialog opened just before, and requires
     * that the click closes it whether or not the coins suffice.
     */
    private static void solve() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.solve).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Level 1 must open on a full-screen window with no action bar, 200 coins and four empty
     * slots. The ten option characters must include every letter of NIKE.
     */
    @Test
    public void startShowsTheFirstLevel() throws Exception {
        PlayActivity a = start();
        assertNull(a.getSupportActionBar());
        assertTrue((a.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Level 1", text(a, R.id.level));
        assertNotNull(a.findViewById(R.id.questionTxt).getBackground());
        assertEquals("200", text(a, R.id.money));
        assertEquals("____", slots(a));
        StringBuilder options = new StringBuilder();
        for (Button b : a.letterButtons) {
            options.append(b.getText());
        }
        assertEquals(10, options.length());
        for (char c : "NIKE".toCharArray()) {
            assertTrue(options + " lacks " + c, options.indexOf(String.valueOf(c)) >= 0);
        }
    }

    @Test
    public void aCorrectAnswerEarnsCoinsAndMovesOn() throws Exception {
        PlayActivity a = start();
        tap(a, "NIK");
        // players.get(0) is the first player created, here the sound of the first tap.
        assertEquals(sound(R.raw.ping_pong_paddle), players.get(0).getDataSource());
        tap(a, "E");
        assertEquals("NIKE", slots(a));
        assertEquals("225", text(a, R.id.money));
        assertEquals("1", prefs.getString("level", null));
        assertEquals(225, prefs.getInt("money", 0));
        assertEquals(sound(R.raw.success_elegant), players.get(players.size() - 1).getDataSource());
        // The correct mark must be up at 100 ms and gone by 2100 ms, with level 2 loaded by then;
        // these bound the activity's delay.
        idle(100);
        assertTrue(shown(a, R.id.correct));
        idle(2000);
        assertFalse(shown(a, R.id.correct));
        assertEquals("Level 2", text(a, R.id.level));
        assertEquals("_____", slots(a));

        // Past the last level, letter taps check the last answer no more.
        prefs.edit().putString("level", "4").commit();
        PlayActivity last = start();
        tap(last, "MCDONALDS");
        idle(2000);
        assertEquals("More levels coming soon", ShadowToast.getTextOfLatestToast());
        // Two more taps must neither pay again nor change the save, so the coins stay at 225 + 25
        // = 250.
        last.letterButtons[0].performClick();
        last.letterButtons[0].performClick();
        idle(2000);
        assertEquals("250", text(last, R.id.money));
        assertEquals("5", prefs.getString("level", null));
    }

    @Test
    public void lettersFillTheLowestEmptySlotAndWrongAnswersEarnNothing() throws Exception {
        PlayActivity a = start();
        tap(a, "EKI");
        a.ansButtons[1].performClick();
        assertEquals(sound(R.raw.tick), players.get(players.size() - 1).getDataSource());
        assertEquals("E_I_", slots(a));
        tap(a, "NK");
        assertEquals("ENIK", slots(a));
        // With all four slots full, a further tap changes nothing.
        tap(a, "E");
        assertEquals("ENIK", slots(a));
        assertEquals("200", text(a, R.id.money));
        assertFalse(prefs.contains("level"));
        // Three seconds outlasts the correct-answer delay, so still being on level 1 shows that a
        // wrong answer never moves on.
        idle(3000);
        assertEquals("Level 1", text(a, R.id.level));
    }

    /**
     * With two levels solved and 80 coins, the game opens on level 3. Going back and answering
     * SHELL moves on to level 3 but keeps 80 coins and the saved "2".
     */
    @Test
    public void aReplayedLevelIsCorrectButPaysAndSavesNothing() throws Exception {
        prefs.edit().putString("level", "2").putInt("money", 80).commit();
        PlayActivity a = start();
        a.findViewById(R.id.left).performClick();
        tap(a, "SHELL");
        assertEquals("80", text(a, R.id.money));
        assertEquals("2", prefs.getString("level", null));
        idle(2500);
        assertEquals("Level 3", text(a, R.id.level));
    }

    @Test
    public void arrowsMoveBetweenUnlockedLevels() throws Exception {
        // All five levels are solved, so start toasts coming soon and hides the right arrow, and
        // left returns to level 5.
        prefs.edit().putString("level", "5").commit();
        PlayActivity a = start();
        assertEquals("More levels coming soon", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.right));
        a.findViewById(R.id.left).performClick();
        assertEquals("Level 5", text(a, R.id.level));
        assertEquals("MCDONALDS".length(), slots(a).length());
        assertTrue(shown(a, R.id.right));
        // Clearing the toasts first proves that the right tap raises a new toast, rather than the
        // start toast being read again.
        ShadowToast.reset();
        a.findViewById(R.id.right).performClick();
        assertEquals("More levels coming soon", ShadowToast.getTextOfLatestToast());
        // Right from level 5 went back to the coming-soon state, so this left lands on level 5
        // again. Four more lefts then walk down to level 1, where the left arrow hides.
        a.findViewById(R.id.left).performClick();
        for (int level = 4; level >= 1; level--) {
            a.findViewById(R.id.left).performClick();
            assertEquals("Level " + level, text(a, R.id.level));
        }
        assertFalse(shown(a, R.id.left));
        a.findViewById(R.id.right).performClick();
        assertEquals("Level 2", text(a, R.id.level));
        assertTrue(shown(a, R.id.left));
    }

    /**
     * Back closes the hint dialog for free. Solve fills NIKE, takes 50 of the 200 coins and saves
     * "1" and 150. After 3 s, level 1 is shown again with empty slots and the right arrow shown.
     */
    @Test
    public void aHintSolvesTheLevelForFiftyCoins() throws Exception {
        PlayActivity a = start();
        a.findViewById(R.id.help).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.backbut).performClick();
        assertFalse(dialog.isShowing());

        a.findViewById(R.id.help).performClick();
        solve();
        assertEquals("NIKE", slots(a));
        assertEquals("150", text(a, R.id.money));
        assertEquals("1", prefs.getString("level", null));
        assertEquals(150, prefs.getInt("money", 0));
        idle(3000);
        assertEquals("Level 1", text(a, R.id.level));
        assertEquals("____", slots(a));
        assertTrue(shown(a, R.id.right));

        // A solved level is revealed for free, by the dialog and by the show-answer icon.
        a.findViewById(R.id.help).performClick();
        solve();
        assertEquals("NIKE", slots(a));
        // Leaving the level and coming back clears the revealed slots.
        a.findViewById(R.id.right).performClick();
        a.findViewById(R.id.left).performClick();
        assertEquals("____", slots(a));
        // oncorrect reveals the answer again, with the coins still at 150 and showedAns still
        // false.
        a.findViewById(R.id.oncorrect).performClick();
        assertEquals("NIKE", slots(a));
        assertEquals("150", text(a, R.id.money));
        assertFalse(a.showedAns);
    }

    /**
     * With 49 coins, one short of the 50 a hint costs, solve still closes the dialog but only
     * toasts; nothing is filled, paid or saved.
     */
    @Test
    public void aHintNeedsFiftyCoins() throws Exception {
        prefs.edit().putInt("money", 49).commit();
        PlayActivity a = start();
        a.findViewById(R.id.help).performClick();
        solve();
        assertEquals("Insufficient coins", ShadowToast.getTextOfLatestToast());
        assertEquals("____", slots(a));
        assertEquals("49", text(a, R.id.money));
        assertFalse(prefs.contains("level"));
    }

    /**
     * A second activity reads what the first saved: level 2 and 225 coins, with no right arrow
     * because level 2 is the newest unlocked level.
     */
    @Test
    public void progressIsKeptForTheNextStart() throws Exception {
        tap(start(), "NIKE");
        PlayActivity again = start();
        assertEquals("Level 2", text(again, R.id.level));
        assertEquals("225", text(again, R.id.money));
        assertFalse(shown(again, R.id.right));
    }

    /**
     * Players 0 to 3 are the four tap sounds and player 4 is the success sound. At 300 ms the 100
     * ms tap sound has reached END while the 1500 ms success sound still plays. By 1800 ms the
     * success sound has reached END too.
     */
    @Test
    public void aFinishedSoundReleasesItsOwnPlayer() throws Exception {
        tap(start(), "NIKE");
        ShadowMediaPlayer tapSound = players.get(3);
        ShadowMediaPlayer success = players.get(4);
        idle(300);
        assertEquals(ShadowMediaPlayer.State.END, tapSound.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, success.getState());
        idle(1500);
        assertEquals(ShadowMediaPlayer.State.END, success.getState());
    }

    /**
     * The banner container's first child must be an AdView. Reflection swaps the private
     * interstitialAd for a subclass that counts show() calls and reuses the first ad's listener.
     * Solving a level shows one ad, and a left then right move shows a second. After each show the
     * ad is loaded again, which in the stub only loadAd can do.
     */
    @Test
    public void adsShowABannerAndReloadTheInterstitial() throws Exception {
        PlayActivity a = start();
        LinearLayout banner = a.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        Field field = PlayActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd first = (InterstitialAd) field.get(a);
        assertTrue(first.isAdLoaded());
        int[] shows = {0};
        InterstitialAd counted = new InterstitialAd(a, "counted") {
            @Override
            public boolean show() {
                shows[0]++;
                // Calling super keeps the stub's behaviour: it unloads, then fires displayed and
                // dismissed.
                return super.show();
            }
        };
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        counted.setAdListener((InterstitialAdListener) listener.get(first));
        field.set(a, counted);
        // Loaded by hand, because the activity's own load went to the replaced ad; the stub's
        // show() does nothing when not loaded.
        counted.loadAd();

        tap(a, "NIKE");
        idle(2000);
        assertEquals(1, shows[0]);
        assertTrue(counted.isAdLoaded());
        a.findViewById(R.id.left).performClick();
        a.findViewById(R.id.right).performClick();
        assertEquals(2, shows[0]);
        assertTrue(counted.isAdLoaded());
    }
}
