/*
 * Splash screen that shows a locally saved advertisement image, starts PushPositonService, starts
 * Baidu push work when Utils.hasBind is false, and preloads data before moving on. Order data
 * loads in a fixed chain: accepted, then finished, then waiting, then return-money orders. Each
 * step moves to the next whether it succeeds or fails, and only the last step sets
 * isFinishGetOrders. Broadcast ids are fetched on a separate path, and only unknown ones are
 * downloaded. A handler runnable first runs after three seconds and then polls once a second until
 * the flag is set, then opens GuideActivity on first run or MainActivity otherwise.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.BroadCastInfo;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends Activity {
    private ImageView mAdView;
    private Bitmap mPic;
    /**
     * Read from the "first_run" preference, defaulting to true; decides in gotoNext whether the
     * guide or the main screen opens.
     */
    private boolean isFirstRun = true;
    private boolean isFirstLogin = false;
    /**
     * Set true only by the callbacks of getReturnMoneyOrders, the end of the order chain;
     * startMain polls it.
     */
    private boolean isFinishGetOrders = false;
    private String mFinishedIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advertisement);
        mAdView = (ImageView) findViewById(R.id.img_ad);
        // A missing preference counts as a first run, so a fresh install goes to the guide.
        isFirstRun = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("first_run", true);
        // Runs before the delayed start is posted, so the ad image is already set when the
        // three-second display begins.
        getAdformSdcard();
        startService(new Intent(this, PushPositonService.class));

        if (!Utils.hasBind(getApplicationContext())) {
            PushSettings.enableDebugMode(this, true);
            PushManager.startWork(getApplicationContext(),
                    0,
                    "YOUR_BAIDU_PUSH_API_KEY");
            isFirstLogin = true;
        }
        // The first check runs after 3000 ms, so the splash stays up at least three seconds even
        // if the orders load sooner.
        startMainHandler.postDelayed(startMain, 3000);
        // First link of the order chain; getFinishedOrders is reached from both the success and
        // failure paths.
        DidiApis.doGetAcceptedOrder(new ResponseHandler.RequestListenerWithObject<String>() {

            @Override
            public void onSuccess(String t) {
                System.out.println(t);
                // The raw id string from the server is passed straight on to fetch full order
                // details.
                DidiApis.doGetOrderDetails(t, PostConstant.Orders.REQUEST_TYPE_FULL,
                        new ResponseHandler.RequestListenerWithObject<List<Order>>() {

                            @Override
                            public void onSuccess(List<Order> t) {
                                getFinishedOrders();
                            }

                            @Override
                            public void onFailure(String msg) {
                                getFinishedOrders();

                            }
                        });
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(AdvertisementActivity.this, msg,
                        Toast.LENGTH_LONG).show();
                // The chain continues after a failure, so isFinishGetOrders is still set in the
                // end and the splash can close.
                getFinishedOrders();
            }
        });
        DidiApis.doGetAllBroadcasts(new ResponseHandler.RequestListenerWithObject<String>() {

            @Override
            public void onSuccess(String t) {
                // Keeps only server ids not already stored; e.g. server "5,7,9" with stored "7"
                // leaves needfetch as 5 and 9.
                if (t != null && !"".equals(t)) {
                    List<String> ids = DataHelper.getBroadCastInfoIds();
                    String[] newid = t.split(",");
                    List<String> needfetch = new ArrayList<String>();
                    for (int i = 0; i < newid.length; i++) {
                        if (!ids.contains(newid[i])) {
                            needfetch.add(newid[i]);
                        }
                    }
                    String fetchids = Utils.getIds(needfetch);
                    // When every id is already stored, no broadcast request is made.
                    if (!"".equals(fetchids)) {
                        DidiApis.doGetBroadcast(fetchids,
                                new ResponseHandler.RequestListenerWithObject<List<BroadCastInfo>>() {

                                    @Override
                                    public void onSuccess(List<BroadCastInfo> t) {
                                        Log.v("getBroadcast", "success");
                                        SharedPreferences sp = PreferenceManager
                                                .getDefaultSharedPreferences(AdvertisementActivity.this);
                                        // Marks that new broadcasts were downloaded; nothing in
                                        // this class clears the flag.
                                        sp.edit()
                                                .putBoolean(
                                                        "new_broadcast_delivery",
                                                        true).commit();
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        Log.v("getBroadcast", "failed");
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Second link of the chain; whatever the outcome, it hands off to getWaitingOrders.
     */
    public void getFinishedOrders() {
        DidiApis.doGetFinishedOrder(new ResponseHandler.RequestListenerWithObject<String>() {

            @Override
            public void onSuccess(String t) {
                System.out.println(t);
                mFinishedIds = t;
                // Requests details only for finished orders not already stored as paid or
                // canceled, filtered by getNeedFinishedIds.
                DidiApis.doGetOrderDetails(getNeedFinishedIds(t), PostConstant.Orders.REQUEST_TYPE_FULL, new ResponseHandler.RequestListenerWithObject<List<Order>>() {

                    @Override
                    public void onSuccess(List<Order> t) {
                        getWaitingOrders();
                    }

                    @Override
                    public void onFailure(String msg) {
                        getWaitingOrders();

                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(AdvertisementActivity.this, msg,
                        Toast.LENGTH_LONG).show();
                getWaitingOrders();
            }
        });
    }

    /**
     * Third link of the chain; whatever the outcome, it hands off to getReturnMoneyOrders.
     */
    public void getWaitingOrders() {
        DidiApis.doGetWatingOrder(new ResponseHandler.RequestListenerWithObject<String>() {

            @Override
            public void onSuccess(String t) {
                // A null id list becomes an empty string before the details request.
                if (t == null) {
                    t = "";
                }
                DidiApis.doGetOrderDetails(t, PostConstant.Orders.REQUEST_TYPE_FULL, new ResponseHandler.RequestListenerWithObject<List<Order>>() {

                    @Override
                    public void onSuccess(List<Order> t) {
                        getReturnMoneyOrders();

                    }

                    @Override
                    public void onFailure(String msg) {
                        getReturnMoneyOrders();
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                getReturnMoneyOrders();
                Toast.makeText(AdvertisementActivity.this, msg,
                                Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Last link of the chain; all four outcomes (empty list, detail success, detail failure, list
     * failure) set isFinishGetOrders.
     */
    public void getReturnMoneyOrders() {
        DidiApis.doGetNeedRetrunMoney(new ResponseHandler.RequestListenerWithObject<String>() {

            @Override
            public void onSuccess(String t) {
                // A null or empty id list skips the detail request and ends the chain at once.
                if (!TextUtils.isEmpty(t)) {
                    DidiApis.doGetReturnMoney(t, new ResponseHandler.RequestListenerWithObject<List<ReturnMoney>>(){

                        @Override
                        public void onSuccess(List<ReturnMoney> t) {
                            isFinishGetOrders = true;
                        }

                        @Override
                        public void onFailure(String msg) {
                            isFinishGetOrders = true;
                        }});
                } else {
                    isFinishGetOrders = true;
                }
            }

            @Override
            public void onFailure(String msg) {
                isFinishGetOrders = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A splash screen left with back opens no next screen later.
        startMainHandler.removeCallbacks(startMain);
        super.onDestroy();
    }

    private void getAdformSdcard() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Path of a previously saved splash image; a null or empty value leaves the layout's
        // default image.
        String filePath = sp.getString("splash_path", null);
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A path whose file is gone is removed, so later launches skip the lookup.
                if (!file.exists()) {
                    sp.edit().remove("splash_path").commit();
                } else {

                    // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, newOpts);
                    newOpts.inJustDecodeBounds = false;
                    int w = newOpts.outWidth;
                    int h = newOpts.outHeight;
                    float hh = 800f;// 这里设置高度为800f
                    float ww = 480f;// 这里设置宽度为480f
                    // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                    int be = 1;// be=1表示不缩放
                    // E.g. a 1440x900 image is wider than 480, so be = (int)(1440/480) = 3; a
                    // square image matches neither branch and is never downsampled.
                    if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                        be = (int) (newOpts.outWidth / ww);
                    } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                        be = (int) (newOpts.outHeight / hh);
                    }
                    // Keeps inSampleSize at least 1.
                    if (be <= 0) {
                        be = 1;
                    }
                    newOpts.inSampleSize = be;// 设置缩放比例
                    // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
                    // A null bitmap, from a file that cannot be decoded, leaves the default image
                    // in place.
                    if (bitmap != null) {
                        mAdView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    Handler startMainHandler = new Handler();

    // Waits until all order requests have finished before leaving the splash screen
    Runnable startMain = new Runnable() {

        @Override
        public void run() {
            if (isFinishGetOrders) {
                gotoNext();
                finish();
            } else {
                // Polls again every second, so the splash closes at three seconds plus a whole
                // number of seconds.
                startMainHandler.postDelayed(startMain, 1000);
            }
        }
    };

    /**
     * E.g. ids "3,4,5" with order 4 stored as paid yields "3,5," with a trailing comma; empty
     * input, or ids that are all stored, yields "".
     */
    private String getNeedFinishedIds(String ids) {
        String shortIds = "";
        if (!TextUtils.isEmpty(ids)) {
            String[] fullIds = ids.split(",");
            // Only orders in the paid or canceled action are treated as already complete; stored
            // orders in other states are fetched again.
            List<String> exsitingIds = DataHelper.getOrderIds("actions in (?,?) ",
                    new String[]{String.valueOf(Order.OrderConstant.actions_paided), String.valueOf(Order.OrderConstant.actions_canceld)}, true);
            StringBuilder sb = new StringBuilder();
            for (String order_id : fullIds) {
                if (!exsitingIds.contains(order_id)) {
                    sb.append(order_id + ",");
                }
            }
            if (sb.toString().length() > 0) {
                shortIds = sb.toString();
            }
        }
        return shortIds;
    }

    private void gotoNext() {
        Intent intent;
        // On first run the guide opens with FLAG_ACTIVITY_CLEAR_TOP; otherwise MainActivity opens
        // with no flags.
        if (isFirstRun) {
            intent = new Intent(this,
                    GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this,
                    MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

}
