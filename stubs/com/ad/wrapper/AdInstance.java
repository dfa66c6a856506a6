// Stand-in for the in-house ad wrapper (an ad service, not rebuilt). No ad network: the only ad
// is the cross promo of com.ad.hardpromo. Disabled ads are kept in preferences.
package com.ad.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ad.hardpromo.PlayerActivity;

public final class AdInstance {
    private static final String PREFS = "ad_wrapper";
    private static final String AD_DISABLED = "ad_disabled";
    private static AdInstance instance;
    private final Context context;
    private boolean crossEnabled;

    private AdInstance(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdInstance getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdInstance(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isAdDisabled() {
        return prefs().getBoolean(AD_DISABLED, false);
    }

    public void disableAd() {
        prefs().edit().putBoolean(AD_DISABLED, true).commit();
    }

    public void enableCross() {
        crossEnabled = true;
    }

    /** The cross promo, when it is enabled and the interstitial cooldown is over. */
    public void showAd() {
        if (crossEnabled && ShowInterstitial.canShow()) {
            forceShowAd();
        }
    }

    public void forceShowAd() {
        if (!isAdDisabled()) {
            ShowCrossPromoVideoBanner();
        }
    }

    public void ShowCrossPromoVideoBanner() {
        context.startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
