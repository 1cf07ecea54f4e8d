/*
 * The constructor starts the engine, which reports back through onInit later. Until a successful
 * onInit, addToSpeech queues texts in mPending; onInit then sets the language and speaks them in
 * order. The lock on mPending guards both the ready flag and the queue, so a text added while
 * onInit runs is neither lost nor spoken out of order.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads texts aloud one after the other. Texts added before the engine is ready are kept and
 * spoken once it is.
 */
public class DidiTTSSpeech implements TextToSpeech.OnInitListener {

	private TextToSpeech mTts;
	private boolean mReady;
	private final List<String> mPending = new ArrayList<String>();

	public DidiTTSSpeech(Context context) {
		mTts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		// After a failed init mReady stays false, so every later text only piles up in mPending.
		if (status != TextToSpeech.SUCCESS) {
			return;
		}
		mTts.setLanguage(Locale.CHINA);
		// Setting mReady and draining the queue under one lock keeps addToSpeech from speaking
		// ahead of queued texts.
		synchronized (mPending) {
			mReady = true;
			for (String text : mPending) {
				speak(text);
			}
			mPending.clear();
		}
	}

	public void addToSpeech(String text) {
		synchronized (mPending) {
			if (mReady) {
				speak(text);
			} else {
				mPending.add(text);
			}
		}
	}

	private void speak(String text) {
		// QUEUE_ADD plays after what is already queued instead of cutting it off; equal texts get
		// the same utterance id.
		mTts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
	}

	/**
	 * mReady is left as it is, so after stop new texts are spoken at once if the engine was ready.
	 */
	public void stop() {
		synchronized (mPending) {
			mPending.clear();
		}
		mTts.stop();
	}
}
