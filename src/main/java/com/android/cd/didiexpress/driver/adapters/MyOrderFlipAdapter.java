/*
 * Builds one page per order for a flipping list of the driver's current orders. The layout follows
 * the order's action state: a finished page shows price and refund with an OK button, and other
 * states get a detail page with countdown, call, cancel and a car progress bar. A location
 * callback stores the latest coordinates and starts drive-route searches for tracked orders. Total
 * distances go to the database and current ones to memory, and each result redraws the list.
 * setData must run before display, and button handlers call remote APIs, reload orders from the
 * database and refresh the pages.
 */
package com.android.cd.didiexpress.driver.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.android.cd.didiexpress.driver.LocationCallBack;
import com.android.cd.didiexpress.driver.NavActivity;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Distance;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.android.cd.didiexpress.driver.view.CarProgressView;
import com.android.cd.didiexpress.driver.view.CarProgressView.Status;
import com.android.cd.didiexpress.driver.view.CountDownView;
import com.android.cd.didiexpress.driver.view.GeneralDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the click listener for every page's navigation icon; the handling is in onClick
 * at the end of the class.
 */
public class MyOrderFlipAdapter extends BaseAdapter implements OnClickListener {
    private LayoutInflater inflater;
    /**
     * Orders shown, one page each; setData and the reload callbacks replace this reference with a
     * fresh database query result.
     */
    private List<Order> mListData;
    private Context mContext;
    /**
     * Loading dialog shared by every asynchronous action; each action overwrites it, and the
     * matching callback dismisses whichever dialog is stored at that moment.
     */
    private Dialog mProgress;
    /**
     * Latest device position from the location callback; both stay 0 until the first fix, and
     * getDistance returns without searching while either is 0.
     */
    private double lat, lng;
    /**
     * Anchor for the first-time wizard popups; while it is null or not yet measured, no wizard is
     * shown and its preference flag stays unset, so it is tried again on a later redraw.
     */
    private View mRootView;

    //dis.getDis_rev()为0表示距离未获取，则在每次定位成功时获取一次
    private HashMap<Integer, Float> mCurrentDistanceMap = new HashMap<>();
    /**
     * Ids of orders in the ready or working state, the only ones whose distances are refreshed on
     * location updates.
     */
    private List<Integer> mDistanceIds = new ArrayList<>();

    /**
     * Exposes the binder stub so the owner can hand it to whatever delivers location updates;
     * until updates arrive, lat and lng stay 0.
     */
    public LocationCallBack.Stub getCallback() {
        return callback;
    }

    /**
     * Runs on each location update: stores the position, then for every tracked order requests the
     * current distance and, if the stored total for the order's state is still 0, also requests
     * the total.
     */
    private LocationCallBack.Stub callback = new LocationCallBack.Stub() {

        @Override
        public void onLocationChanged(double lat, double lng) throws RemoteException {
            MyOrderFlipAdapter.this.lat = lat;
            MyOrderFlipAdapter.this.lng = lng;
            if (mDistanceIds.size() > 0) {
                for (int id : mDistanceIds) {
                    // The current distance is requested for every tracked id whatever its state,
                    // before the database is consulted.
                    getDistance(id, false);

                    // The order is re-read from the database, so a state change stored since
                    // setData decides which total is checked.
                    Order order = DataHelper.getOrder("order_id=?", new String[]{String.valueOf(id)});
                    if (order != null) {
                        Distance dis = DataHelper.getDistance(id);
                        // Ready orders need the total toward the sender (dis_send), working orders
                        // the total toward the recipient (dis_rev).
                        if (order.getActions() == Order.OrderConstant.actions_ready && dis.getDis_send() == 0f) {
                            getDistance(id, true);
                        }
                        if (order.getActions() == Order.OrderConstant.actions_working && dis.getDis_rev() == 0f) {
                            getDistance(id, true);
                        }
                    }
                }
            }
        }

    };

    /**
     * Must be set, and the view laid out with a non-zero size, before any wizard popup can appear.
     */
    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    /**
     * Keeps the context for inflation, dialogs, preferences, route searches and starting
     * activities; no data is set yet.
     */
    public MyOrderFlipAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Stores the list, rebuilds the tracked ids and clears current distances, then re-arms the
     * pickup reminder alarm; it does not call notifyDataSetChanged itself.
     */
    public void setData(List<Order> listData) {
        mListData = listData;
        setDistanceIds(listData);
        calcTime(listData);

    }

    /**
     * Example: orders in states accept, ready, working and finished with ids 1 to 4 leave ids 2
     * and 3 tracked; clearing the map forces every current distance to be fetched again.
     */
    private void setDistanceIds(List<Order> listData) {
        mDistanceIds.clear();
        mCurrentDistanceMap.clear();
        for (Order order : listData) {
            if (Order.OrderConstant.actions_ready == order.getActions() || Order.OrderConstant.actions_working == order.getActions()) {
                mDistanceIds.add(order.getOrder_id());
            }
        }
    }

    @Override
    public int getCount() {
        // setData must be called first, since mListData has no value until then.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are page positions, not order ids.
        return position;
    }

    /**
     * Index of the page most recently built by getView.
     */
    private int mCurrentPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Normally leaves the position unchanged because getCount returns the list size; a larger
        // position wraps, e.g. position 7 with 3 orders shows order 1. The list must not be empty
        // here.
        final int realPosition = position % mListData.size();
        mCurrentPosition = realPosition;
        final Order order = mListData.get(realPosition);
        // Finished orders get a payment summary page; every other state uses the flip item layout
        // and the switch below.
        if (order.getActions() == Order.OrderConstant.actions_finished) {
            convertView = inflater.inflate(
                    R.layout.order_finished_success_new, null);
            TextView cost = (TextView) convertView
                    .findViewById(R.id.finished_success_cost);
            TextView distance = (TextView) convertView
                    .findViewById(R.id.finished_success_distance);
            Button mOKBtn = (Button) convertView
                    .findViewById(R.id.finished_success_OK);
            TextView finishedMoney = (TextView) convertView
                    .findViewById(R.id.finished_success_price);
            TextView finishedReturn = (TextView) convertView
                    .findViewById(R.id.finished_success_return);

            // Refund row read from the local database; when there is none the refund counts as 0.
            ReturnMoney retrunMoney = DataHelper.getReturnMoney("order_id=?", new String[]{String.valueOf(order.getOrder_id())});

            int price = 0;
            int returnmoney = 0;
            float orderDistance = 0;
            if (order != null) {
                price = order.getPrice();
                orderDistance = order.getDistance();
            }
            if (retrunMoney != null) {
                returnmoney = retrunMoney.getMoney();
            }
            // Amount shown as payable is price minus refund, e.g. price 120 with refund 20 shows
            // 100.
            int totalmoney = price - returnmoney;

            cost.setText(String.valueOf(price));
            distance.setText(String.valueOf(orderDistance));
            finishedMoney.setText(String.valueOf(totalmoney));
            finishedReturn.setText(String.valueOf(returnmoney));

            mOKBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK flow: post the final position if not done yet, request payment, then
                    // reload order details and fetch the refund.
                    mProgress = DialogFactory.createLoadingDialog(mContext);
                    mProgress.show();
                    final String order_id = String.valueOf(order
                            .getOrder_id());
                    // The finished flag is set only by updateLocationFinished on success, so once
                    // the position post has succeeded later taps skip it, and after a failure the
                    // next tap posts again.
                    if (!DataHelper.getOrderFinished(order.getOrder_id())) {
                        updateLocationFinished(order_id);
                    }
                    DidiApis.doGetPayOrder(order_id,
                            new ResponseHandler.RequestListener() {

                                @Override
                                public void onSuccess() {
                                    // After payment succeeds the details are requested, and the
                                    // list is then rebuilt from the database rather than from the
                                    // returned orders.
                                    DidiApis.doGetOrderDetails(
                                            order_id,
                                            PostConstant.Orders.REQUEST_TYPE_TINY,
                                            new ResponseHandler.RequestListenerWithObject<List<Order>>() {
                                                @Override
                                                public void onSuccess(
                                                        List<Order> orders) {
                                                    mProgress.dismiss();
                                                    mListData.clear();
                                                    // Re-queries orders in the accept, ready, working
                                                    // and finished states, the same set the shared order
                                                    // listener uses.
                                                    mListData = DataHelper.getOrders(
                                                            "actions in (?,?,?,?) ",
                                                            new String[]{String.valueOf(Order.OrderConstant.actions_accept),
                                                                    String.valueOf(Order.OrderConstant.actions_ready),
                                                                    String.valueOf(Order.OrderConstant.actions_working),
                                                                    String.valueOf(Order.OrderConstant.actions_finished)}, true);
                                                    // Tracked ids and current distances are rebuilt for
                                                    // the new list.
                                                    setDistanceIds(mListData);
                                                    // With an empty result the views are not notified,
                                                    // but the listener still receives the new count,
                                                    // including 0.
                                                    if (mListData.size() != 0) {
                                                        notifyDataSetChanged();
                                                    }
                                                    if (listener != null) {
                                                        listener.onRefresh(mListData.size());
                                                    }
                                                }


                                                @Override
                                                public void onFailure(
                                                        String errorMsg) {
                                                    mProgress.dismiss();
                                                    Toast.makeText(
                                                            mContext,
                                                            errorMsg,
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            });

                                    //获取退款信息接口
                                    Log.i("getReturn", "");
                                    // Started right after the details request without waiting for
                                    // it; both of its callbacks only log.
                                    DidiApis.doGetReturnMoneyWithOrderId(order_id, new ResponseHandler.RequestListenerWithObject<List<ReturnMoney>>() {
                                        @Override
                                        public void onFailure(String errorMsg) {
                                            Log.e("getReturn", "failed");
                                        }

                                        @Override
                                        public void onSuccess(List<ReturnMoney> money) {
                                            Log.e("getReturn", "success");
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    // A payment failure leaves the page unchanged and shows the
                                    // server message.
                                    mProgress.dismiss();
                                    Toast.makeText(mContext, errorMsg,
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                }
            });
        } else {
            convertView = inflater.inflate(
                    R.layout.my_order_flip_item, null);
            MyOrderFlipItemViewCache viewCache = new MyOrderFlipItemViewCache(convertView);
            // Display number: prefix CQF, then the id left-padded with zeros to 8 digits, e.g. id
            // 1234 gives CQF00001234; an id of 8 or more digits is appended unchanged.
            String orderStr = String.valueOf(order.getOrder_id());
            StringBuilder sb = new StringBuilder("CQF");
            for (int i = 0; i < 8 - orderStr.length(); i++) {
                sb.append("0");
            }
            sb.append(orderStr);
            Log.e("runrun", "order=" + sb.toString());
            viewCache.orderId.setText("订单号:" + sb.toString());
            viewCache.cost.setText(order.getPrice() + "");
            viewCache.distance.setText(order.getDistance() + "");
            viewCache.date.setText(Utils.getDateString(order
                    .getLaunch_time()));
            viewCache.sourceaddr.setText(order.getS_address());
            viewCache.targetaddr.setText(order.getR_address());
            viewCache.goods.setText(mContext.getString(
                    R.string.order_detail_goods, order.getCargo()));
            // Shows the sender name, or the sender phone when the name is empty.
            if (!TextUtils.isEmpty(order.getS_name())) {
                viewCache.owner.setText(mContext.getString(
                        R.string.order_detail_owner, order.getS_name()));
            } else {
                viewCache.owner.setText(mContext.getString(
                        R.string.order_detail_owner, order.getS_phone()));
            }
            viewCache.recipents.setText(mContext.getString(
                    R.string.order_detail_recipient, order.getR_name()));
            viewCache.comments.setText(mContext.getString(
                    R.string.order_detail_comment,
                    Utils.getOrderOtherString(order)));
            // The order rides on the view tag so the shared onClick can open navigation for it.
            viewCache.buttonNav.setTag(order);
            viewCache.buttonNav.setOnClickListener(this);

            // Holds the one-time wizard flags, each written only after its popup has been shown.
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // Finished orders never reach this switch; any other unlisted state keeps the layout's
            // default visibility.
            switch (order.getActions()) {
                // Waiting to start: navigation, progress and the receiving panel are hidden, and
                // the countdown with call, cancel and go buttons is shown.
                case Order.OrderConstant.actions_accept:// 待出发取货
                    viewCache.buttonNav.setVisibility(View.GONE);
                    viewCache.receivingLayout.setVisibility(View.GONE);
                    viewCache.car.setVisibility(View.GONE);
                    viewCache.preReceiveLayout.setVisibility(View.VISIBLE);
                    // Only a countdown that is not running is given new times.
                    if (!viewCache.countdown.isRun()) {
                        viewCache.countdown.setViews(mContext);
                        long[] time = getRemainedTime(order.getLaunch_time());
                        viewCache.countdown.setTimes(time);
                        // Runs only if some time remains; getRemainedTime returns all zeros for a
                        // missing, unparsable or past launch time.
                        if (time[0] != 0 || time[1] != 0 || time[2] != 0) {
                            viewCache.countdown.run();
                        }
                    }

                    // Copied into a final local so the click handler can capture it.
                    final String s_phone = order.getS_phone();
                    viewCache.preReceiveCallBtn
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent callIntent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                            .parse("tel:" + s_phone));
                                    mContext.startActivity(callIntent);
                                }
                            });

                    viewCache.preReceiveCancelBtn
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling is done by phoning the service; see
                                    // handleCancelOrder.
                                    handleCancelOrder();
                                }
                            });

                    // Go button: plans a drive from the current position to the sender, then
                    // reports the route's estimated duration to the server through doGetReady.
                    viewCache.gotoReceiveBtn
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mProgress = DialogFactory
                                            .createLoadingDialog(mContext);
                                    mProgress.show();
                                    // Uses lat and lng as they stand, which are 0 before the first
                                    // fix.
                                    LatLonPoint from = new LatLonPoint(
                                            MyOrderFlipAdapter.this.lat,
                                            MyOrderFlipAdapter.this.lng);
                                    LatLonPoint to = new LatLonPoint(
                                            order.getS_lat(),
                                            order.getS_lng());
                                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                                            from, to);
                                    DriveRouteQuery query = new DriveRouteQuery(
                                            fromAndTo,
                                            2,
                                            null, null, "");
                                    RouteSearch routeSearch = new RouteSearch(
                                            mContext);
                                    routeSearch
                                            .setRouteSearchListener(new OnRouteSearchListener() {

                                                @Override
                                                public void onWalkRouteSearched(
                                                        WalkRouteResult result,
                                                        int errorCode) {
                                                    // A drive query is issued, so the walk and bus
                                                    // callbacks only close the dialog; the drive
                                                    // callback handles the real result.
                                                    mProgress.dismiss();
                                                }

                                                @Override
                                                public void onDriveRouteSearched(
                                                        DriveRouteResult result,
                                                        int errorCode) {
                                                    // Only the first path is used; with no path the
                                                    // dialog closes and nothing is sent to the server.
                                                    if (result != null
                                                            && result
                                                            .getPaths() != null
                                                            && result
                                                            .getPaths()
                                                            .size() > 0) {
                                                        DrivePath drivePath = result
                                                                .getPaths()
                                                                .get(0);
                                                        // AcceptListener keeps realPosition so its success
                                                        // handler can find this order again; that handler
                                                        // leaves the dialog to orderListener.
                                                        DidiApis.doGetReady(
                                                                String.valueOf(order.getOrder_id()),
                                                                Utils.getTime(drivePath
                                                                        .getDuration()),
                                                                new AcceptListener(
                                                                        realPosition));
                                                    } else {
                                                        mProgress
                                                                .dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onBusRouteSearched(
                                                        BusRouteResult result,
                                                        int errorCode) {
                                                    mProgress.dismiss();
                                                }
                                            });
                                    routeSearch
                                            .calculateDriveRouteAsyn(query);
                                }

                            });
                    // First-time hint: the flag is saved only after the popup actually appears,
                    // which needs a measured root view.
                    if (!sp.getBoolean("wizard_get_cargo", false)
                            && mRootView != null) {

                        if (mRootView.getWidth() > 0
                                && mRootView.getHeight() > 0) {
                            PopupWindow dialog = PopNotifiTools
                                    .createWizardImg(mContext,
                                            R.drawable.wizard_go_cargo);
                            dialog.showAtLocation(mRootView,
                                    Gravity.BOTTOM, 0, 0);
                            sp.edit()
                                    .putBoolean("wizard_get_cargo", true)
                                    .commit();
                        }
                    }
                    break;

                // Heading to pickup: the progress bar measures the distance to the sender.
                case Order.OrderConstant.actions_ready:// 前往取货
                    viewCache.countdownContainer.setVisibility(View.GONE);
                    viewCache.preReceiveLayout.setVisibility(View.GONE);
                    viewCache.receivingLayout.setVisibility(View.VISIBLE);
                    viewCache.car.setStatus(Status.ACCEPT);
                    viewCache.receivingOrderCancelBtn
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleCancelOrder();
                                }
                            });

                    // The total comes from the database; when it is missing or 0, a route search
                    // is started to store it.
                    Distance distanceS = DataHelper.getDistance(order
                            .getOrder_id());
                    boolean isGotSDistance = false;
                    if (distanceS != null && distanceS.getDis_send() > 0f) {
                        isGotSDistance = true;
                        viewCache.car.setTotal(distanceS.getDis_send());
                    } else {
                        getDistance(order.getOrder_id(), true);
                    }
                    boolean isGotSCurrent = false;
                    // The current distance comes from the in-memory map; a missing entry starts
                    // another search.
                    if (mCurrentDistanceMap.get(order.getOrder_id()) != null) {
                        isGotSCurrent = true;
                        viewCache.car.setCurrent(mCurrentDistanceMap.get(order.getOrder_id()));
                    } else {
                        getDistance(order.getOrder_id(), false);
                    }
                    // The bar stays in preparing mode until both values are known; each successful
                    // search calls notifyDataSetChanged, which rebuilds this page with the new
                    // values.
                    viewCache.car.setPreparing(!isGotSCurrent || !isGotSDistance);
                    // Pickup calls go to the sender's phone.
                    final String s_numer = order.getS_phone();
                    viewCache.receivingCallBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s_numer));
                            mContext.startActivity(callIntent);
                        }
                    });


                    // Same once-only rule as the accept wizard, with its own flag.
                    if (!sp.getBoolean("wizard_rc_cargo", false)
                            && mRootView != null) {
                        if (mRootView.getWidth() > 0 && mRootView.getHeight() > 0) {
                            PopupWindow dialog = PopNotifiTools
                                    .createWizardImg(mContext,
                                            R.drawable.wizard_rc_cargo);
                            dialog.showAtLocation(mRootView,
                                    Gravity.BOTTOM, 0, 0);
                            sp.edit()
                                    .putBoolean("wizard_rc_cargo", true)
                                    .commit();
                        }
                    }
                    break;

                // Delivering: cancel is hidden, calls go to the recipient and distances are
                // measured to the recipient.
                case Order.OrderConstant.actions_working: // 送货中
                    viewCache.countdownContainer.setVisibility(View.GONE);
                    viewCache.preReceiveLayout.setVisibility(View.GONE);
                    viewCache.receivingLayout.setVisibility(View.VISIBLE);
                    viewCache.receivingOrderCancelBtn.setVisibility(View.GONE);
                    viewCache.receivingCallBtn
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The phone is read at click time from the captured order.
                                    String phone = order.getR_phone();
                                    Intent callIntent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                            .parse("tel:" + phone));
                                    mContext.startActivity(callIntent);
                                }
                            });
                    viewCache.car.setStatus(Status.SENDING);
                    Distance distanceR = DataHelper.getDistance(order
                            .getOrder_id());
                    boolean isGotRDistance = false;
                    // The total toward the recipient comes from the database, with a search to
                    // fill it when missing.
                    if (distanceR != null && distanceR.getDis_rev() > 0f) {
                        isGotRDistance = true;
                        viewCache.car.setTotal(distanceR.getDis_rev());
                    } else {
                        getDistance(order.getOrder_id(), true);
                    }
                    boolean isGotRCurrent = false;
                    if (mCurrentDistanceMap.get(order.getOrder_id()) != null) {
                        isGotRCurrent = true;
                        viewCache.car.setCurrent(mCurrentDistanceMap.get(order.getOrder_id()));
                    } else {
                        getDistance(order.getOrder_id(), false);
                    }
                    // Same readiness rule as the ready state: preparing until both the total and
                    // the current distance exist.
                    viewCache.car.setPreparing(!isGotRCurrent || !isGotRDistance);
                    if (!sp.getBoolean("wizard_send_cargo", false)
                            && mRootView != null) {

                        if (mRootView.getWidth() > 0
                                && mRootView.getHeight() > 0) {
                            PopupWindow dialog = PopNotifiTools
                                    .createWizardImg(mContext,
                                            R.drawable.wizard_send_cargo);
                            dialog.showAtLocation(mRootView,
                                    Gravity.BOTTOM, 0, 0);
                            sp.edit()
                                    .putBoolean("wizard_send_cargo", true)
                                    .commit();
                        }
                    }
                    break;

            }
        }

        return convertView;
    }

    /**
     * Cancelling is done by phone: yes in the first dialog opens a second dialog with the service
     * number, and its call button dials it; no dismisses without action.
     */
    private void handleCancelOrder() {
        final GeneralDialog dialog = DialogFactory.createGeneralDialog(
                mContext, mContext.getString(R.string.call_service_cancel_order));
        dialog.setLeftBtn(mContext.getString(R.string.no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(mContext.getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final GeneralDialog callDialog = DialogFactory.createGeneralDialog(mContext,
                        mContext.getString(R.string.service_phone_number));
                callDialog.setLeftBtn(mContext.getString(R.string.cancle_call),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callDialog.dismiss();
                            }
                        });
                callDialog.setRightBtn(mContext.getString(R.string.call),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callDialog.dismiss();
                                // Dashes are stripped from the displayed number before building
                                // the tel URI, e.g. 400-123-456 becomes 400123456.
                                Intent callIntent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:"
                                                + mContext.getString(
                                                R.string.service_phone_number)
                                                .replace("-", "")));
                                mContext.startActivity(callIntent);
                            }
                        });
                callDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Success handler for doGetReady; the stored page index is reduced again by the current list
     * size, since the list may have been replaced meanwhile.
     */
    class AcceptListener implements ResponseHandler.RequestListener {
        private int position;

        public AcceptListener(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess() {
            // Posts the driver position for this order without a callback, then refreshes its
            // details; orderListener dismisses the dialog.
            updateLocation(String.valueOf(mListData.get(position
                    % mListData.size()).getOrder_id()));
            DidiApis.doGetOrderDetails(
                    String.valueOf(mListData.get(position % mListData.size())
                            .getOrder_id()), PostConstant.Orders.REQUEST_TYPE_TINY, orderListener);

        }

        @Override
        public void onFailure(String errorMsg) {
            // On failure the dialog closes here, since orderListener is never reached.
            mProgress.dismiss();
            Toast.makeText(mContext, errorMsg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by every AcceptListener: on success it rebuilds the list and tracked ids from the
     * database and redraws every page; the returned orders are not used.
     */
    ResponseHandler.RequestListenerWithObject<List<Order>> orderListener = new ResponseHandler.RequestListenerWithObject<List<Order>>() {
        @Override
        public void onFailure(String errorMsg) {
            mProgress.dismiss();
            Toast.makeText(mContext, errorMsg,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(List<Order> object) {
            mProgress.dismiss();
            mListData = DataHelper.getOrders(
                    "actions in (?,?,?,?) ",
                    new String[]{String.valueOf(Order.OrderConstant.actions_accept),
                            String.valueOf(Order.OrderConstant.actions_ready),
                            String.valueOf(Order.OrderConstant.actions_working),
                            String.valueOf(Order.OrderConstant.actions_finished)}, true);
            setDistanceIds(mListData);
            notifyDataSetChanged();
        }
    };

    /**
     * Finds every child view of a flip item once; created per getView call and not attached to the
     * view.
     */
    class MyOrderFlipItemViewCache {
        private TextView orderId;
        private TextView cost;
        private TextView distance;
        private TextView date;
        private TextView sourceaddr;
        private TextView targetaddr;
        private TextView goods;
        private TextView owner;
        private TextView recipents;
        private TextView comments;
        private CarProgressView car;

        private View preReceiveLayout;
        private ImageButton receivingCallBtn;
        private ImageButton receivingOrderCancelBtn;
        private View countdownContainer;
        private CountDownView countdown;
        private ImageButton preReceiveCallBtn;
        private ImageButton preReceiveCancelBtn;
        private Button gotoReceiveBtn;
        private ImageView buttonNav;
        private View receivingLayout;

        public MyOrderFlipItemViewCache(View v) {
            orderId = (TextView) v.findViewById(R.id.order_id);
            cost = (TextView) v.findViewById(R.id.order_detail_cost);
            distance = (TextView) v.findViewById(R.id.order_detail_distance);
            date = (TextView) v.findViewById(R.id.order_detail_date);
            sourceaddr = (TextView) v.findViewById(R.id.order_detail_source_addr);
            targetaddr = (TextView) v.findViewById(R.id.order_detail_target_addr);
            goods = (TextView) v.findViewById(R.id.order_detail_goods);
            owner = (TextView) v.findViewById(R.id.order_detail_owner);
            recipents = (TextView) v.findViewById(R.id.order_detail_recipients);
            comments = (TextView) v.findViewById(R.id.order_detail_comments);
            car = (CarProgressView) v.findViewById(R.id.car_progress);

            preReceiveLayout = v.findViewById(R.id.pre_receive);
            receivingCallBtn = (ImageButton) v.findViewById(R.id.receiving_call);
            receivingOrderCancelBtn = (ImageButton) v.findViewById(R.id.receiving_order_cancel);
            countdownContainer = v.findViewById(R.id.countdownContainer);
            countdown = (CountDownView) v.findViewById(R.id.countdown1);
            preReceiveCallBtn = (ImageButton) v.findViewById(R.id.pre_receive_call);
            preReceiveCancelBtn = (ImageButton) v.findViewById(R.id.pre_receive_order_cancel);
            gotoReceiveBtn = (Button) v.findViewById(R.id.goto_receive);
            buttonNav = (ImageView) v.findViewById(R.id.btn_nav);
            receivingLayout = v.findViewById(R.id.receiving);
        }

    }

    /**
     * Optional; notified with the new order count after the OK flow reloads the list.
     */
    private CountRefreshListener listener;

    public void setCountListener(CountRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the number of orders remaining after a reload.
     */
    public interface CountRefreshListener {
        void onRefresh(int count);
    }

    /**
     * Keeps one wake-up alarm for the earliest upcoming pickup. Any earlier alarm is cancelled
     * first, which works because the same action and request code are used and extras do not take
     * part in PendingIntent matching.
     */
    private void calcTime(List<Order> listData) {
        AlarmManager mAlrmManger = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent inIntent = new Intent();
        inIntent.setAction("com.android.cd.didi.push.actions");
        PendingIntent mIntent = PendingIntent.getBroadcast(mContext, R.string.app_name, inIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlrmManger.cancel(mIntent);
        // Sentinels: orderid stays Integer.MAX_VALUE when no order qualifies, and then no alarm is
        // set.
        long time = Long.MAX_VALUE;
        int orderid = Integer.MAX_VALUE;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long current = System.currentTimeMillis();//毫秒数
        // Example: now 10:00, launch times 10:20 and 11:00 give reminders at 9:50, already past
        // and skipped, and 10:30, which is chosen.
        for (Order object : listData) {
            if (object.getActions() != Order.OrderConstant.actions_accept) {
                continue;
            }
            // A status-2 order with no launch time is skipped; the later orders are still
            // considered.
            if (null == object.getLaunch_time()) {
                continue;
            }
            try {
                Date mDate = format1.parse(object.getLaunch_time());
                long orderTime = mDate.getTime() - 30 * 60 * 1000;//订单交货时间（毫秒），提前30分钟
                if ((orderTime - current) > 0 && orderTime < time) {//通知时间大于当前时间，才置起时间为更小的订单时间
                    time = orderTime;
                    orderid = object.getOrder_id();
                }
            } catch (ParseException e) {
                // An unparsable launch time skips that order only.
                e.printStackTrace();
            }
        }
        // Cancelled earlier, so with no qualifying order the list is left without a reminder.
        if (orderid != Integer.MAX_VALUE) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            Log.e("cc", (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", cal));

            Intent intent = new Intent();
            intent.setAction("com.android.cd.didi.push.actions");
            // The type and the order id travel as extras to the receiver of the broadcast.
            intent.putExtra("type", 6);
            intent.putExtra("id", String.valueOf(orderid));
            PendingIntent mIntent2 = PendingIntent.getBroadcast(mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlrmManger.set(AlarmManager.RTC_WAKEUP, time, mIntent2);
        }
    }

    /**
     * 获取当前剩余时间
     */
    public long[] getRemainedTime(String target_time) {
        // Returns days, hours and minutes until a yyyy-MM-dd HH:mm:ss time, each truncated; e.g. 1
        // day 2 h 30 min 45 s remaining gives {1, 2, 30}. Empty, unparsable or past times give {0,
        // 0, 0}.
        long[] time = new long[]{0, 0, 0};
        if (!TextUtils.isEmpty(target_time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(target_time);
                Date current = new Date();
                long remaining = date.getTime() - current.getTime();
                if (remaining >= 0) {
                    // The divisors are int products that fit, the largest being 86,400,000; the
                    // subtraction and division run in long because remaining is long.
                    long days = remaining / (1000 * 60 * 60 * 24);
                    long hours = (remaining - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                    long minutes = (remaining - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                    time[0] = days;
                    time[1] = hours;
                    time[2] = minutes;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;

    }

    /**
     * Drive-route search from the current position to the order's target: the sender while ready,
     * otherwise the recipient. A total result is stored in the database for the order's state, and
     * a current result goes into the in-memory map; nothing happens if the order is missing or no
     * position is known.
     */
    public void getDistance(final int order_id, final boolean isTotalDistance) {
        final Order order = DataHelper.getOrder("order_id=?", new String[]{String
                .valueOf(order_id)});
        if (order != null) {
            float tarlat = 0, tarlng = 0;
            if (order.getActions() == Order.OrderConstant.actions_ready) {
                tarlat = order.getS_lat();
                tarlng = order.getS_lng();

            } else {
                tarlat = order.getR_lat();
                tarlng = order.getR_lng();
            }
            // 0 marks no fix yet; this check comes after the order lookup, so each call still
            // reads the database.
            if (lat == 0 || lng == 0) {
                return;
            }
            LatLonPoint from = new LatLonPoint(lat, lng);
            LatLonPoint to = new LatLonPoint(tarlat, tarlng);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    from, to);
            DriveRouteQuery query = new DriveRouteQuery(
                    fromAndTo, 2,
                    null, null, "");
            RouteSearch routeSearch = new RouteSearch(mContext);
            routeSearch.setRouteSearchListener(new OnRouteSearchListener() {

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        DrivePath drivePath = result.getPaths().get(0);
                        Log.e("getDistance", String.valueOf(drivePath.getDistance() / 1000));
                        // Ready orders store the total as the third argument, working orders as
                        // the second, with the other set to 0; a distance of 0 or less is
                        // discarded, so the 0 marker keeps triggering searches.
                        if (isTotalDistance && drivePath != null && drivePath.getDistance() > 0f) {
                            if (order.getActions() == Order.OrderConstant.actions_ready) {
                                DataHelper.insertDistance(order_id, 0f, drivePath.getDistance() / 1000);
                            } else if (order.getActions() == Order.OrderConstant.actions_working) {
                                DataHelper.insertDistance(order_id, drivePath.getDistance() / 1000, 0f);
                            }
                        }

                        if (!isTotalDistance && drivePath != null &&
                                drivePath.getDistance() > 0f) {
                            // Overwrites any previous current distance for this order with the
                            // newest result.
                            mCurrentDistanceMap.put(order_id, drivePath.getDistance() / 1000);
                        }
                        // Each successful search redraws all pages, which read the new values from
                        // the database and the map.
                        if (mListData != null && mListData.size() > 0) {
                            notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
                }

            });
            routeSearch.calculateDriveRouteAsyn(query);
        }

    }

    /**
     * Posts the position with no callback, so its outcome is not observed.
     */
    public void updateLocation(String orderid) {
        DidiApis.doPostPosition(PostConstant.Position.REQUEST_WORKING, lat, lng, orderid, null);
    }

    /**
     * On success marks the order finished locally, which stops the OK button from posting again; a
     * failure is ignored and the next tap retries.
     */
    public void updateLocationFinished(final String orderid) {
        DidiApis.doPostPosition(PostConstant.Position.REQUEST_WORKING, lat, lng, orderid, new ResponseHandler.RequestListener() {
            @Override
            public void onSuccess() {
                DataHelper.updateOrderFinished(orderid);
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the navigation icon is routed here; it passes the tagged order to NavActivity as a
        // serializable extra.
        switch (v.getId()) {
            case R.id.btn_nav:
                Order order = (Order) v.getTag();
                Intent intent = new Intent(mContext, NavActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
        }
    }
}
