/*
 * Reads the android_img URL from a reply and returns it, and on the way downloads that image into
 * the cache as splash.jpg when the URL differs from the last one saved. The path and URL are saved
 * to the default preferences only after a download succeeds.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class SplashParse extends BaseParseMethod<String> {

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String handleParse(String response) {
		Gson gson = new Gson();
		StringMap map = gson.fromJson(response, StringMap.class);
		// The cast expects the value to be a JSON string.
		String value = (String) map
				.get(PostConstant.Splash.RESPONSE_ANDROID_IMAGE);
		handleInsert(value);
		return value;
	}

	@Override
	public void handleInsert(final String url) {
		AsyncHttpClient client = DidiApplication.getHttpClient();
		Context context = DidiApplication.getContext();
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default "" never equals a real URL, so the first call always downloads.
		String pre_url = sp.getString(SharedPreferenceConstant.SPLASH_URL, "");
		if (!pre_url.equals(url)) {
			// Each new download writes to the same splash.jpg, replacing the previous image.
			client.get(url, new FileAsyncHttpResponseHandler(new File(
					DidiApplication.getCachePath() + "/splash.jpg")) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedPreferenceConstant.SPLASH_PATH, file.getAbsolutePath());
					// The URL is saved only after the file is written, so a failed download leaves
					// the old URL and the next call tries again.
					editor.putString(SharedPreferenceConstant.SPLASH_URL, url);
					editor.commit();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
				}
			});
		}

	}

}
