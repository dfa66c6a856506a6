package com.ad.hardpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.ShowInterstitial;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Video and interstitial player activity
 *
 */
public class PlayerActivity extends RxActivity {

	private static final String TAG = "SSDLOG-PlayerActivity";

	private VideoView videoView;
	private Bitmap interstitialBitmap;
	private MediaPlayer mediaPlayer;
	private TextView videoCounter;

	/**
	 * Current mute state
	 *
	 * mute: false is for unmuted state
	 * mute: true is for muted state
     */
	private BehaviorSubject<Boolean> mute = BehaviorSubject.create(false);

	/**
	 * Current position of the video
     */
	private int seekPosition;
	/**
	 * Duration in milliseconds. It is used for the resume counter and the debug seek to one second
	 * before the end.
	 */
	private int duration;

	/**
	 * Emits event when video is played completely
	 */
	private AsyncSubject<MediaPlayer> onVideoPlayed = AsyncSubject.create();

	/**
	 * Emits event when video is finished play
	 */
	private AsyncSubject<MediaPlayer> onVideoCompleted = AsyncSubject.create();

	/**
	 * Emits event when video is prepared
	 */
	private PublishSubject<MediaPlayer> onVideoPrepared = PublishSubject.create();

	/**
	 * Emits event when some MediaPlayer error
	 */
	private AsyncSubject<MediaPlayer> onVideoError = AsyncSubject.create();

	/** Restart timer to the full time */
	private final AsyncSubject<Void> restartTimer = AsyncSubject.create();

	/**
	 * Emits event when user clicks on video or image
	 */
	private final AsyncSubject<Void> onAfterVideoClick = AsyncSubject.create();

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player);

		videoView = findViewById(R.id.video_view);
		videoCounter = findViewById(R.id.video_downcounter);

		// If user clicks on close cross button: restart the timer, complete it and finish activity.
		Rx.viewClickAsObservable(this, R.id.close_cross_image).takeUntil(onDestroyed)
				// restart timer to the full value
				.doOnNext(x -> restartTimer.onNext(null))
				// complete timer
				.doOnNext(x -> restartTimer.onCompleted())
				.subscribe(x -> finish());

		// Each time new element is be published it toggles mute state
		Rx.viewClickAsObservable(this, R.id.sound_button)
				.takeUntil(onDestroyed)
				.subscribe(x -> mute.onNext(!mute.getValue()));

		// This observable switches video state to unmuted state
		mute.filter(x -> mediaPlayer != null)
				.filter(b -> b == false)
				.subscribe(x -> {
					// Before the player is prepared, a mute toggle only changes the stored state.
					// The onVideoPrepared chain re-emits the current value so the volume is
					// applied once mediaPlayer exists.
					mediaPlayer.setVolume(1f, 1f);
					((ImageButton)findViewById(R.id.sound_button)).setImageResource(R.drawable.unmute_button);
				});

		// This observable switches video state to muted state
		mute.filter(x -> mediaPlayer != null)
				.filter(b -> b == true)
				.subscribe(x -> {
					// Same rule as unmute: this is skipped while mediaPlayer is null, and the
					// prepared chain applies it later.
					mediaPlayer.setVolume(0f, 0f);
					((ImageButton)findViewById(R.id.sound_button)).setImageResource(R.drawable.mute_button);
				});

		// Main logic of PlayerActivity
		HardPromo.randomPromoObservable
				.take(1)
				.concatMap(promo -> {

					// Set portrait or landscape orientation
					// depending on movie ratio
					Observable<Void> orientationObservable = Rx.MediaPlayer.getRatio(this, promo.video)
                            .doOnNext(r -> Logger.v(TAG, "Ratio: " + Float.toString(r)))
							.map(r -> r > 1.0f ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
							.observeOn(AndroidSchedulers.mainThread())
							.doOnNext(orientation -> setRequestedOrientation(orientation))
							.map(x -> null);

					// Start to play video

					Observable<Void> videoObservable = Rx.MediaPlayer.getRawURI(this, promo.video)
							.observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(uri -> videoView.setVideoURI(uri))
							.doOnNext(uri -> Rx.Debug.logThread())
							.map(x -> videoView)
							.doOnNext(view -> view.start())
							.doOnNext(view -> Logger.i(TAG, "Play: " + promo.video))
							.map(x -> null);

					// Get dwnCounter params
					Observable<Void> getDwnCounterObservable = Rx.MediaPlayer.getDuration(this, promo.video)
							.observeOn(AndroidSchedulers.mainThread())
							.doOnNext(d -> duration = d)
							//  set text to counter textView
							.doOnNext(d -> videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(d))))
							.doOnNext(d -> Logger.i(TAG, "Duration: " + d))
							.map(x -> null);

					// The bitmap must be loaded before the video completes, because the completion
					// chain reads interstitialBitmap for both ratio and display.
					Observable<Void> interstitialBitmapObservable = Rx.Assets.getBitmap(this, promo.interstitial)
							.doOnNext(bitmap -> interstitialBitmap = bitmap)
							.map(x -> null);

					// Only the first touch on the video or click on the image opens the market.
					// That click arms onAfterVideoClick.
					Observable<Void> toMarketObservable = Observable.just(promo.market_url)
							.map(url -> Uri.parse(url))
							.doOnNext(uri -> {
								// First touch on video or click on image opens the market url
								Rx.viewTouchAsObservable(this, R.id.video_view)
										.takeUntil(onDestroyed)
										.mergeWith(Rx.viewClickAsObservable(this, R.id.imageView))
										.take(1)
										.map(x -> new Intent(Intent.ACTION_VIEW, uri))
										.doOnNext(x -> onAfterVideoClick.onNext(null))
										.doOnNext(x -> onAfterVideoClick.onCompleted())
										.subscribe(intent -> startActivity(intent));
							})
							.map(x -> null);

					// All setup steps run merged. An error in any one of them ends in finish()
					// below.
					return orientationObservable
							.mergeWith(videoObservable)
							.mergeWith(interstitialBitmapObservable)
							.mergeWith(toMarketObservable)
							.mergeWith(getDwnCounterObservable);
				})
				.subscribe(x -> {}, e -> {
					Logger.e(TAG, e);
					finish();
				});

		// If activity has been paused then we should stop playing of video
		// unless it is either completed or error occurred
		onPaused
				.takeUntil(onVideoPlayed
						.mergeWith(onVideoError))
				.subscribe(x -> {
					// Saves the position so the next resume can continue from it. This stops once
					// the video has played or failed.
					videoView.pause();
					seekPosition = videoView.getCurrentPosition();
				});

		//  If activity has been resumed then we should start playing video from the current position
		//  continue playing of video unless it is either completed or error occurred
		onResumed
				// skip the first resume of the activity
				.skip(1)
				// unless it is either completed or error occurred
				.takeUntil(onVideoPlayed
						.mergeWith(onVideoError))
				.subscribe(x -> {
					// set text for downcounter textView
					videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - seekPosition)));
					// The first resume is skipped because videoObservable starts playback itself.
					// The counter shows the remaining time, e.g. 30000 ms duration minus 12000 ms
					// position shows "18".
					videoView.seekTo(seekPosition);
					videoView.start();
				});

		// Clear references to views
		onDestroyed.subscribe(x -> {
			// The subjects are completed so subscriptions that wait on them end with the activity.
			videoView = null;
			mute.onCompleted();
			onVideoPlayed.onCompleted();
			onVideoPrepared.onCompleted();
			onVideoCompleted.onCompleted();
			onVideoError.onCompleted();
		});
		// onVideoCompleted is an AsyncSubject, which emits its value only once it completes, so
		// onCompleted must follow onNext. Late subscribers such as the onBack chain still receive
		// that value, so back presses are ignored only until the video ends.
		videoView.setOnCompletionListener(mp -> {
			onVideoCompleted.onNext(mp);
			onVideoCompleted.onCompleted();
		});

		videoView.setOnPreparedListener(mp -> onVideoPrepared.onNext(mp));
		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener. An errored video therefore never shows the interstitial.
		videoView.setOnErrorListener((mp, what, extra) -> {
			Logger.e(TAG, "MediaPlayer onError what: " + what + ", extra: " + extra);
			onVideoError.onNext(mp);
			onVideoError.onCompleted();
			// see the documentation for OnErrorListener interface
			return true;
		});

		// SubState right after video is finished
		// This observable is emitted when video is finished completely
		onVideoCompleted
				.takeUntil(onDestroyed)
				.doOnNext(mp -> onVideoPlayed.onNext(mp))
				.doOnNext(x -> onVideoPlayed.onCompleted())
				// Defines orientation for interstitial
				.concatMap(x -> Rx.Bitmap.getRatio(interstitialBitmap))
				.map(r -> r > 1.0f ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(orientation -> setRequestedOrientation(orientation))
				.subscribe(x -> {
					// Show interstitial and hide VideoView
					((ImageView) findViewById(R.id.imageView)).setImageBitmap(interstitialBitmap);
					// Switches from the video to the interstitial image once playback has
					// completed.
					findViewById(R.id.interstitial).setVisibility(View.VISIBLE);
					findViewById(R.id.video_view).setVisibility(View.INVISIBLE);
				});

		// After video is prepared
		onVideoPrepared
				.takeUntil(onDestroyed)
				.doOnNext(mp -> mediaPlayer = mp)
				// activate mute state
				.doOnNext(x -> mute.onNext(mute.getValue()))
				.concatMap(mp -> Observable.interval(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
						.takeUntil(onVideoCompleted)
						.map(x -> mp.getDuration() - mp.getCurrentPosition())
						// stops when activity is paused
						.takeUntil(onPaused)
				)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnError(e -> Logger.e(TAG, e))
				// set text on down (back) counter button
				.subscribe(p -> videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(p))),
							e -> finish());

		// If media player error occurred
		onVideoError
				.takeUntil(onDestroyed)
				.doOnNext(x -> Logger.w(TAG, "MediaPlayer error. Activity destroyed"))
				.subscribe(x -> finish());

		// If user clicks on device back button
		onBack
				.skipUntil(onVideoCompleted)
				.takeUntil(onDestroyed)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(x -> restartTimer.onNext(null))
				.doOnNext(x -> restartTimer.onCompleted())
				.subscribe(x -> finish());

		// Restart interstitial cooldown timer
		restartTimer
				.doOnNext(x -> Logger.i(TAG, "Restart timer"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> {
					// Resets the shared cooldown to its full length. restartTimer is an
					// AsyncSubject, so this runs only after onCompleted. It runs at most once per
					// activity, even if the close, back and after-click paths all fire.
					ShowInterstitial.interstitialCanShowTimerMillisUntilFinished = ShowInterstitial.INTERSTITIAL_COOLDOWN;
                    ShowInterstitial.startCanShowTimer(ShowInterstitial.INTERSTITIAL_COOLDOWN);
                }, e -> Logger.e(TAG, e));

		// If user clicks on video or image, finish activity once it is resumed again
		onAfterVideoClick
				// Wait for onResumed after video/image click
				.concatMap(x -> onResumed)
				.subscribe(x -> {
					// Restart timer
                    restartTimer.onNext(null);
					// complete timer
                    restartTimer.onCompleted();
					// Runs on the first resume after the market intent, so returning from the
					// market closes the player.
					finish();
				}, e -> Logger.e(TAG, e));

		// Debug builds only:
		// seek to the last second of the video one second after resuming
		Observable.fromCallable(() -> getBuildConfigDebugValue(this))
				.filter(b -> b)
				.concatMap(x -> onResumed.take(1).delay(1, TimeUnit.SECONDS))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(x -> videoView.seekTo(duration - 1000), e -> Logger.e(TAG, e));
	}

	/**
	 * Reads DEBUG from the BuildConfig class in the host app's package. If the class or field
	 * can't be found or read, it returns false, so the debug-only seek does not run.
	 */
	public static Boolean getBuildConfigDebugValue(Context context){
		boolean isDebuggable = false;

		try {
			Class buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");
			Field debugField = buildConfigClass.getField("DEBUG");
			isDebuggable = (Boolean) debugField.get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return isDebuggable;
	}

}
