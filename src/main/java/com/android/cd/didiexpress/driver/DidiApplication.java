/*
 * Holds process-wide static state: the application context, an HTTP client with persistent
 * cookies, the database, a thread pool, text-to-speech, an image manager, and the user's session
 * identifiers. onCreate builds these, so the static getters that touch them rely on it having run
 * first. SID and UID are read lazily from stored data and cached in memory, and their setters
 * write through to storage. Login state and weather info live only in memory.
 */
package com.android.cd.didiexpress.driver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.android.cd.didiexpress.driver.apis.DidiTTSSpeech;
import com.android.cd.didiexpress.driver.common.ThreadPool;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DidiDatabase;
import com.android.cd.didiexpress.driver.objects.Weatherinfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;

import java.io.File;

public class DidiApplication extends Application {

	private static PersistentCookieStore myCookieStore;
	private static DisplayMetrics mDisplayMetrics;
	private static DidiDatabase mDatabase;
	private static Context context;
	private static String cachePath;
	private static ThreadPool mThreadPool;
	private static AsyncHttpClient httpClient;
	private static Weatherinfo info;
	private static boolean isLogin;
	private static String SID;
	private static DidiTTSSpeech TTS;
	private static String Phone;
	private static String UID;
	private static ImageManager imageManager;
	public static final String XunFeiKey = "YOUR_XUNFEI_APP_ID";
	public static String GD_KEY;

	@Deprecated
	public static String getSID() {
		// A missing "s_id" preference stays null, so every call re-reads preferences until setSID
		// stores a value.
		if (null == SID) {
			SID = PreferenceManager.getDefaultSharedPreferences(getContext())
					.getString("s_id", null);
		}
		return SID;
	}

	@Deprecated
	public static void setSID(String SID) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("s_id", SID);
		// commit writes synchronously before the cached copy is updated.
		editor.commit();
		DidiApplication.SID = SID;
	}

	public static String getUID() {
		// A null from Utils is not cached, so later calls ask again.
		if (UID == null) {
			UID = Utils.getUID();
		}
		return UID;
	}

	/**
	 * Sets the in-memory UID and the stored one, so after a restart getUID finds this value.
	 */
	public static void setUID(String userid) {
		UID = userid;
		Utils.setUID(userid);
	}

	public static String getPhone() {
		return Phone;
	}

	public static void setPhone(String phone) {
		Phone = phone;
	}

	public static Context getContext() {
		return DidiApplication.context;
	}

	public static void setHttpClient(AsyncHttpClient httpClient) {
		DidiApplication.httpClient = httpClient;
	}

	public static AsyncHttpClient getHttpClient() {
		return DidiApplication.httpClient;
	}

	public static DidiDatabase getDatabase() {
		return mDatabase;
	}

	public static void clearCookie() {
		myCookieStore.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set first, because getContext, getCachePath and the lazy getters all
		// depend on it.
		DidiApplication.context = this;
		httpClient = new AsyncHttpClient();
		// Each request is retried up to 3 times with a 30000 ms timeout.
		httpClient.setMaxRetriesAndTimeout(3, 30000);
		myCookieStore = new PersistentCookieStore(this);
		// A PersistentCookieStore keeps cookies across process restarts, so server sessions can
		// survive an app restart.
		httpClient.setCookieStore(myCookieStore);
		mDatabase = new DidiDatabase(this);
		mThreadPool = new ThreadPool();
		TTS = new DidiTTSSpeech(context);
		// This reads the same "user_phone" key that BootActivity checks, defaulting to empty.
		Phone = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"user_phone", "");
		LoaderSettings settings = new LoaderSettings.SettingsBuilder().withCacheManager(
				new LruBitmapCache(this)).build(this);
		imageManager = new ImageManager(this, settings);
	}

	public static ThreadPool getmThreadPool() {
		return mThreadPool;
	}

	public static void setmThreadPool(ThreadPool mThreadPool) {
		DidiApplication.mThreadPool = mThreadPool;
	}

	public static void setDispalyMetrics(DisplayMetrics mDisplayMetrics) {
		DidiApplication.mDisplayMetrics = mDisplayMetrics;
	}

	public static float getScale() {
		// The scale is relative to a 540-pixel-wide screen; for example, a 1080-pixel width gives
		// 2.0. setDispalyMetrics must be called first.
		return (float) mDisplayMetrics.widthPixels / 540f;
	}

	public static String getCachePath() {
		if (cachePath == null) {
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// internal cache directory is used instead. The chosen path is kept for later calls.
			File file = context.getExternalCacheDir();
			if (file == null)
				cachePath = context.getCacheDir().getAbsolutePath();
			else
				cachePath = file.getAbsolutePath();

		}
		return cachePath;
	}

	public static void addTts(String string) {
		TTS.addToSpeech(string);
	}

	public static Weatherinfo getInfo() {
		return info;
	}

	public static void setInfo(Weatherinfo info) {
		DidiApplication.info = info;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		DidiApplication.isLogin = isLogin;
	}

	public static ImageManager getImageManager() {
		return imageManager;
	}

	public static void setImageManager(ImageManager imageManager) {
		DidiApplication.imageManager = imageManager;
	}

	public static void stopTTS() {
		TTS.stop();
	}

	public static boolean isDongFengTruck() {

		// Always returns false.
		return false;
	}
}
