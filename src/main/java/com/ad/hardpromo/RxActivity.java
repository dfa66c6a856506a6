/*
 * Republishes the activity's lifecycle callbacks and back key through PublishSubjects that
 * subclasses subscribe to. Resume emits after the superclass has run, while pause and destroy emit
 * before it, so subscribers act while the activity is still intact. A subject reaches only
 * subscribers already present when it emits.
 */
package com.ad.hardpromo;

import android.app.Activity;

import rx.subjects.PublishSubject;

/**
 * An activity whose lifecycle and back key are observables.
 */
public class RxActivity extends Activity {

	protected final PublishSubject<Void> onResumed = PublishSubject.create();
	protected final PublishSubject<Void> onPaused = PublishSubject.create();
	protected final PublishSubject<Void> onDestroyed = PublishSubject.create();
	/** Back does nothing by itself: subscribers decide. */
	protected final PublishSubject<Void> onBack = PublishSubject.create();

	@Override
	protected void onResume() {
		super.onResume();
		onResumed.onNext(null);
	}

	@Override
	protected void onPause() {
		onPaused.onNext(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		onDestroyed.onNext(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		onBack.onNext(null);
	}
}
