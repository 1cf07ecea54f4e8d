/*
 * End-to-end tests of the driver's order flow. Each test seeds the stub ApiServer with a driver
 * and orders, logs in through onMain, and then drives the screens through host. Each checks both
 * what the screen shows and the order's actions value on the server. Orders that should be listed
 * at login are set up before onMain, and pushes are sent after it. The actions values these tests
 * expect are 1 when posted, 2 once grabbed, 3 after departing for pickup, 4 while delivering, 5
 * when delivered and 7 once payment is confirmed.
 */
package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.start.AppStart;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.view.CarProgressView;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Orders: new-order detail and grab, pushed orders, the cards' trip, payment, order pushes. */
public class OrdersTest extends AppTestCase {

	/**
	 * Phone of the test driver; the call-sender test also expects this number to be dialled from
	 * the pickup card.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Created fresh before each test, so its id can be written into an order's trucker field to
	 * make the order this driver's.
	 */
	private ApiServer.User driver;

	@Before
	public void addDriver() {
		driver = ApiServer.addUser(PHONE, "password1", 4);
	}

	/** The driver, who has seen the guide, logs in and reaches the main screen. */
	private void onMain(int verifyStatus) {
		// Set on the server before login so the app reads the status the test needs: 4 lets grabs
		// through and 6 brings the frozen pop-up, as the tests below show.
		ApiServer.setVerifyStatus(PHONE, verifyStatus, null);
		// commit writes synchronously, so the flag is stored before logIn starts the app and the
		// login lands on the main screen the wait expects.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).commit();
		logIn(PHONE, "password1");
		host.waitFor("the main screen", () -> host.top() instanceof MainActivity);
	}

	/** A cargo owner posts an order from Wuhou to Jinjiang, launching in the given minutes. */
	private static ApiServer.Order post(String from, String to, int price, int minutes) {
		// Launch time is now plus the given minutes, formatted to the second; 120 minutes puts it
		// 7,200,000 ms ahead, and the long literal keeps the product from overflowing int.
		String launch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
		// The pickup and drop-off coordinates are fixed whatever names are given, so every posted
		// order spans the same route, from 30.64,104.04 to 30.67,104.08.
		return ApiServer.addOrder(from, 30.64, 104.04, to, 30.67, 104.08, price, launch);
	}

	/** The order was grabbed by the driver (on another device) and has since reached the given actions. */
	private ApiServer.Order taken(ApiServer.Order order, int actions) {
		// Marks the order as this driver's before it is advanced to the given actions value.
		order.trucker = driver.id;
		return ApiServer.advance(order.order_id, actions);
	}

	private boolean shows(String text) {
		// Screen text wraps each shown text in «», so this matches a whole text rather than part
		// of one: shows("80") does not match a text of 180.
		return host.screen().contains("«" + text + "»");
	}

	private void newOrdersPage() {
		// A leftward swipe of 250 moves the main screen's pager to the new-order list.
		host.fling(-250, 0);
		host.waitFor("the new-order list", () -> shows("新订单"));
	}

	/**
	 * The list lists the second-posted order first, so tapping its 80 price opens the detail at
	 * page 1/2, and a swipe up reaches the first order at 2/2. Grabbing that one puts it on the
	 * server at actions 2 with this driver as trucker. It then shows on the my-orders card with
	 * its depart-for-pickup button.
	 */
	@Test
	public void tappedNewOrderOpensAtItsPageAndAGrabMovesItToMyOrders() {
		ApiServer.Order a = post("武侯区一号", "锦江区二号", 50, 120);
		post("武侯区三号", "锦江区四号", 80, 120);
		onMain(4);
		newOrdersPage();
		host.click("80");
		host.top(NewOrderDetailFlipActivity.class);
		assertTrue(host.screen(), shows("新订单 1/2") && shows("武侯区三号"));
		host.fling(0, -250);
		assertTrue(host.screen(), shows("新订单 2/2") && shows("武侯区一号"));
		host.click(R.id.grap);
		host.waitFor("the grab-success pop", () -> shows("抢单成功"));
		host.waitFor("my orders", () -> host.top() instanceof MainActivity && shows("我的订单 1/1"));
		assertTrue(host.screen(), shows("订单号:CQF0000000" + a.order_id) && shows("出发取货"));
		assertEquals(2, ApiServer.order(a.order_id).actions);
		assertEquals(driver.id, ApiServer.order(a.order_id).trucker);
	}

	/**
	 * The second grab is made while the first grab's success pop-up is still showing. Once a
	 * position has been set through AppStart.locate, each grab must post its own position carrying
	 * its order_id, two in all.
	 */
	@Test
	public void aSecondGrabWhileTheSuccessPopShowsPostsItsPositionToo() {
		ApiServer.Order a = post("武侯区一号", "锦江区二号", 50, 120);
		ApiServer.Order b = post("武侯区三号", "锦江区四号", 80, 120);
		onMain(4);
		AppStart.locate(30.60, 104.00, "成都", "武侯区");
		newOrdersPage();
		host.click("80");
		host.click(R.id.grap);
		host.waitFor("the grab-success pop", () -> shows("抢单成功"));
		host.fling(0, -250);
		host.click(R.id.grap);
		host.waitFor("both grabs", () -> ApiServer.order(a.order_id).actions == 2 && ApiServer.order(b.order_id).actions == 2);
		host.waitFor("the position of each grab", () -> ApiServer.positions().stream().filter(p -> String.valueOf(a.order_id).equals(p.get("order_id"))
				|| String.valueOf(b.order_id).equals(p.get("order_id"))).count() == 2);
	}

	/**
	 * Another driver takes the order on the server after login, while the app's list still shows
	 * it. The grab gets the server's refusal toast, the order is removed from the local database,
	 * and the list shows its empty text.
	 */
	@Test
	public void grabbingATakenOrderShowsTheMessageAndDropsIt() {
		ApiServer.Order a = post("武侯区一号", "锦江区二号", 50, 120);
		onMain(4);
		a.trucker = ApiServer.addUser("13900000002", "password2", 4).id;
		ApiServer.advance(a.order_id, 2);
		newOrdersPage();
		host.click("50");
		host.click(R.id.grap);
		host.waitFor("the server's message", () -> "订单已被抢".equals(host.lastToast()));
		host.waitFor("the main screen", () -> host.top() instanceof MainActivity);
		assertNull(DataHelper.getOrder("order_id=?", new String[] { String.valueOf(a.order_id) }));
		assertTrue(host.screen(), shows("暂无新订单"));
	}

	/**
	 * At verify status 6 the grab does not go through. The pop-up shows the service number, its
	 * call button dials that number, and the order stays at actions 1.
	 */
	@Test
	public void frozenDriverGetsTheFrozenPopInsteadOfAGrab() {
		ApiServer.Order a = post("武侯区一号", "锦江区二号", 50, 120);
		onMain(6);
		newOrdersPage();
		host.click("50");
		host.top(NewOrderDetailFlipActivity.class);
		host.click(R.id.grap);
		assertTrue(host.screen(), host.screen().contains("pop-up: «您的账号审核未通过或已被停用，请联系客服。» «400-000-0000»"));
		host.click(R.id.pop_call_service);
		assertEquals("tel:400-000-0000", host.lastOutside().getDataString());
		assertEquals(1, ApiServer.order(a.order_id).actions);
	}

	/**
	 * Push type 1 carries an order id and opens the push screen, whose order is spoken as
	 * 新订单来了,报价<price>,从<from>到<to>. A second push while that screen is open replaces the order
	 * shown and is the last one spoken. The grab then applies only to the newer order: c reaches
	 * actions 2 while b stays at 1.
	 */
	@Test
	public void pushedNewOrderIsReadAloudAndASecondPushWhileOpenShowsTheNewOne() {
		onMain(4);
		ApiServer.Order a = post("武侯区一号", "锦江区二号", 50, 120);
		ApiServer.push(1, String.valueOf(a.order_id));
		host.waitFor("the pushed order", () -> host.top() instanceof NewOrderPushActivity && shows("武侯区一号"));
		host.waitFor("the order read aloud", () -> host.spoken().contains("新订单来了,报价50,从武侯区一号到锦江区二号"));
		host.click(R.id.list_detail_cancel);
		host.top(MainActivity.class);

		ApiServer.Order b = post("武侯区三号", "锦江区四号", 80, 120);
		ApiServer.Order c = post("青羊区五号", "锦江区六号", 120, 120);
		ApiServer.push(1, String.valueOf(b.order_id));
		host.waitFor("the pushed order", () -> host.top() instanceof NewOrderPushActivity && shows("武侯区三号"));
		ApiServer.push(1, String.valueOf(c.order_id));
		host.waitFor("the second pushed order", () -> shows("青羊区五号"));
		assertEquals("新订单来了,报价120,从青羊区五号到锦江区六号", host.spoken().get(host.spoken().size() - 1));
		host.click(R.id.grap);
		host.waitFor("the grab-success pop", () -> shows("抢单成功"));
		host.waitFor("my orders", () -> host.top() instanceof MainActivity && shows("我的订单 1/1"));
		assertTrue(host.screen(), shows("青羊区五号"));
		assertEquals(2, ApiServer.order(c.order_id).actions);
		assertEquals(1, ApiServer.order(b.order_id).actions);
	}

	/**
	 * The grab's reply and a later push race here; the card must end up with b, the order the grab
	 * was made for, not c.
	 */
	@Test
	public void aPushArrivingWhileTheGrabIsUnderWayLeavesTheGrabbedOrderOnTheCard() {
		ApiServer.Order b = post("武侯区三号", "锦江区四号", 80, 120);
		ApiServer.Order c = post("青羊区五号", "锦江区六号", 120, 120);
		onMain(4);
		ApiServer.push(1, String.valueOf(b.order_id));
		host.waitFor("the pushed order", () -> host.top() instanceof NewOrderPushActivity && shows("武侯区三号"));
		NewOrderPushActivity pop = host.top(NewOrderPushActivity.class);
		// the second push reaches the open pop-up before the grab's reply does
		pop.findViewById(R.id.grap).performClick();
		pop.onNewIntent(new Intent(app, NewOrderPushActivity.class).putExtra("order_id", String.valueOf(c.order_id)));
		host.waitFor("my orders", () -> host.top() instanceof MainActivity && shows("我的订单 1/1"));
		assertTrue(host.screen(), shows("武侯区三号"));
		assertEquals(2, ApiServer.order(b.order_id).actions);
	}

	/**
	 * With the driver's position reported first, departing for pickup moves the order to actions 3
	 * and sends the route's arrival estimate. The card then hides the pre-pickup view and shows
	 * the receiving view.
	 */
	@Test
	public void departForPickupSendsTheRouteEtaAndTheCardMovesOn() {
		ApiServer.Order a = taken(post("武侯区一号", "锦江区二号", 50, 120), 2);
		onMain(4);
		AppStart.locate(30.60, 104.00, "成都", "武侯区");
		// The position must reach the server before the depart button is pressed, so the route has
		// a start point.
		host.waitFor("the position report", () -> !ApiServer.positions().isEmpty());
		host.click(R.id.goto_receive);
		host.waitFor("the card going to pickup", () -> host.view(R.id.receiving).getVisibility() == View.VISIBLE);
		assertEquals(3, ApiServer.order(a.order_id).actions);
		// 5.9 km to the pickup at the route search's 40 km/h
		assertEquals("8", ApiServer.order(a.order_id).arrive_time);
		assertEquals(View.GONE, host.view(R.id.pre_receive).getVisibility());
	}

	/**
	 * Both taken orders launch 40 minutes out, and the reminder must come from the one that keeps
	 * its launch time. After 1 and then 9 more simulated minutes, 30 minutes remain and the
	 * reminder screen opens; its button returns to the main screen.
	 */
	@Test
	public void countdownRunsAndTheReminderOpensOnceHalfAnHourBeforeLaunch() {
		taken(post("武侯区一号", "锦江区二号", 50, 40), 2);
		// an order without a launch time, listed first, is passed over for the reminder
		taken(post("武侯区三号", "锦江区四号", 80, 40), 2).launch_time = null;
		onMain(4);
		host.waitFor("both cards", () -> shows("我的订单 1/2"));
		// Moves to the second card, the order that still has a launch time.
		host.fling(0, -250);
		// 39 minutes left, and the countdown takes its first minute off as it starts
		assertTrue(host.screen(), host.screen().contains("«0» «天» «0» «时» «38» «分»"));
		host.advance(Duration.ofMinutes(1));
		assertTrue(host.screen(), host.screen().contains("«0» «天» «0» «时» «37» «分»"));
		// 1 + 9 = 10 minutes in, the launch is 30 minutes away, the point at which the reminder is
		// expected.
		host.advance(Duration.ofMinutes(9));
		host.top(AlertActivity.class);
		host.click(R.id.alert_button);
		host.top(MainActivity.class);
	}

	/**
	 * The pre-pickup card's call button dials directly, while cancelling goes through the service
	 * line. A confirm leads to a dialog showing 400-000-0000, whose button dials that number
	 * without the dashes.
	 */
	@Test
	public void callTheSenderAndCancelThroughTheServiceLine() {
		taken(post("武侯区一号", "锦江区二号", 50, 120), 2);
		onMain(4);
		host.click(R.id.pre_receive_call);
		assertEquals("tel:13800000001", host.lastOutside().getDataString());
		host.click(R.id.pre_receive_order_cancel);
		assertTrue(host.screen(), shows("取消订单需要联系客服，是否拨打客服电话？"));
		host.click("是");
		assertTrue(host.screen(), host.screen().contains("dialog: «400-000-0000»"));
		host.click("拨打");
		assertEquals("tel:4000000000", host.lastOutside().getDataString());
	}

	/**
	 * At actions 4 the card is the delivering one, whose call button dials the recipient's number
	 * rather than the sender's.
	 */
	@Test
	public void theDeliveringCardCallsTheRecipient() {
		taken(post("武侯区一号", "锦江区二号", 50, 120), 4);
		onMain(4);
		host.click(R.id.receiving_call);
		assertEquals("tel:13800000002", host.lastOutside().getDataString());
	}

	/**
	 * The progress bar's total is fixed by the first distance, 10.9 km from 30.60,104.00. A later
	 * position lowers only the current distance: moving to 30.65,104.06 and letting 5 minutes pass
	 * gives 2.9 km.
	 */
	@Test
	public void tripProgressShowsTheRemainingDistanceOnEveryPosition() {
		taken(post("武侯区一号", "锦江区二号", 50, 120), 4);
		onMain(4);
		AppStart.locate(30.60, 104.00, "成都", "武侯区");
		host.waitFor("the distance to the recipient", () -> ((CarProgressView) host.view(R.id.car_progress)).getCurrent() > 0);
		CarProgressView car = (CarProgressView) host.view(R.id.car_progress);
		assertEquals(10.9, car.getCurrent(), 0.1);
		assertEquals(10.9, car.getTotal(), 0.1);
		AppStart.locate(30.65, 104.06, "成都", "锦江区");
		host.advance(Duration.ofMinutes(5));
		host.waitFor("the nearer distance", () -> ((CarProgressView) host.view(R.id.car_progress)).getCurrent() < 5);
		car = (CarProgressView) host.view(R.id.car_progress);
		assertEquals(2.9, car.getCurrent(), 0.1);
		assertEquals(10.9, car.getTotal(), 0.1);
	}

	/**
	 * At actions 3 the card's navigation button opens a screen naming both ends. Its go button
	 * hands an outside app a geo URI with the pickup's coordinates and encoded name.
	 */
	@Test
	public void navigationScreenFromTheCard() {
		taken(post("武侯区一号", "锦江区二号", 50, 120), 3);
		onMain(4);
		host.click(R.id.btn_nav);
		host.top(NavActivity.class);
		assertTrue(host.screen(), shows("武侯区一号") && shows("锦江区二号"));
		host.click(R.id.gotonav);
		assertEquals("geo:30.64,104.04?q=30.64,104.04(" + Uri.encode("武侯区一号") + ")", host.lastOutside().getDataString());
	}

	/**
	 * A delivered order at actions 5 shows the 50 price, 5.1, then 46 and 4, which add back up to
	 * the price. Confirming payment moves the order to actions 7, removes the card, and stores
	 * income stats of 50 from 1 order.
	 */
	@Test
	public void paymentCollectedOnADeliveredCardRefreshesAndCountsTheIncome() {
		ApiServer.Order a = taken(post("武侯区一号", "锦江区二号", 50, 120), 5);
		onMain(4);
		assertTrue(host.screen(), host.screen().contains("«50» «5.1» «46» «4» «确认收款»"));
		host.click(R.id.finished_success_OK);
		host.waitFor("the card gone", () -> shows("我的订单 0/0"));
		assertEquals(7, ApiServer.order(a.order_id).actions);
		host.waitFor("the income stats", () -> DataHelper.getGlory() != null && DataHelper.getGlory().getMoney() == 50);
		assertEquals(1, DataHelper.getGlory().getCount());
	}

	/**
	 * After push 7 the card follows the server's actions 4 and becomes the delivering view, with
	 * no cancel button. After the server cancels the order, push 9 shows a dialog naming both
	 * addresses and drops the card.
	 */
	@Test
	public void orderChangedAndCancelledPushesUpdateTheCardAndShowTheCancelDialog() {
		ApiServer.Order a = taken(post("武侯区一号", "锦江区二号", 50, 120), 2);
		onMain(4);
		ApiServer.advance(a.order_id, 4);
		ApiServer.push(7, String.valueOf(a.order_id));
		host.waitFor("the delivering card", () -> host.view(R.id.receiving).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.view(R.id.receiving_order_cancel).getVisibility());
		ApiServer.cancel(a.order_id);
		ApiServer.push(9, String.valueOf(a.order_id));
		host.waitFor("the cancel dialog", () -> host.dialog() != null);
		assertTrue(host.screen(), shows("已取消订单 发货地址：武侯区一号 收货地址：锦江区二号") && shows("我的订单 0/0"));
		host.click("确定");
		assertNull(host.dialog());
	}

	/**
	 * Push 7 for an order the server has marked delivered brings up the payment card, with the
	 * same four figures as a delivered card loaded at login.
	 */
	@Test
	public void deliveredOrderChangedPushShowsTheCashBackOnTheCard() {
		ApiServer.Order a = taken(post("武侯区一号", "锦江区二号", 50, 120), 4);
		onMain(4);
		ApiServer.advance(a.order_id, 5);
		ApiServer.push(7, String.valueOf(a.order_id));
		host.waitFor("the delivered card", () -> shows("确认收款"));
		assertTrue(host.screen(), host.screen().contains("«50» «5.1» «46» «4» «确认收款»"));
	}

	/**
	 * Two delivered cards keep their figures after a push for a third order. The 80 order shows 72
	 * and 8, and the 50 order shows 46 and 4; both are reached by swiping past the delivering
	 * card.
	 */
	@Test
	public void pushForAnotherOrderKeepsTheCashBackOfTheDeliveredCards() {
		taken(post("武侯区一号", "锦江区二号", 50, 120), 5);
		taken(post("武侯区三号", "锦江区四号", 80, 120), 5);
		ApiServer.Order c = taken(post("武侯区五号", "锦江区六号", 120, 120), 3);
		onMain(4);
		ApiServer.advance(c.order_id, 4);
		ApiServer.push(9, String.valueOf(c.order_id));
		host.waitFor("the delivering card", () -> host.view(R.id.receiving).getVisibility() == View.VISIBLE);
		host.fling(0, -250);
		assertTrue(host.screen(), host.screen().contains("«80» «5.1» «72» «8» «确认收款»"));
		host.fling(0, -250);
		assertTrue(host.screen(), host.screen().contains("«50» «5.1» «46» «4» «确认收款»"));
	}

	/**
	 * Push 4 for a delivered order opens a separate finished-order screen with the same figures,
	 * closed by its OK button.
	 */
	@Test
	public void finishedOrderPushShowsPriceDistanceAndCashBack() {
		ApiServer.Order a = taken(post("武侯区一号", "锦江区二号", 50, 120), 2);
		onMain(4);
		ApiServer.advance(a.order_id, 5);
		ApiServer.push(4, String.valueOf(a.order_id));
		host.waitFor("the finished-order screen", () -> host.top() instanceof FinishOrderPushActivity);
		assertTrue(host.screen(), host.screen().contains("«50» «5.1» «46» «4» «确定»"));
		host.click(R.id.finished_success_OK);
		host.top(MainActivity.class);
	}

	/**
	 * Push 5 carries no order id. The local user record still picks up the status 6 that was set
	 * on the server before the push.
	 */
	@Test
	public void frozenAccountPushOpensTheFrozenScreen() {
		onMain(4);
		ApiServer.setVerifyStatus(PHONE, 6, null);
		ApiServer.push(5, "");
		host.waitFor("the frozen-account screen", () -> host.top() instanceof AccountFronzenActivity);
		assertEquals(6, DataHelper.getUserInfo(PHONE).getVerify_status());
	}
}
