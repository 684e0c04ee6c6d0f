/*
 * Robolectric tests that drive MainActivity through its buttons, taps on the video view, the main
 * looper's clock and lifecycle calls, then check its views, the background player, the video
 * view's shadow state and the intents it starts. Each test starts from a fresh activity built in
 * launch, which also registers the background track's length, so tests share no state. The helpers
 * read the info text, the video's shadow state and a log count under one tag that the tests read
 * as the number of interstitial loads. The interstitial tests move time only with idleFor on the
 * main looper.
 */
package com.ralnevex.sct02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can move the activity through pause, resume, stop and destroy after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The device's part: it knows the background track. Robolectric's player never lets the
        // clock pass the end of a looping track, so it is given ten minutes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralnevex.sct02/" + R.raw.audio_bk),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // setup runs create, start and resume, so every test begins with the track and first movie
        // already playing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) activity.findViewById(R.id.vv1));
    }

    private boolean videoPlays() {
        return video().getCurrentVideoState() == ShadowVideoView.START;
    }

    /**
     * Clicks run one after another on the main thread, so the choice changes once per click.
     */
    private void click(int id, int times) {
        for (int i = 0; i < times; i++)
            activity.findViewById(id).performClick();
    }

    private void tapVideo() {
        // Only ACTION_DOWN is sent, at (10, 10); the pause and resume tests expect each call to
        // toggle playback once.
        activity.findViewById(R.id.vv1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * One entry is expected after launch and one more each time an interstitial is requested
     * again.
     */
    private int adsLoaded() {
        return ShadowLog.getLogsForTag("KWY").size();
    }

    @Test
    public void startShowsFirstSimulationOverLoopingTrack() {
        assertFalse(activity.getActionBar().isShowing());
        ShadowMediaPlayer track = shadowOf(activity.mpBackground);
        assertEquals(State.STARTED, track.getState());
        assertTrue(activity.mpBackground.isLooping());
        assertEquals(0.6f, track.getLeftVolume(), 0.001f);
        assertEquals(0.6f, track.getRightVolume(), 0.001f);

        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m01, video().getVideoURIString());
        assertTrue(videoPlays());
        // A bare player stands in for the one the video view would hand over, so the check shows
        // the prepared listener sets looping on whatever player it gets.
        MediaPlayer prepared = new MediaPlayer();
        video().getOnPreparedListener().onPrepared(prepared);
        assertTrue(prepared.isLooping());

        assertEquals("Simulation #1/14:\nIntro SCT02\n", info());
        assertSame(activity.av1, activity.findViewById(R.id.av1));
        assertTrue(activity.inters.isLoaded());
        assertEquals(1, adsLoaded());
    }

    @Test
    public void prevAndNextStepTheChoiceWithinOneToFourteen() {
        // Prev at choice 1 stays at 1. Then ten nexts reach 11 and one prev gives 10. From 10, ten
        // more nexts stop at 14, so both ends clamp.
        click(R.id.imb_prev, 1);
        assertEquals("Simulation #1/14:\nIntro SCT02\n", info());
        click(R.id.imb_next, 10);
        click(R.id.imb_prev, 1);
        assertEquals("Simulation #10/14:\nCrazy Bridge\nKart Cam\n", info());
        click(R.id.imb_next, 10);
        assertEquals("Simulation #14/14:\nCrazy Jumper\n", info());
    }

    @Test
    public void runPlaysTheChosenMovieAndRewindsTheLoadedOne() {
        // Two nexts move the choice from 1 to 3, so fire loads m03.
        click(R.id.imb_next, 2);
        click(R.id.imb_fire, 1);
        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m03, video().getVideoURIString());
        assertTrue(videoPlays());

        VideoView vv = activity.findViewById(R.id.vv1);
        // Seeking to 500 and pausing with a tap shows that a second fire rewinds to 0 and plays
        // again rather than carrying on from the paused spot.
        vv.seekTo(500);
        tapVideo();
        click(R.id.imb_fire, 1);
        assertEquals(0, vv.getCurrentPosition());
        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m03, video().getVideoURIString());
        assertTrue(videoPlays());
    }

    @Test
    public void tapPausesAndResumes() {
        tapVideo();
        assertFalse(videoPlays());
        tapVideo();
        assertTrue(videoPlays());
    }

    @Test
    public void tapOnMovieFourteenPlaysTheWinOnlyWithinItsStart() {
        click(R.id.imb_next, 13);
        click(R.id.imb_fire, 1);
        VideoView vv = activity.findViewById(R.id.vv1);
        // At 12671 ms a tap only pauses m14, and the choice stays at 14.
        vv.seekTo(12671);
        tapVideo();
        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m14, video().getVideoURIString());
        assertFalse(videoPlays());
        assertEquals("Simulation #14/14:\nCrazy Jumper\n", info());

        tapVideo();
        // At 12670 ms the tap switches to the win movie and resets the choice to 1. The tap before
        // this one resumes playback first.
        vv.seekTo(12670);
        tapVideo();
        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m_win, video().getVideoURIString());
        assertTrue(videoPlays());
        assertEquals("Simulation #1/14:\nIntro SCT02\n", info());

        // Thirteen nexts from the reset choice 1 land on 14 again, which shows the reset held.
        click(R.id.imb_next, 13);
        click(R.id.imb_fire, 1);
        assertEquals("android.resource://com.ralnevex.sct02/" + R.raw.m14, video().getVideoURIString());
    }

    @Test
    public void interstitialShowsEveryMinuteAndTheNextIsRequested() {
        // After half an interval the count is still 1. Once the interval is complete, it is 2 and
        // an ad is loaded again, so the next request follows each show.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.INTERS_INTERVAL / 2));
        assertEquals(1, adsLoaded());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.INTERS_INTERVAL / 2));
        assertEquals(2, adsLoaded());
        assertTrue(activity.inters.isLoaded());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.INTERS_INTERVAL));
        assertEquals(3, adsLoaded());
    }

    @Test
    public void interstitialTimerStopsOnPauseAndDoesNotStackOnResume() {
        controller.pause();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(1, adsLoaded());
        controller.resume();
        // The second onResume checks that resuming twice starts only one timer: one interval later
        // the count is 2, not 3.
        activity.onResume();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.INTERS_INTERVAL));
        assertEquals(2, adsLoaded());
    }

    @Test
    public void storeButtonOpensTheStorePage() {
        click(R.id.imb_self, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralnevex.sdt02", intent.getDataString());
    }

    @Test
    public void privacyButtonOpensThePolicy() {
        View store = activity.findViewById(R.id.imb_self);
        ViewGroup row = (ViewGroup) store.getParent();
        // The privacy button is found as the sibling just after the store button in the same
        // parent, not by id.
        row.getChildAt(row.indexOfChild(store) + 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/privacy_policy.html", intent.getDataString());
    }

    @Test
    public void pauseResumeAndCloseFollowTheLifecycle() {
        ShadowMediaPlayer track = shadowOf(activity.mpBackground);
        ShadowVideoView video = video();
        controller.pause();
        assertFalse(videoPlays());
        assertEquals(State.PAUSED, track.getState());
        controller.resume();
        assertTrue(videoPlays());
        assertEquals(State.STARTED, track.getState());
        // After destroy the video is stopped and the track is in END, so both are released rather
        // than only paused.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(State.END, track.getState());
    }
}
