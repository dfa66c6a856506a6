/*
 * Robolectric tests that drive the start-up ad screen, the promo video player and the ad calls a
 * page makes through App.call. setUp sends every request for the computation scheduler to one
 * TestScheduler, so countdowns and player delays move only when advance() steps that clock and
 * then idles the app; tearDown removes the hook. ShowInterstitial's cooldown value is static and
 * goes back to 0 before each test, because the closing paths under test set it and later asserts
 * read it. nextStarted takes one started activity off the application's queue, so each test
 * consumes launches in the order they happen.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.hardpromo.PlayerActivity;
import com.ad.innerinapp.InnerInapp;
import com.ad.startad.R;
import com.ad.startad.StartAdActivity;
import com.ad.wrapper.ShowInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Jobs 32 to 34: the start-up ad screen, the cross-promo player and the ad calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class AdJobsTest {
    /** Plays the computation scheduler's clock, which the countdown and the player's delays run on. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // This must be in place before any activity is built, because the hook is applied when
        // code asks for the computation scheduler; a scheduler fetched earlier would keep running
        // in real time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        // The field is static, so a value left by an earlier test would carry in; the tests that
        // close the player expect it to become INTERSTITIAL_COOLDOWN, and a leftover value could
        // already equal that.
        ShowInterstitial.interstitialCanShowTimerMillisUntilFinished = 0;
    }

    @After
    public void tearDown() {
        // Removing the hook lets later test classes get the real computation scheduler rather than
        // this test's clock.
        RxJavaHooks.reset();
    }

    /**
     * Steps the virtual clock, which fires every timer due in that span in time order, then idles
     * the app so any work those timers hand on is done before the caller asserts.
     */
    private void advance(long millis) {
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        App.idle();
    }

    /**
     * Each call takes one intent off the application's started-activity queue; null means nothing
     * was started since the last call.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void startAdCountsDownThenShowsThePromo() {
        App.start();
        assertEquals(StartAdActivity.class.getName(), nextStarted());
        // App.start's launch is only checked above; the screen under test is a separate instance
        // built by this controller.
        ActivityController<StartAdActivity> controller = Robolectric.buildActivity(StartAdActivity.class).setup();
        StartAdActivity activity = controller.get();
        TextView text = activity.findViewById(R.id.start_activity_text);
        // Idling first lets the first countdown text reach the view before it is read.
        App.idle();
        assertEquals("Ad closes in 10 s", text.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        advance(2400);
        assertEquals("Ad closes in 9 s", text.getText().toString());
        controller.pause().stop();
        // Three 1200 ms steps pass while the screen is stopped and the text does not move, so the
        // countdown is held between stop and restart.
        advance(3600);
        assertEquals("Ad closes in 9 s", text.getText().toString());
        controller.restart().resume();
        // From 9, each 1200 ms step lowers the number by one: 7 steps, 8400 ms in all, take it to
        // 2.
        advance(1200 * 7);
        assertEquals("Ad closes in 2 s", text.getText().toString());
        assertNull(nextStarted());
        // The next step launches the player and finishes the screen before the text has reached 0.
        advance(1200);
        assertEquals(PlayerActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        // One more step still updates the text after finishing, this time to 0.
        advance(1200);
        assertEquals("Ad closes in 0 s", text.getText().toString());
    }

    @Test
    public void removeAdsButtonAndNoAdsPurchase() {
        StartAdActivity activity = Robolectric.buildActivity(StartAdActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click shows a toast whose view is an image.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.remove_ads_button).performClick();
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);

        List<Map<String, Object>> billing = new ArrayList<>();
        // Subscribing after the first click means only events from the connected click are
        // recorded.
        InnerInapp.events.subscribe(billing::add);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        activity.findViewById(R.id.remove_ads_button).performClick();
        // A connected click posts an UNPAID request for buy_no_ads but leaves the screen open.
        assertTrue(billing.contains(Collections.singletonMap(InnerInapp.UNPAID, (Object) "buy_no_ads")));
        assertFalse(activity.isFinishing());

        // The purchase result arrives on the same event stream as a map of buy_no_ads to true, and
        // only after that does the screen finish.
        InnerInapp.events.onNext(Collections.singletonMap("buy_no_ads", (Object) true));
        assertTrue(activity.isFinishing());
    }

    private static PlayerActivity startPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.ad.hardpromo.R.raw.promo_video);
        // Metadata is keyed by this DataSource, so it must be built from the same package and raw
        // resource the player loads, or the shadow has nothing to return.
        DataSource source = DataSource.toDataSource(context, video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Idling lets setup work posted to the main looper run before the view is checked.
        App.idle();
        assertEquals(video.toString(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        return player;
    }

    @Test
    public void playerPlaysMutesThenShowsTheInterstitial() throws Exception {
        PlayerActivity player = startPlayer();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // Before the media is prepared, the counter reads 3, which matches the 3000 ms duration
        // registered in startPlayer.
        assertEquals("3", ((TextView) player.findViewById(R.id.video_downcounter)).getText().toString());

        // The media item is 3000 ms long with no preparation delay, so prepare() returns at once;
        // seeking to 1000 leaves 2000 ms to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("promo"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource("promo");
        media.prepare();
        media.seekTo(1000);
        // The test's own MediaPlayer is handed to the view's prepared listener; that is how the
        // activity gets the player whose volume is checked below.
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        // After 250 ms on the main looper, the counter shows the seconds left: (3000 − 1000) /
        // 1000 = 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("2", ((TextView) player.findViewById(R.id.video_downcounter)).getText().toString());
        ImageButton sound = player.findViewById(R.id.sound_button);
        // Each click flips the volume between 0 and 1 and swaps the button image to match.
        sound.performClick();
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0);
        assertEquals(R.drawable.mute_button, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0);
        assertEquals(R.drawable.unmute_button, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Back is ignored while the video plays.
        player.onBackPressed();
        App.idle();
        assertFalse(player.isFinishing());
        // Completion swaps to the interstitial, hides the video and turns the screen to portrait;
        // after that, back closes the player and starts the cooldown.
        shadowOf(video).getOnCompletionListener().onCompletion(media);
        App.idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.interstitial).getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        player.onBackPressed();
        App.idle();
        assertTrue(player.isFinishing());
        assertEquals(ShowInterstitial.INTERSTITIAL_COOLDOWN, ShowInterstitial.interstitialCanShowTimerMillisUntilFinished);
    }

    @Test
    public void playerOpensTheMarketAndCloses() {
        PlayerActivity player = startPlayer();
        long now = SystemClock.uptimeMillis();
        // A touch-down on the video opens the store page for this app's id.
        player.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent market = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dorlalin.WorldTimeClock", market.getDataString());

        // Closing with the cross starts the cooldown too.
        player.findViewById(R.id.close_cross_image).performClick();
        App.idle();
        assertTrue(player.isFinishing());
        assertEquals(ShowInterstitial.INTERSTITIAL_COOLDOWN, ShowInterstitial.interstitialCanShowTimerMillisUntilFinished);

        // A build whose BuildConfig is not under the app's id is no debug build.
        assertFalse(PlayerActivity.getBuildConfigDebugValue(new ContextWrapper(player) {
            @Override
            public String getPackageName() {
                return "com.dorlalin.WorldTimeClock.release";
            }
        }));
    }

    @Test
    public void adCallsFromThePage() {
        App app = App.start();
        // Dropping the start-up ad screen's launch means later null checks see only launches
        // caused by these calls.
        nextStarted();
        // isAdDisabled answers with a quoted JSON string, while isVideoLoaded answers with a bare
        // boolean.
        assertEquals("\"false\"", app.call("isAdDisabled"));
        assertEquals("false", app.call("isVideoLoaded"));
        // showAd starts nothing until enableCross has been called.
        app.call("showAd");
        assertNull(nextStarted());
        app.call("enableCross");
        app.call("showAd");
        assertEquals(PlayerActivity.class.getName(), nextStarted());

        // While the cooldown runs, showAd is refused but forceShowAd still launches the player.
        ShowInterstitial.startCanShowTimer(ShowInterstitial.INTERSTITIAL_COOLDOWN);
        App.idle();
        app.call("showAd");
        assertNull(nextStarted());
        app.call("forceShowAd");
        assertEquals(PlayerActivity.class.getName(), nextStarted());
        // The cooldown counts on the main looper, not on the test clock: idling 1000 ms past it
        // lets showAd through again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShowInterstitial.INTERSTITIAL_COOLDOWN + 1000));
        app.call("showAd");
        assertEquals(PlayerActivity.class.getName(), nextStarted());

        // Once ads are disabled, even forceShowAd starts nothing, and a newly built start-up ad
        // screen finishes during setup.
        app.call("disableAd");
        assertEquals("\"true\"", app.call("isAdDisabled"));
        app.call("forceShowAd");
        assertNull(nextStarted());
        assertTrue(Robolectric.buildActivity(StartAdActivity.class).setup().get().isFinishing());
    }
}
