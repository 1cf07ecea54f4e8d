/*
 * Drives the app from standard input. run starts the API, FTP and weather servers, routes server
 * pushes into the Host, launches the app, and then reads commands until the input ends or the line
 * is quit. command splits each line into words and either changes the server side through
 * ApiServer, WeatherStandIn or the shadowed system services, or acts on the screen through the
 * Host. Commands that reach the app (screen actions, push, locate, network) get one simulated
 * second afterwards; the others return at once.
 */
package com.android.cd.didiexpress.driver.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.stubs.FtpStandIn;
import com.android.cd.didiexpress.driver.stubs.WeatherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start: runs the app under Robolectric (its host) against the server stand-ins, launches it as
 * the launcher would, and prints each screen reached. Commands come from standard input, one a line;
 * "help" lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * help prints this text as it is, so keep it matching the cases in command.
	 */
	private static final String HELP = String.join("\n",
			"  screen                          what the screen shows",
			"  type <id> <text>                types into the input with that view id (e.g. login_name)",
			"  click <id>                      clicks the view with that id",
			"  tap <text>                      clicks what shows that text (a button, a list row, a dialog's choice)",
			"  item <id> <position>            picks a row of a list or spinner",
			"  fling left|right|up|down        swipes across the screen (guide pages, main pages, order cards)",
			"  rate <id> <stars>               sets the stars of a rating bar",
			"  back                            the back key",
			"  launch                          closes every screen and launches the app again, as the launcher does",
			"  wait [seconds]                  lets time pass (default 2)",
			"  later <minutes>                 moves the clock on at once (timers, alarms)",
			"  answer <image file>|cancel      answers the camera, gallery or crop with a picture (written where the app asked), or cancels",
			"  user <phone> <password> <verify_status>        adds a driver to the API server",
			"  verify <phone> <verify_status> [remark]        the audit's decision",
			"  sms <phone>                     the code the server texted",
			"  order <from> <to> <price> [minutes to launch]  a cargo owner posts an order (Chengdu addresses)",
			"  take <order_id> <phone>         the order goes to that driver (grabbed on another device)",
			"  advance <order_id> <actions>    the cargo owner's side moves an order (4 delivering, 5 delivered, 6 cancelled)",
			"  cashback <order_id> <status>    the cash-back's status on the server (3 failed, 4 returned)",
			"  push <type> <id>                the server pushes a message",
			"  locate <lat> <lng> <city> <district>           the device's position",
			"  weather <number> <weather> <temp>              what the weather service says",
			"  broadcast <city_id> <title> <content>          a notice for a city",
			"  version <number>                a new app version on the server",
			"  rescuer <phone> <name> <rescuer phone> <plate> the rescue gets a rescuer",
			"  network on|off                  the device's network",
			"  quit");

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created in run; every screen command goes through it.
	 */
	private Host host;

	@Test
	public void run() throws Exception {
		String api = ApiServer.start();
		FtpStandIn.start();
		WeatherStandIn.start();
		System.out.println("API server " + api + "; type help for the commands");
		host = new Host(System.out);
		// Set before launch so that pushes sent while the app starts already reach the Host.
		ApiServer.setPushSink(host::push);
		host.launch();
		// Two simulated seconds pass before the first command is read.
		host.pass(Duration.ofSeconds(2));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			// Blank lines and lines starting with # are skipped, so a script file can carry notes.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// Splitting on runs of whitespace means typed texts arrive with one space between
				// words.
				command(line.trim().split("\\s+"));
			} catch (Throwable e) {
				// A failing command is printed with its stack trace, and the loop goes on to the
				// next line.
				System.out.println("  ! " + e);
				e.printStackTrace(System.out);
			}
		}
		ApiServer.stop();
		FtpStandIn.stop();
	}

	private void command(String[] w) throws Exception {
		// Everything from the third word on, rejoined with single spaces: "type login_name ab cd"
		// gives the text "ab cd".
		String rest = w.length > 2 ? String.join(" ", Arrays.copyOfRange(w, 2, w.length)) : "";
		switch (w[0]) {
		case "help":
			System.out.println(HELP);
			return;
		case "screen":
			System.out.println(host.screen());
			return;
		case "type":
			host.type(id(w[1]), rest);
			break;
		case "click":
			host.click(id(w[1]));
			break;
		case "tap":
			host.click(String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
			break;
		case "item": {
			View view = host.view(id(w[1]));
			int position = Integer.parseInt(w[2]);
			// A spinner takes the position as its selection; any other list gets a click on that
			// row.
			if (view instanceof android.widget.Spinner) {
				((android.widget.Spinner) view).setSelection(position);
			} else {
				AdapterView<?> list = (AdapterView<?>) view;
				// Child views exist only for visible rows: position 5 with row 3 first on screen
				// is child 2.
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
						list.getItemIdAtPosition(position));
			}
			host.pump();
			break;
		}
		case "fling": {
			// left and up move by -250, right and down by +250; any other word acts as down.
			int d = w[1].equals("left") || w[1].equals("up") ? -250 : 250;
			boolean across = w[1].equals("left") || w[1].equals("right");
			host.fling(across ? d : 0, across ? 0 : d);
			break;
		}
		case "rate":
			((android.widget.RatingBar) host.view(id(w[1]))).setRating(Float.parseFloat(w[2]));
			host.pump();
			break;
		case "back":
			host.back();
			break;
		case "launch":
			host.closeAll();
			host.launch();
			break;
		case "wait":
			// Seconds may be fractional: "wait 0.5" passes 500 ms. It returns so that no extra
			// second is added.
			host.pass(Duration.ofMillis((long) (1000 * (w.length > 1 ? Double.parseDouble(w[1]) : 2))));
			return;
		case "later":
			host.advance(Duration.ofMinutes(Long.parseLong(w[1])));
			break;
		case "answer":
			if (w[1].equals("cancel")) {
				host.answer(Activity.RESULT_CANCELED, null);
			} else {
				// The output Uri comes from the last intent the app sent outside itself; if there
				// is no such intent or extra, nothing is copied.
				Uri output = host.lastOutside() == null ? null : (Uri) host.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (output != null) {
					// the camera, gallery or crop app writes the picture where the app asked
					Files.copy(new File(w[1]).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// The result carries the given file's Uri as its data, whether or not a copy was
				// made.
				host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(w[1]))));
			}
			break;
		case "user":
			ApiServer.addUser(w[1], w[2], Integer.parseInt(w[3]));
			System.out.println("  driver " + w[1] + " added");
			return;
		case "verify":
			// The remark is every word after the status, or null when none is given.
			ApiServer.setVerifyStatus(w[1], Integer.parseInt(w[2]), w.length > 3 ? String.join(" ", Arrays.copyOfRange(w, 3, w.length)) : null);
			return;
		case "sms":
			System.out.println("  code: " + ApiServer.smsCode(w[1]));
			return;
		case "order": {
			String launch = null;
			if (w.length > 4) {
				// The fourth argument is minutes from now: 30 gives the current time plus
				// 1,800,000 ms, formatted to the second. Without it, the launch time is null.
				launch = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
						new java.util.Date(System.currentTimeMillis() + Long.parseLong(w[4]) * 60000));
			}
			// Both ends use fixed coordinates; only the address texts, the price and the launch
			// time come from the command.
			ApiServer.Order order = ApiServer.addOrder(w[1], 30.64, 104.04, w[2], 30.67, 104.08, Integer.parseInt(w[3]), launch);
			System.out.println("  order " + order.order_id + " posted");
			return;
		}
		case "take":
			// The order's trucker is set to the driver's id before the order is advanced with 2.
			ApiServer.order(Integer.parseInt(w[1])).trucker = ApiServer.user(w[2]).id;
			ApiServer.advance(Integer.parseInt(w[1]), 2);
			return;
		case "advance":
			ApiServer.advance(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			return;
		case "cashback":
			ApiServer.setCashBackStatus(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			return;
		case "push":
			ApiServer.push(Integer.parseInt(w[1]), w[2]);
			break;
		case "locate":
			locate(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w[3], w[4]);
			break;
		case "weather":
			WeatherStandIn.setWeather(w[1], w[2], w[3]);
			return;
		case "broadcast":
			ApiServer.addBroadcast(Integer.parseInt(w[1]), w[2], String.join(" ", Arrays.copyOfRange(w, 3, w.length)));
			return;
		case "version":
			ApiServer.setVersion(Integer.parseInt(w[1]), "新版本");
			return;
		case "rescuer":
			ApiServer.startRescue(w[1], w[2], w[3], w[4], "成都救援站", 5, 30.65, 104.06);
			return;
		case "network":
			network(w[1].equals("on"));
			break;
		default:
			System.out.println("  unknown command; type help");
			return;
		}
		// Reached only by commands that break out of the switch.
		host.pass(Duration.ofSeconds(1));
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		// getIdentifier returns 0 for an unknown name, so a misspelt id fails here with its name,
		// not later as a missing view.
		if (id == 0) {
			throw new IllegalArgumentException("no view id " + name);
		}
		return id;
	}

	/** Sets the device's position, as the GPS reports it; the city and district come as its extras. */
	public static void locate(double lat, double lng, String city, String district) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		extras.putString("district", district);
		// desc is the two names run together with no separator: A and B give AB.
		extras.putString("desc", city + district);
		location.setExtras(extras);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Turns the device's network on or off, as ConnectivityManager reports it. */
	public static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Off means no active network at all, not a disconnected one; on is a connected Wi-Fi
		// network.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
