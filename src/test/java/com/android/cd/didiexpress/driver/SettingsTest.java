/*
 * Tests of the settings screen and the screens it opens, each run by a driver added at status 3
 * and logged in through the local logIn helper. Settings is started straight from the application
 * context instead of through the main screen, so state the main screen would set, such as the
 * new-notice flag, is set by hand. Results are read from views, from the stub ApiServer and from
 * the local DataHelper.
 */
package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.start.AppStart;
import com.android.cd.didiexpress.driver.stubs.ApiServer;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The settings screen and what it opens: status, notices, service call, manual, update check, password, feedback, offline maps. */
public class SettingsTest extends AppTestCase {

	private static final String PHONE = "13800000001";

	/** Logs in; the main screen marks the login when it starts. */
	private ApiServer.User logIn() {
		ApiServer.User user = ApiServer.addUser(PHONE, "password1", 3);
		logIn(PHONE, "password1");
		DidiApplication.setLogin(true);
		return user;
	}

	/** Opens the settings as the main screen's settings entry does. */
	private void openSettings() {
		// Starting from the application context rather than an activity needs
		// FLAG_ACTIVITY_NEW_TASK; pump lets the start run before the top screen is checked.
		app.startActivity(new Intent(app, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.pump();
		host.top(SettingsActivity.class);
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The status text of the offline-map row of the city. */
	private String mapRow(String city) {
		// Only rows currently laid out are scanned, through getChildCount; null comes back when
		// none of them has the city.
		ListView list = (ListView) host.view(R.id.map_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (city.equals(((TextView) row.findViewById(R.id.offline_map_city)).getText().toString())) {
				return ((TextView) row.findViewById(R.id.offline_map_status)).getText().toString();
			}
		}
		return null;
	}

	/**
	 * Tapping the title picture switches to 歇班, status 0, and choosing 出车中 in the picker sets 1.
	 * Each change is checked on both the server's user and the local user record.
	 */
	@Test
	public void statusFollowsThePictureAndThePicker() {
		ApiServer.User user = logIn();
		openSettings();
		assertEquals("出车中", text(R.id.settings_user_status));
		host.click(R.id.setting_title_pic);
		host.waitFor("off", () -> "歇班".equals(text(R.id.settings_user_status)));
		assertEquals(0, user.status);
		assertEquals(0, DataHelper.getUserInfo(PHONE).getStatus());
		host.click(R.id.settings_user_status);
		host.click("出车中");
		host.waitFor("on", () -> "出车中".equals(text(R.id.settings_user_status)));
		assertEquals(1, user.status);
		assertEquals(1, DataHelper.getUserInfo(PHONE).getStatus());
	}

	/**
	 * Push 2 carries a broadcast id and stores the notice. Viewing the notice list clears both the
	 * badge and the new_broadcast_delivery flag; the final read defaults to true, so a missing key
	 * would fail.
	 */
	@Test
	public void pushedNoticeIsListedAndItsBadgeCleared() {
		logIn();
		int id = ApiServer.addBroadcast(1, "春节停运通知", "2月1日至3日暂停接单");
		ApiServer.push(2, String.valueOf(id));
		host.waitFor("the notice stored", () -> DataHelper.getBroadCastInfo().size() == 1);
		// The main screen flags the new notice when the push comes.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_broadcast_delivery", true).commit();
		openSettings();
		assertEquals(View.VISIBLE, host.view(R.id.main_tab_setting_ind).getVisibility());
		host.click(R.id.settings_notice);
		host.top(NoticeActivity.class);
		host.click("春节停运通知");
		assertTrue(host.screen().contains("2月1日至3日暂停接单"));
		host.back();
		host.back();
		host.top(SettingsActivity.class);
		assertEquals(View.GONE, host.view(R.id.main_tab_setting_ind).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("new_broadcast_delivery", true));
	}

	/**
	 * The service row places a call to the number without dashes, the manual opens the guide
	 * flagged with user_man, and the update check must answer that the app is current.
	 */
	@Test
	public void serviceCallManualAndUpdateCheck() {
		logIn();
		openSettings();
		host.click(R.id.settings_contact_container);
		assertEquals(Intent.ACTION_CALL, host.lastOutside().getAction());
		assertEquals(Uri.parse("tel:4000000000"), host.lastOutside().getData());
		host.click(R.id.settings_user_man);
		assertTrue(host.top(GuideActivity.class).getIntent().getBooleanExtra("user_man", false));
		host.back();
		host.click(R.id.settings_update_container);
		host.waitFor("the answer", () -> host.screen().contains("当前已是最新版本"));
	}

	/**
	 * A differing repeat is refused with a toast before anything is sent. A matching one succeeds,
	 * after which password1 is rejected by the server and the password screen stays open.
	 */
	@Test
	public void passwordChangeNeedsTheRepeatAndTheOldPassword() {
		logIn();
		openSettings();
		host.click(R.id.settings_password);
		host.type(R.id.modify_password_old, "password1");
		host.type(R.id.modify_password_new1, "password2");
		host.type(R.id.modify_password_new2, "password3");
		host.click(R.id.modify_send);
		assertEquals("请重新确认新密码", host.lastToast());
		host.type(R.id.modify_password_new2, "password2");
		host.click(R.id.modify_send);
		host.waitFor("the result", () -> host.screen().contains("修改密码成功"));
		host.click("确定");
		host.top(SettingsActivity.class);
		// The old password no longer counts.
		host.click(R.id.settings_password);
		host.type(R.id.modify_password_old, "password1");
		host.type(R.id.modify_password_new1, "password3");
		host.type(R.id.modify_password_new2, "password3");
		host.click(R.id.modify_send);
		host.waitFor("the refusal", () -> "修改密码失败".equals(host.lastToast()));
		host.top(ModifyPasswordActivity.class);
	}

	/**
	 * Empty text puts an error on the field and sends nothing, so the server's list holds exactly
	 * one entry at the end.
	 */
	@Test
	public void feedbackIsSentUnlessEmpty() {
		logIn();
		openSettings();
		host.click(R.id.settings_feekback);
		host.click(R.id.feedback_send);
		assertNotNull(((TextView) host.view(R.id.feedback_text)).getError());
		host.type(R.id.feedback_text, "导航经常不准");
		host.click(R.id.feedback_send);
		host.waitFor("the thanks", () -> host.screen().contains("感谢您对我们提出的宝贵意见。"));
		host.click("确定");
		host.top(SettingsActivity.class);
		assertEquals(Arrays.asList("导航经常不准"), ApiServer.feedbacks());
	}

	/**
	 * Two cities are listed, 成都 at 35.00 MB, and tapping a row starts, pauses or resumes its
	 * download. Paused at 40%, the download stays there over 600 ms and then completes when
	 * resumed. With the network off the download ends in 下载出错, and tapping again once the network
	 * is back completes it.
	 */
	@Test
	public void offlineMapsDownloadPauseAndRetryAfterAnError() {
		logIn();
		openSettings();
		host.click(R.id.settings_map);
		host.top(OfflineMapManageActivity.class);
		assertEquals(2, ((ListView) host.view(R.id.map_list)).getCount());
		assertEquals("35.00 MB", mapRow("成都"));
		host.click("成都");
		host.waitFor("progress", () -> "40%".equals(mapRow("成都")));
		host.click("成都");
		host.pass(Duration.ofMillis(600));
		assertEquals("40%", mapRow("成都"));
		host.click("成都");
		host.waitFor("the download", () -> "已下载".equals(mapRow("成都")));
		AppStart.network(false);
		host.click("重庆");
		host.waitFor("the error", () -> "下载出错".equals(mapRow("重庆")));
		AppStart.network(true);
		host.click("重庆");
		host.waitFor("the retry", () -> "已下载".equals(mapRow("重庆")));
	}
}
