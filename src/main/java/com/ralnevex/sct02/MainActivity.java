/*
 * Plays one of fourteen bundled simulation videos in a looping VideoView over looping background
 * audio, and shows a banner and timed interstitial ads. Prev and Next move chooseMovie within
 * 1..14 and updateInfo shows it, while playingMovie records what vv1 has loaded; clickRun compares
 * the two to either restart or load a movie. Tapping the video toggles pause and play. While the
 * activity is resumed, a Handler message fires every minute and either shows a loaded interstitial
 * or requests one; onPause cancels it and onResume schedules it again.
 */
package com.ralnevex.sct02;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {

    VideoView vv1 = null;
    Uri uriMovie = null;
    TextView tvInfo = null;
    /**
     * Number of the movie loaded in vv1; it starts at 1 because onCreate loads m01.
     */
    int playingMovie   = 1;
    /**
     * Selected movie number, kept in 1..14 by the bounds in clickPrev and clickNext.
     */
    int chooseMovie = 1;
    String strTmp = "";

    MediaPlayer mpBackground = null;

    int curPos = 0;


    // ********* ADMOB *********
    public AdRequest adRequest = null;
    public AdView av1 = null;
    public InterstitialAd inters = null;

    public static final int MSG_INTERS = 0;
    /**
     * Delay in milliseconds, so one minute between interstitial ticks.
     */
    public static final int INTERS_INTERVAL = 60*1000;

    ImageButton imbSelf = null;
    // *************************


    // *********************************************************************
    // ************************* LIFECYCLE *********************************
    // *********************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try
        {
            // getActionBar returns null when the theme has no action bar; the exception is
            // swallowed so the rest of onCreate still runs.
            getActionBar().hide();
        }
        catch(Exception e)
        {

        }

        // The player is only configured here at 60% volume; onResume starts it.
        mpBackground = MediaPlayer.create(MainActivity.this, R.raw.audio_bk);
        mpBackground.setVolume(0.6f, 0.6f);
        mpBackground.setLooping(true);


        vv1 = findViewById(R.id.vv1);
        // Resource URI built from the package name and raw id, so the first movie shown is m01,
        // matching playingMovie = 1.
        uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.m01);
        vv1.setVideoURI(uriMovie);

        vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Runs after each setVideoURI is prepared, so every loaded movie, m_win included,
            // loops.
            @Override
            public void onPrepared(MediaPlayer mp) {
                // auto repeat
                mp.setLooping(true);
            }
        });

        vv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a finger-down toggles playback; other touch events just refresh the label.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (vv1.isPlaying()) {
                        curPos = vv1.getCurrentPosition();

                        // Tapping movie 14 while it plays within its first 12670 ms switches to
                        // m_win. playingMovie is set to 0, as none of m01..m14 is loaded then, so
                        // a later Run loads the chosen movie. chooseMovie is reset to 1.
                        if (playingMovie == 14 && curPos >= 0 && curPos <= 12670) {
                            uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.m_win);
                            vv1.setVideoURI(uriMovie);
                            vv1.start();
                            chooseMovie = 1;
                            playingMovie = 0;

                        } else
                            vv1.pause();
                    } else
                        vv1.start();


                }

                updateInfo();
                // Returning true consumes the gesture, so the rest of its events also reach this
                // listener.
                return true;
            }
        });

        //*************** ADMOB **************
        MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");

        adRequest = new AdRequest.Builder().build();


        av1 = findViewById( R.id.av1 );
        av1.loadAd(adRequest);

        inters = new InterstitialAd(MainActivity.this);
        inters.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID_PLACEHOLDER");
        inters.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("KWY", "onAdLoaded()");
            }

            @Override
            public void onAdClosed() {

                // Requests a fresh ad once the shown one is dismissed, so a later tick can show
                // it.
                inters.loadAd(new AdRequest.Builder().build());

            }
        });
        inters.loadAd(adRequest);




    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops the minute timer while the activity is off screen, so no interstitial appears
        // then.
        mHandler.removeMessages(MSG_INTERS);

        vv1.pause();

        if(mpBackground != null)
            mpBackground.pause();
    }

    @Override
    public void onResume() {

        super.onResume();

        mHandler.removeMessages(MSG_INTERS);
        // Clearing first keeps repeated resumes from stacking two timers; the first tick comes one
        // minute after resuming.
        mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);

        updateInfo();

        // Starts or resumes whichever movie vv1 holds, including the first start after onCreate.
        vv1.start();

        if(mpBackground != null)
            mpBackground.start();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        vv1.stopPlayback();
        vv1 = null;

        mpBackground.stop();
        // Frees the background player's native resources as the activity ends.
        mpBackground.release();


    }




    // *********************************************************************
    // ************************* USER TRIGGER ******************************
    // *********************************************************************
    public void clickPrev(View view)
    {
        // Lower bound keeps the selection at 1 or above.
        if(chooseMovie > 1)
        {
            chooseMovie --;

            updateInfo();
        }
    }


    public void clickNext(View view)
    {
        // Upper bound 14 matches the last movie, m14.
        if(chooseMovie < 14)
        {
            chooseMovie ++;

            updateInfo();
        }
    }


    public void clickAd(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralnevex.sdt02"));
        startActivity(intent);
    }


    public void click_privacy(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://privacy.example/privacy_policy.html"));
        startActivity(intent);
    }



    public void clickRun(View view)
    {
        // Same movie already loaded: restart from 0 without reloading. After m_win, playingMovie
        // is 0, so this never matches and the chosen movie loads.
        if(chooseMovie == playingMovie)
        {
            vv1 = findViewById(R.id.vv1);

            vv1.seekTo(0);
            vv1.start();
        }
        else
        {
            playingMovie = chooseMovie;

            // movie resources m01..m14 have consecutive ids
            uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + (chooseMovie+R.raw.m01-1));
            vv1.setVideoURI(uriMovie);
            vv1.start();
        }


    }

    // *********************************************************************
    // ************************* ADMOB *********************************
    // *********************************************************************
    public final Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // The next tick is posted before maybeInters runs, so ticks continue each minute
            // whether or not an ad is shown.
            if (msg.what == MSG_INTERS)
            {
                mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);

                maybeInters();
            }

        }
    };

    // INTERSTITIAL AD
    public void maybeInters()
    {
        // If nothing is loaded yet, a load is requested and the next tick tries again.
        if (inters.isLoaded())
            inters.show();
        else
            inters.loadAd(new AdRequest.Builder().build());
    }


    public void updateInfo()
    {
        tvInfo = findViewById(R.id.tvInfo);

        // The label follows chooseMovie, not playingMovie, so it shows the selection before Run.
        // For chooseMovie 3 the text is "Simulation #3/14:" then "Street racing".
        strTmp = "Simulation #" + chooseMovie +"/14:\n";

        if(chooseMovie == 1)
            strTmp += "Intro SCT02\n";

        if(chooseMovie == 2)
            strTmp += "Invisible Wall\n";

        if(chooseMovie == 3)
            strTmp += "Street racing\n";

        if(chooseMovie == 4)
            strTmp += "Street racing 2\n";

        if(chooseMovie == 5)
            strTmp += "Wall breaker 1\n";

        if(chooseMovie == 6)
            strTmp += "Wall breaker 2\n";

        if(chooseMovie == 7)
            strTmp += "Bomb Fail 1\n";

        if(chooseMovie == 8)
            strTmp += "Bomb Fail 2\n";

        if(chooseMovie == 9)
            strTmp += "Crazy Bridge\n";

        if(chooseMovie == 10)
            strTmp += "Crazy Bridge\nKart Cam\n";

        if(chooseMovie == 11)
            strTmp += "High bridge\nFail 1\n";

        if(chooseMovie == 12)
            strTmp += "High bridge\nFail 2\n";

        if(chooseMovie == 13)
            strTmp += "High bridge\nSuccess\n";

        if(chooseMovie == 14)
            strTmp += "Crazy Jumper\n";

        // Called from the touch handler, onResume and the Prev/Next buttons, so the label is
        // refreshed after each of those.
        tvInfo.setText(strTmp);
    }

}
