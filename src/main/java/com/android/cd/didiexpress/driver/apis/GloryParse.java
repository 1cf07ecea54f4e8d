/*
 * handleParse takes the glory member out of the reply, maps it onto Glory with Gson and, when that
 * yields an object, passes it to handleInsert, which turns it into ContentValues with Utils and
 * writes it to the glory table as a one-element list.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.ContentValues;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DatabaseConstant;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GloryParse extends BaseParseMethod<Glory> {

	@Override
	public Type getType() {
		return new TypeToken<Glory>() {
		}.getType();
	}

	@Override
	public Glory handleParse(String data) {
		// The member is read into a StringMap and written back to JSON so Gson can map just that
		// part; an absent member becomes the text null, which maps back to null.
		Gson json = new Gson();
		// The "glory" member is read as Glory; null when it is absent.
		Glory glory = json.fromJson(
				json.toJson(json.fromJson(data, StringMap.class).get(
						PostConstant.Glory.REQUEST_GLORY)), getType());
		// Nothing is written when the member was absent.
		if (glory != null) {
			handleInsert(glory);
		}
		return glory;
	}

	@Override
	public void handleInsert(Glory data) {
		// The table holds a single row: it is replaced as a whole.
		List<ContentValues> list = new ArrayList<ContentValues>();
		list.add(Utils.generateContentValues(data));
		DidiApplication.getDatabase().insertDatas(DatabaseConstant.Table_Glory.table_name, list);
	}

}
