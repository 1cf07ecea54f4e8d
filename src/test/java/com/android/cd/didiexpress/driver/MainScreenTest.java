package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.start.AppStart;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.stubs.FtpStandIn;
import com.android.cd.didiexpress.driver.stubs.WeatherStandIn;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Preload after login, the first-run guide, the main screen, update check and position service. */
public class MainScreenTest extends AppTestCase {

	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "password1";

	@Test
	public void preloadFetchesOrdersCashBackAndNoticesBindsPushReportsThePositionThenOpensTheGuide() {
		ApiServer.User user = ApiServer.addUser(PHONE, PASSWORD, 4);
		ApiServer.Order accepted = taken(user, 2);
		ApiServer.Order paid = taken(user, 7);
		// A null launch time and no trucker make an untaken order; after preload it is stored at
		// action 1, while the taken orders keep 2 and 7.
		ApiServer.Order waiting = ApiServer.addOrder("天府广场", 30.66, 104.06, "火车北站", 30.70, 104.07, 80, null);
		ApiServer.addBroadcast(1, "通知", "明天停电");
		AppStart.locate(30.64, 104.04, "成都市", "武侯区");
		logIn(PHONE, PASSWORD);
		host.top(AdvertisementActivity.class);
		// The advertisement screen comes right after login and must show its image as a bitmap
		// before the guide opens.
		assertTrue(((ImageView) host.view(R.id.img_ad)).getDrawable() instanceof BitmapDrawable);
		host.waitFor("the guide", () -> host.top() instanceof GuideActivity);
		assertEquals(2, order(accepted).getActions());
		assertEquals(7, order(paid).getActions());
		assertEquals(1, order(waiting).getActions());
		// Only the paid order at action 7 is expected to get a return-money row from preload.
		assertNotNull(DataHelper.getReturnMoney("order_id=?", new String[] { String.valueOf(paid.order_id) }));
		assertEquals("明天停电", DataHelper.getBroadCastInfo().get(0).getContent());
		// Push binding shows on both sides: the app records it, and the server stores a pusher for
		// the user.
		assertTrue(Utils.hasBind(app));
		assertNotNull(user.pusher);
		// The first report, sent during preload, is type 1; in the position test the service's
		// later reports are type 2.
		assertEquals("1", ApiServer.positions().get(0).get("type"));
	}

	@Test
	public void backOnTheSplashScreenOpensNoScreenLater() {
		ApiServer.addUser(PHONE, PASSWORD, 4);
		logIn(PHONE, PASSWORD);
		host.top(AdvertisementActivity.class);
		// Back on the splash screen must cancel its delayed jump: after 5 s of simulated time no
		// screen is open, and the assertion message is the screen text.
		host.back();
		host.pass(Duration.ofSeconds(5));
		assertNull(host.screen(), host.top());
	}

	@Test
	public void guidesLastButtonOpensTheMainScreenAndASecondLaunchSkipsTheGuide() {
		ApiServer.addUser(PHONE, PASSWORD, 4);
		logIn(PHONE, PASSWORD);
		host.waitFor("the guide", () -> host.top() instanceof GuideActivity);
		// Three leftward flings move from the first guide page to the fourth, where iv_start is.
		for (int page = 1; page < 4; page++) {
			host.fling(-250, 0);
		}
		host.click(R.id.iv_start);
		host.waitFor("the main screen", () -> host.top() instanceof MainActivity);
		// Finishing the guide stores first_run false, which the second launch reads; the lambda
		// fails at once if the guide shows at any poll.
		assertFalse(prefs().getBoolean("first_run", true));
		host.closeAll();
		host.launch();
		host.waitFor("the main screen", () -> {
			assertFalse(host.top() instanceof GuideActivity);
			return host.top() instanceof MainActivity;
		});
	}

	@Test
	public void myOrdersFlipAsCardsNewOrdersListOnTheOtherPageAndRefreshBringsTheServersChanges() {
		ApiServer.User user = ApiServer.addUser(PHONE, PASSWORD, 4);
		ApiServer.Order first = taken(user, 2);
		ApiServer.Order second = taken(user, 3);
		ApiServer.addOrder("天府广场", 30.66, 104.06, "火车北站", 30.70, 104.07, 80, null);
		toMain();
		// Taken orders page vertically as cards with a position/total indicator; a horizontal
		// fling switches to the new-order list, which holds the one untaken order.
		assertEquals("我的订单 1/2", text(R.id.order_title_indicate));
		String card = text(R.id.order_id);
		host.fling(0, -250);
		assertEquals("我的订单 2/2", text(R.id.order_title_indicate));
		assertNotEquals(card, text(R.id.order_id));
		host.fling(-250, 0);
		assertEquals("新订单", text(R.id.order_title_indicate));
		assertEquals(1, ((ListView) host.view(R.id.new_order_list)).getCount());
		host.fling(250, 0);
		// On the server the first order is moved to 7 and the second to 4; refresh then leaves one
		// card, adds a return-money row for the first order and hides the remaining card's cancel
		// button.
		ApiServer.advance(first.order_id, 7);
		ApiServer.advance(second.order_id, 4);
		host.click(R.id.main_refresh_btn);
		host.waitFor("the refreshed cards", () -> "我的订单 1/1".equals(text(R.id.order_title_indicate)));
		assertEquals(4, order(second).getActions());
		assertNotNull(DataHelper.getReturnMoney("order_id=?", new String[] { String.valueOf(first.order_id) }));
		assertEquals(View.GONE, host.view(R.id.receiving_order_cancel).getVisibility());
	}

	@Test
	public void headerShowsStatusAvatarNoticeBadgeAndIncomeStatsAndBackAsksBeforeLeaving() throws Exception {
		ApiServer.User user = ApiServer.addUser(PHONE, PASSWORD, 4);
		BufferedImage face = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(face, "png", new File(FtpStandIn.uploadDir(), "face.png"));
		user.avatar = "face.png";
		ApiServer.Order paid = taken(user, 7);
		ApiServer.addBroadcast(1, "通知", "明天停电");
		toMain();
		assertEquals("出车中", text(R.id.main_user_status));
		assertEquals(View.VISIBLE, host.view(R.id.main_tab_setting_ind).getVisibility());
		host.waitFor("the avatar", () -> ((ImageView) host.view(R.id.title_head)).getDrawable() instanceof BitmapDrawable);
		host.waitFor("the income stats", () -> DataHelper.getGlory() != null);
		Glory glory = DataHelper.getGlory();
		assertEquals(1, glory.getCount());
		// The income stats count the one paid order at its full price of 120.
		assertEquals(paid.price, glory.getMoney());
		host.pass(Duration.ofMillis(500));
		assertNull("the same version offers no update", host.dialog());
		// Any open pop-ups are closed first, so the next back reaches the main screen and asks
		// before leaving; 确定 confirms and no screen remains.
		while (host.popup() != null) {
			host.back();
		}
		host.back();
		host.click("确定");
		assertNull(host.top());
	}

	@Test
	public void weatherLineShowsTheWeatherOfTheCityTheDeviceIsIn() {
		ApiServer.addUser(PHONE, PASSWORD, 4);
		WeatherStandIn.setWeather("101270101", "小雨", "18℃~12℃");
		toMain();
		AppStart.locate(30.64, 104.04, "成都市", "武侯区");
		host.waitFor("the weather", () -> text(R.id.main_weather).endsWith(" | 小雨 18℃~12℃ | "));
	}

	@Test
	public void higherVersionOffersTheUpdateWhichDownloadsTheApkForTheInstaller() {
		ApiServer.addUser(PHONE, PASSWORD, 4);
		// Server version 2 is expected to be higher than the app's, so the update dialog shows the
		// notes given here.
		ApiServer.setVersion(2, "修复若干问题");
		toMain();
		host.waitFor("the update dialog", () -> host.dialog() != null);
		assertTrue(host.screen().contains("修复若干问题"));
		// The download ends with a notification whose id is the launcher icon's, and hands a
		// non-empty file to the installer with the package-archive MIME type.
		host.click("立即更新");
		host.waitFor("the installer", () -> host.lastOutside() != null);
		Intent install = host.lastOutside();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.drawable.ic_launcher);
		assertEquals("下载完成", shadowOf(done).getContentText());
	}

	@Test
	public void everyStartOfThePositionServiceReportsAFixWithTheOrdersUnderWay() {
		ApiServer.User user = ApiServer.addUser(PHONE, PASSWORD, 4);
		ApiServer.Order going = taken(user, 3);
		ApiServer.Order delivering = taken(user, 4);
		AppStart.locate(30.64, 104.04, "成都市", "武侯区");
		toMain();
		host.waitFor("a report", () -> !ApiServer.positions().isEmpty());
		AppStart.locate(30.70, 104.10, "成都市", "金牛区");
		// Moving the device and advancing 5 minutes of simulated time makes the service report
		// again from the new place.
		host.advance(Duration.ofMinutes(5));
		host.waitFor("a report from the new place", () -> {
			List<Map<String, String>> reports = ApiServer.positions();
			// lat is compared as the string 30.7, so the report must format 30.70 without its
			// trailing zero.
			return reports.get(reports.size() - 1).get("lat").equals("30.7");
		});
		List<Map<String, String>> reports = ApiServer.positions();
		Map<String, String> last = reports.get(reports.size() - 1);
		assertEquals("2", last.get("type"));
		// The last report lists the ids of the orders at actions 3 and 4, comma-separated and in
		// any order.
		assertEquals(new HashSet<>(Arrays.asList(String.valueOf(going.order_id), String.valueOf(delivering.order_id))),
				new HashSet<>(Arrays.asList(last.get("order_id").split(","))));
	}

	/** Logs in past the preload to the main screen; the guide was seen on an earlier run. */
	private void toMain() {
		// Setting first_run false before the launch is what skips GuideActivity, as the guide test
		// shows.
		prefs().edit().putBoolean("first_run", false).commit();
		logIn(PHONE, PASSWORD);
		host.waitFor("the main screen", () -> host.top() instanceof MainActivity);
	}

	/** An order the driver grabbed, moved on to the given actions. */
	private static ApiServer.Order taken(ApiServer.User user, int actions) {
		// Every taken order has price 120 and no launch time; advance returns the moved order,
		// which taken hands on.
		ApiServer.Order order = ApiServer.addOrder("武侯祠大街1号", 30.64, 104.04, "春熙路2号", 30.66, 104.08, 120, null);
		order.trucker = user.id;
		return ApiServer.advance(order.order_id, actions);
	}

	private static com.android.cd.didiexpress.driver.objects.Order order(ApiServer.Order order) {
		return DataHelper.getOrder("order_id=?", new String[] { String.valueOf(order.order_id) });
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
