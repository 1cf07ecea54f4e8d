/*
 * Builds each adapter straight over hand-made rows and checks the section labels, the
 * section-to-position maps and the pinned-header states it derives. A label reads month, row
 * count, cancelled or failed count, and sum, separated by colons, with sections in the order the
 * rows are given.
 */
package com.android.cd.didiexpress.driver.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.ReturnObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The month sections the history and cash-back lists compute from the rows as the database gives them. */
@RunWith(RobolectricTestRunner.class)
public class SectionListAdaptersTest {

	private static Order order(String launchTime, int price, int actions) {
		Order o = new Order();
		o.setLaunch_time(launchTime);
		o.setPrice(price);
		o.setActions(actions);
		return o;
	}

	private static ReturnObject cash(String launchTime, int trucker, int cargor, int status) {
		ReturnObject r = new ReturnObject();
		r.setLaunch_time(launchTime);
		r.setTrucker_discount(trucker);
		r.setCargor_discount(cargor);
		r.setStatus(status);
		return r;
	}

	/**
	 * April has two orders; the one at actions 6 counts as cancelled and is left out of the sum,
	 * giving 2:1:300. The order without a launch time goes to 其他. Section 1 starts at row 1 and
	 * covers rows 1 and 2, whose pinned-header states are 1 and 2.
	 */
	@Test
	public void finishedSectionsCountOrdersAndCancelledAndSumTheRest() {
		FinishedSectionListAdapter adapter = new FinishedSectionListAdapter(RuntimeEnvironment.getApplication());
		adapter.setUpDataWithSection(Arrays.asList(order("2015-05-02 08:00:00", 12000, 7),
				order("2015-04-20 10:30:00", 200, 6), order("2015-04-05 09:00:00", 300, 7), order(null, 50, 7)));
		assertArrayEquals(new Object[] { "2015-05:1:0:12000", "2015-04:2:1:300", "其他:1:0:50" }, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(1));
		assertEquals(1, adapter.getSectionForPosition(2));
		assertEquals(1, adapter.getPinnedHeaderState(1));
		assertEquals(2, adapter.getPinnedHeaderState(2));
	}

	/**
	 * April's sum 35 is 15 + 10 + 10, since the -1 trucker discount adds nothing, and one of its
	 * two rows counts as failed by its status. Row 1, the first April row, shows that -1 as 奖0元.
	 */
	@Test
	public void cashSectionsCountFailedAndSumBothDiscounts() {
		CashSectionListAdapter adapter = new CashSectionListAdapter(RuntimeEnvironment.getApplication());
		adapter.setUpDataWithSection(Arrays.asList(cash("2015-05-06 09:00:00", 25, 25, 1),
				cash("2015-04-05 09:00:00", -1, 15, 3), cash("2015-04-01 09:00:00", 10, 10, 4)));
		assertArrayEquals(new Object[] { "2015-05:1:0:50", "2015-04:2:1:35" }, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(1));

		View row = adapter.getView(1, null, null);
		assertEquals("返15元", ((TextView) row.findViewById(R.id.cash_return_money)).getText().toString());
		assertEquals("奖0元", ((TextView) row.findViewById(R.id.cash_money)).getText().toString());
		assertEquals("共2单", ((TextView) row.findViewById(R.id.cash_total_count)).getText().toString());
	}

	/**
	 * A second call replaces the sections rather than adding to them: only April remains, and the
	 * cash list sums 3 + 3 = 6.
	 */
	@Test
	public void dataGivenAgainReplacesTheSections() {
		FinishedSectionListAdapter finished = new FinishedSectionListAdapter(RuntimeEnvironment.getApplication());
		finished.setUpDataWithSection(Arrays.asList(order("2015-05-02 08:00:00", 100, 7)));
		finished.setUpDataWithSection(Arrays.asList(order("2015-04-02 08:00:00", 200, 7)));
		assertArrayEquals(new Object[] { "2015-04:1:0:200" }, finished.getSections());
		CashSectionListAdapter cash = new CashSectionListAdapter(RuntimeEnvironment.getApplication());
		cash.setUpDataWithSection(Arrays.asList(cash("2015-05-06 09:00:00", 5, 5, 1)));
		cash.setUpDataWithSection(Arrays.asList(cash("2015-04-06 09:00:00", 3, 3, 1)));
		assertArrayEquals(new Object[] { "2015-04:1:0:6" }, cash.getSections());
	}
}
