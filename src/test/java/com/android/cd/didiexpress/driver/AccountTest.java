/*
 * Tests of the account screen that drive the app through the host and a stubbed API server, then
 * check both what the screen shows and what the server recorded. Each test begins with
 * openAccount, which adds a user on the stub server, logs in and brings AccountActivity to the
 * top. The tests then click and type through the host and use waitFor to let timers, pushes and
 * network replies run until a condition holds. The server-side User and Rescue objects are read
 * after the steps, so their fields show what the app sent.
 */
package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.start.AppStart;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.stubs.FtpStandIn;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The account screen (other-truck view): profile, rescue, edit profile, logout. */
public class AccountTest extends AppTestCase {

	/**
	 * The one account every test uses; currentRescue and getUserInfo look it up by this number, so
	 * it must match the user added in openAccount.
	 */
	private static final String PHONE = "13800000001";

	/** Logs in and opens the account screen as the main screen's avatar does. */
	private ApiServer.User openAccount() {
		ApiServer.User user = ApiServer.addUser(PHONE, "password1", 3);
		// These counters feed the profile assertions: cancel_num 2 shows as "已取消2单", complaint_num
		// 1 as "被投诉1次" and trucker_rating 4 as a rating bar of 4.
		user.cancel_num = 2;
		user.complaint_num = 1;
		user.trucker_rating = 4;
		logIn(PHONE, "password1");
		// The main screen marks the login when it starts; pushes are handled from then on.
		DidiApplication.setLogin(true);
		// The intent comes from the application context, so it needs FLAG_ACTIVITY_NEW_TASK; the
		// host's pump picks up the recorded start and builds the activity.
		app.startActivity(new Intent(app, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Waiting for btn_save to have a click listener, and not only for the activity, keeps
		// later clicks from landing before the screen has wired the button up.
		host.waitFor("the account and its rescue status", () -> host.top() instanceof AccountActivity && host.dialog() == null
				&& host.view(R.id.btn_save).hasOnClickListeners());
		return user;
	}

	private String text(int id) {
		// host.view searches the pop-up, then the dialog, then the top activity, and throws an
		// AssertionError if none has the id.
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * Selects every position whose item equals the given string, so with duplicates the last one
	 * wins; an item that is absent leaves the selection unchanged without failing.
	 */
	private void pick(int spinner, String item) {
		Spinner view = (Spinner) host.view(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (item.equals(view.getItemAtPosition(i))) {
				view.setSelection(i);
			}
		}
	}

	private ApiServer.Rescue placeRescue(String type) {
		// The position must be set before the click so the rescue carries a city and district.
		// With a null type the dialog's preselected type is kept.
		AppStart.locate(30.64, 104.04, "成都市", "武侯区");
		host.click(R.id.btn_save);
		if (type != null) {
			host.click(type);
		}
		// host.click trims both ends, so only the inner space matters: "确 定 " matches a button
		// reading "确 定" but not one reading "确定".
		host.click("确 定 ");
		host.waitFor("the rescue", () -> ApiServer.currentRescue(PHONE) != null);
		ApiServer.Rescue rescue = ApiServer.currentRescue(PHONE);
		// The screen has read the rescue back from the server.
		host.waitFor("verifying", () -> "救援审核中".equals(text(R.id.text_save_status))
				&& PreferenceManager.getDefaultSharedPreferences(app).getInt("rescue_id", -1) == rescue.order_id);
		return rescue;
	}

	@Test
	public void accountShowsTheProfileInOneFragment() {
		openAccount();
		assertEquals(1, ((ViewGroup) host.view(R.id.fragment_container)).getChildCount());
		assertEquals("司机0001", text(R.id.account_name));
		assertEquals(4f, ((RatingBar) host.view(R.id.account_ratingBar)).getRating(), 0);
		assertEquals("3吨 / 4.2米 / 厢式", text(R.id.account_detail_truck));
		assertEquals("川A00001 / 小康", text(R.id.account_detail_plate_class));
		assertEquals("所在城市：成都", text(R.id.account_detail_city));
		assertEquals("已取消2单", text(R.id.account_cancel_order));
		assertEquals("被投诉1次", text(R.id.account_complains));
		assertEquals("一键救援", text(R.id.text_save_status));
	}

	@Test
	public void rescueIsPlacedWhereTheTruckIsAndCancelledWhileVerifying() {
		openAccount();
		ApiServer.Rescue rescue = placeRescue("换胎救援");
		// The stub server recorded the picked type and the ids it gave for 成都市 and 武侯区.
		assertEquals(3, rescue.order_type);
		assertEquals(1, rescue.city_id);
		assertEquals(1, rescue.county_id);
		host.click(R.id.btn_save);
		host.top(SavingVerifyActivity.class);
		host.click(R.id.saving_verify_contact_btn);
		host.click("确定");
		host.waitFor("no rescue", () -> host.top() instanceof AccountActivity && "一键救援".equals(text(R.id.text_save_status)));
		assertEquals(4, rescue.actions);
		// The next pick starts from the type picked last.
		host.click(R.id.btn_save);
		assertEquals(2, ((AlertDialog) host.dialog()).getListView().getCheckedItemPosition());
	}

	@Test
	public void rescueIsPlacedWhenThePositionHasNoAddressText() {
		openAccount();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.64);
		location.setLongitude(104.04);
		Bundle extras = new Bundle();
		extras.putString("city", "成都市");
		extras.putString("district", "武侯区");
		location.setExtras(extras);
		// Here the position arrives only through LocationManager, with the city and district as
		// extras and no address text.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		host.click(R.id.btn_save);
		host.click("确 定 ");
		host.waitFor("the rescue", () -> ApiServer.currentRescue(PHONE) != null);
		assertEquals(1, ApiServer.currentRescue(PHONE).city_id);
	}

	@Test
	public void pushedOngoingRescueShowsTheRescuerAndIsFinishedWithARating() {
		openAccount();
		ApiServer.Rescue rescue = placeRescue(null);
		ApiServer.startRescue(PHONE, "张师傅", "13900000009", "川A99999", "成都救援站", 4.5f, 30.65, 104.06);
		// The status text changes only after this push, so waitFor runs the main looper and
		// network replies until it does.
		ApiServer.push(12, "0");
		host.waitFor("ongoing", () -> "救援进行中".equals(text(R.id.text_save_status)));
		host.click(R.id.btn_save);
		host.top(SavingTruckerInfoForOtherActivity.class);
		assertEquals("张师傅", text(R.id.saving_trucker_name));
		assertEquals("所属站点:成都救援站", text(R.id.saving_trucker_station));
		assertEquals(4.5f, ((RatingBar) host.view(R.id.saving_trucker_ratingBar)).getRating(), 0);
		host.click(R.id.saving_trucker_call_btn);
		// The dial intent leaves the app; the host records it in outside and does not start
		// anything.
		assertEquals(Uri.parse("tel:13900000009"), host.lastOutside().getData());
		host.click(R.id.saving_trucker_nav_btn);
		host.waitFor("the rescue point", () -> host.top() instanceof SettingMapEventsActivity && "成都救援站".equals(text(R.id.textTile)));
		host.click(R.id.map_cancel);
		host.click(R.id.btn_finished);
		((RatingBar) host.view(R.id.order_detail_finish_ratingBar)).setRating(4);
		host.click(R.id.btn_back);
		host.waitFor("no rescue", () -> host.top() instanceof AccountActivity && "一键救援".equals(text(R.id.text_save_status)));
		assertEquals(3, rescue.actions);
		assertEquals(4, rescue.rating);
	}

	@Test
	public void editedProfileGoesToTheServerWithTheNewAvatarAndTheAccountReloads() throws Exception {
		ApiServer.User user = openAccount();
		host.click(R.id.btn_modify);
		host.top(ModifyInfoActivity.class);
		assertEquals("司机0001", text(R.id.auth_name));
		assertEquals("3吨", ((Spinner) host.view(R.id.auth_car_tonnage)).getSelectedItem());
		assertEquals("厢式", ((Spinner) host.view(R.id.auth_car_style)).getSelectedItem());
		assertEquals("3.8-4.2米", ((Spinner) host.view(R.id.auth_car_length)).getSelectedItem());
		assertEquals("成都", ((Spinner) host.view(R.id.auth_city)).getSelectedItem());
		host.type(R.id.auth_name, "王小明");
		pick(R.id.auth_car_style, "平板");
		pick(R.id.auth_city, "重庆");
		host.click(R.id.auth_photo);
		host.click("从相册选择");
		// The gallery crops the picked picture into the file the request names.
		Uri output = host.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file must exist at the requested path before the answer, since the upload check
		// compares its bytes with what the FTP stub received.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The answer goes to the activity that made the last outside request for a result; it
		// carries no data, only the file at the output path.
		host.answer(Activity.RESULT_OK, null);
		host.click(R.id.auth_done);
		host.waitFor("the result", () -> host.screen().contains("提交资料成功"));
		host.click("确定");
		host.waitFor("the account", () -> host.top() instanceof AccountActivity && "王小明".equals(text(R.id.account_name)));
		assertEquals("所在城市：重庆", text(R.id.account_detail_city));
		assertEquals(1, ((ViewGroup) host.view(R.id.fragment_container)).getChildCount());
		assertEquals("平板", user.truck_prop);
		assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()),
				FtpStandIn.uploaded(user.avatar));
	}

	@Test
	public void avatarTakenWhileTheScreenWasEndedIsCroppedFromItsFile() {
		openAccount();
		host.click(R.id.btn_modify);
		host.click(R.id.auth_photo);
		host.click("拍照");
		Uri output = host.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The host saves state, destroys and rebuilds the top activity, and points the pending
		// answer at the new instance. The crop request must still name the camera's output URI,
		// which only the saved state can carry over.
		host.recreate();
		host.answer(Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", host.lastOutside().getAction());
		assertEquals(output, host.lastOutside().getData());
	}

	@Test
	public void logoutTurnsTheDriverOffAndClearsTheLogin() {
		ApiServer.User user = openAccount();
		app.startService(new Intent(app, PushPositonService.class));
		// The pump lets the host create the service from the recorded start, so running returns
		// it.
		host.pump();
		assertNotNull(host.running(PushPositonService.class));
		host.click(R.id.btn_logout);
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
		assertEquals(0, user.status);
		// Logout must stop the service; the host destroys it and drops it from its map once it
		// sees the stop.
		assertNull(host.running(PushPositonService.class));
		assertNull(DataHelper.getUserInfo(PHONE));
		assertFalse(DidiApplication.isLogin());
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("user_password", null));
	}
}
