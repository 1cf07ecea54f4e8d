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
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NewOrderReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Pushes are ignored while logged out, whatever their type.
		if (!DidiApplication.isLogin()) {
			// 未登录
			return;
		}
		
		int type = intent.getIntExtra("type", -1);
		String id = intent.getStringExtra("id");
		Context appContext = context.getApplicationContext();
		if (type == 1) {
			Intent stopIntent = new Intent(appContext,
					NewOrderPushActivity.class);
			stopIntent.putExtra("order_id", id);
			stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(stopIntent);
		} else if (type == 7) {
			// 待抢单未申请
			
		} else if (type == 5) {
			// 用户状态变更
			UserInfo user = DataHelper.getUserInfo(null);
			// Only verify status 6 opens the frozen-account screen; any other status change does
			// nothing here.
			if (user != null && user.getVerify_status() == 6) {
				Intent stopIntent = new Intent(appContext,
						AccountFronzenActivity.class);
				stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(stopIntent);
			}
		} else if (type == 6) {
			// 发车提醒
			String order_id = id;
			// A null id passes this check. The alert screen opens only for an accepted order of
			// this driver.
			if (!"".equals(order_id) && DidiApplication.getUID() != null) {
				if (DataHelper.getOrder("actions = ? and order_id =? and trucker = ?", 
						new String[]{String.valueOf(2), order_id, DidiApplication.getUID()}) != null) {
					Intent stopIntent = new Intent(appContext,
							AlertActivity.class);
					stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(stopIntent);
				}
			}
			
			// After any reminder, the alarm is re-armed for the nearest upcoming order with
			// actions 2.
			List<Order> mOrders = DataHelper.getOrders("actions = ? ", new String[]{String.valueOf(2)}, true);
			long time = Long.MAX_VALUE;
			long now;
			int newid = Integer.MAX_VALUE;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
			// 提前半小时提醒
			long aDay = 30 * 60 * 1000;
					
			now = System.currentTimeMillis();
			for (Order myOrder : mOrders) {
				if (myOrder.getActions() == 2) {
					try {
						// Launch times that fail to parse are skipped; only reminder times still
						// in the future compete for the earliest.
						long launchtime = dateFormat.parse(myOrder.getLaunch_time()).getTime() - aDay;
						if (launchtime - now > 0 && launchtime < time) {
							time = launchtime;
							newid = myOrder.getOrder_id();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if (newid != Integer.MAX_VALUE && time != Long.MAX_VALUE) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				Log.e("cc", (String)DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar));
				AlarmManager mAlarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
				Intent intent2 = new Intent();
				intent2.setAction("com.android.cd.didi.push.actions");
				intent2.putExtra("type", 6);
				intent2.putExtra("id", String.valueOf(newid));
				// Using app_name as the request code with FLAG_UPDATE_CURRENT means each new alarm
				// replaces the previous pending one, so at most one reminder is ever set.
				PendingIntent mIntent = PendingIntent.getBroadcast(appContext, R.string.app_name, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, mIntent);
			}
		}
	}

}
