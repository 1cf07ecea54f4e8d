/*
 * handleParse maps the reply onto Config with Gson and, when that yields an object, handleInsert
 * compares its config_key with the one kept in the default SharedPreferences. Only a new, non-null
 * key that comes with a config body leads to writes: each table goes through insertRows, which
 * pairs each row's values by position with the column names it is given. The new key is saved
 * last, after every table call has returned, so the stored key marks data that has been written.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.database.DatabaseConstant;
import com.android.cd.didiexpress.driver.objects.Config;
import com.android.cd.didiexpress.driver.objects.ConfigDatas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"config_key":...,"config":{"truck_brand":[[id,name],...],...}}. A key other than the
 * stored one rewrites the lookup tables from the rows, each row's values in the table's column
 * order, and stores the key.
 */
public class ConfigParse extends BaseParseMethod<Config> {

	@Override
	public Type getType() {
		return new TypeToken<Config>() {
		}.getType();
	}

	@Override
	public Config handleParse(String response) {
		Config config = new Gson().fromJson(response, getType());
		if (config != null) {
			handleInsert(config);
		}
		return config;
	}

	@Override
	public void handleInsert(Config t) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
		// Before any key is stored the default is used, so every non-null key other than an empty
		// one counts as new.
		String key = sp.getString(SharedPreferenceConstant.CONFIG_KEY, "");
		ConfigDatas datas = t.getConfig();
		// Three ways out: the reply has no key, the key equals the stored one, or there is no
		// config body; in each case neither the tables nor the stored key change.
		if (t.getConfig_key() == null || t.getConfig_key().equals(key) || datas == null) {
			return;
		}
		// The column names must follow each row's value order; e.g. a truck_brand row ["3","A"] is
		// stored as id 3 and value A.
		insertRows(DatabaseConstant.Table_Truck_Brand.table_name, datas.getTruck_brand(),
				DatabaseConstant.Table_Truck_Brand.id, DatabaseConstant.Table_Truck_Brand.value);
		insertRows(DatabaseConstant.Table_Truck_Class.table_name, datas.getTruck_class(),
				DatabaseConstant.Table_Truck_Class.id, DatabaseConstant.Table_Truck_Class.brand_id,
				DatabaseConstant.Table_Truck_Class.value);
		insertRows(DatabaseConstant.Table_Truck_Prop.table_name, datas.getTruck_prop(),
				DatabaseConstant.Table_Truck_Prop.id, DatabaseConstant.Table_Truck_Prop.value);
		insertRows(DatabaseConstant.Table_Truck_Load.table_name, datas.getTruck_load(),
				DatabaseConstant.Table_Truck_Load.id, DatabaseConstant.Table_Truck_Load.value);
		// Length rows are read as id, max, min; swapping these names would put each bound in the
		// other's column.
		insertRows(DatabaseConstant.Table_Truck_Length.table_name, datas.getTruck_length(),
				DatabaseConstant.Table_Truck_Length.id, DatabaseConstant.Table_Truck_Length.max_len,
				DatabaseConstant.Table_Truck_Length.min_len);
		insertRows(DatabaseConstant.Table_Truck_Cargo.table_name, datas.getCargo(),
				DatabaseConstant.Table_Truck_Cargo.id, DatabaseConstant.Table_Truck_Cargo.value);
		insertRows(DatabaseConstant.Tables_admin_manage_province.table_name, datas.getProvince(),
				DatabaseConstant.Tables_admin_manage_province.id, DatabaseConstant.Tables_admin_manage_province.name,
				DatabaseConstant.Tables_admin_manage_province.lat, DatabaseConstant.Tables_admin_manage_province.lng);
		// Up to six values per city row; a row of four fills only id, name, lat and lng and leaves
		// province_id and enable out.
		insertRows(DatabaseConstant.Tables_admin_manage_city.table_name, datas.getCity(),
				DatabaseConstant.Tables_admin_manage_city.id, DatabaseConstant.Tables_admin_manage_city.name,
				DatabaseConstant.Tables_admin_manage_city.lat, DatabaseConstant.Tables_admin_manage_city.lng,
				DatabaseConstant.Tables_admin_manage_city.province_id, DatabaseConstant.Tables_admin_manage_city.enable);
		insertRows(DatabaseConstant.Tables_admin_manage_county.table_name, datas.getCounty(),
				DatabaseConstant.Tables_admin_manage_county.id, DatabaseConstant.Tables_admin_manage_county.name,
				DatabaseConstant.Tables_admin_manage_county.lat, DatabaseConstant.Tables_admin_manage_county.lng,
				DatabaseConstant.Tables_admin_manage_county.city_id);
		insertRows(DatabaseConstant.Tables_admin_manage_circle.table_name, datas.getCircle(),
				DatabaseConstant.Tables_admin_manage_circle.id, DatabaseConstant.Tables_admin_manage_circle.name,
				DatabaseConstant.Tables_admin_manage_circle.lat, DatabaseConstant.Tables_admin_manage_circle.lng,
				DatabaseConstant.Tables_admin_manage_circle.county_id);
		// If a table call throws, this line is not reached, so the next reply with the same key
		// writes the tables again.
		sp.edit().putString(SharedPreferenceConstant.CONFIG_KEY, t.getConfig_key()).commit();
	}

	/**
	 * Column i receives row[i]; the caller's argument order is the mapping.
	 */
	private void insertRows(String table, String[][] rows, String... columns) {
		// A table the reply leaves out keeps its rows.
		if (rows == null) {
			return;
		}
		List<ContentValues> list = new ArrayList<ContentValues>();
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			// Stops at the shorter length: extra row values are dropped and missing ones leave
			// their columns out, e.g. three columns and a two-value row give two entries.
			for (int i = 0; i < columns.length && i < row.length; i++) {
				values.put(columns[i], row[i]);
			}
			list.add(values);
		}
		// One call per table with the whole list, also when the array was empty.
		DidiApplication.getDatabase().insertDatas(table, list);
	}

}
