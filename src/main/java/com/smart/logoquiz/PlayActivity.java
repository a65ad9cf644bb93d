/*
 * Runs the play screen of a logo-guessing quiz: each level shows a logo image and ten letter
 * buttons, and the player fills answer slots to spell the name. Progress and coins are stored in
 * SharedPreferences under "level" and "money". The saved level is the highest unlocked one
 * (maxLevel), while currentLevel is the level on screen and can move back to solved levels.
 * changeLevel loads a level from LevelStore, builds shuffled letters with genOptions and resets
 * the slots; init wires the letter and slot buttons once; checkAns scores a full answer, pays or
 * charges coins and saves progress.
 */
package com.smart.logoquiz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayActivity extends AppCompatActivity {

    /**
     * Reassigned in onCreate and again in checkAns, always to the same preferences file that holds
     * "level" and "money".
     */
    SharedPreferences prefs;
    /**
     * Shared loop index used by changeLevel, init and createButtons, so none of these may run
     * inside another's loop.
     */
    public int counter;
    public Button help;
    /**
     * Correct answer of the level on screen; the placeholder gives length 1 until changeLevel sets
     * the real value.
     */
    public String ans = "5";

    public Button[] ansButtons = new Button[10];
    public int ansLength = 1;
    public int ansPosition = 0;
    /**
     * Letters typed into each slot, where the literal "@" marks an empty slot; only the first
     * ans.length() entries are checked.
     */
    public String[] answer = {"@", "@", "@", "@", "@", "@", "@", "@", "@", "@"};
    /**
     * currentLevel is the zero-based level on screen; maxLevel is the first unsolved level, which
     * is never below a level the player can reach with the arrows.
     */
    public int currentLevel = 0;
    public int maxLevel = 0;
    public int money = 0;
    public Button[] letterButtons = new Button[10];
    /**
     * Letters shown on the ten letter buttons, indexed like letterButtons; genOptions replaces the
     * default with the current level's letters.
     */
    String letters = "ABCDEFGHIJ";
    public Dialog helpDialog;

    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play);

        initFBInterstitial(this);
        loadFBInterstitial();

        showFBbanner();

        help = findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and helpDialog keeps only the newest one.
                helpDialog = new Dialog(PlayActivity.this);
                helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                helpDialog.setContentView(R.layout.layout_popup);
                helpDialog.setTitle("Get Hint!");

                helpDialog.show();

                Button declineButton = helpDialog.findViewById(R.id.backbut);
                // if decline button is clicked, close the custom dialog
                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dialog
                        helpDialog.dismiss();
                    }
                });

                Button solveBtn = helpDialog.findViewById(R.id.solve);
                solveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Levels already solved are revealed without touching coins.
                        if (currentLevel < maxLevel) {
                            showAnswer();
                            // already solved levels are revealed for free
                            showedAns = false;

                        } else if (money >= 50 && currentLevel == maxLevel) {
                            showedAns = true;
                            showAnswer();
                            checkAns();
                            // Ticks land at about 3000, 2000 and 1000 ms remaining, so the correct
                            // image replaces the logo only on the last tick, about one second
                            // before onFinish.
                            new CountDownTimer(3000, 1000) {

                                ImageView correctView = findViewById(R.id.correct);
                                ImageView questionView = findViewById(R.id.questionTxt);

                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished < 1500) {
                                        correctView.setVisibility(View.VISIBLE);
                                        questionView.setVisibility(View.INVISIBLE);
                                    } else {
                                        correctView.setVisibility(View.INVISIBLE);
                                        questionView.setVisibility(View.VISIBLE);

                                    }
                                }

                                public void onFinish() {

                                    correctView.setVisibility(View.INVISIBLE);
                                    questionView.setVisibility(View.VISIBLE);
                                    // Redraws the level at currentLevel, which checkAns has just
                                    // marked as solved, so update now offers the free reveal and
                                    // the right arrow.
                                    changeLevel(currentLevel);

                                }
                            }.start();


                        } else {
                            Toast.makeText(PlayActivity.this, "Insufficient coins", Toast.LENGTH_SHORT).show();
                        }

                        // Runs after every branch, including the insufficient-coins case.
                        helpDialog.dismiss();
                    }
                });


            }
        });


        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.correct).setVisibility(View.INVISIBLE);

        // The saved "level" is a string holding the first unsolved level; 0 and 200 coins are used
        // when nothing has been saved yet.
        prefs = getApplicationContext().getSharedPreferences("com.smart.logoquiz.levels", MODE_PRIVATE);
        currentLevel = Integer.parseInt(prefs.getString("level", "0"));
        // The saved level is the progress frontier, so the screen opens on it.
        maxLevel = currentLevel;
        money = prefs.getInt("money", 200);
        // changeLevel must run before init so that ans holds the real answer when init hides the
        // unused slots.
        changeLevel(currentLevel);

        update(currentLevel);
        init();

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 0 is the lower bound; the button is also hidden there by update.
                if (currentLevel > 0) {
                    currentLevel -= 1;
                }
                changeLevel(currentLevel);
                update(currentLevel);
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFBInterstitial();

                // The right arrow is hidden at maxLevel, so this normally moves only through
                // solved levels toward the frontier.
                if (currentLevel < totalLevels) {
                    currentLevel += 1;
                }
                changeLevel(currentLevel);
                update(currentLevel);
            }
        });

    }

    /**
     * Placeholder count, overwritten from LevelStore by changeLevel and init.
     */
    public int totalLevels = 5;


    public void changeLevel(int lvl) {
        // Past the last level a toast replaces the level, but createButtons still runs, so the
        // previous letters stay on the buttons.
        if (lvl != -1) {
            LevelStore store = new LevelStore();
            totalLevels = store.getTotalLevels();
            if (lvl < totalLevels) {

                TextView tView = findViewById(R.id.level);
                tView.setText("Level " + (lvl + 1));

                String[] level = store.getLevel(lvl);
                Drawable drawable = getResources().getDrawable(
                        getResources().getIdentifier(level[0], "drawable", getPackageName()));
                findViewById(R.id.questionTxt).setBackgroundDrawable(drawable);

                // genOptions must run before createButtons at the end so the letter buttons get
                // this level's letters.
                genOptions(level[1]);
                ans = level[1];
                update(lvl);

                counter = 0;
                while (counter < answer.length) {

                    String buttonID = "ans" + counter;
                    int butt = getResources().getIdentifier(buttonID, "id", getPackageName());
                    Button button = findViewById(butt);
                    // Only the first ans.length() of the ten slots stay visible, and each visible
                    // slot is cleared.
                    if (ans.length() <= counter) {
                        button.setVisibility(View.GONE);
                        Log.d("hiding", buttonID);
                    } else {
                        button.setVisibility(View.VISIBLE);
                        button.setText("");
                        Log.d("showing", buttonID);
                    }

                    counter++;
                }
                for (int i = 0; i < answer.length; i++) {
                    // Copies the "@" template into every slot so getPosition and isAnswerFull see
                    // an empty answer.
                    answer[i] = blankAnswer[i];
                }
            } else {
                Toast.makeText(this, "More levels coming soon", Toast.LENGTH_SHORT).show();
            }
        }
        createButtons();
    }

    /**
     * Sets visibility of the navigation arrows and the reveal shortcut for level lvl, comparing it
     * with maxLevel.
     */
    public void update(int lvl) {
        Button left, right;
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        ImageView show = findViewById(R.id.oncorrect);

        // The reveal shortcut appears only for solved levels and is free, so showedAns is reset
        // after it.
        if (lvl < maxLevel) {
            show.setImageResource(R.drawable.showanswer);
            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswer();
                    showedAns = false;
                }
            });

            show.setVisibility(View.VISIBLE);
        } else {
            show.setVisibility(View.INVISIBLE);
        }
        if (lvl == 0) {
            left.setVisibility(View.INVISIBLE);
        } else {
            left.setVisibility(View.VISIBLE);
        }
        // No moving past the frontier: the right arrow is hidden on the first unsolved level.
        if (lvl == maxLevel) {
            right.setVisibility(View.INVISIBLE);
        } else {
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires click handlers for the ten letter buttons ("btn0".."btn9") and the ten answer slots
     * ("ans0".."ans9"), found by resource name; it runs once from onCreate.
     */
    public void init() {
        LevelStore store = new LevelStore();
        totalLevels = store.getTotalLevels();
        Button moneyBtn = findViewById(R.id.money);
        moneyBtn.setText(String.valueOf(money));

        counter = 0;
        while (counter < 10) {
            int butt = getResources().getIdentifier("btn" + counter, "id", getPackageName());
            letterButtons[counter] = findViewById(butt);

            letterButtons[counter].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the letter set by createButtons, so the text and the typed value
                    // always match.
                    String selected = v.getTag().toString();

                    // The letter goes into the lowest empty slot, so a slot cleared in the middle
                    // is refilled first.
                    ansPosition = getPosition();

                    // position 10 means every answer slot is filled
                    Log.d("anspos", String.valueOf(ansPosition));
                    if (ansPosition != 10) {

                        // Each click creates its own MediaPlayer and releases it when playback
                        // ends; player keeps only the latest one.
                        player = MediaPlayer.create(PlayActivity.this, R.raw.ping_pong_paddle);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        player.start();
                        answer[ansPosition] = selected;

                        ansButtons[ansPosition].setText(selected);
                        ansButtons[ansPosition].setTypeface(null, Typeface.BOLD);

                    }
                    if (isAnswerFull()) {
                        // checkAns also returns true when a solved level is retyped correctly;
                        // that path gives no coins but still jumps to the frontier below.
                        if (checkAns()) {

                            player = MediaPlayer.create(PlayActivity.this, R.raw.success_elegant);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();

                            // Unlike the paid reveal, every tick here shows the correct image for
                            // the whole two seconds.
                            new CountDownTimer(2000, 1000) {

                                ImageView correctView = findViewById(R.id.correct);
                                ImageView questionView = findViewById(R.id.questionTxt);

                                public void onTick(long millisUntilFinished) {
                                    correctView.setVisibility(View.VISIBLE);
                                    questionView.setVisibility(View.INVISIBLE);
                                }

                                public void onFinish() {

                                    showFBInterstitial();

                                    correctView.setVisibility(View.INVISIBLE);
                                    questionView.setVisibility(View.VISIBLE);
                                    // checkAns has already advanced maxLevel, so this loads the
                                    // next unsolved level; after retyping a solved level it jumps
                                    // back to the frontier.
                                    currentLevel = maxLevel;
                                    changeLevel(currentLevel);

                                }
                            }.start();


                        }
                    }
                }
            });
            counter++;
        }
        counter = 0;
        while (counter < answer.length) {

            String buttonID = "ans" + counter;
            int butt = getResources().getIdentifier(buttonID, "id", getPackageName());
            // Hides slots beyond the answer length at start-up.
            if (ans.length() <= counter) {
                Button button = findViewById(butt);
                button.setVisibility(View.GONE);
            }
            counter++;
        }


        counter = 0;
        while (counter < answer.length) {

            String buttonID = "ans" + counter;
            int butt = getResources().getIdentifier(buttonID, "id", getPackageName());
            ansButtons[counter] = findViewById(butt);

            ansButtons[counter].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player = MediaPlayer.create(PlayActivity.this, R.raw.tick);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();


                    ((Button) v).setText("");
                    // The slot's tag holds its index; storing the literal "@" makes getPosition
                    // and isAnswerFull treat the slot as empty again.
                    answer[Integer.parseInt(v.getTag().toString())] = "@";

                }
            });
            counter++;
        }


    }

    /**
     * Returns the index of the first empty slot within the answer length, or 10 when all are
     * filled; the comparison is by reference and matches because every empty slot holds the
     * interned "@" literal. For "NIKE" with slots N,@,K,@ it returns 1.
     */
    public int getPosition() {

        for (int i = 0; i < ans.length(); i++) {
            if (answer[i] == "@") {
                return i;
            }
        }
        return 10;
    }

    /**
     * True only when none of the first ans.length() slots holds the "@" literal; ten answer slots
     * are never checked past the answer length.
     */
    public boolean isAnswerFull() {
        for (int i = 0; i < ans.length(); i++) {
            if (answer[i] == "@") {
                return false;
            }
        }
        return true;
    }

    public boolean checkAns() {
        // Past the last level there is no answer to check, only the last level's letters left over.
        if (currentLevel >= totalLevels) {
            return false;
        }
        String userAns = "";

        // Only the first ans.length() slots form the answer; later slots are ignored.
        for (int i = 0; i < ans.length(); i++) {
            userAns += answer[i];
        }
        // Reward only at the frontier: typing it gives 25 coins, a paid reveal costs 50. For
        // example, solving level 3 by typing with 200 coins gives 225 coins and saves "level" as
        // "4".
        if (ans.equalsIgnoreCase(userAns) && maxLevel == currentLevel) {

            if (showedAns) {
                money -= 50;
                showedAns = false;
            } else
                money += 25;


            Button moneyBtn = findViewById(R.id.money);
            moneyBtn.setText(String.valueOf(money));

            prefs = getApplicationContext().getSharedPreferences("com.smart.logoquiz.levels", MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // clear removes every key in the file before the two values are written back; commit
            // writes synchronously, so maxLevel can be read back right away.
            editor.clear();
            editor.putString("level", String.valueOf(currentLevel + 1));
            editor.putInt("money", money);
            editor.commit();

            maxLevel = Integer.parseInt(prefs.getString("level", "0"));


            return true;
        } else if (ans.toUpperCase().equals(userAns)) {

            return true;
        }

        return false;
    }

    /**
     * Set when the answer was revealed rather than typed; checkAns uses it to charge 50 coins and
     * then clears it.
     */
    public boolean showedAns = false;

    /**
     * Fills the first ans.length() slots with the answer's characters and shows them upper case;
     * it uses ansButtons, so it works only after init.
     */
    public void showAnswer() {
        showedAns = true;
        for (int i = 0; i < ans.length(); i++) {
            answer[i] = String.valueOf(ans.charAt(i));
        }
        for (int j = 0; j < ans.length(); j++) {
            ansButtons[j].setText(answer[j].toUpperCase());
            ansButtons[j].setTypeface(null, Typeface.BOLD);

        }
    }

    /**
     * Refreshes the ten letter buttons from letters, using each character as both text and tag.
     */
    public void createButtons() {
        counter = 0;

        while (counter < 10) {
            int butt = getResources().getIdentifier("btn" + counter, "id", getPackageName());
            letterButtons[counter] = findViewById(butt);

            letterButtons[counter].setText(String.valueOf(letters.charAt(counter)));
            letterButtons[counter].setTag(letters.charAt(counter));
            letterButtons[counter].setTypeface(null, Typeface.BOLD);

            counter++;
        }
    }

    String[] blankAnswer = {"@", "@", "@", "@", "@", "@", "@", "@", "@", "@"};

    /**
     * Builds ten options: the upper-cased answer plus 10 minus its length random distinct letters,
     * then shuffled. For "nike" that is "NIKE" plus six letters from a shuffled alphabet. An
     * answer over ten characters makes substring throw.
     */
    public void genOptions(String answerText) {
        String upperAnswer = answerText.toUpperCase();

        letters = upperAnswer + shuffle("ABCDEFGHIJKLMNOPQRSTUVWXYZ").substring(0, (10 - answerText.length()));
        letters = shuffle(letters);
    }

    /**
     * Splits the string into one-character strings, shuffles that list in place and joins it back,
     * so the result keeps the same characters in random order.
     */
    public static String shuffle(String input) {
        List<String> characters = Arrays.asList(input.split(""));
        Collections.shuffle(characters);
        StringBuilder output = new StringBuilder();
        for (String c : characters) {
            output.append(c);
        }
        return output.toString();
    }

    private void showFBbanner() {

        // The banner placement ID comes from a string resource and is added to the
        // banner_container layout.
        String PLACEMENT_ID = getResources().getString(R.string.fb_banner);

        adView = new AdView(this, PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Frees the ads, which would otherwise keep this activity alive.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * The interstitial is created once in onCreate and reloaded after each dismissal, so
     * showFBInterstitial usually has a fresh ad ready.
     */
    private void initFBInterstitial(Context context) {

        String PLACEMENT_ID = context.getResources().getString(R.string.fb_inter);
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, PLACEMENT_ID);

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFBInterstitial();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    private void loadFBInterstitial() {
        // Load a new interstitial.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Does nothing when no ad has finished loading, so level changes never wait for an ad.
     */
    public void showFBInterstitial() {
        // Check if interstitial is loaded successfully
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Show the interstitial
            interstitialAd.show();
        }
    }

    private static final String TAG = "com.smart.logoquiz";

    /**
     * Holds the sound started most recently; each one releases itself when playback ends.
     */
    private MediaPlayer player;

}
