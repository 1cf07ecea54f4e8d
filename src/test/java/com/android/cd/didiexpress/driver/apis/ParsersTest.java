/*
 * Feeds JSON replies straight to the parsers and checks what they return or write to the local
 * database and preferences. Id-list replies come back as comma-joined strings or string arrays,
 * while order, broadcast, glory and config replies are checked through DataHelper reads.
 */
package com.android.cd.didiexpress.driver.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.AllOrderList;
import com.android.cd.didiexpress.driver.objects.BroadCastInfo;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.TruckLength;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void idListParsersJoinTheIds() {
		// The ids arrive as JSON numbers and come back joined with commas into one string.
		assertEquals("1,2", new AcceptedOrderParse().handleParse("{\"status\":1,\"accept_order\":[1,2]}"));
		assertEquals("5", new FinishedOrderParse().handleParse("{\"status\":1,\"finished_order\":[5]}"));
		assertEquals("7,8", new AllBroadcastParse().handleParse("{\"status\":1,\"all_broadcast\":[7,8]}"));
		AllOrderList all = new AllOrderAndReturnMoneyParse()
				.handleParse("{\"status\":1,\"all_order\":[1,2],\"all_return_money\":[2]}");
		assertArrayEquals(new String[] { "1", "2" }, all.getAll_order());
		assertArrayEquals(new String[] { "2" }, all.getAll_return_money());
	}

	@Test
	public void ordersAreStoredAndReadBackWithFloatDistance() {
		// Fields the reply leaves out are not checked; distance and r_lng are read back as floats.
		new OrderListParser().handleParse("{\"status\":1,\"order_info\":[{\"order_id\":7,\"s_city\":\"成都\","
				+ "\"r_city\":\"北京\",\"distance\":12.5,\"price\":300,\"actions\":2,\"trucker\":5,\"r_lng\":116.4}]}");
		Order order = DataHelper.getOrder("order_id=?", new String[] { "7" });
		assertEquals(12.5f, order.getDistance(), 0f);
		assertEquals("成都", order.getS_city());
		assertEquals("北京", order.getR_city());
		assertEquals(300, order.getPrice());
		assertEquals(2, order.getActions());
		assertEquals(5, order.getTrucker());
		assertEquals(116.4f, order.getR_lng(), 0.001f);
	}

	/**
	 * A reply without order_info returns null, and an order stored at actions 1 is raised to 2 by
	 * updateAccept.
	 */
	@Test
	public void replyWithoutOrdersStoresNothingAndAcceptMarksAStoredOrder() {
		assertNull(new OrderListParser().handleParse("{\"status\":1}"));
		new OrderListParser().handleParse("{\"status\":1,\"order_info\":[{\"order_id\":8,\"actions\":1}]}");
		DataHelper.updateAccept(8);
		assertEquals(2, DataHelper.getOrder("order_id=?", new String[] { "8" }).getActions());
	}

	@Test
	public void broadcastsAreAddedAndGloryIsReplaced() {
		new BroadcastParse().handleParse("{\"status\":1,\"broadcast\":[{\"id\":3,\"title\":\"通知\","
				+ "\"content\":\"春节放假\",\"time\":\"2015-02-01 09:00:00\"}]}");
		new BroadcastParse().handleParse("{\"status\":1,\"broadcast\":[{\"id\":4,\"title\":\"公告\","
				+ "\"content\":\"新功能\",\"time\":\"2015-02-02 09:00:00\"}]}");
		// Ids come back newest first, so index 1 of the info list is the earlier notice, id 3.
		assertEquals(Arrays.asList("4", "3"), DataHelper.getBroadCastInfoIds());
		BroadCastInfo info = DataHelper.getBroadCastInfo().get(1);
		assertEquals("通知", info.getTitle());
		assertEquals("春节放假", info.getContent());
		assertEquals("2015-02-01 09:00:00", info.getTime());

		new GloryParse().handleParse("{\"status\":1,\"glory\":{\"count\":1,\"money\":10,\"fresh_money\":2,\"returned_money\":1}}");
		new GloryParse().handleParse("{\"status\":1,\"glory\":{\"count\":4,\"money\":12000,\"fresh_money\":30,\"returned_money\":20}}");
		Cursor cursor = DidiApplication.getDatabase().getDatas("glory", null, null, null);
		// Two glory replies leave a single row, holding the second reply's values.
		assertEquals(1, cursor.getCount());
		cursor.close();
		Glory glory = DataHelper.getGlory();
		assertEquals(4, glory.getCount());
		assertEquals(12000, glory.getMoney());
		assertEquals(30, glory.getFresh_money());
		assertEquals(20, glory.getReturned_money());
	}

	@Test
	public void configRewritesTheTablesOnlyForANewKey() {
		// Each table row is a JSON array of strings. A truck-length row is id, max, min, and the
		// class row names its brand by id 5, so the class is read back as 重汽豪沃.
		new ConfigParse().handleParse("{\"status\":1,\"config_key\":\"k1\",\"config\":{"
				+ "\"truck_brand\":[[\"5\",\"重汽\"]],\"truck_class\":[[\"8\",\"5\",\"豪沃\"]],"
				+ "\"truck_length\":[[\"9\",\"7.5\",\"6.2\"]],\"city\":[[\"4\",\"上海\",\"31.23\",\"121.47\",\"9\",\"1\"]]}}");
		assertEquals("k1", PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext())
				.getString(SharedPreferenceConstant.CONFIG_KEY, null));
		List<TruckLength> lengths = DataHelper.getTruckLength();
		assertEquals(1, lengths.size());
		assertEquals(9, lengths.get(0).getId());
		assertEquals(7.5f, lengths.get(0).getMax(), 0f);
		assertEquals(6.2f, lengths.get(0).getMin(), 0f);
		assertEquals("重汽豪沃", DataHelper.getTruckClass().get(0).getName());
		assertEquals("上海", DataHelper.getCities().get(0).getName());
		// a table the reply leaves out keeps its bundled rows
		assertEquals(4, DataHelper.getTruckLoad().size());

		// The key is k1 again, so the reply is ignored and the earlier length row with id 9 stays.
		new ConfigParse().handleParse("{\"status\":1,\"config_key\":\"k1\",\"config\":{"
				+ "\"truck_length\":[[\"10\",\"3\",\"2\"]]}}");
		assertEquals(9, DataHelper.getTruckLength().get(0).getId());
	}
}
