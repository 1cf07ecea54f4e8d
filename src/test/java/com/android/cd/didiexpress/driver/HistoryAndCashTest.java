package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.view.PinnedHeaderListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * History (bills button) and cash-back (repay button) as the main screen opens them, with the data
 * the app fetched after login.
 */
public class HistoryAndCashTest extends AppTestCase {

	/**
	 * Set by loggedIn; order dereferences it, so calling order first throws a
	 * NullPointerException.
	 */
	private ApiServer.User driver;

	private void loggedIn() {
		driver = ApiServer.addUser("13800000001", "password1", 2);
		logIn("13800000001", "password1");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
	}

	/** An order the driver grabbed, moved by the cargo owner's side to the given actions. */
	private ApiServer.Order order(int price, String launchTime, int actions) {
		// Addresses and coordinates are fixed; only price and launch time vary, and those are what
		// the screens group by month and total.
		ApiServer.Order o = ApiServer.addOrder("人民南路1号", 30.64, 104.04, "春熙路2号", 30.66, 104.08, price, launchTime);
		// Assigns the order to the logged-in driver, then moves it to the given action number; in
		// the history test 6 is the one counted as cancelled.
		o.trucker = driver.id;
		ApiServer.advance(o.order_id, actions);
		return o;
	}

	/** Makes an API call as the app does and waits for its answer. */
	@SuppressWarnings("unchecked")
	private <T> T fetch(Consumer<ResponseHandler.RequestListenerWithObject<T>> call) {
		// result[1] is the done flag, null until onSuccess runs, so even a null payload ends the
		// wait; result[0] holds the payload.
		final Object[] result = new Object[2];
		call.accept(new ResponseHandler.RequestListenerWithObject<T>() {
			@Override
			public void onSuccess(T t) {
				result[0] = t;
				result[1] = true;
			}

			@Override
			public void onFailure(String msg) {
				// A failure reply becomes an AssertionError thrown from the callback instead of a
				// silent timeout.
				throw new AssertionError(msg);
			}
		});
		// Blocks until onSuccess has set the flag, so each fetch finishes before the next starts.
		host.waitFor("the reply", () -> result[1] != null);
		return (T) result[0];
	}

	/** What the preload after login and the main screen fetch: finished orders, cash-back rows, glory. */
	private void preload() {
		// Order matters: details are fetched with the string the finished-order call returned, and
		// return-money rows only with the string from doGetNeedRetrunMoney.
		String finished = fetch(l -> DidiApis.doGetFinishedOrder(l));
		fetch(l -> DidiApis.doGetOrderDetails(finished, 0, l));
		String cash = fetch(l -> DidiApis.doGetNeedRetrunMoney(l));
		// An empty string means no order awaits cash-back, so that fetch is skipped.
		if (!cash.isEmpty()) {
			fetch(l -> DidiApis.doGetReturnMoney(cash, l));
		}
		fetch(l -> DidiApis.doGetGlory(l));
	}

	private void open(Class<?> screen) {
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not an activity.
		app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Pumping lets the start run before top checks the screen's class.
		host.pump();
		host.top(screen.asSubclass(android.app.Activity.class));
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The header the list draws over its first rows. */
	private View pinnedHeader(int listId) throws Exception {
		// mHeaderView is private, so reflection reads the view the list draws as its pinned
		// header; renaming that field breaks these tests.
		Field field = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		field.setAccessible(true);
		return (View) field.get(host.view(listId));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void historyShowsMonthlySectionsTotalsAndTheOrderDetail() throws Exception {
		loggedIn();
		// out of month order, as rows stand when an order changes after later ones
		order(300, "2015-04-05 09:00:00", 7);
		// Rating 4 is what the detail later shows as stars with the feedback text 满意.
		order(12000, "2015-05-02 08:00:00", 7).rating = 4;
		order(200, "2015-04-20 10:30:00", 6);
		preload();
		open(FinishedOrderActivity.class);

		assertEquals("总收入(万)", text(R.id.first_title));
		// The cancelled 200 order is left out: 12000 + 300 = 12300 is 1.230 in units of ten
		// thousand, and 2 orders count.
		assertEquals("1.230", text(R.id.first_summary));
		assertEquals("2", text(R.id.second_summary));
		View header = pinnedHeader(R.id.finished_list);
		// May is the newest month, so its section is the pinned header; April shows 2 orders with
		// 1 cancelled and only 300元.
		assertEquals("2015-05", text(header, R.id.finished_month));
		assertEquals("共1单", text(header, R.id.finished_sum));
		assertEquals("取消0单", text(header, R.id.finished_canceled));
		assertEquals("12000元", text(header, R.id.finished_money));
		assertTrue(host.screen().contains("«2015-04» «共2单» «取消1单» «300元» «已取消»"));

		// Clicking the row by its price opens the detail, which formats the launch time 2015-05-02
		// 08:00:00 as 05月02日 08:00.
		host.click("12000");
		assertEquals("12000", text(R.id.order_detail_cost));
		assertEquals("05月02日 08:00", text(R.id.order_detail_date));
		assertEquals("满意", text(R.id.order_detail_feedback));
		assertEquals(4f, ((RatingBar) host.view(R.id.order_detail_ratingBar)).getRating(), 0f);
		assertEquals("发货人：张先生", text(R.id.order_detail_owner));

		host.click(R.id.list_detail_cancel);
		host.top(FinishedOrderActivity.class);
		assertTrue(host.view(R.id.finished_list).isShown());
	}

	@Test
	public void cashListShowsMonthlyRowsAndTotalsAndOpensTheOrder() throws Exception {
		loggedIn();
		order(300, "2015-04-05 09:00:00", 7);
		order(100, "2015-03-01 09:00:00", 7);
		order(500, "2015-04-06 09:00:00", 7);
		preload();
		open(CashListActivity.class);

		// Totals are 10% of prices: 300 + 100 + 500 = 900 gives 90. Each row splits its 10% into
		// equal 返 and 奖 parts (300 gives 返15元 and 奖15元), and April's 返80元 adds both parts of both
		// April orders.
		assertEquals("90", text(R.id.first_summary));
		assertEquals("0", text(R.id.second_summary));
		View header = pinnedHeader(R.id.history_list);
		assertEquals("2015-04", text(header, R.id.cash_month));
		assertEquals("共2单", text(header, R.id.cash_total_count));
		assertEquals("返80元", text(header, R.id.cash_return_count));
		assertTrue(host.screen().contains("«返15元» «奖15元»"));

		// Clicking the reward text of the 500 order opens its detail; back returns to the list.
		host.click("奖25元");
		assertEquals("500", text(R.id.order_detail_cost));
		host.back();
		assertTrue(host.view(R.id.history_list).isShown());
	}

	@Test
	public void cashButtonWithoutRowsShowsTheEmptyMessage() {
		// preload is skipped, so the cash screen has no rows and the button only toasts.
		loggedIn();
		open(CashListActivity.class);
		host.click(R.id.history_cash);
		assertEquals("暂无可返现的订单", host.lastToast());
		assertNull(host.popup());
	}

	@Test
	public void cashButtonShowsTheReturnMoneyCodeAndTheTotal() {
		loggedIn();
		order(300, "2015-04-05 09:00:00", 7);
		preload();
		open(CashListActivity.class);
		host.click(R.id.history_cash);
		// The pop-up shows an eight-digit code and the total; 30 is 10% of the single 300 order.
		host.waitFor("the code pop-up", () -> host.popup() != null);
		assertTrue(text(R.id.text1).matches("\\d{8}"));
		assertEquals("30", text(R.id.text2));
		host.click(R.id.dialog_dismiss);
		assertNull(host.popup());
	}

	@Test
	public void moneyPushReloadsTheCashListAndTotals() {
		loggedIn();
		order(300, "2015-04-05 09:00:00", 7);
		preload();
		// The main screen marks the session logged in; pushes count from then on.
		DidiApplication.setLogin(true);
		open(CashListActivity.class);
		// This order exists only on the server; preload is not rerun, so the list can learn of it
		// only through the push.
		ApiServer.Order paid = order(500, "2015-05-06 09:00:00", 7);

		ApiServer.push(4, String.valueOf(paid.order_id));
		// Only the main thread runs here: the finished-order pop-up the push also asks for is
		// another screen's job.
		idleUntil(() -> host.screen().contains("«奖25元»") && "80".equals(text(R.id.first_summary)));
		assertTrue(host.screen().contains("«2015-05» «共1单» «返50元»"));
		// Robolectric records the start the push asked for, so it can be read without that screen
		// running.
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(FinishOrderPushActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(String.valueOf(paid.order_id), popup.getStringExtra("order_id"));
	}

	/**
	 * Polls every 20 ms of real time and advances the main looper's clock by 20 ms per turn; fails
	 * after 15 s of wall time with the screen text in the message.
	 */
	private void idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out; the screen is " + host.screen());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, and the loop keeps polling.
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
