/*
 * Parses the "user_info" object of a JSON response into a UserInfo, writes it to the local user
 * table, records the phone in the application, and keeps a local copy of the avatar image.
 * handleParse decodes the nested object through getType and then calls handleInsert before
 * returning. The avatar's file name, meaning the text after its last slash, is kept in default
 * shared preferences under "user_photo_path". A later call with the same name therefore skips both
 * the file check and the download.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.PhotoSelectionTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.database.DatabaseConstant;
import com.android.cd.didiexpress.driver.database.DidiDatabase;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class UserInfoParser extends BaseParseMethod<UserInfo>{

	@Override
	public UserInfo handleParse(String data) {
		Gson json = new Gson();
		// The "user_info" value first comes back as a generic map, so it is turned back into JSON
		// and decoded a second time as UserInfo.
		UserInfo user = json.fromJson(json.toJson(json.fromJson(data, StringMap.class).get("user_info")), getType());
		handleInsert(user);
		return user;
	}

	@Override
	public void handleInsert(UserInfo user) {
		// 数据库
		ContentValues values = Utils.generateContentValues(user);
		// Whether a row for this phone already exists decides between update and insert. The
		// update passes no selection.
		UserInfo storedUser = DataHelper.getUserInfo(user.getPhone());
		DidiDatabase db = DidiApplication.getDatabase();
		if (storedUser != null) {
			// update
			db.updateDatas(DatabaseConstant.Table_User_Info.table_name, values, null, null);
		} else {
			// insert
			db.insertDatas(DatabaseConstant.Table_User_Info.table_name, values);
		}
		
		// A null or empty phone leaves the application's stored phone as it was.
		if (user.getPhone() != null && !"".equals(user.getPhone())) {
			DidiApplication.setPhone(user.getPhone());
		}
		
		// 头像
		if (user.getAvatar() == null || "".equals(user.getAvatar())) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
		// An avatar with no slash returns before any file work.
		int index = user.getAvatar().lastIndexOf("/");
		if (index == -1) {
			return;
		}
		final String path = user.getAvatar().substring(user.getAvatar().lastIndexOf("/") + 1);
		String savedName = prefs.getString("user_photo_path", "");
		// Example: avatar ".../img/face.jpg" gives path "face.jpg". If the saved name differs, the
		// code looks for NEW_PHOTO_DIR_PATH + "/face.jpg". It downloads only when that file is
		// absent.
		if (!savedName.equals(path)) {
			String abPath = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + path;
			File file = new File(abPath);
			if (!file.exists()) {
				PhotoSelectionTools.pathForNewCameraPhoto(path);
				DidiApplication.getHttpClient().get(user.getAvatar(),
						new FileAsyncHttpResponseHandler(new File(PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + path)) {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						// The name is saved only after a successful download, so a failed download
						// leaves the stored name unchanged.
						prefs.edit().putString("user_photo_path", path).commit();
					}
				});
			} else {
				// The file is already on disk, so only the stored name is brought up to date.
				prefs.edit().putString("user_photo_path", path).commit();
			}
		} 
	}

	@Override
	public Type getType() {
		// The anonymous TypeToken subclass captures UserInfo as Gson's target type.
		return new TypeToken<UserInfo>() {}.getType();
	}
	
}
