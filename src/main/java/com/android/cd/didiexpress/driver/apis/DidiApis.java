/*
 * Static gateway from the driver app to three backends: a REST API reached through the shared
 * AsyncHttpClient, a SOAP task web service called with ksoap2, and an FTP server for file uploads.
 * Every REST call goes through doGetRequest or doPostRequest, which prefix a path with DOMAIN and
 * hand the reply to a ResponseHandler built with the caller's listener and, for typed results, a
 * parser class. The SOAP methods run on the application thread pool and call their listener from
 * that worker thread. doPostPlaceRescue and addTaskOrder first wait for one AMap location fix and
 * then build their request from it. The default SharedPreferences carry state between calls:
 * getTaskInfo reads SERVICE_TaskCode and stores SERVICE_VehicleCode, which getVehicleStatus and
 * getVehicleInfo then send, so getTaskInfo has to succeed before either of those has a vehicle
 * code.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.ThreadPool;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Rescue;
import com.android.cd.didiexpress.driver.objects.RescueLocation;
import com.android.cd.didiexpress.driver.objects.ServiceInfo;
import com.android.cd.didiexpress.driver.objects.ServiceLocation;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state: every field and method is static, so callers use it only as
 * DidiApis.method(...).
 */
public class DidiApis {
    /**
     * The host and port can be overridden through the JVM system properties didi.ftp.host and
     * didi.ftp.port; the port falls back to FTP.DEFAULT_PORT when the property is absent or not an
     * integer.
     */
    private static final String FTP_SERVER=System.getProperty("didi.ftp.host", "upload.driver-app.example");
    private static final int FTP_PORT=Integer.getInteger("didi.ftp.port", FTP.DEFAULT_PORT);
    private static final String FTP_NAME="ftp";
    private static final String FTP_PASS="";
    /**
     * Relative directory entered after login, so uploaded files are stored under it rather than in
     * the login directory.
     */
    private static final String FTP_DIRECTORY = "user_upload";

    /**
     * Base for every REST path below; each path starts and ends with a slash, so doGetRequest
     * builds, for example, DOMAIN + "/trucker/login/" with no separator of its own.
     */
    private static final String DOMAIN = System.getProperty("didi.api.domain", "http://api.driver-app.example");
    private static final String API_VALID_CODE = "/valid_code/";
    private static final String API_TRUCKER_REGISTER = "/trucker/register/";
    private static final String API_TRUCKER_LOGIN = "/trucker/login/";
    private static final String API_TRUCKER_USER_INFO = "/trucker/user_info/";
    private static final String API_TRUCKER_UPDATE_USER_INFO = "/trucker/update_user_info/";
    private static final String API_TRUCKER_REGISTER_FINNALIZED="/trucker/register_finalized/";
    private static final String API_TRUCKER_POSITION = "/trucker/position/";
    private static final String API_TRUCKER_RETURN_OBJECT = "/trucker/return_money_by_order/";
    private static final String API_TRUCKER_RETURN_MONEY_CODE = "/trucker/return_money_code/";
    /**
     * Still used by doGetReturnMoney, so removing the constant breaks that method.
     */
    @Deprecated
    private static final String API_TRUCKER_RETURN_MONEY = "/trucker/return_money/";
    private static final String API_TRUCKER_ALL = "/trucker/all/";
    private static final String API_TRUCKER_NEED_RETURN_MONEY = "/trucker/need_return_money/";
    private static final String API_TRUCKER_WIATING_ORDER = "/trucker/waiting_order/";
    private static final String API_TRUCKER_ACCEPT_ORDER = "/trucker/accept_order/";
    private static final String API_TRUCKER_FINISHED_ORDER = "/trucker/finished_order/";
    private static final String API_ORDER = "/order/";
    private static final String API_TRUCKER_GLORY = "/trucker/glory/";
    private static final String API_TRUCKER_CHANGE_PASSWORD = "/trucker/change_passwd/";
    private static final String API_TRUCKER_EDIT_PASSWORD = "/trucker/edit_passwd/";
    private static final String API_TRUCKER_READY = "/trucker/ready/";
    private static final String API_TRUCKER_ACCEPT = "/trucker/accept/";
    private static final String API_TRUCKER_PAY = "/trucker/pay/";
    private static final String API_TRUCKER_UPDATE_STATUES = "/trucker/update_status/";
    private static final String API_VERSION = "/trucker/version/";
    private static final String API_BROADCAST = "/broadcast/";
    private static final String API_TRUCKER_PUSHER = "/trucker/pusher/";
    private static final String API_FEEDBACK = "/trucker/feedback/";
    private static final String API_CONFIG = "/config/";
    private static final String API_TRUCKER_PAGE = "/trucker/hello_page/";
    private static final String API_TRUCKER_AllBROADCAST = "/trucker/all_broadcast/";

    /**
     * Rescue endpoints: place_rescue is sent as a POST, while current_rescue, rescue_point,
     * finish_rescue and cancel_rescue all go through doGetRequest.
     */
    private static final String API_PLACE_RESCUE="/trucker/place_rescue/";
    private static final String API_CURRENT_RESCUE="/trucker/current_rescue/";//获取当前救援车辆信息,如果有
    private static final String API_RESCUE_POINT="/trucker/rescue_point/";//获取救援点位置
    private static final String API_FINISH_RESCUE="/trucker/finish_rescue/";//完成救援
    private static final String API_CANCEL_RESCUE="/trucker/cancel_rescue/" ;//取消救援单
    
    
    
    /**
     * SOAP endpoint, overridable through didi.soap.url; it is used by addTaskOrder, getTaskInfo,
     * getVehicleStatus and getVehicleInfo.
     */
    private static final String WEB_SERVICES_URL = System.getProperty("didi.soap.url", "http://tasks.rescue-service.example/TaskInterface.asmx");
	/**
	 * Used both as the namespace of each SoapObject and, joined with the method name, as the
	 * SOAPAction, e.g. WEB_SERVICES_NAMESPACK + "GetTaskInfo".
	 */
	private static final String WEB_SERVICES_NAMESPACK = "http://tempuri.org/";
    
	/**
	 * Places a rescue order at the current position: it registers a one-shot AMap listener, and
	 * the POST is only built inside onLocationChanged(AMapLocation). The listener receives the
	 * parsed result through PlaceRescueParse. If no fix ever arrives, nothing is sent and the
	 * listener is never called.
	 */
	public static void doPostPlaceRescue(final int rescue_type,final ResponseHandler.RequestListenerWithObject<String> listener){
	      final LocationManagerProxy mAMapLocationManager=LocationManagerProxy.getInstance(DidiApplication.getContext());
          AMapLocationListener locationListener=new AMapLocationListener() {
  			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
	
			@Override
			public void onProviderEnabled(String provider) {
			}
	
			@Override
			public void onProviderDisabled(String provider) {
			}
	
			@Override
			public void onLocationChanged(Location location) {
			}
			
			// Only this AMap-specific callback does any work; the plain android.location overload
			// above stays empty.
			@Override
			public void onLocationChanged(AMapLocation location) {
				if(location!=null){
					// Six entries are added, so the initial capacity of 8 is enough.
					Map<String, Object> params=new HashMap<String,Object>(8);
					String address="";
					// The street address comes from the "desc" extra and defaults to "" when the
					// extras bundle or the key is missing, so the address parameter is never null
					// here.
					Bundle locBundle = location.getExtras();  
					if(locBundle!=null)
						address=locBundle.getString("desc", "");
					params.put("order_type", rescue_type);
					// The character 市 is removed from the city name before DataHelper maps it to
					// an id. The district name is passed unchanged for the county id.
					params.put("city_id",DataHelper.getCityId(location.getCity().replace("市", "")));
					params.put("county_id", DataHelper.getCountyId(location.getDistrict()));
					params.put("address", address);
					params.put("lat", location.getLatitude());
					params.put("lng", location.getLongitude());
					ResponseHandler<String> responseHandler=new ResponseHandler<String>(PlaceRescueParse.class,listener);
					doPostRequest(API_PLACE_RESCUE, params, responseHandler);
				}
				// Runs whether or not the location was null. The manager is unregistered and
				// destroyed after the first callback, so at most one request is posted per call.
				mAMapLocationManager.removeUpdates(this);
				mAMapLocationManager.destroy();
				}
			};
			// A NullPointerException thrown while registering is printed and swallowed; no request
			// is made and the listener receives no callback.
			try{
				// Network provider, a 500000 ms minimum interval and a 1 m minimum distance;
				// because the listener removes itself after its first fix, these values matter
				// only for how that first update is delivered.
				mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 500000L, 1, locationListener);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
	}
	/**
	 * Fetches the current rescue, if any, and parses it with RescueInfoParse into a Rescue for the
	 * listener. No query parameters are sent.
	 */
	public static void doGetRescue(ResponseHandler.RequestListenerWithObject<Rescue> listener){
		ResponseHandler<Rescue> responseHandler=new ResponseHandler<Rescue>(RescueInfoParse.class,listener);
		doGetRequest(API_CURRENT_RESCUE, null, responseHandler);
	}
	
	/**
	 * Fetches the rescue point location, parsed by RescueLocationParse into a RescueLocation.
	 */
	public static void doGetRescueLocation(ResponseHandler.RequestListenerWithObject<RescueLocation> listener){
		ResponseHandler<RescueLocation> responseHandler=new ResponseHandler<RescueLocation>(RescueLocationParse.class,listener);
		doGetRequest(API_RESCUE_POINT, null, responseHandler);
	}
	
	/**
	 * Completes rescue order id with the given rating, sent as GET parameters order_id and rating.
	 * The handler has no parser, so the listener only learns success or failure.
	 */
	public static void doGetFinishRescue(int id, int rating,ResponseHandler.RequestListener listener){
		ResponseHandler<Void> responseHandler=new ResponseHandler<Void>(listener);
		Map<String, Object> params=new HashMap<String, Object>(2);
		params.put("order_id", id);
		params.put("rating",rating);
		doGetRequest(API_FINISH_RESCUE, params, responseHandler);
	}
	
	/**
	 * Cancels the rescue whose id is stored under the preference rescue_id. When that key was
	 * never written, order_id is sent as -1.
	 */
	public static void doGetCancleRescue(ResponseHandler.RequestListener listener){
		ResponseHandler<Void> responseHandler=new ResponseHandler<Void>(listener);
		Map<String, Object> params=new HashMap<String, Object>(2);
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
		params.put("order_id",preferences.getInt("rescue_id",-1));
		doGetRequest(API_CANCEL_RESCUE, params, responseHandler);
	}
	
	/**
	 * Creates a task order on the SOAP service from one AMap fix plus the stored user profile. The
	 * listener gets the returned TaskCode on success, or an error text on failure. Both callbacks
	 * run on a thread-pool worker, not on the caller's thread.
	 */
	public static void addTaskOrder(final ResponseHandler.RequestListenerWithObject<String> listener){
		final LocationManagerProxy mAMapLocationManager = LocationManagerProxy
                .getInstance(DidiApplication.getContext());
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationChanged(final AMapLocation location) {
                // A null fix creates no job and produces no callback, but the manager is still
                // released below.
                if (location != null) {
                	// The ksoap2 call blocks, so it runs as a thread-pool job; the location is
                	// final so the job can read it after this callback returns.
                	DidiApplication.getmThreadPool().execute(new 
							ThreadPool.Job<Void>() {
								@Override
								public Void run() {
								 try{
	 								 final String METHOD_NAME = "AddTaskOrder"; 
	 								 SoapObject soap = new SoapObject(WEB_SERVICES_NAMESPACK,METHOD_NAME);
	 								 // The customer name, phone, licence plate, buy time and
	 								 // vehicle sub-class below all come from this UserInfo.
	 								 UserInfo userInfo=DataHelper.getUserInfo("");
	 								 String address="";
	                                 Bundle locBundle = location.getExtras();
		                                // Unlike doPostPlaceRescue, no default is given here, so
		                                // address can be null when the bundle lacks "desc".
		                                if(locBundle!=null)
		                                	address=locBundle.getString("desc");  
	 								 // The start time comes from Utils.getCurrentDate() and the
	 								 // end time from Utils.getCurrentDate(8); both are sent as
	 								 // strings in the service's property names.
	 								 soap.addProperty("planStartTime", Utils.getCurrentDate());
	 								 soap.addProperty("planEndTime",Utils.getCurrentDate(8));
	 								 soap.addProperty("customerName", userInfo.getName());
	 								 soap.addProperty("customerPhone", userInfo.getPhone());
	 								 soap.addProperty("vehicleLicense", userInfo.getTruck_num());
	 								 soap.addProperty("vehicleCode", "");
	 								 soap.addProperty("address", address);
	 								 // The coordinates are turned into strings by concatenating
	 								 // them with "", so they travel as text properties, not as
	 								 // SOAP doubles.
	 								 soap.addProperty("Lon", ""+location.getLongitude());
	 								 soap.addProperty("Lat", ""+location.getLatitude());
	 								 soap.addProperty("accidentDesc", "快车送货");
	 								 soap.addProperty("vehicleBuyDate", userInfo.getBuy_time());
	 								 soap.addProperty("vehicleType", userInfo.getTruck_sub_class());
	 								 // SOAP 1.1 envelope with dotNet set, which makes ksoap2 use
	 								 // the .NET style of serialisation the service expects.
	 								 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	 								 SoapEnvelope.VER11);
	 								 
	 								 envelope.setOutputSoapObject(soap);
	 								 envelope.dotNet = true;
	 								 HttpTransportSE ht = new HttpTransportSE(WEB_SERVICES_URL);
	 								 // A failing transport call reports the fixed failure text and
	 								 // returns at once, so the response parsing below only runs
	 								 // after a completed call.
	 								 try{
	 								 	ht.call(WEB_SERVICES_NAMESPACK + METHOD_NAME, envelope);
	 								 }catch(Exception e){
	 								 	listener.onFailure("一键下单异常");
	 								 	return null;
	 								 }
	 								 // The response is a single primitive whose text is read field
	 								 // by field with Utils.getProperty. For example, Result 1 with
	 								 // TaskCode T01 calls onSuccess("T01"); Result 0 passes
	 								 // ErrorMsg to onFailure.
	 								 SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
			
					               String json = sp.getValue().toString();
							        if(json!=null&&Integer.parseInt(Utils.getProperty(json, "Result"))==1)
							        	listener.onSuccess(Utils.getProperty(json, "TaskCode"));
							        else
							        	listener.onFailure(Utils.getProperty(json, "ErrorMsg"));
			                         System.out.println(json.toString());
			
															
		
	                            } catch (Exception e) {
	                            	listener.onFailure("一键下单异常");
	                            }
								
								return null;
								}

								@Override
								public void onJobDone(Void task) {}
                            });
                    }
    				// Runs for null and non-null fixes alike, so this listener handles exactly one
    				// callback.
    				mAMapLocationManager.removeUpdates(this);
					mAMapLocationManager.destroy();
                }
            };
            mAMapLocationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 500000L, 1,
                    locationListener);
	}
	
	/**
	 * Polls the SOAP service for the state of the task stored under SERVICE_TaskCode and passes
	 * the numeric State to the listener. As a side effect it saves StationVehicleCode under
	 * SERVICE_VehicleCode for getVehicleStatus and getVehicleInfo.
	 */
	public static void getTaskInfo(final ResponseHandler.RequestListenerWithObject<Integer> listener){
		DidiApplication.getmThreadPool().execute(new ThreadPool.Job<Void>() {
			
			@Override
			public void onJobDone(Void task) {
				
			}
			
			@Override
			public Void run() {
				 SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
				 final String METHOD_NAME = "GetTaskInfo"; 
				 SoapObject soap = new SoapObject(WEB_SERVICES_NAMESPACK,METHOD_NAME);
				 // When SERVICE_TaskCode was never stored, the default null is sent as taskNo.
				 soap.addProperty("taskNo", preferences.getString("SERVICE_TaskCode", null));
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				 SoapEnvelope.VER11);
				 				 
				 envelope.setOutputSoapObject(soap);
				 envelope.dotNet = true;
				 HttpTransportSE ht = new HttpTransportSE(WEB_SERVICES_URL);
				
				// These three exceptions are only printed and execution continues. bodyIn then
				// normally stays null, which leads to the failure branch below.
				try {
					ht.call(WEB_SERVICES_NAMESPACK + METHOD_NAME, envelope);
				} catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// bodyIn is the decoded response body; the fields are read from its toString form.
				SoapObject object=(SoapObject) envelope.bodyIn;
                System.out.println(object);
		        // The State text is parsed with Integer.parseInt, so a missing or non-numeric
		        // State throws out of run instead of calling onFailure.
		        if(object!=null)
		        	listener.onSuccess(Integer.parseInt(Utils.getProperty(object.toString(), "State")));
		        else
		        	listener.onFailure("获取救援状态失败");
		        // The vehicle code is saved only after the listener has returned, so code that
		        // reads SERVICE_VehicleCode synchronously inside onSuccess still sees the earlier
		        // value. commit writes the preference synchronously on this worker thread.
		        if(object!=null)
		        	preferences.edit().putString("SERVICE_VehicleCode",Utils.getProperty(object.toString(), "StationVehicleCode")).commit();
				return null;
			}
		});
	}
	
	/**
	 * Reads the live status of the vehicle stored under SERVICE_VehicleCode and maps it into a
	 * ServiceLocation. Unlike getTaskInfo, a null listener is allowed and the call then only logs
	 * the response.
	 */
	public static void getVehicleStatus(final ResponseHandler.RequestListenerWithObject<ServiceLocation> listener){
		DidiApplication.getmThreadPool().execute(new ThreadPool.Job<Void>() {
			
			@Override
			public void onJobDone(Void task) {
				
			}
			
			@Override
			public Void run() {
				 SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
				 final String METHOD_NAME = "GetVehicleStatus"; 
				 SoapObject soap = new SoapObject(WEB_SERVICES_NAMESPACK,METHOD_NAME);
				 // The vehicle code comes from getTaskInfo. Before that method has stored one,
				 // null is sent.
				 soap.addProperty("vehicleCode",preferences.getString("SERVICE_VehicleCode", null));
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				 SoapEnvelope.VER11);
				 				 
				 envelope.setOutputSoapObject(soap);
				 envelope.dotNet = true;
				 HttpTransportSE ht = new HttpTransportSE(WEB_SERVICES_URL);
				
				try {
					ht.call(WEB_SERVICES_NAMESPACK + METHOD_NAME, envelope);
				} catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				SoapObject object=(SoapObject) envelope.bodyIn;
                System.out.println(object);
		        // An empty body ends the job after the optional failure callback, so the field
		        // parsing below only runs when a response exists.
		        if(object==null){
		        	if(listener!=null)
		        	listener.onFailure("获取车辆状态失败");
		        	return null;
		        }

		        // All fields are copied as strings except Lon and Lat, which are parsed with
		        // Double.parseDouble; a missing or non-numeric coordinate throws before the
		        // listener is called.
		        ServiceLocation location=new ServiceLocation();
		        
		        location.setActiveState(Utils.getProperty(object.toString(), "ActiveState"));
		        location.setArea(Utils.getProperty(object.toString(), "Area"));
		        location.setVehicleCode(Utils.getProperty(object.toString(), "VehicleCode"));
		        location.setDateTime(Utils.getProperty(object.toString(), "DateTime"));
		        location.setProvince(Utils.getProperty(object.toString(), "Province"));
		        location.setCity(Utils.getProperty(object.toString(), "City"));
		        location.setSpeed(Utils.getProperty(object.toString(), "Speed"));
		        location.setGPSFlag(Utils.getProperty(object.toString(), "GPSFlag"));
		        location.setLon(Double.parseDouble(Utils.getProperty(object.toString(), "Lon")));
		        location.setLat(Double.parseDouble(Utils.getProperty(object.toString(), "Lat")));
		        
		        if(listener!=null)
		        listener.onSuccess(location);
		        	
				return null;
			}
		});
	}
	
	/**
	 * Fetches static data and service-period data for the stored vehicle code and maps it into a
	 * ServiceInfo; a null listener is allowed here too.
	 */
	public static void getVehicleInfo(final ResponseHandler.RequestListenerWithObject<ServiceInfo> listener){
		DidiApplication.getmThreadPool().execute(new ThreadPool.Job<Void>() {
			
			@Override
			public void onJobDone(Void task) {
				
			}
			
			@Override
			public Void run() {
				 SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(DidiApplication.getContext());
				 final String METHOD_NAME = "GetVehicleInfo"; 
				 SoapObject soap = new SoapObject(WEB_SERVICES_NAMESPACK,METHOD_NAME);
				 soap.addProperty("vehicleCode", preferences.getString("SERVICE_VehicleCode", null));
				 // This request uses a SOAP 1.0 envelope, while the other three SOAP calls use
				 // VER11.
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						 SoapEnvelope.VER10);
				 				 
				 envelope.setOutputSoapObject(soap);
				 envelope.dotNet = true;
				 HttpTransportSE ht = new HttpTransportSE(WEB_SERVICES_URL);
				
				try {
					ht.call(WEB_SERVICES_NAMESPACK + METHOD_NAME, envelope);
				} catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				SoapObject object=(SoapObject) envelope.bodyIn;
                System.out.println(object);
		        if(object==null){
		        	if(listener!=null)
		        	listener.onFailure("获取车辆信息失败");
		        	return null;
		        }
                ServiceInfo info=new ServiceInfo();
		        info.setVehicleCode(Utils.getProperty(object.toString(), "VehicleCode"));
		        // The service field SIM is stored as the mobile number; the Phone field at 404 is
		        // kept separately.
		        info.setMobile(Utils.getProperty(object.toString(), "SIM"));
		        info.setServiceEndDate(Utils.getProperty(object.toString(), "ServiceEndDate"));
		        info.setState(Utils.getProperty(object.toString(), "State"));
		        info.setServiceState(Utils.getProperty(object.toString(), "ServiceState"));
		        info.setServiceStartDate(Utils.getProperty(object.toString(), "ServiceStartDate"));
		        info.setDriver(Utils.getProperty(object.toString(), "Driver"));
		        info.setPhone(Utils.getProperty(object.toString(), "Phone"));
		        info.setStation(Utils.getProperty(object.toString(), "Station"));
		        if(listener!=null)
		        listener.onSuccess(info);
		        	
				return null;
			}
		});
	}
    /**
     * Registers a driver. The password is passed through Utils.getMD5String before sending, and
     * every value must be non-null because doPostRequest calls toString on each one.
     */
    public static void doPostRegister(String phone,String pass,String code,String mail,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String,Object>(4);
        params.put("phone",phone);
        params.put("passwd", Utils.getMD5String(pass));
        params.put("valid_code",code);
        params.put("email",mail);
        ResponseHandler<Void> responseHandler=new ResponseHandler<Void>(listener);
        doPostRequest(API_TRUCKER_REGISTER, params, responseHandler);
    }

    /**
     * Requests a validation code for the phone number; the reply carries no parsed object.
     */
    public static void doGetRequestValidCode(String phone,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String,Object>(1);
        params.put("phone",phone);
        doGetRequest(API_VALID_CODE, params, new ResponseHandler<Void>(listener));
    }

    /**
     * Logs in with the phone number and the password passed through Utils.getMD5String, so the raw
     * password is not put into the request.
     */
    public static void doPostLogin(String phone,String pass,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String,Object>(2);
        params.put("passwd", Utils.getMD5String(pass));
        params.put("phone",phone);
        ResponseHandler<Void> responseHandler=new ResponseHandler<Void>(listener);
        doPostRequest(API_TRUCKER_LOGIN, params, responseHandler);
    }

    /**
     * The number argument is sent under the key "short"; the reply is parsed by UserInfoParser.
     */
    public static void doGetUserInfo(String number,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(1);
        params.put("short",number);
        ResponseHandler<UserInfo> responseHandler=new ResponseHandler<UserInfo>(UserInfoParser.class,listener);
        doGetRequest(API_TRUCKER_USER_INFO,params,responseHandler);
    }

    /**
     * Only non-null arguments are added, so passing null leaves that profile field out of the
     * request. Several arguments are renamed on the way: load_id becomes truck_load_id, num
     * becomes truck_num and city becomes city_id.
     */
    public static void doPostUpdateUserInfo(String truck_class_id,String load_id,String prop_id,String length_id,String name,String num,String city,String avatar,
                                            String travel_license,String drive_license,String operation_license,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String,Object>(12);
        if(truck_class_id!=null)
        params.put("truck_class_id",truck_class_id);
        
        if(load_id!=null)
        params.put("truck_load_id",load_id);
        
        if(prop_id!=null)
        params.put("truck_prop_id",prop_id);
        
        if(length_id!=null)
        params.put("truck_length_id",length_id);
        
        if(name!=null)
        params.put("name", name);
        
        if(num!=null)
        params.put("truck_num",num);
        
        if(city!=null)
        params.put("city_id",city);
        
        if(avatar!=null)
        params.put("avatar",avatar);
        
        if(travel_license!=null)
        params.put("travel_license", travel_license);
        
        if(drive_license!=null)
        params.put("drive_license",drive_license);
        
        if(operation_license!=null)
        params.put("operation_license", operation_license);
        // No parser class is given, so the listener receives no typed result.
        doPostRequest(API_TRUCKER_UPDATE_USER_INFO,params,new ResponseHandler<Object>(listener));
    }
    
    /**
     * Sends the same optional fields with the same null rules as doPostUpdateUserInfo, but to the
     * register_finalized path.
     */
    public static void doPostRegisterFinalized(String truck_class_id,String load_id,String prop_id,String length_id,String name,String num,String city,String avatar,
            String travel_license,String drive_license,String operation_license,ResponseHandler.BaseRequestListener listener){
			Map<String,Object> params=new HashMap<String,Object>(12);
			if(truck_class_id!=null)
			params.put("truck_class_id",truck_class_id);
			
			if(load_id!=null)
			params.put("truck_load_id",load_id);
			
			if(prop_id!=null)
			params.put("truck_prop_id",prop_id);
			
			if(length_id!=null)
			params.put("truck_length_id",length_id);
			
			if(name!=null)
			params.put("name", name);
			
			if(num!=null)
			params.put("truck_num",num);
			
			if(city!=null)
			params.put("city_id",city);
			
			if(avatar!=null)
			params.put("avatar",avatar);
			
			if(travel_license!=null)
			params.put("travel_license", travel_license);
			
			if(drive_license!=null)
			params.put("drive_license",drive_license);
			
			if(operation_license!=null)
			params.put("operation_license", operation_license);
			doPostRequest(API_TRUCKER_REGISTER_FINNALIZED,params,new ResponseHandler<Object>(listener));
   }
    
    /**
     * In spite of its name, the position is sent with doGetRequest, so lat and lng go out as query
     * parameters.
     */
    public static void doPostPosition(int type,double lat,double lng,String order_id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String,Object>(10);
        params.put("type",type);
        params.put("lat",lat);
        params.put("lng",lng);
        // order_id is added only for REQUEST_WORKING; for other types it is left out even when it
        // is non-null.
        if(type==PostConstant.Position.REQUEST_WORKING)
        params.put("order_id",order_id);
        doGetRequest(API_TRUCKER_POSITION,params,new ResponseHandler<Object>(listener));
    }

    /**
     * Shortcut for a REQUEST_COMMON report, which never carries an order id.
     */
    public static void doPostPosition(double lat,double lng,ResponseHandler.RequestListener listener){
        doPostPosition(PostConstant.Position.REQUEST_COMMON,lat,lng,null,listener);
    }

    public static void doGetReturnMoneyCode(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_RETURN_MONEY_CODE,null,new ResponseHandler<>(ReturnMoneyCodeParse.class,listener));
    }

    /**
     * Uses the deprecated return_money path with the parameter id.
     */
    public static void doGetReturnMoney(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> map=new HashMap<String, Object>(1);
        map.put("id",id);
        doGetRequest(API_TRUCKER_RETURN_MONEY,map,new ResponseHandler<>(ReturnMoneyParse.class,listener));
    }

    /**
     * Uses the same return_money_by_order path as doGetReturnObject, but parses the reply with
     * ReturnMoneyParse instead of ReturnObjectParse.
     */
    public static void doGetReturnMoneyWithOrderId(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> map=new HashMap<String, Object>(1);
        map.put("order_id",id);
        doGetRequest(API_TRUCKER_RETURN_OBJECT,map,new ResponseHandler<>(ReturnMoneyParse.class,listener));
    }

    public static void doGetReturnObject(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> map=new HashMap<String, Object>(1);
        map.put("order_id",id);
        doGetRequest(API_TRUCKER_RETURN_OBJECT,map,new ResponseHandler<>(ReturnObjectParse.class,listener));
    }

    /**
     * The order and return-money getters below send no parameters; each one differs only in its
     * path and parser class.
     */
    public static void doGetAllOrderAndReturn(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_ALL,null,new ResponseHandler<>(AllOrderAndReturnMoneyParse.class,listener));
    }

    public static void doGetNeedRetrunMoney(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_NEED_RETURN_MONEY,null,new ResponseHandler<>(NeedReturnMoneyParse.class,listener));
    }

    public static void doGetAcceptedOrder(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_ACCEPT_ORDER,null,new ResponseHandler<>(AcceptedOrderParse.class,listener));
    }

    public static void doGetFinishedOrder(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_FINISHED_ORDER,null,new ResponseHandler<>(FinishedOrderParse.class,listener));
    }

    public static void doGetWatingOrder(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_WIATING_ORDER,null,new ResponseHandler<>(WaitingOrderParse.class,listener));
    }

     /**
      * type is sent under the key "short" next to the order id, and the reply goes through
      * OrderListParser.
      */
     public static void doGetOrderDetails(String id,int type,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(2);
        params.put("id",id);
        params.put("short",type);
        doGetRequest(API_ORDER,params,new ResponseHandler<>(OrderListParser.class,listener));
    }

    public static void doGetGlory(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_TRUCKER_GLORY,null,new ResponseHandler<>(GloryParse.class,listener));
    }

    /**
     * Resets the password for a phone number using a code sent as passwd_code; the new password is
     * passed through getMD5String.
     */
    public static void doPostChangPassword(String phone,String pass,String code,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(3);
        params.put("phone",phone);
        params.put("passwd", Utils.getMD5String(pass));
        params.put("passwd_code",code);
        doPostRequest(API_TRUCKER_CHANGE_PASSWORD,params,new ResponseHandler<Void>(listener));
    }

    /**
     * Both the old and the new password are passed through getMD5String before sending.
     */
    public static void doPostEditPassword(String prePass,String newPass,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(2);
        params.put("passwd", Utils.getMD5String(prePass));
        params.put("new_passwd",Utils.getMD5String(newPass));
        doPostRequest(API_TRUCKER_EDIT_PASSWORD,params,new ResponseHandler<Void>(listener));
    }

    /**
     * arrive_time is optional: a null time leaves the key out of the request.
     */
    public static void doGetReady(String id,String time,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(2);
        params.put("order_id",id);
        if(time!=null)
        params.put("arrive_time",time);
        doGetRequest(API_TRUCKER_READY,params,new ResponseHandler<Void>(listener));
    }
    
    //接单
    public static void doGetAccept(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(2);
        params.put("order_id",id);
        doGetRequest(API_TRUCKER_ACCEPT,params,new ResponseHandler<Void>(listener));
    }
    
    //收款
    public static void doGetPayOrder(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(2);
        params.put("order_id",id);
        doGetRequest(API_TRUCKER_PAY,params,new ResponseHandler<Void>(listener));
    }
    
    /**
     * The status change goes through doGetRequest despite the "Post" name.
     */
    public static void doPostUserStatus(int status,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(1);
        params.put("status",status);
        doGetRequest(API_TRUCKER_UPDATE_STATUES,params,new ResponseHandler<Void>(listener));
    }

    public static void doGetVersion(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_VERSION,null,new ResponseHandler<>(VersionParse.class,listener));
    }

    public static void doGetBroadcast(String id,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(1);
        params.put("id",id);
        doGetRequest(API_BROADCAST,params,new ResponseHandler<>(BroadcastParse.class,listener));
    }

    /**
     * Registers this device for push messages. device_type is always the string "3", and the
     * request is sent through doGetRequest.
     */
    public static void doPostPusherInfo(String userId,String chanelId,String os,String model,String name,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(5);
        params.put("channel_id",chanelId);
        params.put("user_id",userId);
        params.put("device_os",os);
        params.put("device_model",model);
        params.put("device_name",name);
        params.put("device_type","3");
        doGetRequest(API_TRUCKER_PUSHER,params,new ResponseHandler<Void>(listener));
    }

    public static void doPostFeedBack(String content,ResponseHandler.BaseRequestListener listener){
        Map<String,Object> params=new HashMap<String, Object>(1);
        params.put("content",content);
        doPostRequest(API_FEEDBACK,params,new ResponseHandler<Void>(listener));
    }

    public static void doGetConfig(ResponseHandler.BaseRequestListener listener){
        doGetRequest(API_CONFIG,null,new ResponseHandler<>(ConfigParse.class,listener));
    }
    
     public static void doGetSplashInfo(ResponseHandler.BaseRequestListener listener){
    	 doGetRequest(API_TRUCKER_PAGE, null, new ResponseHandler<>(SplashParse.class,listener));
     }

    /**
     * Converts each map value with toString into a form parameter and posts the form to DOMAIN +
     * api. A null map sends an empty form; a null value inside the map throws a
     * NullPointerException, so callers only put non-null values.
     */
    private static <T> void doPostRequest(String api,Map<String,Object> map,ResponseHandler<T> responseHandler){
        AsyncHttpClient client=DidiApplication.getHttpClient();
        String url=DOMAIN+api;
        // The full URL is printed to standard output on every call.
        System.out.println(url);
        RequestParams params=new RequestParams();
        if(map!=null){
            Set<String> keys=map.keySet();
            for(String key:keys){
                params.add(key,map.get(key).toString());
            }
        }
        client.post(url,params,responseHandler);
    }

    /**
     * Same as doPostRequest but as a GET with query parameters. Entries whose value is null are
     * skipped, e.g. {order_id: "5", arrive_time: null} sends only order_id=5.
     */
    private static <T> void doGetRequest(String api,Map<String,Object> map,ResponseHandler<T> responseHandler){
        AsyncHttpClient client=DidiApplication.getHttpClient();
        String url=DOMAIN+api;
        System.out.println(url);
        RequestParams params=new RequestParams();
        if(map!=null){
        	Set<String> keys=map.keySet();
        	for(String key:keys){
				if(map.get(key)!=null)
					params.add(key, map.get(key).toString());
        		}
        }
        client.get(url,params,responseHandler);
    }
    
    /**
     * Uploads the local file at path to the FTP directory under the given name and returns true
     * when the file is there afterwards. It skips the upload when a remote file of the same size
     * exists, and resumes when the remote copy is shorter. Any IOException, a bad reply or a
     * missing local file gives false.
     */
    public static boolean upLoadtoFTP(String name, String path) {

        boolean flag = false;
        FTPClient ftpClient = new FTPClient();
        FileInputStream fileIn = null;

        try {
            // 1.连接
            ftpClient.connect(FTP_SERVER, FTP_PORT);
            // 2.登录
            ftpClient.login(FTP_NAME, FTP_PASS);
            // 3.设置存储路径
            ftpClient.changeWorkingDirectory(FTP_DIRECTORY);
            // 4.设置缓冲区大小
            ftpClient.setBufferSize(1024);
            // 5.设置编码
            ftpClient.setControlEncoding("UTF-8");
            // 6.设置传输模式
            ftpClient.enterLocalPassiveMode();
            // 7.设置传输类型为二进制
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // 8.得到响应码
            int reply = ftpClient.getReplyCode();
            // getReplyCode reflects the last command sent, the binary file-type switch, so a
            // rejected setup step is caught here and the method returns false after disconnecting.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                return flag;
            }
            // 9.开始上传
            File targetFile = new File(path);
            // A missing local file skips the upload but still logs out, and the method returns
            // false.
            if (targetFile.exists()) {
                fileIn = new FileInputStream(targetFile);
                // 看看是否有同名的文件
                FTPFile[] files = ftpClient.listFiles(name);
                if (files.length == 1) {
                    FTPFile ftpFile = files[0];
                    // An equal size is taken as the file already being uploaded, so true is
                    // returned without sending any data.
                    if (ftpFile.getSize() == targetFile.length()) {
                        // 文件名重复且大小跟ftp上一样,视为重复的
                        flag = true;
                    } else if (ftpFile.getSize() < targetFile.length()) {
                        // 在服务器上文件小于本地文件，视为上传不完全，实行续传
                        ftpClient.setRestartOffset(ftpFile.getSize());
                        // Resume example: remote 400 bytes, local 1000. The restart offset and the
                        // local skip are both 400, and storeFile sends the last 600 bytes. If skip
                        // moves fewer bytes, nothing is stored and false is returned.
                        long pos = fileIn.skip(ftpFile.getSize());
                        if (pos == ftpFile.getSize()) {
                            flag = ftpClient.storeFile(name, fileIn);
                        }
                    }
                } else {
                    // This branch also covers the case where the remote copy is larger than the
                    // local file: the outer else is not reached, nothing is stored and the result
                    // stays false.
                    flag = ftpClient.storeFile(name, fileIn);
                }
            }
            // 10.注销
            ftpClient.logout();
        } catch (IOException e) {
            // Connection, login or transfer errors end up here and leave flag at its current
            // value, usually false.
            e.printStackTrace();
        } finally {
            // The stream and the connection are closed in finally so that an early return or an
            // exception does not leak them; errors while closing are ignored.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                }
            }
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                }
            }
        }
        return flag;
    }
    
    /**
     * The only request not sent to DOMAIN: the URL is WEATHER_BASE_URL + number + ".html", and the
     * reply is parsed by WeatherParse.
     */
    public static void doGetWeatherInfo(String number,ResponseHandler.BaseRequestListener requestListener){
    	String url=WEATHER_BASE_URL+number+".html";
    	AsyncHttpClient client=DidiApplication.getHttpClient();
    	client.get(url,null, new ResponseHandler<>(WeatherParse.class,requestListener));
    }
    
    /**
     * Sends the stored city id from DataHelper. When that id is -1, no request is made and the
     * listener gets no callback at all.
     */
    public static void doGetAllBroadcasts(ResponseHandler.BaseRequestListener listener){
		Map<String,Object> params=new HashMap<String, Object>(1);
		int id=DataHelper.getCityId();
		if(id!=-1){
			params.put("city_id", id);
			doGetRequest(API_TRUCKER_AllBROADCAST, params, new ResponseHandler<>(AllBroadcastParse.class,listener));
		}
    }
    
    /**
     * It is declared after doGetWeatherInfo but read only when that method runs, by which time
     * class initialisation has set it; the value can be overridden through didi.weather.url.
     */
    private static final String WEATHER_BASE_URL=System.getProperty("didi.weather.url", "http://m.weather.com.cn/data/");
    
}
