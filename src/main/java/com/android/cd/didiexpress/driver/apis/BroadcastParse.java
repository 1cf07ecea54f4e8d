package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DatabaseConstant;
import com.android.cd.didiexpress.driver.objects.BroadCastInfo;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the "broadcast" array of the reply and adds its rows to table broadcast.
 */
public class BroadcastParse extends BaseParseMethod<List<BroadCastInfo>> {

	@Override
	public Type getType() {
		return new TypeToken<List<BroadCastInfo>>() {
		}.getType();
	}

	@Override
	public List<BroadCastInfo> handleParse(String response) {
		Gson gson = new Gson();
		// The body is read as a map first, so the broadcast member can be written back to JSON and
		// read as the typed list.
		StringMap map = gson.fromJson(response, StringMap.class);
		// A missing member gives toJson "null", then a null list, so nothing is stored.
		List<BroadCastInfo> list = gson.fromJson(gson.toJson(map.get("broadcast")), getType());
		if (list != null) {
			handleInsert(list);
		}
		return list;
	}

	@Override
	public void handleInsert(List<BroadCastInfo> t) {
		// Only broadcasts not stored yet are fetched, so the rows are added to the old ones.
		for (BroadCastInfo info : t) {
			// Each notice is a separate insert call.
			DidiApplication.getDatabase().insertDatas(DatabaseConstant.Table_Broadcast.table_name,
					Utils.generateContentValues(info));
		}
	}

}
