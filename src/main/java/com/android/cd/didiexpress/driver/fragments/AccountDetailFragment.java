/*
 * Shows a driver's account details and a status-driven rescue order button inside a
 * support-library fragment. newInstance puts a UserInfo into the arguments, onCreate reads it
 * back, and onCreateView binds the views and fills them through setUserInfo. The task status is
 * cached in default SharedPreferences under "SERVICE_Taskstatus". Every refresh (getTaskInfo,
 * getTaskInfoSilen, a new order) writes that key and then calls updateTaskStatusView and
 * updateTaskListener, so the button's icon, text and click action follow the latest status. Logout
 * first reports an offline status and clears local session state only after the server accepts it.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.ModifyInfoActivity;
import com.android.cd.didiexpress.driver.PushPositonService;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.SavingTruckerInfoActivity;
import com.android.cd.didiexpress.driver.SavingVerifyActivity;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PhotoSelectionTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;

/**
 * The lint suppression covers the fragment's constructor. Data goes through the arguments Bundle,
 * which the framework keeps when it recreates the fragment with the no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class AccountDetailFragment extends Fragment {

    /**
     * Assigned from the host activity in onAttach and cleared in onDetach; the interface it is
     * typed to declares no methods.
     */
    private OnFragmentInteractionListener mListener;
    private Button mBackBtn;
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ImageView mSaveBtn;
    private ImageView mModifyBtn;
    private Button mLogout;
    private TextView mCancelOrders;
    private TextView mComplaints;
    private ImageView mPhoto;
    /**
     * Comes from the arguments in onCreate; stays null when no arguments were set, and setUserInfo
     * then leaves every view unchanged.
     */
    private UserInfo mInfo;
    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String USER_INFO = "user_info";

    private TextView mName;
    private RatingBar mRating;
    private TextView mTruck;
    private TextView mCity;
    private TextView mPlate;
    private TextView mSaveText;



    /**
     * Set to 200 by 200 in onCreate and used by setUserInfo to build the tag for the profile
     * photo.
     */
    ImageTagFactory imageTagFactory;
    ImageManager imageManager;

    /**
     * The framework needs this public no-arg constructor to recreate the fragment, so it must stay
     * free of parameters.
     */
    public AccountDetailFragment(){

    };

    /**
     * Stores the user as a Serializable argument; use this instead of the constructor so the data
     * survives recreation.
     */
    public static AccountDetailFragment newInstance(UserInfo userInfo) {
        Bundle args = new Bundle();
        args.putSerializable(USER_INFO, userInfo);
        AccountDetailFragment fragment = new AccountDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.get returns Object, so the value is cast back to the type that newInstance
            // stored.
            mInfo = (UserInfo) getArguments().get(USER_INFO);
        }
        imageTagFactory = ImageTagFactory.newInstance();
        imageTagFactory.setHeight(200);
        imageTagFactory.setWidth(200);
        // The image manager comes from the application object rather than being created per
        // fragment.
        imageManager = DidiApplication.getImageManager();
    }

    /**
     * Reads the views bound in onCreateView, so it must run only after they are assigned;
     * onCreateView calls it once they are. A null info changes nothing.
     */
    public void setUserInfo(UserInfo info) {
        if(info != null){
            setorderCounts(info);
            mName.setText(info.getName());
            mRating.setRating(info.getTrucker_rating());

            StringBuilder truckBuilder = new StringBuilder();
            // The load must be a numeric string, because Float.parseFloat throws otherwise. Values
            // above 5 are capped in the label: "8" gives ">5吨 / ", while "3.5" gives "3.5吨 / ".
            if (info.getTruck_load() != null && !TextUtils.isEmpty(info.getTruck_load())) {
				if (Float.parseFloat(info.getTruck_load()) > 5) {
					truckBuilder.append(">5吨");
                    truckBuilder.append(" / ");
				} else {
                    truckBuilder.append(info.getTruck_load()+"吨");
                    truckBuilder.append(" / ");
				}
            }
            // String.valueOf returns a non-empty string for any number, so with a numeric length
            // this segment is always appended. For example, load "3", length 4.2 and prop "厢式"
            // give "3吨 / 4.2米 / 厢式".
            if (!TextUtils.isEmpty(String.valueOf(info.getTruck_max_length()))) {
                truckBuilder.append(String.valueOf(info.getTruck_max_length())+"米");
                truckBuilder.append(" / ");
            }
            if (!TextUtils.isEmpty(info.getTruck_prop())) {
                truckBuilder.append(info.getTruck_prop());
            }
            // When the prop is empty, the text keeps its trailing " / " separator.
            String truck = truckBuilder.toString();
            // An empty result leaves the truck view with whatever text it already had.
            if (!TextUtils.isEmpty(truck)) {
                mTruck.setText(truck);
            }
            // Joins the plate and class as "plate / class". With only a class set, the result
            // starts with " / ".
            StringBuilder stb = new StringBuilder();
            String plate = info.getTruck_num();
            if (!TextUtils.isEmpty(plate)) {
                stb.append(plate);
            }
            String classt = info.getTruck_class();
            if (!TextUtils.isEmpty(classt)) {
                stb.append(" / "+classt);
            }
            // Set even when empty, which clears any earlier plate text.
            mPlate.setText(stb.toString());


            String city= info.getCity();
            if (!TextUtils.isEmpty(city)) {
                // The city is inserted into a formatted string resource; an empty city leaves the
                // view unchanged.
                mCity.setText(getActivity().getString(R.string.account_detail_city, city));
            }

            // The photo's file name is read from preferences and joined to the photo directory.
            String photoFileName = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString("user_photo_path", "");

            String path = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + photoFileName;
            File photo = new File(path);
            // The photo loads only when that path names an existing regular file; otherwise the
            // view keeps its current image.
            if(photo.isFile() && photo.exists()){
                // The loader reads its request from the view's tag, so the tag must be set before
                // load is called.
                ImageTag tag = imageTagFactory.build(path, getActivity());
                mPhoto.setTag(tag);
                imageManager.getLoader().load( mPhoto);
            }
        }
    }



    /**
     * Formats the cancel and complaint counts into their string resources. Each count's digits get
     * a span so they display differently from the surrounding text.
     */
    private void setorderCounts(UserInfo info) {
        String cancelorder = String.valueOf(info.getCancel_num());
        if(cancelorder != null) {
            String canclestr = getString(R.string.account_cancel_order, cancelorder);
            // Passes 28 and the range 3 to 3 + digit count. That range covers the number only if
            // the resource places it at offset 3; for example, a count of 12 gives the range 3 to
            // 5.
            SpannableString cancleSpanStr = Utils.setSpanStringSize(getActivity(), canclestr, 28, 3, 3 + cancelorder.length());
            mCancelOrders.setText(cancleSpanStr);
        }else {
            mCancelOrders.setText(getString(R.string.account_cancel_order,"0"));
        }
        String complaints = String.valueOf(info.getComplaint_num());
        if(complaints != null) {
            String compStr = getString(R.string.account_complaints, complaints);
            SpannableString complaintsSpanStr = Utils.setSpanStringSize(getActivity(), compStr, 28, 3, 3 + complaints.length());
            mComplaints.setText(complaintsSpanStr);
        }else {
            mComplaints.setText(getString(R.string.account_complaints,"0"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        View view =inflater.inflate(R.layout.fragment_account_detail, container, false);

        mBackBtn = (Button) view.findViewById(R.id.btn_back);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSaveBtn= (ImageView) view.findViewById(R.id.btn_save);
        mSaveText= (TextView) view.findViewById(R.id.text_save_status);
        //更新下单显示状态
        updateTaskStatusView(sp.getInt("SERVICE_Taskstatus", -1));//-1 initial status

        // The listener is chosen from the same cached status as the view, so the icon and the
        // click action start out matching.
        updateTaskListener(sp.getInt("SERVICE_Taskstatus", -1));


        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountDetailFragment.this.getActivity().finish();
            }
        });

        mModifyBtn = (ImageView)view.findViewById(R.id.btn_modify);

        mCancelOrders = (TextView) view.findViewById(R.id.account_cancel_order);
        mComplaints = (TextView) view.findViewById(R.id.account_complains);

        mLogout = (Button) view.findViewById(R.id.btn_logout);
        // Sends an offline status first; local logout runs only in onSuccess, so a failed request
        // leaves the session intact and just shows a toast.
        mLogout.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                        DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_OFF, new ResponseHandler.RequestListener() {
                            @Override
                            public void onFailure(String msg) {
                                // The fragment may be detached by the time the response arrives,
                                // and getActivity() is then null.
                                if (getActivity() == null)
                                    return;
                                Toast.makeText(AccountDetailFragment.this.getActivity(), "切换帐号失败，请重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess() {
                                if (getActivity() == null)
                                    return;
                                // Stops the position service and clears the bind flag, the login
                                // flag, stored data and user info before leaving.
                                AccountDetailFragment.this.getActivity().stopService(new Intent(AccountDetailFragment.this.getActivity(), PushPositonService.class));
                                Utils.setBind(AccountDetailFragment.this.getActivity(), false);
                                DidiApplication.setLogin(false);
                                //下线后去掉自动登录标志位
                                DataHelper.cleanData();
                                Utils.clearUserInfo();
                                // finish() does not detach the fragment at once, so getActivity()
                                // remains usable for starting the auth screen on the next line.
                                AccountDetailFragment.this.getActivity().finish();
                                Utils.startAuthActivityLogout(AccountDetailFragment.this.getActivity());
                            }
                        });
            }
        });

        mName = (TextView) view.findViewById(R.id.account_name);
        mRating = (RatingBar)view.findViewById(R.id.account_ratingBar);
        mTruck = (TextView) view.findViewById(R.id.account_detail_truck);
        mPhoto = (ImageView) view.findViewById(R.id.account_photo);
        mPlate = (TextView) view.findViewById(R.id.account_detail_plate_class);
        mCity = (TextView) view.findViewById(R.id.account_detail_city);
        // Must stay after all the findViewById calls above, because setUserInfo writes to these
        // fields.
        setUserInfo(mInfo);

        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),ModifyInfoActivity.class);
                intent.putExtra("Modify",true);
                startActivityForResult(intent, 0);
            }
        });

        return view;

    }

    /**
     * 查询个人下单状态
     */
    public void getTaskInfo(){
        // The loading dialog is dismissed on every path, including when the fragment has already
        // detached.
        final Dialog dialog = DialogFactory.createLoadingDialog(getActivity());
        dialog.show();
        DidiApis.getTaskInfo( new ResponseHandler.RequestListenerWithObject<Integer>() {
            @Override
            public void onFailure(String msg) {
                // Network callbacks may arrive off the main thread. Every view update is posted to
                // the UI thread; a fragment already detached (getActivity() null) only closes its
                // loading dialog.
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                AccountDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSaveText.setText(R.string.save_status_loading_failed);
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onSuccess(final Integer t) {
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                AccountDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // commit() writes synchronously, so the stored status is current before
                        // the views are updated from it.
                        spPreferences.edit().putInt("SERVICE_Taskstatus", t).commit();
                        //status done|canceled|verified_failed: clear service infos
                        if(t == TASK_STATUS_DONE || t == TASK_STATUS_CANCELED || t == TASK_STATUS_VERIFIED_FAILED){
                            Utils.clearServiceInfos();
                        }
                        updateTaskStatusView(t);
                        updateTaskListener(t);
                    }
                });
            }
        });
    }
    /**
     * 查询个人下单状态（无加载框）
     */
    public void getTaskInfoSilen(){
        // Same refresh as getTaskInfo but with no dialog. Failures are ignored, and terminal
        // statuses do not clear the service infos here.
        DidiApis.getTaskInfo(new ResponseHandler.RequestListenerWithObject<Integer>() {
            @Override
            public void onFailure(String msg) {
            }
            @Override
            public void onSuccess(final Integer t) {
                if (getActivity() == null)
                    return;
                AccountDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        spPreferences.edit().putInt("SERVICE_Taskstatus", t).commit();
                        updateTaskStatusView(t);
                        updateTaskListener(t);
                    }
                });
            }
        });

    }

    /**
     * Statuses returned by the task query. Any value not listed here, such as 7 or the -1 default,
     * is handled by the default branches below.
     */
    private static final int TASK_STATUS_WAITTING_VERIFY	= 0;  // 待审核
    private static final int TASK_STATUS__VERIFIED			= 1;  // 已审核
    private static final int TASK_STATUS_ORDER_ACCEPTED 	= 2;  // 已获取订单	司机正在前往
    private static final int TASK_STATUS_ORDER_ONGOING		= 3;  // 进行中		到达客户指定地点
    private static final int TASK_STATUS_ORDER_FINISHED	= 4;  // 已结束
    private static final int TASK_STATUS_DONE				= 5;  // 已完成
    private static final int TASK_STATUS_CANCELED			= 6;  // 已取消
    private static final int TASK_STATUS_VERIFIED_FAILED	= 8;  // 审核打回

    /**
     * Forces the button visible, then picks its icon and label. Statuses 0–1 show "verifying", 2–4
     * show "ongoing", and anything else shows "none".
     */
    private void updateTaskStatusView(int status){
        mSaveBtn.setVisibility(View.VISIBLE);
        switch (status) {
            case TASK_STATUS_WAITTING_VERIFY:
            case TASK_STATUS__VERIFIED:
                mSaveBtn.setImageResource(R.drawable.save_status_verifing);
                mSaveText.setText(R.string.save_status_verifing);
                break;
            case TASK_STATUS_ORDER_ACCEPTED:
            case TASK_STATUS_ORDER_ONGOING:
            case TASK_STATUS_ORDER_FINISHED:
                mSaveBtn.setImageResource(R.drawable.save_status_ongoing);
                mSaveText.setText(R.string.save_status_ongoing);
                break;
            default:
                mSaveBtn.setImageResource(R.drawable.save_status_none);
                mSaveText.setText(R.string.save_status_none);
                break;
        }
    }

    /**
     * Replaces the button's click listener on every call, so the most recent status decides what a
     * tap does. Statuses 0–1 open the verify screen, 2–4 open the trucker info screen, and any
     * other status places a new rescue order.
     */
    private void updateTaskListener(int status){
        mSaveBtn.setVisibility(View.VISIBLE);
        switch (status) {
            case TASK_STATUS_WAITTING_VERIFY:
            case TASK_STATUS__VERIFIED:
                mSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(AccountDetailFragment.this.getActivity(), SavingVerifyActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case TASK_STATUS_ORDER_ACCEPTED:
            case TASK_STATUS_ORDER_ONGOING:
            case TASK_STATUS_ORDER_FINISHED:
                mSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(AccountDetailFragment.this.getActivity(), SavingTruckerInfoActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                mSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        final Dialog dialog = DialogFactory.createLoadingDialog(getActivity());
                        dialog.show();
                        // Creates a rescue order; the success callback receives the new order's
                        // code as a string.
                        DidiApis.addTaskOrder(new ResponseHandler.RequestListenerWithObject<String>() {
                            @Override
                            public void onFailure(String msg) {
                                if (getActivity() == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                AccountDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AccountDetailFragment.this.getActivity(), "一键救援下单失败",
                                                Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                });
                            }
                            @Override
                            public void onSuccess(final String t) {
                                if (getActivity() == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                AccountDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AccountDetailFragment.this.getActivity(), "一键救援下单成功",
                                                Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                        // The stored task code is what makes onAttach run
                                        // getTaskInfo on later attaches.
                                        spPreferences.edit().putString("SERVICE_TaskCode", t).commit();//orderid
                                        //下单成功后新建服务订单
                                        spPreferences.edit().putInt("SERVICE_Taskstatus", TASK_STATUS_WAITTING_VERIFY).commit();//待审核
                                        updateTaskStatusView(TASK_STATUS_WAITTING_VERIFY);//待审核
                                        //立马获取新建的服务订单信息
                                        getTaskInfo();
                                        //点击图标按当前状态查看下单详情
                                        mSaveBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                //已下单
                                                SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                int taskStatus = spPreferences.getInt("SERVICE_Taskstatus", -1);
                                                if(taskStatus > 0){
                                                    Intent intent = new Intent(AccountDetailFragment.this.getActivity(), SavingTruckerInfoActivity.class);
                                                    startActivity(intent);
                                                }else{
                                                    Intent intent = new Intent(AccountDetailFragment.this.getActivity(), SavingVerifyActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener interface; otherwise attaching fails with
        // a ClassCastException that names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // super.onAttach has already set the activity, so getActivity() is non-null here.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String taskcode = sp.getString("SERVICE_TaskCode", null);
        // Refreshes the status only when an order code was stored by a successful addTaskOrder.
        if(taskcode != null)
        	getTaskInfo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the departed activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declares no methods; the host only has to implement it for onAttach's cast to succeed.
     */
    public interface OnFragmentInteractionListener {

    }

}
