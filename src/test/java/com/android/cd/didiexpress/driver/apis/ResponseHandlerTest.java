/*
 * Checks how ResponseHandler turns a reply body into a call on its listener: a JSON reply with
 * status 0 goes to onFailure with its msg, one with status 1 goes through the given parser class
 * to onSuccess, and a reply with no status field still reaches its parser. Recorder stands in for
 * the listener, and deliver feeds each body to the handler as a 200 response with no headers.
 */
package com.android.cd.didiexpress.driver.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.objects.Weatherinfo;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

	/** Records what the handler hands to an object listener. */
	static class Recorder<T> implements ResponseHandler.RequestListenerWithObject<T> {
		/**
		 * Both fields stay null unless the matching callback runs, so each test can assert which
		 * callback fired.
		 */
		T result;
		String failure;

		@Override
		public void onSuccess(T t) {
			result = t;
		}

		@Override
		public void onFailure(String msg) {
			failure = msg;
		}
	}

	private static <T> Recorder<T> deliver(Class<?> parser, String body) {
		Recorder<T> recorder = new Recorder<T>();
		// Only the handler's onSuccess is driven, so these tests cover handling of a 200 body and
		// not failed requests.
		new ResponseHandler<T>(parser, recorder).onSuccess(200, new Header[0], body);
		return recorder;
	}

	@Test
	public void statusZeroFailsWithTheMessage() {
		Recorder<String> r = deliver(WaitingOrderParse.class, "{\"status\":0,\"msg\":\"密码错误\"}");
		assertEquals("密码错误", r.failure);
		assertNull(r.result);
	}

	@Test
	public void statusOneGoesThroughTheParser() {
		Recorder<String> r = deliver(WaitingOrderParse.class, "{\"status\":1,\"msg\":\"\",\"waiting_order\":[3,4]}");
		// The parser is expected to give the array [3,4] back as the text "3,4".
		assertEquals("3,4", r.result);
		assertNull(r.failure);
	}

	@Test
	public void replyWithoutStatusStillReachesItsParser() {
		Recorder<Weatherinfo> r = deliver(WeatherParse.class,
				"{\"weatherinfo\":{\"city\":\"成都\",\"weather1\":\"晴\",\"temp1\":\"20℃~12℃\"}}");
		assertNull(r.failure);
		assertEquals("晴", r.result.getWeather1());
		assertEquals("20℃~12℃", r.result.getTemp1());
		// assertSame requires the parsed weather to be the very object the application now
		// returns, so parsing must store it there as well.
		assertSame(r.result, DidiApplication.getInfo());
	}
}
