/*
 * Shows a full-screen countdown screen that either hands off to an ad video or closes once ads are
 * bought. A single PublishSubject, timer, carries the count from 10 down to 0. onStart feeds it
 * from a 1.2-second interval that only advances while timerRun is true, between onResume and
 * onPause. onCreate attaches three subscribers to it: one updates the label, one shows a loaded
 * commercial video at 5 or below, and one shows a cross-promo banner at 1 when no video is loaded.
 * A "buy_no_ads" message on InnerInapp.events completes the timer and finishes the activity.
 */
package com.ad.startad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.innerinapp.InnerInapp;
import com.ad.wrapper.AdInstance;
import com.ssd.events.Event;
import com.ssd.ssdconfigsparser.ProjectParser;
import com.ssd.utils.Connectivity;
import com.ssd.utils.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class StartAdActivity extends Activity {
    static final String EXTRA_JSON_KEY = "keys";
    private static final String TAG = "SSDLOG-StartAd-sa";
    /**
     * Starting count; the countdown emits the 11 values 10 through 0, which is why several chains
     * use take(11).
     */
    private static final int TIME = 10;
    private TextView downCounterTextView;
    /**
     * Read on the interval's thread inside onStart's flatMap, so ticks that arrive while paused
     * are dropped rather than counted.
     */
    private boolean timerRun;
    private Toast toast;
    /**
     * Shared by the countdown producer and all subscribers; completing it ends every subscriber
     * and, through takeWhile, stops the interval at its next tick.
     */
    private PublishSubject<Long> timer = PublishSubject.create();
    private Subscription noAdsSubscription;
    /**
     * Set only on the first onStart; while it is non-null, later starts keep the running countdown
     * instead of creating another.
     */
    private Subscription countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only schedules closing, so the rest of onCreate still runs when ads are
        // disabled.
        if (AdInstance.getInstance(this).isAdDisabled()) {
            Logger.i(TAG, "Ads disabled");
            finish();
        } else {
            Logger.i(TAG, "Ads not disabled");
        }
        super.onCreate(savedInstanceState);
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // Parse failures fall back to landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        try {
            orientation = orientationOf(ProjectParser.getInstance(this).getOrientation());
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Can't get orientation. Use landscape");
        }
        setRequestedOrientation(orientation);
        this.downCounterTextView = findViewById(R.id.start_activity_text);
        this.toast = new Toast(this);
        ImageView toastView = new ImageView(this);
        toastView.setImageResource(R.drawable.no_internet);
        this.toast.setDuration(Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.setView(toastView);
        findViewById(R.id.remove_ads_button).setOnClickListener(view -> {
            // When offline, a tap shows the no-internet image toast instead of starting the
            // purchase.
            if (!Connectivity.isConnected(StartAdActivity.this)) {
                StartAdActivity.this.toast.show();
            } else {
                Event.showAutoInApp();
            }
        });
        noAdsSubscription = InnerInapp.events.filter(m -> {
            return m.containsKey("buy_no_ads");
        }).doOnNext(x -> {
            this.timer.onCompleted();
        }).subscribe(x -> {
            finish();
        });
        this.timer.take(11).observeOn(AndroidSchedulers.mainThread()).subscribe(c -> {
            // Fills the first "#" in the template with the value, so 7 turns "#" into "7".
            this.downCounterTextView.setText(getString(R.string.start_activity_text).replaceFirst("#", Long.toString(c)));
        });
        // Fires on the first value of 5 or less at which a video is loaded. With a video ready
        // early it plays at 5; if the video only loads by 2, it plays at 2.
        this.timer.filter(c -> {
            return c <= 5;
        }).doOnNext(x -> {
            Logger.v(TAG, "Try show commercial video");
        }).filter(x -> {
            return Event.isVideoLoaded();
        }).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> {
            Logger.i(TAG, "Show commercial video");
            Event.showMandatoryVideo();
            finish();
        });
        // If a video is loaded at 1, this filter drops the value and the previous subscriber shows
        // it instead.
        this.timer.filter(c -> {
            return c == 1;
        }).filter(x -> {
            return !Event.isVideoLoaded();
        }).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> {
            Logger.i(TAG, "Show promo video");
            AdInstance.getInstance(this).ShowCrossPromoVideoBanner();
            finish();
        });
    }

    /**
     * Unknown codes fall back to landscape.
     */
    public static int orientationOf(String or) {
        int orientation;
        // Switching on a null string throws NullPointerException, so or must be non-null; for
        // example "pud" maps to reverse portrait.
        switch (or) {
            case "ll":
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "lr":
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case "p":
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "pud":
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case "ar":
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        return orientation;
    }

    /**
     * Back presses do nothing, so the back key cannot leave the countdown screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start, including restarts, because it comes before the countdown guard.
        InnerInapp.events.onNext(Collections.singletonMap("create_iab", this));
        // Counts down from 10 to 0; ticks are dropped while the activity is paused. A later start,
        // after the activity was stopped, goes on with the same countdown.
        if (countdown != null) {
            return;
        }
        // The first interval tick, at 1200 ms, is skipped, so the first decrement lands at about
        // 2400 ms. scan emits its seed 0 at once, so 10 appears immediately. Each running tick
        // adds 1, and take(11) stops after 10 - 10 = 0.
        countdown = Observable.interval(1200, 1200, TimeUnit.MILLISECONDS).takeWhile(x -> !this.timer.hasCompleted()).skip(1).flatMap(t -> {
            return this.timerRun ? Observable.just(t) : Observable.empty();
        }).scan(0L, (c, t) -> {
            return c + 1;
        }).take(11).map(c -> {
            return TIME - c;
        }).subscribe(time -> {
            this.timer.onNext(time);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the purchase result fields as one map on the shared event stream.
        InnerInapp.events.onNext(new HashMap<String, Object>() {
            {
                put("on_activity_result", "fucking IllegalStateException");
                put("requestCode", requestCode);
                put("resultCode", resultCode);
                put("data", data);
            }
        });
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onResume() {
        super.onResume();
        this.timerRun = true;
    }

    @Override
    protected void onDestroy() {
        InnerInapp.events.onNext(Collections.singletonMap("kill_iab", "fuckin android.app.IntentReceiverLeaked"));
        // Ends the subscribers and lets the interval's takeWhile stop the countdown at its next
        // tick.
        this.timer.onCompleted();
        noAdsSubscription.unsubscribe();
        this.toast.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super so that ticks during the pause are dropped.
        this.timerRun = false;
        super.onPause();
    }
}
