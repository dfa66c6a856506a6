// Stand-in for the in-house billing wrapper (a billing service, not rebuilt). Messages travel on
// events; a purchase request is answered unpaid, with {"no_ads_unpaid": sku}. Only a test's own
// onNext of {"buy_no_ads": ...} plays a bought no-ads.
package com.ad.innerinapp;

import java.util.Collections;
import java.util.Map;

import rx.subjects.PublishSubject;

public final class InnerInapp {
    public static final String NO_ADS_SKU = "buy_no_ads";
    public static final String UNPAID = "no_ads_unpaid";
    public static final PublishSubject<Map<String, Object>> events = PublishSubject.create();

    private InnerInapp() {
    }

    public static void requestNoAds() {
        events.onNext(Collections.singletonMap(UNPAID, NO_ADS_SKU));
    }
}
