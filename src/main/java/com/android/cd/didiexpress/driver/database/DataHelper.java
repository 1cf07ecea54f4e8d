/*
 * Static helpers that read and write the app's local SQLite store through the shared database
 * object from DidiApplication.getDatabase(). They turn cursor rows into model objects (cities,
 * user info, orders, return-money records, truck reference lists, broadcasts, weather cities,
 * distances) and issue small updates. Each read opens a cursor, copies columns by fixed positions
 * (DatabaseConstant indexes or literal numbers), closes the cursor, and returns a list that is
 * empty when there are no rows or a single object that is null when there is no row. Order queries
 * can be narrowed to the current driver by appending a trucker condition and binding the UID as an
 * extra argument. The class keeps no state of its own, so every column position here must match
 * the real table layout.
 */
package com.android.cd.didiexpress.driver.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.objects.BroadCastInfo;
import com.android.cd.didiexpress.driver.objects.City;
import com.android.cd.didiexpress.driver.objects.Distance;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.OrderWithReturn;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.android.cd.didiexpress.driver.objects.ReturnObject;
import com.android.cd.didiexpress.driver.objects.TruckClass;
import com.android.cd.didiexpress.driver.objects.TruckLength;
import com.android.cd.didiexpress.driver.objects.TruckLoad;
import com.android.cd.didiexpress.driver.objects.TruckProp;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.objects.WeatherCity;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

	/**
	 * Reads every row of the city table in cursor order and maps five columns by their
	 * DatabaseConstant positions. An empty table gives an empty list, never null.
	 */
	public static ArrayList<City> getCities(){
		ArrayList<City> datas = new ArrayList<>();
		// Null selection and null arguments mean no WHERE clause, so the whole table is returned.
		Cursor cursor = DidiApplication.getDatabase().getDatas(DatabaseConstant.Tables_admin_manage_city.table_name, null, null, null);
		while (cursor.moveToNext()){
			City city = new City();
			city.setId(cursor.getInt(DatabaseConstant.Tables_admin_manage_city.id_index));
			city.setName(cursor.getString(DatabaseConstant.Tables_admin_manage_city.name_index));
			city.setLat(cursor.getDouble(DatabaseConstant.Tables_admin_manage_city.lat_index));
			city.setLng(cursor.getDouble(DatabaseConstant.Tables_admin_manage_city.lng_index));
			city.setProvince_id_id(cursor.getInt(DatabaseConstant.Tables_admin_manage_city.province_id_index));
			datas.add(city);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Passes the id straight to the database object, which decides how the matching order rows are
	 * removed.
	 */
	public static void deleteOrderById(String Id){
		DidiApplication.getDatabase().deleteOrderById(Id);
	}

	/**
	 * Delegates to the database's removeAllData; which tables it clears is decided there.
	 */
	public static void cleanData(){
		DidiApplication.getDatabase().removeAllData();
	}

	/**
	 * Delegates to the database's removeNewOrders; which rows count as new is decided there.
	 */
	public static void cleanNewOrders(){
		DidiApplication.getDatabase().removeNewOrders();
	}

	/**
	 * The WHERE clause and its arguments are null, so every row in the user-info table gets this
	 * status. This fits getUserInfo, which only ever reads the first row.
	 */
	public static void updateUserStatus(int status){
		ContentValues values = new ContentValues();
		values.put("status", status);
		DidiApplication.getDatabase().updateDatas(DatabaseConstant.Table_User_Info.table_name, values, null, null);
	}

	/**
	 * The id is bound as a string argument, so only rows whose order_id equals it are changed. An
	 * id with no stored order updates nothing and raises no error.
	 */
	public static void updateAccept(int order_id){
		ContentValues values = new ContentValues();
		// Marks the stored order as accepted (actions 2).
		values.put("actions", Order.OrderConstant.actions_accept);
		DidiApplication.getDatabase().updateDatas(DatabaseConstant.Table_orders.table_name, values,"order_id=?", new String[]{String.valueOf(order_id)});
	}

	/**
	 * Returns the first row of the user-info table as a UserInfo, or null when the table is empty.
	 * The query has no filter, so whichever row the cursor yields first is used.
	 */
	public static UserInfo getUserInfo(String Phone){
		UserInfo info=null;
		Cursor cursor = DidiApplication.getDatabase().getDatas(DatabaseConstant.Table_User_Info.table_name, null, null, null);
		// moveToNext on a fresh cursor moves to the first row, so only one row is ever mapped even
		// if more exist.
		if(cursor.moveToNext()){
			info = new UserInfo();
			info.setAvatar(cursor.getString(DatabaseConstant.Table_User_Info.index_avator));
			info.setCity(cursor.getString(DatabaseConstant.Table_User_Info.index_city));
			info.setDrive_license(cursor.getString(DatabaseConstant.Table_User_Info.index_drive_license));
			info.setEmail(cursor.getString(DatabaseConstant.Table_User_Info.index_email));
			info.setGd_key(cursor.getString(DatabaseConstant.Table_User_Info.index_gd_key));
			info.setName(cursor.getString(DatabaseConstant.Table_User_Info.index_name));
			info.setPhone(cursor.getString(DatabaseConstant.Table_User_Info.index_phone));
			info.setProvince(cursor.getString(DatabaseConstant.Table_User_Info.index_province));
			info.setStatus(cursor.getInt(DatabaseConstant.Table_User_Info.index_status));
			info.setTravel_license(cursor.getString(DatabaseConstant.Table_User_Info.index_travel_license));
			info.setTruck_class(cursor.getString(DatabaseConstant.Table_User_Info.index_truck_class));
			info.setTruck_load(cursor.getString(DatabaseConstant.Table_User_Info.index_truck_load));
			info.setTruck_num(cursor.getString(DatabaseConstant.Table_User_Info.index_truck_num));
			info.setTruck_prop(cursor.getString(DatabaseConstant.Table_User_Info.index_truck_prop));
			info.setVerify_status(cursor.getInt(DatabaseConstant.Table_User_Info.index_verify_status));
			info.setTruck_max_length(cursor.getFloat(DatabaseConstant.Table_User_Info.index_truck_max_length));
			info.setTruck_min_length(cursor.getFloat(DatabaseConstant.Table_User_Info.index_truck_min_length));
			info.setOperation_license(cursor.getString(DatabaseConstant.Table_User_Info.index_operation_license));
			info.setComplaint_num(cursor.getInt(DatabaseConstant.Table_User_Info.index_complaint_num));
			info.setCancel_num(cursor.getInt(DatabaseConstant.Table_User_Info.index_cancel_num));
			info.setRemark(cursor.getString(DatabaseConstant.Table_User_Info.index_remark));
			info.setTrucker_rating(cursor.getFloat(DatabaseConstant.Table_User_Info.index_trucker_rating));
			info.setBuy_time(cursor.getString(DatabaseConstant.Table_User_Info.index_buy_time));
			info.setTruck_sub_class(cursor.getString(DatabaseConstant.Table_User_Info.index_sub_class));
			// The cursor is closed on both branches before returning, so no path leaks it.
			cursor.close();
		}else{
			cursor.close();
		}
		return info;
	}

	/**
	 * Maps every matching orders row to an Order. When only_my is true, params must be non-null
	 * because its length is read, and selections must be a complete condition because " and
	 * trucker = ?" is appended to it. For example, selections "status = ?" with params {"3"} and
	 * UID "15" becomes "status = ? and trucker = ?" with arguments {"3", "15"}.
	 */
	public static List<Order> getOrders(String selections,String[] params,boolean only_my){
		Cursor cursor;
		if(only_my){
			String UID = DidiApplication.getUID();
			// When getUID returns null, no query runs and an empty list comes back, so callers
			// need not check for null.
			if(UID==null){
				return new ArrayList<>();
			}
			String condition = selections+" and trucker = ?";
			// The caller's arguments are copied into a longer array with the UID last, so the UID
			// lines up with the trailing "?" added to the condition.
			String[] params2 = new String[params.length+1];
			System.arraycopy(params,0,params2,0,params.length);
			params2[params.length] = UID;
			cursor = DidiApplication.getDatabase().getDatas("orders", null,condition,params2);
		}else{
			cursor = DidiApplication.getDatabase().getDatas("orders", null, selections, params);
		}
		// Each column is read by its Table_orders position. getOrdersByid and getOrder copy the
		// same fields the same way, so a schema change must be made in all three.
		List<Order> datas = new ArrayList<>();
		while (cursor.moveToNext()){
			Order order = new Order();
			order.setActions(cursor.getInt(DatabaseConstant.Table_orders.actions));
			order.setCargo(cursor.getString(DatabaseConstant.Table_orders.cargo));
			order.setDistance(cursor.getFloat(DatabaseConstant.Table_orders.distance));
			order.setFollower(cursor.getInt(DatabaseConstant.Table_orders.follower));
			order.setOrder_id(cursor.getInt(DatabaseConstant.Table_orders.id));
			order.setLaunch_time(cursor.getString(DatabaseConstant.Table_orders.launch_time));
			order.setPrice(cursor.getInt(DatabaseConstant.Table_orders.price));
			order.setR_address(cursor.getString(DatabaseConstant.Table_orders.r_address));
			order.setR_circle(cursor.getString(DatabaseConstant.Table_orders.r_circle));
			order.setR_city(cursor.getString(DatabaseConstant.Table_orders.r_city));
			order.setR_county(cursor.getString(DatabaseConstant.Table_orders.r_county));
			order.setR_lat(cursor.getFloat(DatabaseConstant.Table_orders.r_lat));
			order.setR_lng(cursor.getFloat(DatabaseConstant.Table_orders.r_lng));
			order.setR_name(cursor.getString(DatabaseConstant.Table_orders.r_name));
			order.setR_phone(cursor.getString(DatabaseConstant.Table_orders.r_phone));
			order.setR_province(cursor.getString(DatabaseConstant.Table_orders.r_province));
			order.setRating(cursor.getInt(DatabaseConstant.Table_orders.rating));
			order.setRemark(cursor.getString(DatabaseConstant.Table_orders.remark));
			order.setReturn_status(cursor.getInt(DatabaseConstant.Table_orders.return_status));
			order.setS_address(cursor.getString(DatabaseConstant.Table_orders.s_address));
			order.setS_circle(cursor.getString(DatabaseConstant.Table_orders.s_circle));
			order.setS_city(cursor.getString(DatabaseConstant.Table_orders.s_city));
			order.setS_county(cursor.getString(DatabaseConstant.Table_orders.s_county));
			order.setS_lat(cursor.getFloat(DatabaseConstant.Table_orders.s_lat));
			order.setS_lng(cursor.getFloat(DatabaseConstant.Table_orders.s_lng));
			order.setS_name(cursor.getString(DatabaseConstant.Table_orders.s_name));
			order.setS_phone(cursor.getString(DatabaseConstant.Table_orders.s_phone));
			order.setS_province(cursor.getString(DatabaseConstant.Table_orders.s_province));
			order.setStatus(cursor.getInt(DatabaseConstant.Table_orders.status));
			order.setTruck_load(cursor.getFloat(DatabaseConstant.Table_orders.truck_load));
			order.setTruck_prop(cursor.getString(DatabaseConstant.Table_orders.truck_prop));
			order.setTrucker(cursor.getInt(DatabaseConstant.Table_orders.trucker));
			order.setUpstair(cursor.getInt(DatabaseConstant.Table_orders.upstair));
			order.setCarry_on(cursor.getInt(DatabaseConstant.Table_orders.carry_on));
			order.setCarry_down(cursor.getInt(DatabaseConstant.Table_orders.carry_down));
			order.setElevator(cursor.getInt(DatabaseConstant.Table_orders.elevator));
			datas.add(order);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Uses the same filtering as getOrders but asks only for the order_id column. Column 0 is
	 * therefore the id, and each one is returned as its decimal string.
	 */
	public static List<String> getOrderIds(String selections,String[] params,boolean only_my){
		Cursor cursor;
		if(only_my){
			String UID = DidiApplication.getUID();
			if(UID==null){
				return new ArrayList<>();
			}
			String condition = selections+" and trucker = ?";
			// The UID is appended as the last bound argument so it matches the trailing "?" in the
			// condition, as in getOrders.
			String[] params2 = new String[params.length+1];
			System.arraycopy(params,0,params2,0,params.length);
			params2[params.length] = UID;
			cursor = DidiApplication.getDatabase().getDatas("orders", new String[]{"order_id"},condition,params2);
		}else{
			cursor = DidiApplication.getDatabase().getDatas("orders", new String[]{"order_id"}, selections, params);
		}
		List<String> datas = new ArrayList<>();
		while (cursor.moveToNext()){
			// Reading with getInt and then converting means a stored id of 42 comes back as "42".
			datas.add(String.valueOf(cursor.getInt(0)));
		}
		cursor.close();
		return datas;
	}

	/**
	 * Like getOrders but keeps only the first matching row. Returns null when nothing matches or,
	 * under only_my, when getUID returns null.
	 */
	public static Order getOrdersByid(String selections,String[] params,boolean only_my){
		Cursor cursor;
		if(only_my){
			String UID = DidiApplication.getUID();
			if(UID==null){
				return null;
			}
			String condition = selections+" and trucker = ?";
			String[] params2 = new String[params.length+1];
			System.arraycopy(params,0,params2,0,params.length);
			params2[params.length] = UID;
			cursor = DidiApplication.getDatabase().getDatas("orders", null,condition,params2);
		}else{
			cursor = DidiApplication.getDatabase().getDatas("orders", null, selections, params);
		}
		Order order = null;
		// Only the first row is mapped; any further matches are ignored.
		if (cursor.moveToNext()) {
			order = new Order();
			order.setActions(cursor.getInt(DatabaseConstant.Table_orders.actions));
			order.setCargo(cursor.getString(DatabaseConstant.Table_orders.cargo));
			order.setDistance(cursor.getFloat(DatabaseConstant.Table_orders.distance));
			order.setFollower(cursor.getInt(DatabaseConstant.Table_orders.follower));
			order.setOrder_id(cursor.getInt(DatabaseConstant.Table_orders.id));
			order.setLaunch_time(cursor.getString(DatabaseConstant.Table_orders.launch_time));
			order.setPrice(cursor.getInt(DatabaseConstant.Table_orders.price));
			order.setR_address(cursor.getString(DatabaseConstant.Table_orders.r_address));
			order.setR_circle(cursor.getString(DatabaseConstant.Table_orders.r_circle));
			order.setR_city(cursor.getString(DatabaseConstant.Table_orders.r_city));
			order.setR_county(cursor.getString(DatabaseConstant.Table_orders.r_county));
			order.setR_lat(cursor.getFloat(DatabaseConstant.Table_orders.r_lat));
			order.setR_lng(cursor.getFloat(DatabaseConstant.Table_orders.r_lng));
			order.setR_name(cursor.getString(DatabaseConstant.Table_orders.r_name));
			order.setR_phone(cursor.getString(DatabaseConstant.Table_orders.r_phone));
			order.setR_province(cursor.getString(DatabaseConstant.Table_orders.r_province));
			order.setRating(cursor.getInt(DatabaseConstant.Table_orders.rating));
			order.setRemark(cursor.getString(DatabaseConstant.Table_orders.remark));
			order.setReturn_status(cursor.getInt(DatabaseConstant.Table_orders.return_status));
			order.setS_address(cursor.getString(DatabaseConstant.Table_orders.s_address));
			order.setS_circle(cursor.getString(DatabaseConstant.Table_orders.s_circle));
			order.setS_city(cursor.getString(DatabaseConstant.Table_orders.s_city));
			order.setS_county(cursor.getString(DatabaseConstant.Table_orders.s_county));
			order.setS_lat(cursor.getFloat(DatabaseConstant.Table_orders.s_lat));
			order.setS_lng(cursor.getFloat(DatabaseConstant.Table_orders.s_lng));
			order.setS_name(cursor.getString(DatabaseConstant.Table_orders.s_name));
			order.setS_phone(cursor.getString(DatabaseConstant.Table_orders.s_phone));
			order.setS_province(cursor.getString(DatabaseConstant.Table_orders.s_province));
			order.setStatus(cursor.getInt(DatabaseConstant.Table_orders.status));
			order.setTruck_load(cursor.getFloat(DatabaseConstant.Table_orders.truck_load));
			order.setTruck_prop(cursor.getString(DatabaseConstant.Table_orders.truck_prop));
			order.setTrucker(cursor.getInt(DatabaseConstant.Table_orders.trucker));
			order.setUpstair(cursor.getInt(DatabaseConstant.Table_orders.upstair));
			order.setCarry_on(cursor.getInt(DatabaseConstant.Table_orders.carry_on));
			order.setCarry_down(cursor.getInt(DatabaseConstant.Table_orders.carry_down));
			order.setElevator(cursor.getInt(DatabaseConstant.Table_orders.elevator));
			cursor.close();
		}else{
			cursor.close();
		}
		return order;
	}

	/**
	 * Joins orders with returnmoney on order_id through "select *", so each row holds the orders
	 * columns followed by the returnmoney columns. The literal positions below rely on that
	 * layout: money, time and the money fields come from positions 36 to 40. Adding or reordering
	 * a column in either table shifts them.
	 */
	@Deprecated
	public static List<OrderWithReturn> getOrdersWithReturn(){
		String query = "select * from orders o,returnmoney r where o.order_id = r.order_id";
		// A raw SQL query is used here instead of the table-based getDatas overload because this
		// is a join.
		Cursor cursor = DidiApplication.getDatabase().getDatas(query);
		List<OrderWithReturn> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			OrderWithReturn order = new OrderWithReturn();
			order.setActions(cursor.getInt(25));
			order.setCargo(cursor.getString(20));
			order.setDistance(cursor.getInt(17));
			order.setFollower(cursor.getInt(21));
			order.setOrder_id(cursor.getInt(0));
			order.setLaunch_time(cursor.getString(19));
			order.setPrice(cursor.getInt(18));
			order.setR_address(cursor.getString(12));
			order.setR_circle(cursor.getString(11));
			order.setR_city(cursor.getString(9));
			order.setR_county(cursor.getString(10));
			order.setR_lat(cursor.getFloat(29));
			order.setR_lng(cursor.getFloat(30));
			order.setR_name(cursor.getString(14));
			order.setR_phone(cursor.getString(13));
			order.setR_province(cursor.getString(8));
			order.setRating(cursor.getInt(31));
			order.setRemark(cursor.getString(23));
			order.setReturn_status(cursor.getInt(26));
			order.setS_address(cursor.getString(5));
			order.setS_circle(cursor.getString(4));
			order.setS_city(cursor.getString(2));
			order.setS_county(cursor.getString(3));
			order.setS_lat(cursor.getFloat(27));
			order.setS_lng(cursor.getFloat(28));
			order.setS_name(cursor.getString(7));
			order.setS_phone(cursor.getString(6));
			order.setS_province(cursor.getString(1));
			order.setStatus(cursor.getInt(24));
			order.setTruck_load(cursor.getFloat(16));
			order.setTruck_prop(cursor.getString(15));
			order.setTrucker(cursor.getInt(32));
			order.setUpstair(cursor.getInt(22));
			order.setMoney(cursor.getInt(40));
			order.setTime(cursor.getString(36));
			order.setMoney_order_id(cursor.getInt(38));
			order.setMoney_return_status(cursor.getInt(39));
			order.setCarry_on(cursor.getInt(34));
			order.setCarry_down(cursor.getInt(35));
			order.setElevator(cursor.getInt(33));
			datas.add(order);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Same mapping as getOrdersByid, without the trucker restriction. Returns the first matching
	 * order or null. selections and params are passed through unchanged.
	 */
	public static Order getOrder(String selections,String[] params){
		Cursor cursor = DidiApplication.getDatabase().getDatas("orders", null, selections, params);
		Order order = null;
		if (cursor.moveToNext()) {
			order = new Order();
			order.setActions(cursor.getInt(DatabaseConstant.Table_orders.actions));
			order.setCargo(cursor.getString(DatabaseConstant.Table_orders.cargo));
			order.setDistance(cursor.getFloat(DatabaseConstant.Table_orders.distance));
			order.setFollower(cursor.getInt(DatabaseConstant.Table_orders.follower));
			order.setOrder_id(cursor.getInt(DatabaseConstant.Table_orders.id));
			order.setLaunch_time(cursor.getString(DatabaseConstant.Table_orders.launch_time));
			order.setPrice(cursor.getInt(DatabaseConstant.Table_orders.price));
			order.setR_address(cursor.getString(DatabaseConstant.Table_orders.r_address));
			order.setR_circle(cursor.getString(DatabaseConstant.Table_orders.r_circle));
			order.setR_city(cursor.getString(DatabaseConstant.Table_orders.r_city));
			order.setR_county(cursor.getString(DatabaseConstant.Table_orders.r_county));
			order.setR_lat(cursor.getFloat(DatabaseConstant.Table_orders.r_lat));
			order.setR_lng(cursor.getFloat(DatabaseConstant.Table_orders.r_lng));
			order.setR_name(cursor.getString(DatabaseConstant.Table_orders.r_name));
			order.setR_phone(cursor.getString(DatabaseConstant.Table_orders.r_phone));
			order.setR_province(cursor.getString(DatabaseConstant.Table_orders.r_province));
			order.setRating(cursor.getInt(DatabaseConstant.Table_orders.rating));
			order.setRemark(cursor.getString(DatabaseConstant.Table_orders.remark));
			order.setReturn_status(cursor.getInt(DatabaseConstant.Table_orders.return_status));
			order.setS_address(cursor.getString(DatabaseConstant.Table_orders.s_address));
			order.setS_circle(cursor.getString(DatabaseConstant.Table_orders.s_circle));
			order.setS_city(cursor.getString(DatabaseConstant.Table_orders.s_city));
			order.setS_county(cursor.getString(DatabaseConstant.Table_orders.s_county));
			order.setS_lat(cursor.getFloat(DatabaseConstant.Table_orders.s_lat));
			order.setS_lng(cursor.getFloat(DatabaseConstant.Table_orders.s_lng));
			order.setS_name(cursor.getString(DatabaseConstant.Table_orders.s_name));
			order.setS_phone(cursor.getString(DatabaseConstant.Table_orders.s_phone));
			order.setS_province(cursor.getString(DatabaseConstant.Table_orders.s_province));
			order.setStatus(cursor.getInt(DatabaseConstant.Table_orders.status));
			order.setTruck_load(cursor.getFloat(DatabaseConstant.Table_orders.truck_load));
			order.setTruck_prop(cursor.getString(DatabaseConstant.Table_orders.truck_prop));
			order.setTrucker(cursor.getInt(DatabaseConstant.Table_orders.trucker));
			order.setUpstair(cursor.getInt(DatabaseConstant.Table_orders.upstair));
			order.setCarry_on(cursor.getInt(DatabaseConstant.Table_orders.carry_on));
			order.setCarry_down(cursor.getInt(DatabaseConstant.Table_orders.carry_down));
			order.setElevator(cursor.getInt(DatabaseConstant.Table_orders.elevator));
			cursor.close();
		}else{
			cursor.close();
		}
		return order;
	}

	/**
	 * Returns false only when a row exists with this order_id and finished = 0. It returns true
	 * both when the order is marked finished and when no such order is stored: for id 42 with no
	 * row, the cursor is empty and the result is true.
	 */
	public static boolean getOrderFinished(int order_id){
		// Only the finished column is asked for, since the method only needs to know whether a
		// matching row exists.
		Cursor cursor = DidiApplication.getDatabase().getDatas("orders", new String[]{"finished"},"order_id= ? and finished = 0",new String[]{String.valueOf(order_id)});
		boolean finished = true;
		if(cursor.moveToNext()){
			finished = false;
		}
		cursor.close();
		// Prints the id and result to standard output on every call.
		System.out.println("has id:"+order_id+"  "+finished);
		return finished;
	}

	/**
	 * Sets finished to 1 for the matching order, which makes getOrderFinished return true for it
	 * afterwards.
	 */
	public static void updateOrderFinished(String Id){
		ContentValues contentValues = new ContentValues();
		contentValues.put("finished",1);
		// String.valueOf turns a null Id into the text "null", which matches no order_id.
		DidiApplication.getDatabase().updateDatas("orders",contentValues,"order_id= ?",new String[]{String.valueOf(Id)});
	}

	/**
	 * Maps returnmoney rows by literal column positions: 0 is time, 2 is order_id, 3 is status and
	 * 4 is money; column 1 is not read. Null selections and params return every row.
	 */
	public static List<ReturnMoney> getReturnMoneys(String selections,String[] params){
		Cursor cursor = DidiApplication.getDatabase().getDatas("returnmoney", null,selections,params);
		List<ReturnMoney> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			ReturnMoney returnMoney = new ReturnMoney();
			returnMoney.setMoney(cursor.getInt(4));
			returnMoney.setOrder_id(cursor.getInt(2));
			returnMoney.setStatus(cursor.getInt(3));
			returnMoney.setTime(cursor.getString(0));
			datas.add(returnMoney);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Single-row form of getReturnMoneys with the same column positions. Returns the first match
	 * or null when nothing matches.
	 */
	public static ReturnMoney getReturnMoney(String selections,String[] params){
		Cursor cursor = DidiApplication.getDatabase().getDatas("returnmoney", null, selections, params);
		ReturnMoney returnMoney = null;
		if (cursor.moveToNext()) {
			returnMoney = new ReturnMoney();
			returnMoney.setMoney(cursor.getInt(4));
			returnMoney.setOrder_id(cursor.getInt(2));
			returnMoney.setStatus(cursor.getInt(3));
			returnMoney.setTime(cursor.getString(0));
			cursor.close();
		}else{
			cursor.close();
		}
		return returnMoney;
	}

	/**
	 * Reads the whole truck-property table. The display name comes from the value column at
	 * Table_Truck_Prop.value_index.
	 */
	public static List<TruckProp> getTruckProp(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("admin_manage_truckprop", null, null, null);
		List<TruckProp> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			TruckProp prop = new TruckProp();
			prop.setId(cursor.getInt(DatabaseConstant.Table_Truck_Prop.id_index));
			prop.setName(cursor.getString(DatabaseConstant.Table_Truck_Prop.value_index));
			datas.add(prop);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Inner join of truck classes with brands, so a class whose truck_brand_id has no brand row is
	 * left out. The name joins column 4 of the combined row with the class value column, with no
	 * separator. A null on either side becomes the text "null" through Java string concatenation.
	 */
	public static List<TruckClass> getTruckClass(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("select * from admin_manage_truckclass a,admin_manage_truckbrand b where a.truck_brand_id = b.id");
		List<TruckClass> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			TruckClass truckClass = new TruckClass();
			truckClass.setId(cursor.getInt(DatabaseConstant.Table_Truck_Class.id_index));
			truckClass.setName(cursor.getString(4)+cursor.getString(DatabaseConstant.Table_Truck_Class.value_index));
			truckClass.setBrand_id(cursor.getInt(DatabaseConstant.Table_Truck_Class.brand_id_index));
			datas.add(truckClass);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Reads the whole truck-load table, naming each entry from its value column.
	 */
	public static List<TruckLoad> getTruckLoad(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("admin_manage_truckload", null, null, null);
		List<TruckLoad> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			TruckLoad load = new TruckLoad();
			load.setId(cursor.getInt(DatabaseConstant.Table_Truck_Load.id_index));
			load.setName(cursor.getString(DatabaseConstant.Table_Truck_Load.value_index));
			datas.add(load);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Reads the whole truck-length table. Each entry carries its own min and max read as floats.
	 */
	public static List<TruckLength> getTruckLength(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("admin_manage_trucklength", null, null, null);
		List<TruckLength> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			TruckLength length = new TruckLength();
			length.setId(cursor.getInt(DatabaseConstant.Table_Truck_Length.id_index));
			length.setMax(cursor.getFloat(DatabaseConstant.Table_Truck_Length.max_index));
			length.setMin(cursor.getFloat(DatabaseConstant.Table_Truck_Length.min_index));
			datas.add(length);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Returns the first row of the glory table, or null when the table is empty. Any further rows
	 * are ignored.
	 */
	public static Glory getGlory(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("glory", null, null, null);
		Glory glory=null;
		if(cursor.moveToNext()){
			glory = new Glory();
			glory.setCount(cursor.getInt(DatabaseConstant.Table_Glory.count_index));
			glory.setMoney(cursor.getInt(DatabaseConstant.Table_Glory.money_index));
			glory.setFresh_money(cursor.getInt(DatabaseConstant.Table_Glory.fresh_money_index));
			glory.setReturned_money(cursor.getInt(DatabaseConstant.Table_Glory.returned_money_index));
			cursor.close();
		}else{
			cursor.close();
		}
		return glory;
	}

	/**
	 * Reads every broadcast row in cursor order; the id column is not copied into BroadCastInfo.
	 */
	public static List<BroadCastInfo> getBroadCastInfo(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("broadcast", null, null, null);
		List<BroadCastInfo> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			BroadCastInfo broadcast = new BroadCastInfo();
			broadcast.setContent(cursor.getString(DatabaseConstant.Table_Broadcast.content_index));
			broadcast.setTitle(cursor.getString(DatabaseConstant.Table_Broadcast.title_index));
			broadcast.setTime(cursor.getString(DatabaseConstant.Table_Broadcast.time_index));
			datas.add(broadcast);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Returns the id column of every broadcast row as strings, in the same order the table yields
	 * rows to getBroadCastInfo.
	 */
	public static List<String> getBroadCastInfoIds(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("broadcast", null, null, null);
		List<String> datas = new ArrayList<>();
		while (cursor.moveToNext()){
			datas.add(cursor.getString(DatabaseConstant.Table_Broadcast.id_index));
		}
		cursor.close();
		return datas;
	}

	/**
	 * Looks up a weather city in two steps. It first tries the name shortened by parseName, then
	 * the name as given. For "成都市", the lookup tries "成都" first and only queries "成都市" if that
	 * finds no row. Null or empty input returns null before any query.
	 */
	public static WeatherCity getWeatherCity(String city){
		if (TextUtils.isEmpty(city)) {
			return null;
		}
		WeatherCity weatherCity = getWeatherCityInfo(parseName(city));
		if (weatherCity != null) {
			return weatherCity;
		} else {
			return getWeatherCityInfo(city);
		}
	}

	/**
	 * Keeps the text before the first "市" if there is one, otherwise the text before the first
	 * "县". A name with neither is returned unchanged. "市" is checked first, so only one suffix
	 * rule ever applies.
	 */
	private static String parseName(String name) {
		if (name.contains("市")) {
			String[] subStr = name.split("市");
			name = subStr[0];
		} else if (name.contains("县")) {
			String[] subStr = name.split("县");
			name = subStr[0];
		}
		return name;
	}

	/**
	 * Finds a row whose citys column equals the given name exactly, with the name bound as an
	 * argument. Columns are found by name with getColumnIndex, so this lookup does not depend on
	 * column order, unlike most reads here. Only the first row is used; null is returned when
	 * there is none.
	 */
	private static WeatherCity getWeatherCityInfo(String city) {
		Cursor cursor = DidiApplication
				.getDatabase()
				.getDatas(
						"SELECT * from citys where citys=?",
						new String[] {city});
		WeatherCity weatherCity = null;
		if (cursor.moveToFirst()) {
			String province = cursor.getString(cursor.getColumnIndex("province"));
			String cityName = cursor.getString(cursor.getColumnIndex("citys"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String allPy = cursor.getString(cursor.getColumnIndex("allpy"));
			String allFirstPy = cursor.getString(cursor.getColumnIndex("allfirstpy"));
			String firstPy = cursor.getString(cursor.getColumnIndex("firstpy"));

			// The constructor takes province, city, number, firstpy, allpy and then allfirstpy,
			// which is a different order from the reads above.
			weatherCity = new WeatherCity(province, cityName, number, firstPy, allPy, allFirstPy);
		}
		cursor.close();
		return weatherCity;
	}

	/**
	 * Reads every returnobject row, mapping twelve columns by their Table_Return_Object positions.
	 * An empty table gives an empty list.
	 */
	public static List<ReturnObject> getReturnObjects(){
		Cursor cursor = DidiApplication.getDatabase().getDatas("returnobject", null, null, null);
		List<ReturnObject> datas = new ArrayList<>();
		while (cursor.moveToNext()) {
			ReturnObject returnObject = new ReturnObject();
			returnObject.setCargor_discount(cursor.getInt(DatabaseConstant.Table_Return_Object.cargor_discount_index));
			returnObject.setLaunch_time(cursor.getString(DatabaseConstant.Table_Return_Object.launch_time_index));
			returnObject.setOrder_id(cursor.getInt(DatabaseConstant.Table_Return_Object.order_id_index));
			returnObject.setPrice(cursor.getInt(DatabaseConstant.Table_Return_Object.price_index));
			returnObject.setR_circle(cursor.getString(DatabaseConstant.Table_Return_Object.r_circle_index));
			returnObject.setR_county(cursor.getString(DatabaseConstant.Table_Return_Object.r_county_index));
			returnObject.setRating(cursor.getInt(DatabaseConstant.Table_Return_Object.rating_index));
			returnObject.setS_circle(cursor.getString(DatabaseConstant.Table_Return_Object.s_circle_index));
			returnObject.setS_county(cursor.getString(DatabaseConstant.Table_Return_Object.s_county_index));
			returnObject.setStatus(cursor.getInt(DatabaseConstant.Table_Return_Object.status_index));
			returnObject.setTime(cursor.getString(DatabaseConstant.Table_Return_Object.time_index));
			returnObject.setTrucker_discount(cursor.getInt(DatabaseConstant.Table_Return_Object.trucker_discount_index));
			datas.add(returnObject);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Always returns a non-null Distance. With no matching row it keeps whatever a new Distance
	 * holds. With several rows, each pass overwrites the fields, so the last row's values win.
	 */
	public static Distance getDistance(int order_id){
		Cursor cursor = DidiApplication.getDatabase().getDatas("distance", null, "order_id = ?", new String[]{String.valueOf(order_id)});
		Distance distance = new Distance();
		while (cursor.moveToNext()){
			distance.setDis_rev(cursor.getFloat(DatabaseConstant.Table_Distance.dis_rev_index));
			distance.setDis_send(cursor.getFloat(DatabaseConstant.Table_Distance.dis_send_index));
			distance.setOrder_id(cursor.getInt(DatabaseConstant.Table_Distance.order_id_index));
		}
		cursor.close();
		return distance;
	}

	/**
	 * order_id is always put. A distance of exactly 0 is left out of the values, so that column's
	 * stored value is left to the database's insertDistance and the table definition. For example,
	 * insertDistance(7, 0f, 3.5f) passes only order_id 7 and dis_send 3.5.
	 */
	public static void insertDistance(int order_id,float dis_rev,float dis_send){
		ContentValues contentValues = new ContentValues();
		contentValues.put("order_id",order_id);
		if(dis_rev!=0)
			contentValues.put("dis_rev",dis_rev);
		if(dis_send!=0)
			contentValues.put("dis_send",dis_send);
		DidiApplication.getDatabase().insertDistance(contentValues);
	}

	/**
	 * Joins cities with the user-info table and returns the id of the first city whose name
	 * matches the user's city under LIKE. Returns -1 when no city matches or user info is empty.
	 */
	public static int getCityId(){
		String sql = "select c.id from admin_manage_city c,userinfo u where c.name like u.city";
		Cursor cursor = DidiApplication.getDatabase().getDatas(sql);
		if(cursor.moveToNext()){
			// Only the first row is used, so if several user rows or cities match, the one the
			// join yields first wins.
			int id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		cursor.close();
		return -1;
	}

	public static int getCityId(String city){
		String sql = "select c.id from admin_manage_city c where c.name like ?";
		// LIKE is matched with no added wildcards, so this is a case-insensitive exact match for
		// ASCII letters unless the argument itself holds '%' or '_'. String.valueOf turns a null
		// city into the text "null".
		Cursor cursor = DidiApplication.getDatabase().getDatas(sql, new String[]{String.valueOf(city)});
		if(cursor.moveToNext()){
			int id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		cursor.close();
		return -1;
	}

	/**
	 * Same lookup as getCityId(String), run against the county table. Returns the first matching
	 * county id or -1 when no name matches.
	 */
	public static int getCountyId(String county){
		String sql = "select c.id from admin_manage_county c where c.name like ?";
		Cursor cursor = DidiApplication.getDatabase().getDatas(sql, new String[]{String.valueOf(county)});
		if(cursor.moveToNext()){
			int id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		cursor.close();
		return -1;
	}

	/**
	 * Returns the brand name of the truck class whose name equals className. It uses "=", not
	 * LIKE, so the match is exact and case-sensitive. Returns an empty string rather than null
	 * when no class matches.
	 */
	public static String getBand(String className){
		String sql = "select band.name from admin_manage_truckbrand band,admin_manage_truckclass class where class.truck_brand_id = band.id and class.name = ?";
		// String.valueOf turns a null className into the text "null", which is then compared as an
		// ordinary name.
		Cursor cursor = DidiApplication.getDatabase().getDatas(sql, new String[]{String.valueOf(className)});
		if(cursor.moveToNext()){
			String band = cursor.getString(0);
			cursor.close();
			return band;
		}
		cursor.close();
		return "";
	}



}
