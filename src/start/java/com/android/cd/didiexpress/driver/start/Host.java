package com.android.cd.didiexpress.driver.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The app's host under Robolectric: plays Android's activity manager for the start and the tests. It
 * launches the activities and services that the app starts (Robolectric only records those intents),
 * keeps the back stack, finishes what the app finishes, hands results back, lets time pass for the
 * app's timers and alarms, and prints each screen reached (activity, the texts it shows, dialogs,
 * pop-ups and toasts).
 */
public class Host {

	/**
	 * One screen on the back stack. requestCode is negative for a plain start, so finish() hands a
	 * result back only for a start for result. resumed turns false once a screen above has stopped
	 * this one.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		Intent intent;
		int requestCode;
		boolean resumed;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents for outside the app (dialler, maps, camera, installer), in the order they were sent. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private Activity outsideCaller;
	private Intent outsideForResult;
	private final PrintStream out;
	private String shown = "";
	private int toasts;
	private int spoken;
	/** How far advance() has moved the clock on; the app's wall clock stays the real one. */
	private long advanced;
	private final Set<Long> firedWallClockAlarms = new HashSet<Long>();
	private int startId;

	/**
	 * Android's media provider, as far as a camera intent needs it: for an app that targets an SDK
	 * below 30, starting ACTION_IMAGE_CAPTURE puts the output through MediaStore.scanFile; this one
	 * hands back the scanned file's own URI, so the camera writes the file the app named.
	 */
	public static class MediaFiles extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// MediaStore.scanFile: method "scan_file", arg the file's path
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return result;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public Host(PrintStream out) {
		this.out = out;
		ShadowAlarmManager.setAutoSchedule(true);
		// The HTTP library (loopj 1.4.6) shares one HttpContext among its requests, so two running
		// at once can take each other's connection ("Connection has been shut down"); on loopback
		// that happens often, so the host lets the app's requests run one after the other.
		DidiApplication.getHttpClient().setThreadPool(Executors.newSingleThreadExecutor());
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		// The speech engine: Robolectric's TextToSpeech never reports ready, so the host does, as
		// the engine does once it is bound.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Only the speech instance present when the host is built is reported ready; one created
		// later is not.
		if (tts != null && shadowOf(tts).getOnInitListener() != null) {
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		try {
			ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_SERVICES).services;
			for (final ServiceInfo info : declared) {
				final ComponentName name = new ComponentName(info.packageName, info.name);
				// A bind creates the service when the client first asks the binder for its interface.
				shadowOf(app).setComponentNameAndServiceForBindService(name, new Binder() {
					@Override
					public IInterface queryLocalInterface(String descriptor) {
						Service service = service(new Intent().setComponent(name));
						return service.onBind(new Intent().setComponent(name)).queryLocalInterface(descriptor);
					}
				});
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Delivers a push message to the app, as the push service does. */
	public void push(String message) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
	}

	/** Starts the app as the launcher does. */
	public void launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The application context can start an activity only with NEW_TASK.
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		pump();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity top = top();
		// Exact class match: a subclass of cls fails too.
		if (top == null || top.getClass() != cls) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is " + screen());
		}
		return (T) top;
	}

	public <T extends Service> T running(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	/** Runs what is due on the main thread and carries out what the app asked for, until all is quiet. */
	public void pump() {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit | runs step() even in a round where an alarm fired, so both
			// kinds of work move on together. The 200-round cap ends a pump whose app keeps making
			// new work.
			boolean busy = fireWallClockAlarms() | step();
			report();
			if (!busy) {
				break;
			}
		}
	}

	/** Lets time pass (the app's timers, alarms and network replies) until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		// A real-time limit of 15 s, whatever advance() has moved the clock.
		long deadline = System.currentTimeMillis() + 15000;
		pump();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what + "; the screen is " + screen());
			}
			pass(Duration.ofMillis(20));
		}
	}

	/** Lets the given time pass, in real time as well, so that network replies come in. */
	public void pass(Duration time) {
		long end = System.currentTimeMillis() + time.toMillis();
		do {
			try {
				// Rounds of at most 20 ms of real sleep and the same of main-thread time: pass(100
				// ms) takes about five rounds, and pass(5 ms) takes one round of 5 ms. The
				// do-while makes even a zero pass pump once.
				Thread.sleep(Math.min(20, time.toMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, time.toMillis())));
			pump();
		} while (System.currentTimeMillis() < end);
	}

	/** Moves the clock on at once (a minute, a day), firing the timers and alarms that fall due. */
	public void advance(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		advanced += time.toMillis();
		pump();
	}

	/**
	 * ShadowAlarmManager counts every trigger time on the elapsed-time clock. A one-off wall-clock
	 * alarm (RTC, set for a time of day) is fired here once the real time plus what advance() moved
	 * on reaches it. The app, whose clock lags by what advance() moved on, may set the alarm again
	 * for the time that has just fired; that one is not fired twice.
	 */
	private boolean fireWallClockAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		boolean fired = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			// Example: after advance(1 day), advanced is 86,400,000, so a one-off RTC alarm set
			// for one hour from now fires on the next pump. Repeating alarms are left to
			// ShadowAlarmManager.
			if (wallClock && alarm.getIntervalMs() == 0 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + advanced) {
				// The set is keyed by trigger time, not by alarm, so any later one-off alarm for a
				// time already fired is skipped.
				if (firedWallClockAlarms.add(alarm.getTriggerAtMs())) {
					alarms.fireAlarm(alarm);
					fired = true;
				}
			}
		}
		return fired;
	}

	/**
	 * Carries out one request per call, in this order: activity starts, service starts, service
	 * stops, services that stopped themselves, finishing screens. Returning true after each lets
	 * pump() idle the main thread before the next one.
	 */
	private boolean step() {
		ShadowApplication shadow = shadowOf(app);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null) {
			// The started intent sits in both the for-result queue and the plain queue. Taking it
			// from the plain one too keeps the two in step for the next round.
			shadow.getNextStartedActivity();
			start(started.intent, started.requestCode);
			return true;
		}
		Intent service = shadow.getNextStartedService();
		if (service != null) {
			if (own(service.getComponent())) {
				// Start ids count up from 1 across all services. A service of another package is
				// taken off the queue but never run.
				service(service).onStartCommand(service, 0, ++startId);
			}
			return true;
		}
		Intent stopped = shadow.getNextStoppedService();
		if (stopped != null) {
			ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
			return true;
		}
		for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
			// Returns right after the removal, so the map is never changed under a running
			// iteration.
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				services.remove(e.getKey()).destroy();
				return true;
			}
		}
		// From the top down, one screen per call, so a finishing top is closed and the screen
		// beneath it resumed before lower ones are looked at.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				finish(stack.get(i));
				return true;
			}
		}
		return false;
	}

	private boolean own(ComponentName name) {
		return name != null && name.getPackageName().equals(app.getPackageName());
	}

	private Service service(Intent intent) {
		ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
		if (c == null) {
			c = Robolectric.buildService(load(intent.getComponent()).asSubclass(Service.class), intent).create();
			services.put(intent.getComponent().getClassName(), c);
		}
		return c.get();
	}

	private Class<?> load(ComponentName name) {
		try {
			return Class.forName(name.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void start(Intent intent, int requestCode) {
		ComponentName name = intent.getComponent();
		if (name == null) {
			// An implicit intent is resolved through the package manager. If nothing resolves,
			// name stays null and the intent counts as going outside.
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null) {
				name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		Activity top = top();
		if (!own(name)) {
			outside.add(intent);
			out.println("-> outside the app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getDataString() : "")
					+ (intent.getExtras() != null ? " " + intent.getExtras() : ""));
			// Only the last start for result outside the app is kept, and answer() delivers to
			// that one.
			if (requestCode >= 0) {
				outsideCaller = top;
				outsideForResult = intent;
			}
			return;
		}
		Class<? extends Activity> cls = load(name).asSubclass(Activity.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				close(stack.get(stack.size() - 1));
			}
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					// size() > i closes the matching screen too, so a standard screen is built
					// anew rather than reused.
					while (stack.size() > i) {
						close(stack.get(stack.size() - 1));
					}
					break;
				}
			}
		}
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(name, 0);
			// A singleTop screen already on top takes the intent through onNewIntent, between
			// pause and resume, instead of getting a second instance.
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && top() != null && top().getClass() == cls) {
				Entry entry = stack.get(stack.size() - 1);
				entry.controller.pause().newIntent(intent).resume();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Lifecycle order as on a device: the covered screen is paused, the new one is created and
		// resumed, and only then is the covered one stopped.
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.resumed) {
			below.controller.pause();
		}
		Entry entry = new Entry();
		entry.caller = top;
		entry.intent = intent;
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(cls, intent).setup();
		entry.resumed = true;
		stack.add(entry);
		if (below != null && below.resumed) {
			below.controller.stop();
			below.resumed = false;
		}
	}

	private void close(Entry entry) {
		if (entry.resumed) {
			entry.controller.pause();
		}
		// A screen below the top was already stopped when it was covered, so only the resumed or
		// top one gets stop() here. Destroy follows in every case.
		if (entry.resumed || entry == stack.get(stack.size() - 1)) {
			entry.controller.stop();
		}
		entry.controller.destroy();
		stack.remove(entry);
	}

	private void finish(Entry entry) {
		boolean wasTop = entry == stack.get(stack.size() - 1);
		Activity activity = entry.controller.get();
		close(entry);
		// The result is read from the finished activity after close(). It goes to the caller only
		// if the start was for a result and the caller still lives, so a caller destroyed by
		// recreate() gets nothing.
		if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isDestroyed()) {
			shadowOf(entry.caller).receiveResult(entry.intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		// Only when the top was finished does the screen beneath come back, through restart and
		// resume.
		if (wasTop && !stack.isEmpty()) {
			Entry now = stack.get(stack.size() - 1);
			if (!now.resumed) {
				now.controller.restart().resume();
				now.resumed = true;
			}
		}
	}

	/** Closes every screen, as the user leaving the app does; the process and its data stay. */
	public void closeAll() {
		while (!stack.isEmpty()) {
			close(stack.get(stack.size() - 1));
		}
		pump();
	}

	/** Answers the last request that went outside the app for a result (camera, gallery). */
	public void answer(int resultCode, Intent data) {
		// Expects an earlier start for result that went outside the app. Calling this again
		// delivers to the same caller and intent.
		shadowOf(outsideCaller).receiveResult(outsideForResult, resultCode, data);
		pump();
	}

	/**
	 * The system ends the top screen while an outside app (camera, gallery) is in front, then brings
	 * it back from its saved state to take that app's answer.
	 */
	public void recreate() {
		// Precondition: a screen is on the stack. The state is saved between stop and destroy and
		// fed to the new instance.
		Entry entry = stack.get(stack.size() - 1);
		Activity old = entry.controller.get();
		Bundle state = new Bundle();
		entry.controller.pause().stop().saveInstanceState(state).destroy();
		entry.controller = Robolectric.buildActivity(old.getClass(), entry.intent).setup(state);
		// The pending outside answer must reach the new instance, since the old one is destroyed.
		if (outsideCaller == old) {
			outsideCaller = entry.controller.get();
		}
		pump();
	}

	public Intent lastOutside() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	// ---- input, as a user gives it ----

	public View view(int id) {
		View view = null;
		PopupWindow popup = popup();
		if (popup != null) {
			view = popup.getContentView().findViewById(id);
		}
		Dialog dialog = dialog();
		if (view == null && dialog != null) {
			view = dialog.findViewById(id);
		}
		if (view == null && top() != null) {
			view = top().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + screen());
		}
		return view;
	}

	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
		pump();
	}

	public void click(int id) {
		View view = view(id);
		if (!view.performClick()) {
			view.callOnClick();
		}
		pump();
	}

	/** Clicks the shown view whose text is the given one, spaces around it aside (a dialog's button, a list row). */
	public void click(String text) {
		View view = null;
		PopupWindow popup = popup();
		if (popup != null) {
			view = find(popup.getContentView(), text);
		}
		Dialog dialog = dialog();
		if (view == null && dialog != null) {
			view = find(dialog.getWindow().getDecorView(), text);
		}
		if (view == null && top() != null) {
			view = find(top().getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\" on " + screen());
		}
		// Climbs from the matched text to its nearest clickable ancestor, but stops at a list's
		// child. That way a row is clicked through performItemClick and the list's listener runs.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		pump();
	}

	private View find(View view, String text) {
		// An INVISIBLE or GONE view hides its whole subtree. The first depth-first match wins, and
		// the pop-up, dialog and activity are searched in that order.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Both sides are trimmed, so "OK " matches a view showing " OK", but spaces inside the
		// text must match.
		if (view instanceof TextView && text.trim().equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A quick swipe by (dx, dy) pixels from the middle of the screen, as a finger flings. */
	public void fling(int dx, int dy) {
		Activity top = top();
		View root = top.getWindow().getDecorView();
		float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 10 ms apart, then the lift at 50 ms: fling(-300, 0) moves 60 px left per
			// step.
			top.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f, 0));
		}
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		pump();
	}

	public void back() {
		PopupWindow popup = popup();
		Dialog dialog = dialog();
		if (popup != null) {
			popup.dismiss();
		} else if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else {
			top().onBackPressed();
		}
		pump();
	}

	// ---- output, as a user sees it ----

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && onTop(dialog.getContext()) ? dialog : null;
	}

	public PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) ? popup : null;
	}

	/** Whether a dialog or pop-up of this context shows: one of a closed or covered screen doesn't. */
	private boolean onTop(Context context) {
		// Unwraps theme and other wrappers to reach the activity. A context with no activity
		// behind it counts as on top.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == top();
	}

	/** What the screen shows: the activity, its texts, and a dialog or pop-up over it. */
	public String screen() {
		StringBuilder text = new StringBuilder();
		Activity top = top();
		if (top != null) {
			text.append('[').append(top.getClass().getSimpleName()).append(']');
			texts(top.getWindow().getDecorView(), text);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			text.append("\n  dialog:");
			texts(dialog.getWindow().getDecorView(), text);
		}
		PopupWindow popup = popup();
		if (popup != null) {
			text.append("\n  pop-up:");
			texts(popup.getContentView(), text);
		}
		return text.toString();
	}

	private void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
				// Masks each character of a password field, so the printed screen shows only its
				// length.
				shown = shown.toString().replaceAll(".", "•");
			}
			// An empty field prints its hint in parentheses, so it can be told apart from entered
			// text.
			if (shown.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				shown = "(" + ((EditText) view).getHint() + ")";
			}
			if (shown.length() > 0) {
				// Newlines become spaces, so each text stays on one printed line.
				text.append(" «").append(shown.toString().replace('\n', ' ')).append('»');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), text);
			}
		}
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts read aloud so far, oldest first. */
	public List<String> spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
	}

	private void report() {
		// Toasts and spoken texts are counted so each is printed once. The screen is printed only
		// when it differs from the last one printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<String> said = spoken();
		for (; spoken < said.size(); spoken++) {
			out.println("  spoken: " + said.get(spoken));
		}
		String now = screen();
		if (!now.equals(shown)) {
			shown = now;
			out.println(now);
		}
	}
}
