/*
 * Exposes Android view callbacks and blocking media and asset reads as RxJava 1 Observables. The
 * click and touch observables install a listener on the view when subscribed and emit from then
 * on; the code never calls onCompleted. The media, asset and bitmap observables use fromCallable,
 * so the work runs once per subscription on the subscriber's scheduler, and any exception thrown
 * by the work arrives as onError. The nested MediaPlayer class turns a raw resource name into an
 * android.resource URI, and its metadata reads are built on that URI.
 */
package com.ad.hardpromo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.ssd.utils.Logger;

import java.io.InputStream;

import rx.Observable;

/**
 * Observables over views, the promo's media and assets.
 */
public final class Rx {

	private Rx() {
	}

	/** Every click on the view. */
	public static Observable<View> viewClickAsObservable(Activity activity, int id) {
		// A view holds one click listener, so each new subscription replaces the previous one and
		// only the latest subscriber receives clicks; the earlier one simply stops getting items.
		return Observable.unsafeCreate(subscriber ->
				activity.findViewById(id).setOnClickListener(subscriber::onNext));
	}

	/** The view at each touch that starts on it; the view takes the touches. */
	public static Observable<View> viewTouchAsObservable(Activity activity, int id) {
		// This replaces any touch listener already on the view, so only the latest subscriber
		// receives items.
		return Observable.unsafeCreate(subscriber ->
				activity.findViewById(id).setOnTouchListener((view, event) -> {
					// Only ACTION_DOWN emits, so one tap gives one item rather than one item each
					// for down, move and up.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						subscriber.onNext(view);
					}
					// Returning true consumes every touch event, including moves and ups, so the
					// view's own click listener and default touch handling never run.
					return true;
				}));
	}

	/** A raw resource's video, by its resource name. */
	public static final class MediaPlayer {

		private MediaPlayer() {
		}

		public static Observable<Uri> getRawURI(Context context, String name) {
			// The name is resolved at subscription, and an unknown name ends the stream with
			// NotFoundException.
			return Observable.fromCallable(() -> rawUri(context, name));
		}

		/** Width over height. */
		public static Observable<Float> getRatio(Context context, String name) {
			// Each dimension opens its own retriever. A 1280 by 720 video gives 1280f / 720 ≈
			// 1.78; the float cast before dividing matters, because integer division would give 1.
			return Observable.fromCallable(() ->
					(float) metadata(context, name, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
							/ metadata(context, name, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		}

		/** In milliseconds. */
		public static Observable<Integer> getDuration(Context context, String name) {
			return Observable.fromCallable(() -> metadata(context, name, MediaMetadataRetriever.METADATA_KEY_DURATION));
		}

		private static Uri rawUri(Context context, String name) {
			// getIdentifier returns 0 when the app package has no raw resource with that name.
			int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			if (id == 0) {
				throw new Resources.NotFoundException("raw/" + name);
			}
			return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
		}

		/**
		 * A fresh retriever is opened per call and released in finally, even when setDataSource or
		 * parseInt throws; parseInt throws NumberFormatException when the key has no value.
		 */
		private static int metadata(Context context, String name, int key) throws Exception {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(context, rawUri(context, name));
				return Integer.parseInt(retriever.extractMetadata(key));
			} finally {
				retriever.release();
			}
		}
	}

	public static final class Assets {

		private Assets() {
		}

		public static Observable<android.graphics.Bitmap> getBitmap(Context context, String path) {
			return Observable.fromCallable(() -> {
				// The stream is closed after decoding; decodeStream gives null for data it cannot
				// decode.
				try (InputStream in = context.getAssets().open(path)) {
					return BitmapFactory.decodeStream(in);
				}
			});
		}
	}

	public static final class Bitmap {

		private Bitmap() {
		}

		/** Width over height. */
		public static Observable<Float> getRatio(android.graphics.Bitmap bitmap) {
			// Float division, so a zero height gives Infinity or NaN instead of throwing.
			return Observable.fromCallable(() -> (float) bitmap.getWidth() / bitmap.getHeight());
		}
	}

	public static final class Debug {

		private Debug() {
		}

		public static void logThread() {
			Logger.v("Rx", "Thread: " + Thread.currentThread().getName());
		}
	}
}
