/*
 * Holds a driver's profile as a mutable Serializable bean: contact and location fields, truck
 * description and licence fields, counters and a rating, plus two int status codes. Each getter
 * and setter stores or returns its field unchanged, with no validation or conversion.
 * UserInfoConstant groups the int codes that getStatus and getVerify_status are compared against,
 * along with one string constant.
 */
package com.android.cd.didiexpress.driver.objects;

import java.io.Serializable;

/**
 * Being Serializable lets a whole profile be written or passed as one object, and every field is a
 * String, float or int, so all of them serialize with it.
 */
public class UserInfo implements Serializable {
	private String phone;
	private String name;
	private String city;
	private String province;
	private String truck_class;
    /**
     * truck_sub_class is public as well as having accessors, so callers can also read and write it
     * directly without going through setTruck_sub_class.
     */
    public String truck_sub_class;
	private String truck_prop;
	private String truck_num;
	private String gd_key;
    private String email;
	private String avatar;
	private String truck_load;
	private String travel_license;
	private String drive_license;
    private String operation_license;
    /**
     * buy_time is public too, so it can likewise be changed without calling setBuy_time.
     */
    public String buy_time;

    /**
     * Both lengths start at 0.0f, and their setters store any value as given, with no check of one
     * against the other.
     */
    private float truck_max_length;
    private float truck_min_length;

    /**
     * cancel_num, trucker_rating and complaint_num start at zero until a setter runs.
     */
    private int cancel_num;
    private float trucker_rating;
    private int complaint_num;
    private String remark;

	/**
	 * Both codes start at -1, which matches none of the values in UserInfoConstant (0 and 1 for
	 * status, 1 to 6 for verify_status), so an object that was never filled can be told apart from
	 * one holding a real code.
	 */
	private int status = -1;
	private int verify_status = -1;
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
	public String getTruck_class() {
		return truck_class;
	}
	public void setTruck_class(String truck_class) {
		this.truck_class = truck_class;
	}
	public String getTruck_load() {
		return truck_load;
	}
	public void setTruck_load(String truck_load) {
		this.truck_load = truck_load;
	}
	public String getTruck_prop() {
		return truck_prop;
	}
	public void setTruck_prop(String truck_prop) {
		this.truck_prop = truck_prop;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTruck_num() {
		return truck_num;
	}
	public void setTruck_num(String truck_num) {
		this.truck_num = truck_num;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getGd_key() {
		return gd_key;
	}
	public void setGd_key(String gd_key) {
		this.gd_key = gd_key;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTravel_license() {
		return travel_license;
	}
	public void setTravel_license(String travel_license) {
		this.travel_license = travel_license;
	}
	public String getDrive_license() {
		return drive_license;
	}
	public void setDrive_license(String drive_license) {
		this.drive_license = drive_license;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getVerify_status() {
		return verify_status;
	}
	public void setVerify_status(int verify_status) {
		this.verify_status = verify_status;
	}

    public float getTruck_max_length() {
        return truck_max_length;
    }

    public void setTruck_max_length(float truck_max_length) {
        this.truck_max_length = truck_max_length;
    }

    public float getTruck_min_length() {
        return truck_min_length;
    }

    public void setTruck_min_length(float truck_min_length) {
        this.truck_min_length = truck_min_length;
    }

    public String getOperation_license() {
        return operation_license;
    }

    public void setOperation_license(String operation_license) {
        this.operation_license = operation_license;
    }

    /**
     * The inner class is not static, but its members are compile-time constants, so code reads
     * them as UserInfo.UserInfoConstant.status_on without any instance; status_on and status_off
     * pair with getStatus, and the verify_ codes pair with getVerify_status.
     */
    public class UserInfoConstant{
		public static final int status_on = 1;
		public static final int status_off = 0;
		
		public static final int verify_need_complete = 1;
		public static final int verify_status_unverify = 2;
		public static final int verify_status_verifying = 3;
		public static final int verify_status_success = 4;
		public static final int verify_status_fail = 5;
        public static final int verify_status_frozen = 6;
		public static final String user_info = "user_info";
	}

    public int getCancel_num() {
        return cancel_num;
    }

    public void setCancel_num(int cancel_num) {
        this.cancel_num = cancel_num;
    }

    public float getTrucker_rating() {
        return trucker_rating;
    }

    public void setTrucker_rating(float trucker_rating) {
        this.trucker_rating = trucker_rating;
    }

    public int getComplaint_num() {
        return complaint_num;
    }

    public void setComplaint_num(int complaint_num) {
        this.complaint_num = complaint_num;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public void setBuy_time(String buy_time) {
        this.buy_time = buy_time;
    }

    public String getTruck_sub_class() {
        return truck_sub_class;
    }

    public void setTruck_sub_class(String truck_sub_class) {
        this.truck_sub_class = truck_sub_class;
    }
}
