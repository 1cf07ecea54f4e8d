/*
 * Groups the JSON keys, header names and fixed codes the app sends and reads, one nested class per
 * request or response kind, so code names PostConstant.Orders.RESPONSE_ORDER_INFO rather than a
 * literal string. The nested classes are non-static but hold only compile-time constants, so their
 * fields are reached through the class name without any instance.
 */
package com.android.cd.didiexpress.driver.apis;

public class PostConstant {

	/**
	 * A JSON content type with UTF-8, and the s_id and userid header names.
	 */
	public class PostBaseValue {
		public static final String CONTENT_TYPE = "application/json;charset=utf-8";
		public static final String HEADER_SID = "s_id";
		public static final String HEADER_UID = "userid";
	}

	/**
	 * These keys match the field names base.status and base.msg that ResponseHandler reads; there
	 * status 0 means failure and msg is passed to onFailure.
	 */
	public class BaseResponseConstant {

		/* TAG for all responses */

		public static final String RESPONSE_STATUS = "status";

		public static final String RESPONSE_MSG = "msg";

	}

	/**
	 * The password key passwd is the same one Login and ChangPassword send.
	 */
	public class Register {

		/*
		 * 用户注册
		 */

		/* key for request */
		public static final String REQUEST_PHONE = "phone";

		public static final String REQUEST_PASSWORD = "passwd";

		public static final String REQUEST_VALID_CODE = "valid_code";
		
		public static final String REQUEST_EMAIL = "email";

	}
	
	public class ValidCode {
		
		/*
		 * 获取短信验证码
		 */
		
		/* key for request */
		public static final String REQUEST_PHONE = "phone";
	}

	public class Login {
		
		/*
		 * 用户登陆
		 */
		
		/* key for request */
		public static final String REQUEST_PHONE = "phone";

		public static final String REQUEST_PASSWORD = "passwd";
	}

	/**
	 * The request key short takes string codes 1, 2 and 0; Orders uses the same key with the same
	 * numbers as ints.
	 */
	public class UserInfo {

		/*
		 * 获取用户信息
		 */
		public static final String REQUEST_TYPE = "short";

		public static final String REQUEST_TYPE_SHORT = "1";

		public static final String REQUEST_TYPE_TINY = "2";

		public static final String REQUEST_TYPE_FULL = "0";
	}

	public class UpdateUserInfo {

		public static final String REQUEST_TRUCK_NUM = "truck_num";

		public static final String REQUEST_TRUCK_LICENSE = "travel_license";

		public static final String REQUEST_DRIVE_LICENSE = "drive_license";

		public static final String REQUEST_OPERATION_LICENSE = "operation_license";

		public static final String REQUEST_TRUCK_AVATAR = "avatar";
		
		public static final String REQUEST_TRUCK_NAME = "name";

		public static final String REQUEST_TRUCK_PROVINCE = "province";

		public static final String REQUEST_TRUCK_CITY = "city_id";

		public static final String REQUEST_TRUCK_PROP = "truck_prop_id";

		public static final String REQUEST_TRUCK_CLASS = "truck_class_id";
		
		public static final String REQUEST_TRUCK_LENGTH = "truck_length_id";
		
		public static final String REQUEST_TRUCK_LOAD = "truck_load_id";
		
	}

	/**
	 * The type key takes REQUEST_COMMON (1) or REQUEST_WORKING (2).
	 */
	public class Position {

		public static final String REQUEST_LAT = "lat";
		
		public static final String REQUEST_LNG = "lng";

		public static final String REQUEST_TYPE = "type";

		public static final String REQUEST_ORDER_ID = "order_id";

		public static final int REQUEST_COMMON = 1;

		public static final int REQUEST_WORKING = 2;

	}

	/**
	 * The order key here is id, while ReturnObject, Ready and Accept use order_id, so the group
	 * must match the request.
	 */
	public class ReturnMoney {

		public static final String REQUEST_ORDER_ID = "id";

	}

	/**
	 * return_money is read as a JSON array by both ReturnMoneyParse and ReturnObjectParse.
	 */
	public class ReturnObject {

		public static final String REQUEST_ORDER_ID = "order_id";

		public static final String RESPONSE_RETURN_MONEY = "return_money";
	}

	/**
	 * NeedReturnMoneyParse reads this key from the reply despite its REQUEST_ prefix.
	 */
	public class NeedReturnMoney {

		public static final String REQUEST_NEED_RETURN = "need_return_money";
	}

	public class FINISHED_ORDER {
		public static final String REQUEST_FINISHED_ORDER = "finished_order";
	}

	public class ACCEPTED_ORDER {

		public static final String REQUEST_ACCEPT_ORDER = "accept_order";

	}

	public class WAITING_ORDER {
		public static final String REQUEST_WAITING_ORDER = "waiting_order";
	}

	/**
	 * order_info holds the array OrderListParser binds to List<Order>; a single order is named
	 * with key id.
	 */
	public class Orders {

		/*
		 * 获取运单列表
		 */

		/* key for request */
		public static final String REQUEST_TYPE = "short";

		/* key for response */

		public static final String RESPONSE_ORDER_INFO = "order_info";

		public static final int REQUEST_TYPE_FULL = 0;

		public static final int REQUEST_TYPE_SHORT = 1;

		public static final int REQUEST_TYPE_TINY = 2;

		public static final String REQUEST_ORDER_ID = "id";
	}

	public class Glory {
		public static final String REQUEST_GLORY = "glory";
	}

	/**
	 * Sends passwd with passwd_code and phone, unlike EditPassword, which sends the old password
	 * as passwd and the new one as new_passwd.
	 */
	public class ChangPassword {

		/*
		 * 修改密码
		 */

		/* key for request */

		public static final String REQUEST_PASSWORD = "passwd";

		public static final String REQUEST_CODE = "passwd_code";

		public static final String REQUEST_PHONE = "phone";
	}

	public class EditPassword {

		/*
		 * 修改密码
		 */

		/* key for request */

		public static final String REQUEST_PASSWORD = "new_passwd";

		public static final String REQUEST_PRE_PASSWORD = "passwd";

	}

	public class Ready {

		public static final String REQUEST_ORDER_ID = "order_id";

		public static final String REQUEST_ARRIVE_TIME = "arrive_time";

	}

	public class Accept {

		public static final String REQUEST_ORDER_ID = "order_id";

	}

	public class UserStatus {
		/**
		 * The same text as the reply key status, but sent here as a request key with 1 to start
		 * and 0 to stop taking orders.
		 */
		public static final String REQUEST_USER_STATUS = "status";

		// 开启接单
		public static final int REQUEST_STATUS_ON = 1;

		// 停止接单
		public static final int REQUEST_STATUS_OFF = 0;
	}

	public class Version {

		/*
		 * 版本信息
		 */

		public static final String REQUEST_VERSION = "version";

	}

	public class BroadCast {

		/*
		 * 广播
		 */

		public static final String REQUEST_ID = "id";
	}

	public class FeedBack {

		/*
		 * 意见反馈
		 */

		/* key for request */
		public static final String REQUEST_CONTENT = "content";

	}

	/**
	 * SplashParse reads this key as the splash image URL.
	 */
	public class Splash {
		public static final String RESPONSE_ANDROID_IMAGE = "android_img";

	}

	public class AllBroadCast {

		/*
		 * 广播
		 */
		public static final String RESPONSE_BROADCAST = "all_broadcast";

		public static final String RESPONSE_CITY_ID = "city_id";

	}

	public class Pusher {

		/*
		 * pusher注册
		 */
		public static final String REQUEST_DEVICE_TYPE = "device_type";

		public static final String REQUEST_DEVICE_MODE = "device_model";

		public static final String REQUEST_USER_ID = "user_id";

		public static final String REQUEST_CHANEL_ID = "channel_id";

		public static final String REQUEST_DEVICE_NAME = "device_name";

		public static final String REQUEST_DEVICE_OS = "device_os";
		
		/**
		 * A value for a key rather than a key, unlike the other members of this group.
		 */
		public static final String REQUEST_DEVICE_ANDROID = "3";

	}

	/**
	 * order_type takes the status_ codes; rescue_id is the reply key PlaceRescueParse reads.
	 */
	public class PlaceRescue {

		public static final String REQUEST_RESCUE_TYPE = "order_type";
		
		public static final int status_pull = 1;
		
		public static final int status_fix = 2;
		
		public static final int status_tyer = 3;

		public static final int status_electricity = 2;
		
		public static final int status_oil = 2;
		
		public static final int status_water = 2;
		
		public static final String REQUEST_ADDRESS = "address";

		public static final String REQUEST_LAT = "lat";

		public static final String REQUEST_LNG = "lng";
		
		public static final String REQUEST_CIRCLE_ID = "circle_id";
		
		public static final String REQUEST_CONTY_ID = "county_id";
		
		public static final String REQUEST_CITY_ID = "city_id";
		
		public static final String RESPONSE_ID = "rescue_id";
		
	}

}
