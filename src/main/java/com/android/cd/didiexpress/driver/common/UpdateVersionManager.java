/*
 * Offers an app update through a dialog and, if the user accepts, downloads the APK in the
 * background and hands it to the package installer. showUpdateDialog only builds the two-button
 * dialog, and its update button passes the same context and URL to doUpdateVersion.
 * doUpdateVersion posts an ongoing notification, starts an asynchronous GET that writes to a fixed
 * file under the application cache path, and then rewrites that one notification from the response
 * callbacks.
 */
package com.android.cd.didiexpress.driver.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class UpdateVersionManager {

	public static void showUpdateDialog(Context context, String url, String content){
		final GeneralDialog dialog = DialogFactory.createGeneralDialog(context, context.getString(R.string.update_version_context) + "\n" + content);
		dialog.setRightBtn(context.getString(R.string.update_version_btn_update), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismiss first, then start the download; doUpdateVersion returns at once because
				// the request runs asynchronously.
				doUpdateVersion(context, url);
			}
		});
		
		dialog.setLeftBtn(context.getString(R.string.settings_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	public static void doUpdateVersion(Context context, String url){
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setOngoing(true).
				setContentTitle(context.getString(R.string.app_name))
				.setContentText("正在下载")
				.setSmallIcon(R.drawable.ic_launcher);
		// Max 0 and progress 0 with indeterminate true show a spinning bar, since onProgress below
		// never reports real progress.
		builder.setProgress(0, 0, true);
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon resource id doubles as the notification id, so the later notify calls replace
		// this notification instead of adding new ones.
		manager.notify(R.drawable.ic_launcher, builder.build());
		
		AsyncHttpClient client = DidiApplication.getHttpClient();
		client.get(url, new FileAsyncHttpResponseHandler(new File(DidiApplication.getCachePath() + "/didi.apk")) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Clearing the bar and the ongoing flag lets the user dismiss the failure notice.
				builder.setContentText("下载失败").setProgress(0, 0, false).setOngoing(false);
				manager.notify(R.drawable.ic_launcher, builder.build());
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				//下载完毕后，变换通知形式
				if (file.exists()) {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				    // The installer opens immediately, and the same intent is wrapped in a
				    // PendingIntent so that tapping the finished notification reopens it;
				    // auto-cancel removes the notification on that tap.
				    context.startActivity(intent);
				    PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				    builder.setContentText("下载完成")
				    .setProgress(0, 0, false)
					.setOngoing(false).setContentIntent(pi).setAutoCancel(true);
				    manager.notify(R.drawable.ic_launcher, builder.build());
				}
			}
			
		});
	}
}
