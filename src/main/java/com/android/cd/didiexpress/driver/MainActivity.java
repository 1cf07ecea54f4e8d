/*
 * Drives the driver's main screen: a ViewFlipper holding two pages, the driver's own orders in a
 * FlipViewController and the new orders in a ListView, switched by horizontal flings with a 3D
 * rotation. Both pages read the local DataHelper order table filtered by the actions column, value
 * 1 for new orders and 2 to 5 for the driver's own orders. Network replies from DidiApis and
 * broadcasts caught by PushReciever mostly end in doUpdateViewAfterGrapped, which re-reads both
 * lists and resets the visibility of the empty views. mCurrentScreen, mMyorderSize and
 * mMyorderPoisition are shared by the flip, refresh and broadcast paths and feed the
 * "position/size" indicator drawn by initalIndicate. One-time wizard popups are gated by
 * shared-preference flags and posted through mHandler, retrying every 50 ms until the root view
 * has a size.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.cd.didiexpress.driver.adapters.MyOrderFlipAdapter;
import com.android.cd.didiexpress.driver.adapters.NewOrderListAdapter;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.PushConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PhotoSelectionTools;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.common.Rotate3dAnimation;
import com.android.cd.didiexpress.driver.common.UpdateVersionManager;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.objects.Version;
import com.android.cd.didiexpress.driver.objects.WeatherCity;
import com.android.cd.didiexpress.driver.objects.Weatherinfo;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.aphidmobile.flip.FlipViewController;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own gesture listener (only onFling does anything), click listener for the four
 * header views, item listener for the new-order list, and count listener that MyOrderFlipAdapter
 * calls through onRefresh with the number of orders left.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
        AdapterView.OnItemClickListener, MyOrderFlipAdapter.CountRefreshListener {

    /**
     * Set only in onServiceConnected; register and unRegister dereference it, so they may run only
     * after the service has connected.
     */
    private LocationServiceConnection conn;

    ImageManager imageManager;

    ImageTagFactory imageTagFactory;

    /**
     * Page indices that must match the order in which onCreate adds the two views to mMainFlipper:
     * my orders first, then new orders.
     */
    private static final int SCREEN_MY_ORDRE = 0;

    private static final int SCREEN_NEW_ORDER_LIST = 1;

    private ImageView mHeader;

    private View mSettingsContainer;

    private View mBillsContainer;

    private View mRepayContainer;

    private TextView mWeatherText;

    private TextView mUserStatus;

    private GestureDetector mGestureDetector;

    private FlipViewController mMyOrderFliper;

    private ViewFlipper mMainFlipper;

    private MyOrderFlipAdapter mMyOrderFlipAdaper;

    private ListView mNeworderList;

    private NewOrderListAdapter mNewOrderListAdapter;

    private TextView mIndicationView;

    private List<Order> mNewOrderList;

    /**
     * Tracked by hand rather than read from the flipper, so every showNext or showPrevious call
     * must also update this field.
     */
    private int mCurrentScreen;

    /**
     * One-based page number shown in the indicator, with 0 meaning there are no orders;
     * mMyorderSize holds the matching total.
     */
    private int mMyorderPoisition = 0;

    private int mMyorderSize = 0;

    private View mPopWindowMainView;

	private View mMyOrderEmptyContainer;

	private View mNewOrderEmptyContainer;

    private TextView mMyOrderEmptyText;

    private ProgressBar mMyOrderProgress;

    private TextView mNewOrderEmptyText;

    /**
     * Created while the activity is constructed on the main thread, so the popup runnables posted
     * here run on the UI thread.
     */
    private Handler mHandler = new Handler();

	private AlphaAnimation alphaAnimation;

    private ImageView mSettingNoticeImg;
    
    private ImageView mRefreshBtn;

    private PushReciever mPushReciever = new PushReciever();
    
    /**
     * Handles the binding to PushPositonService that onCreate starts and onDestroy ends.
     */
    ServiceConnection pushConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(mMyOrderFlipAdaper!=null)
            {
                System.out.println("size is unregisted");
                // Takes the adapter's location callback back off the service when the connection
                // drops.
                unRegister(mMyOrderFlipAdaper.getCallback());
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the generated stub interface so register and unregister can
            // be called on it.
            conn = LocationServiceConnection.Stub.asInterface(service);
            if(mNewOrderListAdapter!=null)
            {
                System.out.println("size is registed");
                // Hands the flip adapter's callback to the service so that it can push updates for
                // the orders on screen.
                register(mMyOrderFlipAdaper.getCallback());
            }
        }
    };


    /**
     * An empty id string means the driver has no orders, so the empty message is shown; otherwise
     * the full details for those ids are fetched and passed to mMyOrderListener.
     */
    ResponseHandler.RequestListenerWithObject<String> mMyOrderIdsListenr =
            new ResponseHandler.RequestListenerWithObject<String>() {
                @Override
                public void onSuccess(String s) {
                    if(TextUtils.isEmpty(s))
                    {
                        mMyOrderProgress.setVisibility(View.GONE);
                        mMyOrderEmptyText.setText(R.string.main_pormety_slide);
                    }else
                    {
                        DidiApis.doGetOrderDetails(s, PostConstant.Orders.REQUEST_TYPE_FULL, mMyOrderListener);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mMyOrderEmptyText.setText(R.string.main_pormety_get_failed);
                    mMyOrderProgress.setVisibility(View.GONE);
                }
            };

	private String mFreshMoney = "0";

    /**
     * Reads the stored user for the logged-in phone and shows an off-duty label in white or an
     * on-duty label in opaque pale yellow (ARGB 0xFFFCEFA0); any other status leaves the text as
     * it was.
     */
    private void setUserInfo()
    {
        UserInfo info = DataHelper.getUserInfo(DidiApplication.getPhone());
        if(info!=null){
            switch (info.getStatus()) {
                case UserInfo.UserInfoConstant.status_off:
                    mUserStatus.setText("歇班");
                    mUserStatus.setTextColor(Color.WHITE);
                    break;
                case UserInfo.UserInfoConstant.status_on:
                    mUserStatus.setText("出车中");
                    mUserStatus.setTextColor(0xFFFCEFA0);
                    break;
            }
        }
    }

    /**
     * Builds a pipe-separated header of date, weekday and, when cached weather info exists,
     * weather and temperature; without that info only date and weekday are shown.
     */
    private void setWeatherAndDate()
    {
        Weatherinfo info = DidiApplication.getInfo();
        if(info!=null){
            mWeatherText.setText(getDate() + " | " + getWeekOfDate() + " | " + info.getWeather1()+" "+ info.getTemp1() + " | ");
        }else
        {
            mWeatherText.setText(getDate()+" | "+getWeekOfDate());
        }
    }

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // 获取系统DisplayMetrics对象
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // 获得窗口管理器
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 保存在DidiApplication里
        DidiApplication.setDispalyMetrics(displayMetrics);
        // Anchor for every popup in this class; its width and height stay zero until the first
        // layout pass, which is why the popup runnables poll it.
        mPopWindowMainView = findViewById(R.id.main_view);

        mHeader = (ImageView) findViewById(R.id.title_head);
        mSettingsContainer = findViewById(R.id.title_settings_container);
        mBillsContainer = findViewById(R.id.title_bills_container);
        mRepayContainer = findViewById(R.id.title_repay_container);
        mWeatherText = (TextView) findViewById(R.id.main_weather);
        mUserStatus = (TextView) findViewById(R.id.main_user_status);

        mSettingNoticeImg = (ImageView) findViewById(R.id.main_tab_setting_ind);
        mRefreshBtn = (ImageView) findViewById(R.id.main_refresh_btn);

        // 刷新按钮点击事件
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed only by the first request chain below; the
                // waiting-order chain runs alongside it and does not touch the dialog.
                final Dialog dlog = DialogFactory.createLoadingDialog(MainActivity.this);
                dlog.show();

                // Comma-joined ids of the driver's current orders, or an empty string when there
                // are none; see getNeedRefreshIds.
                final String ids = getNeedRefreshIds();
                DidiApis.doGetOrderDetails(ids, PostConstant.Orders.REQUEST_TYPE_TINY, new ResponseHandler.RequestListenerWithObject<List<Order>>() {

                    @Override
                    public void onSuccess(List<Order> t) {
                        // After the tiny refresh, return-money data for the same ids is fetched,
                        // and both of its outcomes refresh the views and jump back to the first
                        // order.
                        DidiApis.doGetReturnMoneyWithOrderId(ids, new ResponseHandler.RequestListenerWithObject<List<ReturnMoney>>() {

                            @Override
                            public void onSuccess(List<ReturnMoney> t) {
                                dlog.dismiss();
                                doUpdateViewAfterGrapped();
                                if(mMyorderSize>0 && mMyOrderFliper!=null)
                                {
                                    // Resets the flipper to its first page and sets the indicator
                                    // to match, so it reads "1/N".
                                    mMyOrderFliper.setSelection(0);
                                    mMyorderPoisition = 1;
                                    initalIndicate();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                dlog.dismiss();
                                doUpdateViewAfterGrapped();
                                if(mMyorderSize>0 && mMyOrderFliper!=null)
                                {
                                    mMyOrderFliper.setSelection(0);
                                    mMyorderPoisition = 1;
                                    initalIndicate();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        dlog.dismiss();
                    }
                });

                // Second, independent chain: fetches the ids of waiting orders, then their full
                // details, and refreshes both pages on success; any failure is ignored.
                DidiApis.doGetWatingOrder(new ResponseHandler.RequestListenerWithObject<String>() {

                    @Override
                    public void onSuccess(String t) {
                        // A null id string is passed on as an empty string.
                        DidiApis.doGetOrderDetails(t==null?"":t, PostConstant.Orders.REQUEST_TYPE_FULL,
                            new ResponseHandler.RequestListenerWithObject<List<Order>>() {

                                @Override
                                public void onSuccess(List<Order> t) {
                                    doUpdateViewAfterGrapped();
                                }

                                @Override
                                public void onFailure(String msg) {
                                }
                            });
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
        });	

        // Success is ignored by mGloryListener; only a failure produces a toast.
        DidiApis.doGetGlory(mGloryListener);

        mBillsContainer.setOnClickListener(this);
        mRepayContainer.setOnClickListener(this);
        mSettingsContainer.setOnClickListener(this);
        mHeader.setOnClickListener(this);

        mIndicationView = (TextView) findViewById(R.id.order_title_indicate);
        mGestureDetector = new GestureDetector(this);
        mMainFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
       
        // Both pages are inflated with no parent and then added to the flipper below, so their
        // addView order sets the page indices.
        View Myorderview = getLayoutInflater().inflate(R.layout.my_order_flipper_new, null);
        mMyOrderFliper = (FlipViewController) Myorderview.findViewById(R.id.main_filp);
        mMyOrderEmptyContainer = Myorderview.findViewById(R.id.main_my_order_empty);
        mMyOrderEmptyText = (TextView) Myorderview.findViewById(R.id.main_my_order_empty_message);
        mMyOrderFlipAdaper = new MyOrderFlipAdapter(this);

        View neworderview = getLayoutInflater().inflate(R.layout.new_order_list, null);
        mNeworderList = (ListView) neworderview.findViewById(R.id.new_order_list);
        mNewOrderEmptyContainer = neworderview.findViewById(R.id.new_order_empty);
        mNewOrderEmptyText = (TextView) neworderview.findViewById(R.id.new_order_empty_message);

        mNeworderList.setOnItemClickListener(this);

        mMainFlipper.addView(Myorderview);
        mMainFlipper.addView(neworderview);

        mCurrentScreen = SCREEN_MY_ORDRE;
        // New orders are rows whose actions value is 1.
        mNewOrderList = DataHelper.getOrders("actions = ?", new String[]{String.valueOf(1)}, false);
        setUpNewOrderList(mNewOrderList);

        // The empty view is hidden only when there are orders; otherwise the visibility from the
        // layout stays in place.
        if (mNewOrderList.size() > 0) {
            mNewOrderEmptyContainer.setVisibility(View.GONE);
            mNeworderList.setVisibility(View.VISIBLE);
        }
        // Receivers registered here are unregistered in onDestroy.
        doRigestBroadcast();
        // The driver's own orders are rows whose actions value is 2, 3, 4 or 5, the same filter
        // used by doUpdateViewAfterGrapped and getNeedRefreshIds.
        List<Order> myOrders = DataHelper.getOrders(
                "actions in (?,?,?,?) ",
                new String[]{String.valueOf(2), String.valueOf(3),
                        String.valueOf(4),String.valueOf(5)}, true);
        setUpMyOrdersFlipper(myOrders);
        if (myOrders != null && myOrders.size() != 0) {
        	mMyOrderEmptyContainer.setVisibility(View.GONE);
        	mMyOrderFliper.setVisibility(View.VISIBLE);
        }
        // Runs after both lists are set up so the indicator shows the final position and size.
        initalIndicate();
        checkUpdate();
        setUserInfo();
        setWeatherAndDate();
        // Starts a one-time location lookup that, once it gets a fix, fetches weather and redraws
        // the header text.
        new LocationFinder().requestLocation();
        DidiApplication.setLogin(true);
        imageTagFactory = ImageTagFactory.newInstance();
        // Header photos are requested at 200 by 200.
        imageTagFactory.setHeight(200);
        imageTagFactory.setWidth(200);
        imageManager = DidiApplication.getImageManager();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String photoFileName = sp.getString("user_photo_path", "");
        final String path = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + photoFileName;
        File photo = new File(path);
        // The saved header photo is loaded only when the stored path points to an existing file.
        if (photo.isFile() && photo.exists()) {
            final ImageTag tag = imageTagFactory.build(path, this);
            mHeader.setTag(tag);
            imageManager.getLoader().load(mHeader);
        }
        // BIND_AUTO_CREATE starts the service if needed; pushConnection then registers the adapter
        // callback.
        bindService(new Intent(this, PushPositonService.class), pushConnection , Context.BIND_AUTO_CREATE);

        // First-run wizard. The runnable re-posts itself every 50 ms until the main view is laid
        // out, shows the wizard, and only then saves the flag, so the wizard appears once. A
        // frozen account's popup is shown together with it.
        if (!sp.getBoolean("wizard_right_left", false)) {
            Runnable showPopWindowRunnable = new Runnable() {

                @Override
                public void run() {
                    if (null != mPopWindowMainView && mPopWindowMainView.getWidth() > 0 && mPopWindowMainView.getHeight() > 0) {

                        PopupWindow pop =
                                PopNotifiTools.createWizardRightToLeft(MainActivity.this);
                        pop.showAtLocation(mPopWindowMainView, Gravity.BOTTOM, 0, 0);
                        sp.edit().putBoolean("wizard_right_left", true).commit();
                        UserInfo info = DataHelper.getUserInfo(DidiApplication.getPhone());
                        if(info != null && info.getVerify_status() == UserInfo.UserInfoConstant.verify_status_frozen){
                            PopupWindow  popupWindow = PopNotifiTools.createAccountDisablePop(MainActivity.this);
                            popupWindow.showAtLocation(mPopWindowMainView, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        mHandler.postDelayed(this, 50);
                    }
                }
            };
            mHandler.post(showPopWindowRunnable);
        }

        UserInfo info = DataHelper.getUserInfo(DidiApplication.getPhone());
        if(info != null){
            // On the first run the wizard's runnable above shows this popup with the wizard.
            if(info.getVerify_status() == UserInfo.UserInfoConstant.verify_status_frozen && sp.getBoolean("wizard_right_left", false)){
                // The flag is read here before the posted wizard runnable has run, so on the very
                // first launch this branch is skipped and the frozen-account popup is shown only
                // once, by the wizard runnable.
                Runnable showPopFrenzeWindowRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (null != mPopWindowMainView && mPopWindowMainView.getWidth() > 0 && mPopWindowMainView.getHeight() > 0) {
                            PopupWindow  popupWindow = PopNotifiTools.createAccountDisablePop(MainActivity.this);
                            popupWindow.showAtLocation(mPopWindowMainView, Gravity.BOTTOM, 0, 0);
                        } else {
                            mHandler.postDelayed(this, 50);
                        }

                    }
                };
                mHandler.post(showPopFrenzeWindowRunnable);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the onPageStart and onResume analytics calls in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * RemoteException is only printed, so a failed registration leaves the adapter without updates
     * and gives no other sign.
     */
    public void register(LocationCallBack cb) {
        try {
            conn.register(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegister(LocationCallBack cb) {
        try {
            conn.unregister(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
	protected void onResume() {
		super.onResume();

        // Undoes the hiding done in onItemClick before the detail activity was opened.
        mMainFlipper.setVisibility(View.VISIBLE);
		mIndicationView.setVisibility(View.VISIBLE);
        setUserInfo();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Re-reads the photo path on every resume so a photo saved elsewhere appears in the
        // header.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String photoFileName = sp.getString("user_photo_path", "");
        String path = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + photoFileName;
        File photo = new File(path);
        if (photo.isFile() && photo.exists()) {
            final ImageTag tag = imageTagFactory.build(path, this);
            mHeader.setTag(tag);
            imageManager.getLoader().load(mHeader);
        }

        // show the settings badge while a new announcement is pending
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("new_broadcast_delivery", false)){
            mSettingNoticeImg.setVisibility(View.VISIBLE);
        }else{
            mSettingNoticeImg.setVisibility(View.GONE);
        }
	}

	/**
	 * A null list is ignored. The flip wizard needs both the my-orders page and more than one
	 * order; if the view is laid out but those conditions fail, polling stops without saving the
	 * flag, so a later call may still show it. The position is set to 1, or to 0 for an empty
	 * list.
	 */
	private void setUpMyOrdersFlipper(List<Order> orders) {
        if (orders != null) {
            mMyorderSize = orders.size();
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean shownWiz = sp.getBoolean("wizard_my_order_flip", false);
            if (!shownWiz) {
                Runnable showPopWindowRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (null != mPopWindowMainView && mPopWindowMainView.getWidth() > 0 && mPopWindowMainView.getHeight() > 0) {
                            if (mCurrentScreen == SCREEN_MY_ORDRE && mMyorderSize > 1) {
                                PopupWindow pop =
                                        PopNotifiTools
                                                .createWizardTopToBottomTwo(MainActivity.this);
                                pop.showAtLocation(mPopWindowMainView, Gravity.BOTTOM, 0, 0);
                                sp.edit().putBoolean("wizard_my_order_flip", true).commit();
                            }
                        } else {
                            mHandler.postDelayed(this, 50);
                        }
                    }
                };
                mHandler.post(showPopWindowRunnable);
            }
            mMyOrderFlipAdaper.setData(orders);
            mMyOrderFlipAdaper.setRootView(mPopWindowMainView);
            mMyOrderFliper.setAdapter(mMyOrderFlipAdaper);
            mMyOrderFliper.setOnViewFlipListener(mNewOrderPageChangeListener);
            mMyorderPoisition = 1;
            if(orders.size()==0)
            {
                mMyorderPoisition=0;
            }
            mMyOrderFlipAdaper.setCountListener(this);
            initalIndicate();
        }
	}

    /**
     * A new adapter is created on each call instead of the existing one being refilled.
     */
    private void setUpNewOrderList(List<Order> orders) {
        if (orders != null) {
            mNewOrderListAdapter = new NewOrderListAdapter(this);
            mNewOrderListAdapter.setData(orders);
            mNeworderList.setAdapter(mNewOrderListAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only acts on the new-order page. The tapped position is passed under the extra key
        // "postion", which the receiving activity must read with that exact spelling.
        if (mCurrentScreen == SCREEN_NEW_ORDER_LIST) {
            mIndicationView.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, NewOrderDetailFlipActivity.class);
            intent.putExtra("postion", position);
            startActivity(intent);
        }
    }

    FlipViewController.ViewFlipListener mNewOrderPageChangeListener = new FlipViewController.ViewFlipListener() {

        @Override
        public void onViewFlipped(View view, int position) {
            // Maps the flipper position into the range 1 to size; for example, with 3 orders,
            // position 4 gives 4 % 3 + 1 = 2.
            mMyorderPoisition = position % mMyorderSize + 1;
            initalIndicate();
        }
    };

    /**
     * Closes this activity when clicked.
     */
    View.OnClickListener mDetailCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Shows the account-disabled popup at the bottom of the main view.
     */
    View.OnClickListener grapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupWindow pop = PopNotifiTools.createAccountDisablePop(MainActivity.this);
            pop.showAtLocation(mPopWindowMainView, Gravity.BOTTOM, 0, 0);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch reaches the gesture detector before the child views, so a fling over the
    	// list or the order flipper still switches pages; the method always reports the event as
    	// consumed.
    	mGestureDetector.onTouchEvent(ev);
    	 super.dispatchTouchEvent(ev);
		return true;
    }

    @Override
    public void onClick(View view) {
        // An intent is started for every click; only the four header ids give it a target
        // activity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.title_head:
                intent.setClass(this, AccountActivity.class);
                break;

            case R.id.title_bills_container:
                intent.setClass(this, FinishedOrderActivity.class);
                break;

            case R.id.title_repay_container:
                intent.setClass(this, CashListActivity.class);
                break;

            case R.id.title_settings_container:
                intent.setClass(this, SettingsActivity.class);
                break;
        }
        startActivity(intent);
    }

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
	}

	/**
	 * A fling counts when the horizontal travel is more than 120 px and the vertical travel is
	 * less than 120 px. For example, a fling from x=400 to x=250 (150 px) with little vertical
	 * movement goes to the next page. With only two pages, next and previous both just toggle
	 * mCurrentScreen.
	 */
	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        boolean handled = false;

		if ((motionEvent.getX() - motionEvent2.getX()) > 120.0f
				&& Math.abs(motionEvent.getY() - motionEvent2.getY()) < 120.0f) {
			if (mCurrentScreen == SCREEN_MY_ORDRE) {
				mCurrentScreen = SCREEN_NEW_ORDER_LIST;
			} else if (mCurrentScreen == SCREEN_NEW_ORDER_LIST) {
				mCurrentScreen = SCREEN_MY_ORDRE;
			}
			initalIndicate();

            // Rotates in from 180 degrees around the horizontal centre and bottom edge of the
            // flipper, at a depth of 200.
            mMainFlipper.setInAnimation(getAnimation(180.0f, 0.0f, mMainFlipper.getWidth() / 2, mMainFlipper.getHeight(), 200.0f, false));
            mMainFlipper.showNext();
            handled = true;
		} else if ((motionEvent.getX() - motionEvent2.getX()) < -120.0f
				&& Math.abs(motionEvent.getY() - motionEvent2.getY()) < 120.0f) {
			if (mCurrentScreen == SCREEN_MY_ORDRE) {
				mCurrentScreen = SCREEN_NEW_ORDER_LIST;
			} else if (mCurrentScreen == SCREEN_NEW_ORDER_LIST) {
				mCurrentScreen = SCREEN_MY_ORDRE;
			}
            // A right fling mirrors the left one, starting at -180 degrees and using showPrevious.
            mMainFlipper.setInAnimation(getAnimation(-180.0f, 0.0f, mMainFlipper.getWidth() / 2, mMainFlipper.getHeight(), 200.0f, false));
            mMainFlipper.showPrevious();
			initalIndicate();
			handled = true;
		}

		return handled;
	}

	/**
	 * 解决3D翻页特效所用 (the reverse flag is not used)
	 */
	public Animation getAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		// Always passes false for the last flag, whatever the caller gives.
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, false);
		rotation.setDuration(200L);
		rotation.setFillAfter(false);
		// With fill disabled the rotation does not hold its end state, so the view returns to its
		// normal transform after 200 ms.
		rotation.setFillEnabled(false);
		rotation.setInterpolator(new DecelerateInterpolator());
		return rotation;
	}

	/**
	 * On the my-orders page the "position/size" text is passed as the format argument, for example
	 * "2/5"; the new-order page shows a fixed string.
	 */
	private void initalIndicate() {
		switch (mCurrentScreen) {
		case SCREEN_MY_ORDRE:
			mIndicationView.setText(getString(R.string.my_order_indicate, mMyorderPoisition + "/" + mMyorderSize));
			break;
		case SCREEN_NEW_ORDER_LIST:
			mIndicationView.setText(getString(R.string.new_order_indicate));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in doRigestBroadcast, clears new orders from the local
		// table, and unbinds the service bound in onCreate.
		unregisterReceiver(mPushReciever);
		DataHelper.cleanNewOrders();
        unbindService(pushConnection);
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation; only the right button finishes the activity.
        final GeneralDialog dialog =
                DialogFactory.createGeneralDialog(this,
                        "确认要退出吗？");
        dialog.setLeftBtn("取消",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();
                    }
                });
        dialog.setRightBtn("确定",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
						finish();
                    }
                });
        dialog.show();
    }

    private void checkUpdate(){
		DidiApis.doGetVersion(new ResponseHandler.RequestListenerWithObject<Version>(){

			@Override
			public void onSuccess(Version t) {
				// Compares the installed versionCode with the server's version id parsed as an
				// int; for example, installed 12 and server "13" shows the update dialog.
				if(t!=null){
					PackageManager packageManager=getApplication().getPackageManager();
					PackageInfo packInfo;
					try {
						packInfo = packageManager.getPackageInfo(getApplication().getPackageName(),0);
					    int versionCode=packInfo.versionCode;
					    if(versionCode<Integer.parseInt(t.getVersion_id())){
					    	UpdateVersionManager.showUpdateDialog(MainActivity.this, t.getAndroid_url(), t.getVersion_desc());
					    }
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}
			
		});
    }

    /**
     * Adds up the money of each entry; an empty list gives "0".
     */
    public String getTotalReturn(List<ReturnMoney> list) {
        int total = 0;
        for (ReturnMoney returnMoney : list) {
            total += returnMoney.getMoney();
        }
        return String.valueOf(total);
    }

    /**
     * Success does nothing; a failure shows the server message as a long toast.
     */
    ResponseHandler.RequestListenerWithObject<Glory> mGloryListener = new ResponseHandler.RequestListenerWithObject<Glory>() {

        @Override
        public void onSuccess(Glory t) {
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows the flipper and loads it when orders come back; an empty or null list shows the
     * empty-page message instead.
     */
    ResponseHandler.RequestListenerWithObject<List<Order>> mMyOrderListener =
            new ResponseHandler.RequestListenerWithObject<List<Order>>() {
                @Override
                public void onSuccess(List<Order> orders) {
                    if (orders != null && orders.size() != 0) {
                    	mMyOrderEmptyContainer.setVisibility(View.GONE);
                    	mMyOrderFliper.setVisibility(View.VISIBLE);
                        setUpMyOrdersFlipper(orders);
                    }else
                    {
                        mMyOrderProgress.setVisibility(View.GONE);
                        mMyOrderEmptyText.setText(R.string.main_pormety_slide);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mMyOrderEmptyText.setText(R.string.main_pormety_get_failed);
                    mMyOrderProgress.setVisibility(View.GONE);
                }
            };

    /**
     * One receiver handles two actions; onReceive tells them apart by the intent action.
     */
    private void doRigestBroadcast()
    {
        IntentFilter newFilter = new IntentFilter("com.android.cd.didi.push.actions");
        registerReceiver(mPushReciever, newFilter);
        IntentFilter grapFilter = new IntentFilter("com.didi.cd.action.NewOrderGrapped");
        registerReceiver(mPushReciever, grapFilter);
    }

    /**
     * Handles order-grabbed broadcasts and typed push messages.
     */
    class PushReciever extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A grab with no order id only refreshes both pages. With an id, the display returns
            // to the my-orders page if needed and the order's tiny details are fetched, after
            // which orderListener refreshes and selects the first order.
            if("com.didi.cd.action.NewOrderGrapped".equals(intent.getAction())){
                String id = intent.getStringExtra("order_id");
                if(TextUtils.isEmpty(id)){
                    doUpdateViewAfterGrapped();
                }else {
                    if (mCurrentScreen == SCREEN_NEW_ORDER_LIST && mMainFlipper != null) {
                        mMainFlipper.showPrevious();
                        mCurrentScreen = SCREEN_MY_ORDRE;
                        initalIndicate();
                    }
                    DidiApis.doGetOrderDetails(id, PostConstant.Orders.REQUEST_TYPE_TINY, orderListener);
                }

            }else if(intent!=null){
                // Types not matched below, including the -1 default, are ignored.
                int type = intent.getIntExtra("type",-1);
                String id = intent.getStringExtra("id");
                switch (type){
                    case PushConstant.PUSH_TYPE_NEW_ORDER:
                        // New-order pushes re-read the actions = 1 rows and refill the existing
                        // adapter, setting the empty view in either direction.
                        List<Order> orders = DataHelper.getOrders("actions = ?", new String[]{String.valueOf(1)}, false);
                        if (orders.size() > 0) {
                            mNewOrderEmptyContainer.setVisibility(View.GONE);
                            mNeworderList.setVisibility(View.VISIBLE);
                        }
                        else {
                            mNewOrderEmptyContainer.setVisibility(View.VISIBLE);
                            mNeworderList.setVisibility(View.GONE);
                        }
                        mNewOrderListAdapter.setData(orders);
                        mNewOrderListAdapter.notifyDataSetChanged();
                        break;
                    case PushConstant.PUSH_TYPE_BROADCAST:
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        sp.edit().putBoolean("new_broadcast_delivery", true).commit();
                        break;
                    case PushConstant.PUSH_TYPE_NEW_RETURN_MONEY:
                    case PushConstant.PUSH_TYPE_FINISH_ORDER:
                        // Both of these push types refresh the glory data.
                        DidiApis.doGetGlory(mGloryListener);
                        break;
                    case PushConstant.PUSH_TYPE_ACCOUNT_CHECK:
                        setUserInfo();
                        break;
                    case 7:
                    case 9:
                        // For these two types the order is looked up locally by its pushed id; the
                        // local row decides what happens: a finished order updates the adapter, a
                        // cancelled one shows its addresses in a dialog, and a working one
                        // refreshes its location.
                        Order cancledOrder = DataHelper.getOrder("order_id=?", new String[]{id});
                        if(cancledOrder!=null) {
                            doUpdateViewAfterGrapped();
                            if (cancledOrder.getActions() == Order.OrderConstant.actions_finished) {
                                // Skips the finished update when the local table already marks
                                // this order as finished.
                                if(!DataHelper.getOrderFinished(cancledOrder.getOrder_id())) {
                                    mMyOrderFlipAdaper.updateLocationFinished(id);
                                }
                            }else
                            if (cancledOrder.getActions() == Order.OrderConstant.actions_canceld){
                                final GeneralDialog dialog = DialogFactory.createGeneralDialog(MainActivity.this, "已取消订单\n发货地址：" + cancledOrder.getS_address() + "\n收货地址：" + cancledOrder.getR_address());
                                dialog.setLeftBtn("确定",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }else {
                                if(cancledOrder.getActions()==Order.OrderConstant.actions_working)
                                {
                                    mMyOrderFlipAdaper.updateLocation(id);
                                }
                            }

                        }
                        break;
                }
            }
        }
    }

    /**
     * Failure is ignored; success reloads both pages and moves the flipper back to its first
     * order.
     */
    ResponseHandler.RequestListenerWithObject<List<Order>> orderListener = new ResponseHandler.RequestListenerWithObject<List<Order>>() {
        @Override
        public void onFailure(String msg) {
        }

        @Override
        public void onSuccess(List<Order> t) {
            doUpdateViewAfterGrapped();
            if(mMyorderSize>0 && mMyOrderFliper!=null)
            {
                mMyOrderFliper.setSelection(0);
                mMyorderPoisition = 1;
                initalIndicate();
            }
        }
    };


    private String getDate()
    {
        // Single-digit month and day are not zero-padded.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        return format.format(new Date());
    }

    private String getWeekOfDate() {
        String[] weekDays = {"周日","周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; for example, Wednesday is 4 - 1 = 3. The clamp keeps the index at 0 or above.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(w<0)
            w = 0;
        return weekDays[w];
    }

    /**
     * Re-reads both lists from the local table. My orders follow one of three cases: refill the
     * existing adapter, set the flipper up from scratch, or show the empty page. New orders are
     * refilled or shown as empty.
     */
    public void doUpdateViewAfterGrapped() {
        Log.e("pengchen", "ongrapSuccess");
        List<Order> myOrders = DataHelper.getOrders(
                "actions in (?,?,?,?) ",
                new String[]{String.valueOf(2), String.valueOf(3),
                        String.valueOf(4), String.valueOf(5)}, true);
        List<Order> newOrders = DataHelper.getOrders("actions = ?", new String[]{String.valueOf(1)}, false);
        if (mMyOrderFlipAdaper!=null&&myOrders.size() != 0) {
            mMyorderSize = myOrders.size();
            // Keeps the flipper's current page and folds it into the range 1 to size, the same way
            // as onViewFlipped.
            mMyorderPoisition = mMyOrderFliper.getSelectedItemPosition()%mMyorderSize+1;
            mMyOrderFlipAdaper.setData(myOrders);
            mMyOrderFlipAdaper.notifyDataSetChanged();
            mMyOrderEmptyContainer.setVisibility(View.GONE);
            mMyOrderFliper.setVisibility(View.VISIBLE);
            initalIndicate();
        } else if (myOrders != null && myOrders.size() != 0) {
            mMyorderSize = myOrders.size();
            mMyorderPoisition = 1;
            mMyOrderEmptyContainer.setVisibility(View.GONE);
            mMyOrderFliper.setVisibility(View.VISIBLE);

            setUpMyOrdersFlipper(myOrders);
            initalIndicate();
        } else {
            mMyorderSize = 0;
            mMyorderPoisition = 0;
            initalIndicate();

            mMyOrderEmptyContainer.setVisibility(View.VISIBLE);
            mMyOrderFliper.setVisibility(View.GONE);
        }

        if (mNewOrderListAdapter!=null&&newOrders.size() != 0) {
            mNewOrderListAdapter.setData(newOrders);
            mNewOrderListAdapter.notifyDataSetChanged();
            mNeworderList.setVisibility(View.VISIBLE);
            mNewOrderEmptyContainer.setVisibility(View.GONE);
        } else {
            mNeworderList.setVisibility(View.GONE);
            mNewOrderEmptyContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called by the adapter with the number of orders left. Zero shows the empty page with a 0/0
     * indicator; otherwise the indicator is recomputed from the selected page. Glory data is
     * refreshed in both cases.
     */
    @Override
    public void onRefresh(int remain) {
        if(remain==0)
        {
            mMyorderSize = remain;
            mMyorderPoisition = 0;
            initalIndicate();

            mMyOrderEmptyContainer.setVisibility(View.VISIBLE);
            mMyOrderFliper.setVisibility(View.GONE);
            DidiApis.doGetGlory(mGloryListener);
        }else
        {
            mMyorderSize = remain;
            mMyorderPoisition = mMyOrderFliper.getSelectedItemPosition()%mMyorderSize+1;
            DidiApis.doGetGlory(mGloryListener);
            initalIndicate();
        }
    }

    /**
     * One-shot lookup that gets a network location, maps it to a weather city, and requests that
     * city's weather.
     */
    private class LocationFinder implements AMapLocationListener {
        private LocationManagerProxy mAMapLocationManager;

        private void requestLocation() {
            mAMapLocationManager = LocationManagerProxy.getInstance(MainActivity.this);
            // Asks for network fixes at least 5000 ms and 10 m apart, with this object as the
            // listener.
            mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 5000, 10, this);
        }

        /**
         * The platform location callbacks below are empty; only the AMapLocation callback does any
         * work.
         */
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes without a city are skipped, and the updates keep coming until a usable one
            // arrives.
            if (aMapLocation == null || aMapLocation.getCity() == null) {
                // no usable location, nothing to do
            } else {
                // Stops updates after the first usable fix, then looks the city up by district,
                // falling back to city name.
                mAMapLocationManager.destroy();
                WeatherCity city = DataHelper.getWeatherCity(aMapLocation.getDistrict());
                if (city == null) {
                    city = DataHelper.getWeatherCity(aMapLocation.getCity());
                }
                DidiApis.doGetWeatherInfo(city.getNumber(), new ResponseHandler.RequestListenerWithObject<Weatherinfo>() {
                    @Override
                    public void onSuccess(Weatherinfo t) {
                        if (t != null) {
                            // Redraws from the weather info cached in DidiApplication, not from
                            // the reply object passed in.
                            setWeatherAndDate();
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
        }
    }

    /**
     * Joins the ids of the driver's own orders with a trailing comma, for example ids a and b give
     * "a,b,"; with no orders it returns an empty string.
     */
    public static String getNeedRefreshIds()
    { 
       String ids = "";
       List<String> exsitingIds =  DataHelper.getOrderIds(
                "actions in (?,?,?,?) ",
                new String[]{String.valueOf(2), String.valueOf(3),
                        String.valueOf(4), String.valueOf(5)}, true);
       StringBuilder sb = new StringBuilder();
       for(String order_id : exsitingIds)
       {
             sb.append(order_id+",");
       }
       if(sb.toString().length()>0)
       {
             ids =  sb.toString();
       }
       return ids;
    }

}
