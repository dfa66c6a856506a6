// Stand-in for the in-house ad wrapper's interstitial cooldown (an ad service, not rebuilt). While
// the cooldown runs, showAd shows nothing.
package com.ad.wrapper;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

public final class ShowInterstitial {
    public static final long INTERSTITIAL_COOLDOWN = 60000;
    public static long interstitialCanShowTimerMillisUntilFinished = 0;
    private static CountDownTimer timer;

    private ShowInterstitial() {
    }

    public static void startCanShowTimer(long millis) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    interstitialCanShowTimerMillisUntilFinished = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    interstitialCanShowTimerMillisUntilFinished = 0;
                }
            }.start();
        });
    }

    public static boolean canShow() {
        return interstitialCanShowTimerMillisUntilFinished <= 0;
    }
}
