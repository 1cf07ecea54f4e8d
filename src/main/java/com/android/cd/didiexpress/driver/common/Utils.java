/*
 * Static helpers shared across the app: reflection from a bean into ContentValues, flags and
 * session keys in the default SharedPreferences, MD5 hex digests, display strings for orders,
 * dates and ratings, login-screen restarts, HMAC-SHA1 signing, tag extraction and launch-time
 * ordering. The MD5 methods share one static MessageDigest created in the static initializer, and
 * each call ends with digest(), which resets it for the next call. The clear methods erase
 * overlapping subsets of the same preference keys, and the two user clears also reset the
 * application's cached UID and cookies.
 */
package com.android.cd.didiexpress.driver.common;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.TypedValue;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.LoginActivity;
import com.android.cd.didiexpress.driver.objects.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	/**
	 * Walks only the fields declared directly on the bean's class, not inherited ones, calls the
	 * public getter "get" plus the capitalized field name, and stores the value under the field
	 * name. Only String, int and float fields are copied: strings are skipped when null or empty,
	 * and numbers when 0 or -1, so those values mean unset. For example, float price 12.5 gives
	 * put("price", 12.5f), while int count 0 is omitted. A field with no matching getter is logged
	 * and skipped.
	 */
	public static ContentValues generateContentValues(Object bean) {
        // 获得该类的 Class
        Class clazz = bean.getClass();

        // 用于保存获得的值
        ContentValues values = new ContentValues();
        // 获得所定义的字段
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {

            try {
                String name = field.getName();
                //和get  method的默认命名结合获取相应的方法名称
                Method method = clazz.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                Object object = method.invoke(bean);
                System.out.println(name + ":" + object);
                
                if ( field.getGenericType().toString().equals("class java.lang.String")) { // 如果type是类类型，则前面包含"class "，后面跟类名
                	if(object != null && !"".equals(object.toString())){
                		values.put(name, object.toString());
                	}
                }else if(field.getGenericType().toString().equals("int")){
                	// A primitive int getter's result arrives boxed from invoke, hence the Integer
                	// cast; boxed Integer fields report "class java.lang.Integer" and are not
                	// copied.
                	if( ((Integer)object).intValue() != -1 && ((Integer)object).intValue() != 0)
                		values.put(name, ((Integer)object).intValue());
                } else if( field.getGenericType().toString().equals("float")){
                	if(((Float) object).floatValue() != -1f && ((Float) object).floatValue() != 0f)
                		values.put(name, ((Float) object).floatValue());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return values;
    }
	
	/**
	 * True only when the stored flag equals "ok" ignoring case; a missing key defaults to "" and
	 * gives false.
	 */
	public static boolean hasBind(Context context){
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String flag = mSettings.getString("bind_flag", "");
		return "ok".equalsIgnoreCase(flag);
	}
	
	/**
	 * Stores "ok" or "not"; commit writes synchronously before returning.
	 */
	public static void setBind(Context context, boolean flag){
		String string = "not";
		if(flag)
			string = "ok";
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("bind_flag", string);
		editor.commit();
	}
	
	public static String getUID(){
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
		// Null when no user id was stored or after a clear method removed it.
		return mSettings.getString("userid", null);
	}
	
	public static void setUID(String userid){
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(DidiApplication.getContext());
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("userid", userid);
		editor.commit();
	}
	
	// 计算文件用到的类
    protected static MessageDigest messagedigest = null;
    static {
        // If MD5 is unavailable the exception is swallowed and the shared digest stays null.
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
        }
    }

	/**
	 * 计算文件md5
	 * @param file
	 * @return
	 */
	public static String getFileMD5String(String file){
        String result = null;
        FileInputStream in = null;
        try {
        	File f = new File(file);
            in = new FileInputStream(f);
            FileChannel ch = in.getChannel();
            // The whole file is mapped read-only from offset 0 for its current length and fed to
            // the digest in one update; any IOException is swallowed, so the method returns null.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length());
            messagedigest.update(byteBuffer);
            result = bufferToHex(messagedigest.digest());
        } catch (IOException ex) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }
	
	/**
	 * 计算md5
	 * @param s
	 * @return
	 */
	public static String getMD5String(String s){
		// getBytes uses the platform default charset, so non-ASCII text hashes according to that
		// charset.
		return getMD5String(s.getBytes());
	}
	
	/**
	 * 计算md5
	 * @param bytes
	 * @return
	 */
	public static String getMD5String(byte[] bytes) {
        messagedigest.update(bytes);
        return bufferToHex(messagedigest.digest());
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start offset and n the byte count; the buffer is presized to two characters per
     * byte, so a 16-byte MD5 becomes 32 lowercase hex characters.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // High nibble first; masking with 0xf0 before the shift keeps negative bytes in range,
        // e.g. (byte)0xA5 gives 'a' then '5'.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            
            
    /**
     * 获取手机相关信息，设备名
     * @return
     */
   	public static String getDeviceName(){
           return Build.PRODUCT;
       }

    /**
     * 获取系统版本号
     * @return
     */
    public static String getDeviceModel(){
        return android.os.Build.VERSION.RELEASE;
    }
    /**
     *  获取主板名
     * @return
     */
    public static String getDeviceProduct(){
       return Build.BOARD;
    }
    
	/**
	 * 数组变成","分割的字符串
	 * @param ids
	 * @return
	 */
	public static String getIds(String[] ids){
		// Joins with commas and no trailing separator, e.g. {"a","b"} gives "a,b"; an empty array
		// gives "", and null elements appear as "null".
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<ids.length; i++){
			if(i==0)
				sb.append(ids[i]);
			else
				sb.append("," + ids[i]);
		}
		return sb.toString();
	}
	
	public static String getIds(List<String> ids){
		// Same joining as the array overload, for list order.
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<ids.size(); i++){
			if(i==0)
				sb.append(ids.get(i));
			else
				sb.append("," + ids.get(i));
		}
		return sb.toString();
	}
	
	/**
	 * 满意度string
	 * @param rating
	 * @return
	 */
	public static String getFeedbackString(float rating){
		String feedback = "";
		 String[] str = { "未评价", "很不满意", "不满意", "一般", "满意",  "非常满意" };

         // Buckets: exactly 0 maps to the first label, (0,1] to the second, and so on up to (4,5]
         // for the last, e.g. 3.5 picks index 4; negative values, values above 5 and NaN return
         // "".
         if (rating == 0) {
             feedback = str[0];
         }else if (rating > 0 && rating <= 1) {
             feedback = str[1];
         } else if (rating > 1 && rating <= 2) {
             feedback = str[2];
         } else if (rating > 2 && rating <= 3) {
             feedback = str[3];
         } else if (rating > 3 && rating <= 4) {
             feedback = str[4];
         } else if (rating > 4 && rating <= 5) {
             feedback = str[5];
         }
         
         return feedback;
	}
	
	/**
	 * 发车时间的解析
	 * 2014-12-06 09:21:05
	 * @param time
	 * @return
	 */
	public static String getDateString(String time){
		String retStr = "0月0日 00:00"; 
		// Parts are not parsed as numbers, so "2014-12-06 09:21:05" yields month "12", day "06"
		// and "09:21" with leading zeros kept; any input without exactly a two-part date/time
		// split, three date parts and three time parts returns the placeholder.
		if(!TextUtils.isEmpty(time)){
			String[] dayAndtime = time.split(" ");
			if(dayAndtime.length == 2){
				String[] day = dayAndtime[0].split("-");
				String[] hourandmin = dayAndtime[1].split(":");
				if(day.length == 3 && hourandmin.length == 3){
					retStr = day[1] + "月" + day[2] + "日"+ " " + hourandmin[0] + ":" + hourandmin[1];
				}
			}
		}
		return retStr;
	}
	
	/**
	 * 订单额外信息的获取
	 * @param order
	 * @return
	 */
	public static String getOrderOtherString(Order order){
		// Each extra adds the separator only when text already precedes it; e.g. follower 2,
		// carry_on 1, upstair 3 without elevator and no remark gives "跟车2人、上货、上3楼 (无电梯)".
		StringBuilder sb = new StringBuilder();
		if(order.getFollower() > 0){
			sb.append("跟车" + order.getFollower()+"人");
		}
		if(order.getCarry_on() == 1){
			if(sb.length() > 0)
				sb.append("、");			
			sb.append("上货");
		}
		if(order.getCarry_down() == 1){
			if(sb.length() > 0)
				sb.append("、");
			sb.append("下货");
		}
		if(order.getUpstair() > 0){
			if(sb.length() > 0)
				sb.append("、");
			sb.append("上" + order.getUpstair() + "楼 ");
			if(order.getElevator() == 1)
				sb.append("(有电梯)");
			else
				sb.append("(无电梯)");
		}
		if(order.getRemark() != null){
			if(sb.length() > 0)
				sb.append("、");
			sb.append(order.getRemark());
		}	
		return sb.toString();
	}
	
	/**
	 * 设置spanString尺寸
	 * @param s
	 * @param size
	 * @param start
	 * @param end
	 * @return
	 */
	public static SpannableString setSpanStringSize(Context context, String s, int size, int start, int end){
		SpannableString spanString = new SpannableString(s);
		// The size is reduced by 8 before the dp-to-px conversion; e.g. size 24 at density 2.0
		// gives 16dp, which is 32px. start and end must lie within s for setSpan.
		int pixSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size - 8, context.getResources().getDisplayMetrics());
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(pixSize);
		spanString.setSpan(span,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * 初始化开启登录界面
	 * @param context
	 */
	public static void startAuthActivity(Context context){
		 // makeRestartActivityTask clears the existing task and starts the login screen as its new
		 // root, so back cannot return to earlier screens.
		 Intent intent = Intent.makeRestartActivityTask( new ComponentName(context, LoginActivity.class));
		 context.startActivity(intent);
	}
	 
	public static void startAuthActivityLogout(Context context){
		Intent intent = Intent.makeRestartActivityTask( new ComponentName(context, LoginActivity.class));
		// The "logout" extra is the only thing that sets this apart from startAuthActivity.
		intent.putExtra("logout", true);
		context.startActivity(intent);
	}
	
	/**
	 * 清除用户信息
	 */
	public static void clearUserInfo(){
		// Putting null removes each key; phone and password are cleared here too, unlike
		// clearUserInfowithoutPhone.
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(DidiApplication.getContext());
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("user_phone",null);
		editor.putString("user_password",null);
		editor.putString("user_photo_path", null);
		editor.putString("user_drivers_path", null);
		editor.putString("user_driving_path", null);
		editor.putString("user_operate_path", null);
		
		editor.putString("userid", null);
		editor.putString("SERVICE_TaskCode", null);
		editor.putString("SERVICE_VehicleCode", null);
		editor.commit();
		// After the stored keys, the application's in-memory UID and cookies are also reset.
		DidiApplication.setUID(null);
		DidiApplication.clearCookie();
	}
	
	public static void clearRescueInfo(){
		// Removes only the two SERVICE code keys; clearServiceInfos also sets the task status to
		// -1.
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(DidiApplication.getContext());
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("SERVICE_TaskCode", null);
		editor.putString("SERVICE_VehicleCode", null);
		editor.commit();
	}
	
	public static void clearUserInfowithoutPhone(){
		// Keeps user_phone and user_password, so those values stay stored; all other keys match
		// clearUserInfo.
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(DidiApplication.getContext());
		SharedPreferences.Editor editor = mSettings.edit();		
		editor.putString("user_photo_path", null);
		editor.putString("user_drivers_path", null);
		editor.putString("user_driving_path", null);
		editor.putString("user_operate_path", null);
		
		editor.putString("userid", null);
		editor.putString("SERVICE_TaskCode", null);
		editor.putString("SERVICE_VehicleCode", null);
		editor.commit();
		//清除缓存
		DidiApplication.setUID(null);
		DidiApplication.clearCookie();
	}
	
	public static void clearServiceInfos(){
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(DidiApplication.getContext());
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("SERVICE_TaskCode", null);
		editor.putString("SERVICE_VehicleCode", null);
		// -1 is the value written here as the cleared task status.
		editor.putInt("SERVICE_Taskstatus", -1);
		editor.commit();
	}
	
	/**
	 * HmacSHA1签名，结果经Base64和URL编码
	 * @param key
	 * @param datas
	 * @return
	 */
	public static String hmac_sha1(String key, String datas) { 
         // The key and data are UTF-8 encoded; any exception returns "". Base64.DEFAULT appends a
         // newline, so for a 20-byte MAC the result is 28 characters plus "\n", which URL-encoding
         // turns into %0A along with any '+', '/' and '='.
         String reString = ""; 
         try
		 {
			byte[] keyBytes=key.getBytes("UTF-8"); 
			SecretKey secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretKey);
			byte[] dataBytes = datas.getBytes("UTF-8");
			reString=Base64.encodeToString(mac.doFinal(dataBytes), Base64.DEFAULT);
			reString = URLEncoder.encode(reString,"UTF-8");
		 }
         catch (Exception e)
		 {
		 }
         return reString;
	} 
	
	/**
	 * 秒数转为分钟
	 * @param seconds
	 * @return
	 */
	public static String getTime(long seconds){
		// Integer division truncates toward zero, e.g. 119 seconds gives "1".
		long minutes = seconds / 60;//秒转分钟
		return String.valueOf(minutes);
	}
	
	/**
	 * 当前时间
	 * @return
	 */
	public static String getCurrentDate(){
		// Formats in the device's default time zone.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sd.format(new Date());
	}
	
	/**
	 * 前后时间
	 * @param hours
	 * @return
	 */
	public static String getCurrentDate(int hours){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		// Negative hours give an earlier time, e.g. -2 yields two hours before now.
		calendar.add(Calendar.HOUR, hours);
		return sd.format(calendar.getTime());
	}
	
    public static String getProperty(String from, String elements) {
		// Uses the first opening and first closing tag, e.g. ("<a>x</a>", "a") gives "x"; a
		// missing tag gives null, and the closing tag must follow the opening one for substring to
		// succeed.
		int start = from.indexOf("<" + elements + ">");
		int end = from.indexOf("</" + elements + ">");
		int length = ("<" + elements + ">").length();
		if (start == -1 || end == -1)
			return null;
		return from.substring(start + length, end);
	}

	/**
	 * Compares launch times ("yyyy-MM-dd HH:mm:ss") newest first; one without a launch time
	 * comes last.
	 */
	public static int compareLaunchTimeNewestFirst(String a, String b) {
		// Empty values sort last: only a empty gives 1, only b empty gives -1, both empty give 0.
		if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
			return (TextUtils.isEmpty(a) ? 1 : 0) - (TextUtils.isEmpty(b) ? 1 : 0);
		}
		// The fixed-width, zero-padded format sorts lexicographically in time order, so reversing
		// the operands puts newer first; e.g. a "2014-12-06 …" and b "2014-12-07 …" give a
		// positive result.
		return b.compareTo(a);
	}
}
