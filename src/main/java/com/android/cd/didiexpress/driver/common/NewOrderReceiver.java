/*
 * Handles push and alarm broadcasts according to their "type" extra, and ignores every broadcast
 * while the user is logged out. The new-order type opens the order push screen with the "id" extra
 * as order_id. The account-check type opens the frozen-account screen when the stored user is
 * frozen. Type 6 may show the alert screen. It then schedules the next type-6 broadcast half an
 * hour before the earliest future launch among accepted orders. Type 7 is tested before the
 * account check and does nothing.
 */
package com.android.cd.didiexpress.driver.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.cd.didiexpress.driver.AccountFronzenActivity;
import com.android.cd.didiexpress.driver.AlertActivity;
import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.NewOrderPushActivity;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.apis.PushConstant;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NewOrderReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (!DidiApplication.isLogin()) {
			// 未登录
			return;
		}
		
		// A broadcast without a type reads as -1.
		int type = intent.getIntExtra("type", -1);
		String id = intent.getStringExtra("id");
		Context appContext = context.getApplicationContext();
		if (type == PushConstant.PUSH_TYPE_NEW_ORDER) {
			Intent pushIntent = new Intent(appContext,
					NewOrderPushActivity.class);
			pushIntent.putExtra("order_id", id);
			// The flag is needed because the activity is started from the application context, not
			// from an Activity.
			pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(pushIntent);
		} else if (type == 7) {
			// 待抢单未申请
			
		} else if (type == PushConstant.PUSH_TYPE_ACCOUNT_CHECK) {
			// 用户状态变更
			UserInfo user = DataHelper.getUserInfo(null);
			if (user != null && user.getVerify_status() == UserInfo.UserInfoConstant.verify_status_frozen) {
				Intent frozenIntent = new Intent(appContext,
						AccountFronzenActivity.class);
				frozenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(frozenIntent);
			}
		} else if (type == 6) {
			// 发车提醒
			// A null id passes this check. The alert screen opens only for an accepted order of
			// this driver.
			if (!"".equals(id) && DidiApplication.getUID() != null) {
				if (DataHelper.getOrder("actions = ? and order_id =? and trucker = ?", 
						new String[]{String.valueOf(Order.OrderConstant.actions_accept), id, DidiApplication.getUID()}) != null) {
					Intent alertIntent = new Intent(appContext,
							AlertActivity.class);
					alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(alertIntent);
				}
			}
			
			// The query already filters on accepted orders, and the loop checks actions again.
			List<Order> orders = DataHelper.getOrders("actions = ? ", new String[]{String.valueOf(Order.OrderConstant.actions_accept)}, true);
			long time = Long.MAX_VALUE;
			long now;
			int newid = Integer.MAX_VALUE;
			// Launch times must match this pattern. An order whose time fails to parse is only
			// skipped.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
			// 提前半小时提醒
			long halfHour = 30 * 60 * 1000;
					
			now = System.currentTimeMillis();
			for (Order myOrder : orders) {
				if (myOrder.getActions() == Order.OrderConstant.actions_accept) {
					try {
						long remindTime = dateFormat.parse(myOrder.getLaunch_time()).getTime() - halfHour;
						// Only reminders still in the future count, and the earliest one wins.
						// Example: at 10:00, launches at 10:20 and 12:00 give reminders at 9:50
						// (past, skipped) and 11:30. The alarm is set for 11:30 with the second
						// order's id.
						if (remindTime - now > 0 && remindTime < time) {
							time = remindTime;
							newid = myOrder.getOrder_id();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// If no order qualifies, no alarm is set here.
			if (newid != Integer.MAX_VALUE && time != Long.MAX_VALUE) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				Log.e("cc", (String)DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar));
				AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent();
				alarmIntent.setAction("com.android.cd.didi.push.actions");
				alarmIntent.putExtra("type", 6);
				alarmIntent.putExtra("id", String.valueOf(newid));
				// The request code and action are the same every time, so the same PendingIntent
				// comes back and set replaces the earlier reminder instead of adding one.
				// FLAG_UPDATE_CURRENT refreshes the id extra.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, R.string.app_name, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
		}
	}

}
