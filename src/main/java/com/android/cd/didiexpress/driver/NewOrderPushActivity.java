/*
 * Shows a single pushed order looked up by its "order_id" extra in the local database, reads a
 * short summary aloud with TTS, and lets the driver try to grab it. A grab sends an accept
 * request; its listener either shows a success popup, asks for the order details, posts the
 * driver's position once and closes after 2 seconds, or on failure removes the local order and
 * closes at once. Both outcomes broadcast "com.didi.cd.action.NewOrderGrapped", which makes
 * NewOrderDetailFlipActivity finish. A push that arrives while the activity is open goes through
 * onNewIntent, which redraws the fields for the new order. A frozen account gets a popup instead
 * of a request.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收到PUSH 得到详细的订单信息，和动作
 * Pop-up for one pushed order: fills in its details, reads them aloud, and lets the driver
 * grab the order.
 */

public class NewOrderPushActivity extends Activity {

    /**
     * Loading dialog shown while the accept request runs; both callbacks of requestGrapListener
     * dismiss it.
     */
    private Dialog mProgress;
    /**
     * Anchor for the frozen-account and success popups.
     */
    private View mRootView;
    /**
     * Order currently on screen, taken from the "order_id" extra in onCreate and again in
     * onNewIntent.
     */
    private String mId;
    /** The order whose accept request is under way; a later push may change mId meanwhile. */
    private String mGrapId;
    /**
     * Created only when onCreate finds the order; the location callback after a successful grab
     * destroys it after the first fix.
     */
    private LocationManagerProxy mAMapLocationManager;

    View.OnClickListener mGrapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The frozen status is checked on each tap, so a frozen account never starts the
            // accept request.
            UserInfo info = DataHelper.getUserInfo(DidiApplication.getPhone());
            if (info.getVerify_status() == UserInfo.UserInfoConstant.verify_status_frozen) {
                PopupWindow pop = PopNotifiTools.createAccountDisablePop(NewOrderPushActivity.this);
                pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            } else {
                mProgress.show();
                // Copies the shown order before the request so the callbacks work on the order
                // that was tapped.
                mGrapId = mId;
                DidiApis.doGetAccept(String.valueOf(mId), requestGrapListener);
            }
        }
    };

    ResponseHandler.RequestListener requestGrapListener = new ResponseHandler.RequestListener() {

        @Override
        public void onFailure(String msg) {
            mProgress.dismiss();
            Toast.makeText(NewOrderPushActivity.this, msg, Toast.LENGTH_SHORT).show();
            try {
                // A failed delete is only logged, so the broadcast and finish below still happen.
                DataHelper.deleteOrderById(mGrapId);
            } catch (Exception e) {
                Log.e("Grap failed", "delete order error");
            }
            // Carries no order_id, but still closes NewOrderDetailFlipActivity through its
            // receiver.
            Intent intent = new Intent("com.didi.cd.action.NewOrderGrapped");
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void onSuccess() {
            mProgress.dismiss();
            // Stops the spoken announcement now that the order is taken.
            DidiApplication.stopTTS();
            PopupWindow pop = PopNotifiTools.createGrapNewOrderSuccessPop(NewOrderPushActivity.this);
            pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            // orderListener only logs the result, so this request has no visible effect here.
            DidiApis.doGetOrderDetails(String.valueOf(mGrapId), PostConstant.Orders.REQUEST_TYPE_TINY, orderListener);
            // The success popup stays up for 2000 ms; then the broadcast carries the grabbed
            // order_id and the activity closes.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pop.dismiss();
                    Intent intent = new Intent("com.didi.cd.action.NewOrderGrapped");
                    intent.putExtra("order_id", mGrapId);
                    sendBroadcast(intent);
                    finish();
                }
            }, 2000);

            try {
                // Asks the AMap network provider for updates, with 5000 ms as the minimum interval
                // and 10 as the minimum distance.
                mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 5000,
                        10, new AMapLocationListener() {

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
                            public void onLocationChanged(AMapLocation location) {
                                // Updates are removed and the proxy destroyed on the first fix,
                                // making this a one-shot position report.
                                mAMapLocationManager.removeUpdates(this);
                                mAMapLocationManager.destroy();
                                if (location != null) {
                                    // Reports the position as REQUEST_WORKING for the grabbed
                                    // order; a null listener means the result is not handled.
                                    DidiApis.doPostPosition(PostConstant.Position.REQUEST_WORKING,
                                            location.getLatitude(), location.getLongitude(), mGrapId,
                                            null);

                                }
                            }
                        });
            } catch (NullPointerException e) {
                // A NullPointerException from the location request is only printed; the popup and
                // the delayed close were already scheduled above.
                e.printStackTrace();
            }
        }
    };

    /**
     * Main-thread handler that runs the delayed close after a successful grab.
     */
    Handler handler = new Handler();
    /**
     * Both callbacks only write a log line.
     */
    ResponseHandler.RequestListenerWithObject<List<Order>> orderListener = new ResponseHandler.RequestListenerWithObject<List<Order>>() {

        @Override
        public void onFailure(String msg) {
            Log.e("lisi", "getorder_onFailure");
        }

        @Override
        public void onSuccess(List<Order> t) {
            Log.e("lisi", "getorder_success");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops any announcement already playing before this order's summary is queued.
        DidiApplication.stopTTS();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_order_pop);
        mRootView = findViewById(R.id.root_view);
        mProgress = DialogFactory.createLoadingDialog(NewOrderPushActivity.this);
        TextView cost = (TextView) findViewById(R.id.order_detail_cost);
        TextView distance = (TextView) findViewById(R.id.order_detail_distance);
        TextView date = (TextView) findViewById(R.id.order_detail_date);
        TextView sourceaddr = (TextView) findViewById(R.id.order_detail_source_addr);
        TextView targetaddr = (TextView) findViewById(R.id.order_detail_target_addr);
        TextView goods = (TextView) findViewById(R.id.order_detail_goods);
        TextView owner = (TextView) findViewById(R.id.order_detail_owner);
        TextView recipents = (TextView) findViewById(R.id.order_detail_recipients);
        TextView comments = (TextView) findViewById(R.id.order_detail_comments);
        Button grapButton = (Button) findViewById(R.id.grap);
        ImageView cancel = (ImageView) findViewById(R.id.list_detail_cancel);
        mId = getIntent().getStringExtra("order_id");
        Order order = DataHelper.getOrder("order_id=?", new String[] {
            mId
        });
        // Without a stored order nothing is filled in, no listeners are set and the location proxy
        // is never created.
        if (order == null) {
            finish();
        } else {
            // Appending "" turns the price and distance values into text for setText.
            cost.setText(order.getPrice() + "");
            distance.setText(order.getDistance() + "");
            date.setText(Utils.getDateString(order.getLaunch_time()));
            sourceaddr.setText(order.getS_address());
            targetaddr.setText(order.getR_address());
            goods.setText(getString(R.string.order_detail_goods, order.getCargo()));
            // Falls back to the sender's phone when the sender name is null or empty.
            if (!TextUtils.isEmpty(order.getS_name())) {
                owner.setText(getString(R.string.order_detail_owner, order.getS_name()));
            } else {
                owner.setText(getString(R.string.order_detail_owner, order.getS_phone()));
            }
            recipents.setText(getString(R.string.order_detail_recipient, order.getR_name()));
            comments.setText(getString(R.string.order_detail_comment,
                    Utils.getOrderOtherString(order)));
            // Closing by hand also stops the spoken summary.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    DidiApplication.stopTTS();
                }
            });
            grapButton.setOnClickListener(mGrapListener);
            // Queues a spoken summary of the price, the source address and the target address.
            DidiApplication.addTts("新订单来了,报价" + order.getPrice() + ",从" + order.getS_address() + "到"
                    + order.getR_address());
            mAMapLocationManager = LocationManagerProxy.getInstance(getApplicationContext());
        }
    }

    /**
     * A new push for an already open activity replaces mId and redraws every field. A grab already
     * under way keeps its own order (mGrapId); a later grab takes the newest order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stops the previous order's announcement before the new one is queued.
        DidiApplication.stopTTS();
        super.onNewIntent(intent);
        if (intent != null) {
            TextView cost = (TextView) findViewById(R.id.order_detail_cost);
            TextView distance = (TextView) findViewById(R.id.order_detail_distance);
            TextView date = (TextView) findViewById(R.id.order_detail_date);
            TextView sourceaddr = (TextView) findViewById(R.id.order_detail_source_addr);
            TextView targetaddr = (TextView) findViewById(R.id.order_detail_target_addr);
            TextView goods = (TextView) findViewById(R.id.order_detail_goods);
            TextView owner = (TextView) findViewById(R.id.order_detail_owner);
            TextView recipents = (TextView) findViewById(R.id.order_detail_recipients);
            TextView comments = (TextView) findViewById(R.id.order_detail_comments);
            Button grapButton = (Button) findViewById(R.id.grap);
            ImageView cancel = (ImageView) findViewById(R.id.list_detail_cancel);
            // Replaces the shown order; mGrapId keeps a grab that is already under way.
            mId = intent.getStringExtra("order_id");
            Order order = DataHelper.getOrder("order_id=?", new String[] {
                mId
            });
            // A missing order closes the activity even though an earlier order was on screen.
            if (order == null) {
                finish();
            } else {
                cost.setText(order.getPrice() + "");
                distance.setText(order.getDistance() + "");
                date.setText(Utils.getDateString(order.getLaunch_time()));
                sourceaddr.setText(order.getS_address());
                targetaddr.setText(order.getR_address());
                goods.setText(getString(R.string.order_detail_goods, order.getCargo()));
                if (!TextUtils.isEmpty(order.getS_name())) {
                    owner.setText(getString(R.string.order_detail_owner, order.getS_name()));
                } else {
                    owner.setText(getString(R.string.order_detail_owner, order.getS_phone()));
                }
                recipents.setText(getString(R.string.order_detail_recipient, order.getR_name()));
                comments.setText(getString(R.string.order_detail_comment,
                        Utils.getOrderOtherString(order)));
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        DidiApplication.stopTTS();
                    }
                });
                // The same listener is set again; it reads mId at tap time, so it grabs the newest
                // order.
                grapButton.setOnClickListener(mGrapListener);
                DidiApplication.addTts("新订单来了,报价" + order.getPrice() + ",从"
                        + order.getS_address() + "到" + order.getR_address());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with the onPageEnd call in onPause under the same class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {

        // No cleanup happens here, so the handler and location requests are not cancelled by this
        // method.
        super.onDestroy();
    }
}
