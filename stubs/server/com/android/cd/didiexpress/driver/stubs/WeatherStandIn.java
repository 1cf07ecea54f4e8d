/*
 * Stands in for the weather service DidiApis.WEATHER_BASE_URL names: serves /weather/<number>.html
 * as {"weatherinfo":{...}} for the city numbers a run set, on the API stand-in's HTTP server.
 */
package com.android.cd.didiexpress.driver.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherStandIn {

	private static final Map<String, Map<String, String>> weather = new HashMap<>();
	private static boolean started;

	private WeatherStandIn() {
	}

	/** Starts (once) on the API stand-in's server and sets didi.weather.url; returns that URL. */
	public static synchronized String start() throws IOException {
		String base = ApiServer.start();
		if (!started) {
			ApiServer.server.createContext("/weather/", WeatherStandIn::handle);
			started = true;
		}
		System.setProperty("didi.weather.url", base + "/weather/");
		return base + "/weather/";
	}

	/** The weather reported for a city number (e.g. weather1 "晴", temp1 "25℃~15℃"). */
	public static synchronized void setWeather(String number, String weather1, String temp1) {
		Date now = new Date();
		Map<String, String> info = new LinkedHashMap<>();
		info.put("cityid", number);
		info.put("date_y", new SimpleDateFormat("yyyy年M月d日").format(now));
		info.put("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
		info.put("temp1", temp1);
		info.put("weather1", weather1);
		weather.put(number, info);
	}

	public static synchronized void reset() {
		weather.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String name = ex.getRequestURI().getPath().substring("/weather/".length());
		Map<String, String> info;
		synchronized (WeatherStandIn.class) {
			info = name.endsWith(".html") ? weather.get(name.substring(0, name.length() - 5)) : null;
		}
		if (info == null) {
			ApiServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> body = new HashMap<>();
		body.put("weatherinfo", info);
		ApiServer.send(ex, 200, "text/html; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}
}
