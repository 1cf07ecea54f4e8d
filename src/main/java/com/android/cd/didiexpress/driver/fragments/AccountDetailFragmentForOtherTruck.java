/*
 * Shows a driver's account page, filled from the UserInfo passed to newInstance, and runs a
 * one-tap rescue request. onCreate reads the user from the arguments, and onCreateView binds the
 * views and then fills them through setUserInfo. Each onResume asks the server for the current
 * rescue through getOtherTaskInfo, saves the answer to the default shared preferences and passes
 * its action code to updateOtherTaskStatusView. That method sets the status icon and text, and
 * through updateSaveBtnListener it sets what a tap on the save button does. With no active rescue,
 * a tap opens showPickRescueTypeDialog, which posts the chosen type and refreshes the status;
 * logout posts an off status and, on success, clears the local session.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.android.cd.didiexpress.driver.SavingTruckerInfoForOtherActivity;
import com.android.cd.didiexpress.driver.SavingVerifyActivity;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PhotoSelectionTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Rescue;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;

/**
 * Account details screen for drivers of other trucks, including the rescue
 * request button. Use the {@link AccountDetailFragmentForOtherTruck#newInstance}
 * factory method to create an instance of this fragment.
 */
@SuppressLint("ValidFragment")
public class AccountDetailFragmentForOtherTruck extends Fragment {
	// the fragment initialization parameters
	private static final String USER_INFO = "user_info";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	/**
	 * User shown on the page; it stays null when the fragment has no arguments, and then
	 * setUserInfo leaves every view as inflated.
	 */
	private UserInfo mInfo;
	private Button mBackBtn, mLogout;
	private ImageView mSaveBtn, mModifyBtn;
	private TextView mName, mTruck, mPlate, mCity, mCancelOrders, mComplaints,
			mSaveText;
	private RatingBar mRating;
	private ImageView mPhoto;
	/**
	 * Tag factory set in onCreate to build 200 by 200 tags for loading the stored profile photo
	 * through the shared image manager.
	 */
	ImageTagFactory imageTagFactory;
	ImageManager imageManager;
    /**
     * Last rescue returned by the server, stored by getOtherTaskInfo's success callback.
     */
    private Rescue mRescue;
    
    /**
     * Status codes compared against the rescue's action value and written to preferences. Only
     * VERIFIED and ORDER_ACCEPTED get their own view state; any other code, and -1 for a failed or
     * empty answer, falls to the no-rescue state.
     */
    private final static int TASK_STATUS_WAITTING_VERIFY = 0; // 待审核
    private final static int TASK_STATUS__VERIFIED = 1; //已审核
    private final static int TASK_STATUS_ORDER_ACCEPTED = 2; //已受订单
    private final static int TASK_STATUS_ORDER_ONGOING = 3; //执行中的订单
    private final static int TASK_STATUS_ORDER_FINISHED = 4; //已完成的订单
    private final static int TASK_STATUS_DONE = 5; //已完成
    private final static int TASK_STATUS_CANCELED = 6; //已取消
    private final static int TASK_STATUS_VERIFIED_FAILED = 8; //审核失败

	/**
	 * Use this factory method to create a new instance of this fragment for
	 * the given user.
	 * 
	 * @param info
	 *            The user whose account is shown.
	 * @return A new instance of fragment AccountDetailFragmentForOtherTruck.
	 */
	public static AccountDetailFragmentForOtherTruck newInstance(UserInfo info) {
		Bundle args = new Bundle();
		// The user travels as a Serializable argument so onCreate can read it back whenever the
		// fragment is created from these arguments.
		args.putSerializable(USER_INFO, info);
		AccountDetailFragmentForOtherTruck fragment = new AccountDetailFragmentForOtherTruck();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mInfo = (UserInfo) getArguments().get(USER_INFO);
		}
		imageTagFactory = ImageTagFactory.newInstance();
		imageTagFactory.setHeight(200);
		imageTagFactory.setWidth(200);
		imageManager = DidiApplication.getImageManager();
	}

	/**
	 * Writes info into the profile views, so it must run after onCreateView has bound them; a null
	 * info changes nothing.
	 */
	public void setUserInfo(UserInfo info) {
		if (info != null) {
			setorderCounts(info);
			mName.setText(info.getName());
			mRating.setRating(info.getTrucker_rating());

			StringBuilder truckBuilder = new StringBuilder();

			if (info.getTruck_load() != null
					&& !TextUtils.isEmpty(info.getTruck_load())) {

				// Loads above 5 are capped in the text. For example, load "8", length 4.2 and prop
				// "flatbed" give ">5吨 / 4.2米 / flatbed", while load "3" gives "3吨 / 4.2米 /
				// flatbed".
				if (Float.parseFloat(info.getTruck_load()) > 5.0f) {
					truckBuilder.append(">5吨");
					truckBuilder.append(" / ");
				} else {
					truckBuilder.append(info.getTruck_load() + "吨");
					truckBuilder.append(" / ");
				}
			}
			if (!TextUtils
					.isEmpty(String.valueOf(info.getTruck_max_length()))) {
				truckBuilder
						.append(String.valueOf(info.getTruck_max_length()) + "米");
				truckBuilder.append(" / ");
			}
			if (!TextUtils.isEmpty(info.getTruck_prop())) {
				truckBuilder.append(info.getTruck_prop());
			}
			String truck = truckBuilder.toString();
			// When nothing was appended, the truck view keeps its layout text.
			if (!TextUtils.isEmpty(truck)) {
				mTruck.setText(truck);
			}
			StringBuilder stb = new StringBuilder();
			String plate = info.getTruck_num();

			// Plate and class are joined with " / ", so "A123" and "B2" give "A123 / B2"; a
			// missing class leaves just the plate.
			if (!TextUtils.isEmpty(plate)) {
				stb.append(plate);
			}
			String classt = info.getTruck_class();
			if (!TextUtils.isEmpty(classt)) {
				stb.append(" / " + classt);
			}
			mPlate.setText(stb.toString());

			String city = info.getCity();
			if (!TextUtils.isEmpty(city)) {
				mCity.setText(getActivity().getString(
						R.string.account_detail_city, city));
			}
			// The photo file name comes from preferences and is resolved under the photo
			// directory. When no name is stored, the path names the directory itself, so isFile()
			// is false and nothing loads.
			String photoFileName = PreferenceManager
					.getDefaultSharedPreferences(getActivity()).getString(
							"user_photo_path", "");
			String path = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + photoFileName;
			File photo = new File(path);
			if (photo.isFile() && photo.exists()) {
				// The loader reads the tag set on the view to know which file to load and at what
				// size.
				ImageTag tag = imageTagFactory.build(path, getActivity());
				mPhoto.setTag(tag);
				imageManager.getLoader().load(mPhoto);
			}

		}
	}

	private void setorderCounts(UserInfo info) {
		String cancelorder = String.valueOf(info.getCancel_num());
		if (cancelorder != null) {

			// The count is formatted into the resource text, and the range passed runs from index
			// 3 for the count's length; a count of 12 gives 3 to 5. That range matches the number
			// only when the resource text places it at offset 3.
			String canclestr = getString(R.string.account_cancel_order,
					cancelorder);
			SpannableString cancleSpanStr = Utils.setSpanStringSize(
					getActivity(), canclestr, 28, 3,
					3 + cancelorder.length());
			mCancelOrders.setText(cancleSpanStr);

		} else {
			mCancelOrders.setText(getString(R.string.account_cancel_order, "0"));
		}
		String complaints = String.valueOf(info.getComplaint_num());
		if (complaints != null) {
			String compStr = getString(R.string.account_complaints, complaints);
			SpannableString complaintsSpanStr = Utils.setSpanStringSize(
					getActivity(), compStr, 28, 3, 3 + complaints.length());
			mComplaints.setText(complaintsSpanStr);
		} else {

			mComplaints.setText(getString(R.string.account_complaints, "0"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_account_detail,
				container, false);

		// Back and save views are bound first because their listeners and the status text are used
		// by later callbacks.
		mBackBtn = (Button) view.findViewById(R.id.btn_back);
		mSaveBtn = (ImageView) view.findViewById(R.id.btn_save);
		mSaveText = (TextView) view.findViewById(R.id.text_save_status);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		mModifyBtn = (ImageView) view.findViewById(R.id.btn_modify);
		mCancelOrders = (TextView) view.findViewById(R.id.account_cancel_order);
		mComplaints = (TextView) view.findViewById(R.id.account_complains);
		mLogout = (Button) view.findViewById(R.id.btn_logout);

		mLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logout first tells the server the driver is going off. Local state is torn down
				// only on success, and a failure leaves the session intact and shows a toast.
				DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_OFF,
						new ResponseHandler.RequestListener() {

							@Override
							public void onFailure(String msg) {
								if (getActivity() != null)
									Toast.makeText(getActivity(), "切换帐号失败，请重试",
											Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess() {
								if (getActivity() != null) {
									// Teardown order: stop the position service, drop the bind
									// flag and login state, clear the database and user info, then
									// close this screen and open the login flow.
									getActivity()
											.stopService(
													new Intent(
															getActivity(),
															PushPositonService.class));
									Utils.setBind(getActivity(), false);
									DidiApplication.setLogin(false);
									DataHelper.cleanData();
									Utils.clearUserInfo();
									getActivity().finish();
									Utils.startAuthActivityLogout(getActivity());
								}
							}
						});
			}
		});
		mName = (TextView) view.findViewById(R.id.account_name);
		mRating = (RatingBar) view.findViewById(R.id.account_ratingBar);
		mTruck = (TextView) view.findViewById(R.id.account_detail_truck);
		mPhoto = (ImageView) view.findViewById(R.id.account_photo);
		mPlate = (TextView) view.findViewById(R.id.account_detail_plate_class);
		mCity = (TextView) view.findViewById(R.id.account_detail_city);
		// setUserInfo runs only after every view it writes to has been found above.
		setUserInfo(mInfo);
	
		mModifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						ModifyInfoActivity.class);
				// The editor opens in modify mode with request code 0.
				intent.putExtra("Modify", true);
				startActivityForResult(intent, 0);
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so returning from the rescue screens re-reads the server's current
		// state.
		getOtherTaskInfo();
		super.onResume();
	}
	 public void getOtherTaskInfo() {

	        DidiApis.doGetRescue(new ResponseHandler.RequestListenerWithObject<Rescue>() {

	            @Override
	            public void onFailure(String msg) {
	                mSaveText.setText(R.string.save_status_loading_failed);
	                // A failed request resets the view to the no-rescue state, so a tap offers a
	                // new request.
	                updateOtherTaskStatusView(-1);
	            }

	            @Override
	            public void onSuccess(Rescue t) {
	                // AccountActivity replaces this fragment on each load; the answer may come after
	                // it has left the activity, with no context for the preferences.
	                if (getActivity() == null)
	                    return;
	                if (t == null)
	                    updateOtherTaskStatusView(-1);
	                else {
	                    mRescue = t;
	                    // Copies the rescuer's details into the default preferences under the
	                    // SERVICE_* keys and rescue_id; commit writes them synchronously before
	                    // the view is updated.
	                    SharedPreferences sp = PreferenceManager
	                            .getDefaultSharedPreferences(getActivity());
	                    SharedPreferences.Editor ed = sp.edit();
	                    ed.putString("SERVICE_dept", t.getStation_name());
	                    ed.putString("SERVICE_name", t.getName());
	                    ed.putString("SERVICE_car", t.getTruck_num());
	                    ed.putString("SERVICE_sim", t.getPhone());
	                    ed.putInt("rescue_id", t.getOrder_Id());
	                    ed.putFloat("SERVICE_rating", t.getRescuer_rating());
	                    ed.commit();
	                    // The server's action code chooses both the status display and the save
	                    // button's behaviour.
	                    updateOtherTaskStatusView(t.getActions());
	                }
	            }

	        });
	    }

	    /**
	     * The rescue type last picked in the dialog, counted from 1 and kept between dialog
	     * openings; it starts at 1, the first entry.
	     */
	    int mRescueType = 1;
	    private void updateOtherTaskStatusView(int action) {
	        // Codes 0, 3 to 6 and 8 have no case here, so they show the same no-rescue state as
	        // -1.
	        switch (action) {
	            case TASK_STATUS__VERIFIED:
	                mSaveBtn.setImageResource(R.drawable.save_status_verifing);
	                mSaveText.setText(R.string.save_status_verifing);
	                break;
	            case TASK_STATUS_ORDER_ACCEPTED:
	                mSaveBtn.setImageResource(R.drawable.save_status_ongoing);
	                mSaveText.setText(R.string.save_status_ongoing);
	                break;
	            case -1:
	            default:
	                mSaveBtn.setImageResource(R.drawable.save_status_none);
	                mSaveText.setText(R.string.save_status_none);
	                break;
	        }

	        // The click handler is always replaced to match the state just shown.
	        updateSaveBtnListener(action);
	    }
	    
	    private void updateSaveBtnListener(int action) {

	        View.OnClickListener listener;
	        // Verified opens the verify screen, accepted opens the rescuer info screen, and
	        // anything else opens the type picker.
	        switch (action) {
	            case TASK_STATUS__VERIFIED://已审核

	                listener = new View.OnClickListener() {

	                    @Override
	                    public void onClick(View arg0) {
	                        Intent intent = new Intent(getActivity(), SavingVerifyActivity.class);
	                        startActivity(intent);
	                    }
	                };
	                break;
	            case TASK_STATUS_ORDER_ACCEPTED://已受订单
	                listener = new View.OnClickListener() {

	                    @Override
	                    public void onClick(View arg0) {
	                        Intent intent = new Intent(getActivity(), SavingTruckerInfoForOtherActivity.class);
	                        startActivity(intent);
	                    }
	                };
	                break;
	            case -1:
	            default:
	                listener = new View.OnClickListener() {

	                    @Override
	                    public void onClick(View arg0) {
	                        showPickRescueTypeDialog();
	                    }
	                };
	                break;
	        }
	        mSaveBtn.setOnClickListener(listener);
	    }
	    
	    public void showPickRescueTypeDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle("选择救援类型");
	        // The last pick (mRescueType - 1, index 0 at first) is preselected, so confirming without
	        // touching the list sends the type shown as chosen.
	        builder.setSingleChoiceItems(getActivity().getResources().getStringArray(R.array.rescue_type), mRescueType - 1,
	                new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface arg0, int arg1) {
	                        // Turns the 0-based list index into the 1-based type sent to the
	                        // server; the third entry, index 2, sends 3.
	                        mRescueType = arg1 + 1;
	                    }
	                });
	        builder.setPositiveButton("确 定 ", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(final DialogInterface dialog1, int arg1) {
	                dialog1.dismiss();
	                // A loading dialog covers the request and is dismissed in both callbacks.
	                final Dialog dialog = DialogFactory.createLoadingDialog(getActivity());
	                dialog.setCancelable(true);
	                dialog.show();
	                // Sends mRescueType as it stands when confirm is tapped.
	                DidiApis.doPostPlaceRescue(mRescueType, new ResponseHandler.RequestListenerWithObject<String>() {

	                    @Override
	                    public void onFailure(String msg) {
	                        // The answer may come after the fragment has left its activity.
	                        if (getActivity() != null)
	                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	                        // The dialog is dismissed even when no activity is attached.
	                        dialog.dismiss();
	                    }

	                    @Override
	                    public void onSuccess(String t) {
	                    	
	                        if (getActivity() == null) {
	                            dialog.dismiss();
	                            return;
	                        }
	                        Toast.makeText(getActivity(), "一键救援下单成功", Toast.LENGTH_SHORT).show();
	                        dialog.dismiss();
	                        SharedPreferences spPreferences = PreferenceManager
	                                .getDefaultSharedPreferences(getActivity());
	                        // Each commit opens its own editor, so the task code and the waiting-verify
	                        // status are written in two separate commits.
	                        spPreferences.edit().putString("SERVICE_TaskCode", t).commit();
	                        // The status is written as 0, waiting for verification, right after
	                        // the task code.
	                        spPreferences.edit().putInt("SERVICE_Taskstatus", TASK_STATUS_WAITTING_VERIFY).commit();
	                        // The view shows the verifying state at once, before the refresh below
	                        // returns the server's own state.
	                        updateOtherTaskStatusView(TASK_STATUS__VERIFIED);
	                        // When the refresh answers, it calls updateSaveBtnListener and
	                        // replaces the listener set below, so whichever is set last decides
	                        // what a tap does.
	                        getOtherTaskInfo();
	                        mSaveBtn.setOnClickListener(new View.OnClickListener() {

	                            @Override
	                            public void onClick(View arg0) {
	                                // A stored status above 0 opens the rescuer info screen; the 0
	                                // just written, or a missing key read as -1, opens the verify
	                                // screen.
	                                if (PreferenceManager
	                                        .getDefaultSharedPreferences(getActivity()).getInt(
	                                                "SERVICE_Taskstatus", -1) > 0) {
	                                    Intent intent = new Intent(getActivity(),
	                                            SavingTruckerInfoActivity.class);
	                                    startActivity(intent);
	                                } else {
	                                    Intent intent = new Intent(getActivity(),
	                                            SavingVerifyActivity.class);
	                                    startActivity(intent);
	                                }
	                            }
	                        });
	                    }
	                });
	            }
	        });
	        // The picker is built and shown each time; the preselected index comes from the last
	        // pick.
	        Dialog dialog = builder.create();
	        dialog.show();
	    }
}
