/*
 * Backs a flip view with one detail page per new order, showing price, distance, addresses, cargo,
 * parties and remarks. Each page's grab button sends DidiApis.doGetAccept for that order unless
 * the stored account is frozen. A loading dialog stays in mProgress until GrapListener gets the
 * answer. On failure the order is deleted locally and a NewOrderGrapped broadcast goes out without
 * an order id. On success a popup shows, the broadcast carries the order id two seconds later, and
 * one location fix is posted as a working position.
 */
package com.android.cd.didiexpress.driver.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.UserInfo;

import java.util.List;

public class NewOrderDetailFlipAdapter extends BaseAdapter {

	/**
	 * Stored by reference as passed to setData; getCount reads it without a null check, so setData
	 * must come first.
	 */
	private List<Order> mListData;
	private Context mContext;
	private LayoutInflater inflater;
	private View.OnClickListener cancelListener;
	/**
	 * Holds only the most recent grab's dialog; GrapListener dismisses whatever this field holds
	 * when its response arrives.
	 */
	private Dialog mProgress;
	/**
	 * Anchor for the frozen-account and grab-success popups, set through setPopWindowRootView.
	 */
	private View mRootView;
    /**
     * Location proxy the next successful grab uses once, to post the driver's position.
     */
    private LocationManagerProxy mAMapLocationManager;

	public NewOrderDetailFlipAdapter(Context c) {
		super();
		inflater = LayoutInflater.from(c);
		mContext = c;
		// Created up front so the first successful grab finds a proxy ready.
		mAMapLocationManager = LocationManagerProxy.getInstance(c.getApplicationContext());
	}

	

	public void setData(List<Order> data) {
		mListData = data;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Order.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCancelNewDetailListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	public void setPopWindowRootView(View view) {
	    this.mRootView = view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order data = mListData.get(position);

		// A fresh view is inflated on every call and convertView is ignored, so each page binds
		// listeners for its own order.
		convertView = inflater.inflate(R.layout.new_order_detail, null);

		NewOrderFlipItemViewCache viewCache = new NewOrderFlipItemViewCache(
				convertView);
		viewCache.cost.setText("" + data.getPrice());
		viewCache.distance.setText("" + data.getDistance());
		viewCache.date.setText(Utils.getDateString(data.getLaunch_time()));

		viewCache.sourceaddr.setText(data.getS_address());
		viewCache.targetaddr.setText(data.getR_address());
		viewCache.goods.setText(mContext.getString(
				R.string.order_detail_goods, data.getCargo()));
		viewCache.owner.setText(mContext.getString(
				R.string.order_detail_owner, data.getS_name()));
		viewCache.recipents.setText(mContext.getString(
				R.string.order_detail_recipient, data.getR_name()));
		viewCache.comments.setText(mContext.getString(
				R.string.order_detail_comment,
				Utils.getOrderOtherString(data)));

		// The handler captures this page's order, so both the accept request and GrapListener use
		// its id.
		viewCache.mGrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfo info = DataHelper.getUserInfo(DidiApplication.getPhone());
				// Frozen accounts get a notice popup and no accept request.
				// mRootView must already be set.
				if(info.getVerify_status() == UserInfo.UserInfoConstant.verify_status_frozen) {
				    final PopupWindow popupWindow = PopNotifiTools.createAccountDisablePop(mContext);
                    popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				} else {
				    //抢单
                    mProgress = DialogFactory.createLoadingDialog(mContext);
                    mProgress.show();
                    DidiApis.doGetAccept(String.valueOf(data.getOrder_id()), new GrapListener(data.getOrder_id()));				    
				}
			}
		});

		// Every page shares the listener held at the time it is built; a later
		// setCancelNewDetailListener call does not reach pages already made.
		viewCache.cancel.setOnClickListener(cancelListener);
		return convertView;
	}

	class NewOrderFlipItemViewCache {
		private TextView cost;
		private TextView distance;
		private TextView date;
		private TextView recipents;
		private TextView sourceaddr;
		private TextView targetaddr;
		private TextView goods;
		private TextView owner;
		private TextView comments;
		private ImageView cancel;
		private Button mGrap;

		public NewOrderFlipItemViewCache(View baseView) {
			cost = (TextView) baseView.findViewById(R.id.order_detail_cost);
			distance = (TextView) baseView
					.findViewById(R.id.order_detail_distance);
			date = (TextView) baseView.findViewById(R.id.order_detail_date);
			sourceaddr = (TextView) baseView
					.findViewById(R.id.order_detail_source_addr);
			targetaddr = (TextView) baseView
					.findViewById(R.id.order_detail_target_addr);
			goods = (TextView) baseView.findViewById(R.id.order_detail_goods);
			owner = (TextView) baseView.findViewById(R.id.order_detail_owner);
			recipents = (TextView) baseView
					.findViewById(R.id.order_detail_recipients);
			comments = (TextView) baseView
					.findViewById(R.id.order_detail_comments);
			mGrap = (Button) baseView.findViewById(R.id.grap);
			cancel = (ImageView) baseView.findViewById(R.id.list_detail_cancel);
		}

	}
	
	/**
	 * Handles the accept response for one order id. Both outcomes end in a NewOrderGrapped
	 * broadcast, and only the success broadcast names the order.
	 */
	class GrapListener implements ResponseHandler.RequestListener {

	    private int id;
	    
	    public GrapListener(int id) {
	        this.id = id;
	    }
	    
        @Override
        public void onFailure(String errorMessage) {
            mProgress.dismiss();
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            // A failed local deletion is only logged; the broadcast below is still sent.
            try {
                //删除订单
                DataHelper.deleteOrderById(String.valueOf(id));
            } catch (Exception e) {
                Log.e("Grap failed", "delete order error");
            }
            Intent intent = new Intent("com.didi.cd.action.NewOrderGrapped");
            mContext.sendBroadcast(intent);                
        }

        @Override
        public void onSuccess() {
            mProgress.dismiss();
            // 成功后弹窗
            final PopupWindow pop = PopNotifiTools.createGrapNewOrderSuccessPop(mContext);
            pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            // new Handler() binds to the looper of the thread calling onSuccess, so that thread
            // must have one. After 2000 ms the broadcast with the order id is sent first, then the
            // popup is closed; an IllegalArgumentException from dismiss is only printed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.didi.cd.action.NewOrderGrapped");
                    intent.putExtra("order_id", String.valueOf(id));
                    mContext.sendBroadcast(intent);      
                    try {
                        pop.dismiss();
                    } catch(IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);       
            // POST位置
            try {
                // Asks the "lbs" provider for updates at least 5000 ms and 10 m apart. The
                // listener removes itself on the first fix, so only one position is posted. Each
                // grab takes the proxy and leaves a new one for the next grab.
                final LocationManagerProxy proxy = mAMapLocationManager;
                mAMapLocationManager = LocationManagerProxy.getInstance(mContext.getApplicationContext());
                proxy.requestLocationData(LocationProviderProxy.AMapNetwork, 5000, 10, new AMapLocationListener() {
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider) {
                        
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider) {
                        
                    }

                    // The plain Location callback does nothing; only the AMapLocation callback
                    // below posts a position.
                    @Override
                    public void onLocationChanged(Location location) {
                        
                    }

                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        proxy.removeUpdates(this);
                        // Destroys this grab's proxy after the first fix.
                        proxy.destroy();
                        if(location != null) {
                            // Working-type position post for the grabbed order. Nothing is posted if
                            // the fix is null.
                            DidiApis.doPostPosition(PostConstant.Position.REQUEST_WORKING, location.getLatitude(), location.getLongitude(), String.valueOf(id), null);
                        }
                    }
                    
                });
            } catch (NullPointerException e) {
                // A NullPointerException while requesting location is printed and logged; the grab
                // has already succeeded by this point.
                e.printStackTrace();
                Log.e("grap nullpointer", "request location error.");
            }
            
        }
	    
	}


}
