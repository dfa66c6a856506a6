package com.ad.hardpromo;

import java.util.Random;

import rx.Observable;

/**
 * The cross promos that ship with the app.
 */
public final class HardPromo {

	public static final class Promo {
		/** Name of the raw video resource. */
		public final String video;
		/** Path of the interstitial image in assets. */
		public final String interstitial;
		public final String market_url;

		Promo(String video, String interstitial, String market_url) {
			this.video = video;
			this.interstitial = interstitial;
			this.market_url = market_url;
		}
	}

	private static final Promo[] PROMOS = {
			new Promo("promo_video", "hardpromo/interstitial.png", "market://details?id=com.dorlalin.WorldTimeClock"),
	};

	private static final Random RANDOM = new Random();

	/** Each subscription draws one promo at random. */
	public static final Observable<Promo> randomPromoObservable =
			Observable.fromCallable(() -> PROMOS[RANDOM.nextInt(PROMOS.length)]);

	private HardPromo() {
	}
}
