/*
 * Lists new orders from a caller-supplied List, one row each with distance, price, source and
 * target city plus county, and launch date. setData keeps the caller's list itself, so addOrder
 * appends to that same list and then refreshes the view; setData must run before the list asks for
 * a count.
 */
package com.android.cd.didiexpress.driver.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.Order;

import java.util.List;

public class NewOrderListAdapter extends BaseAdapter {
	private Context mContext;
	private Cursor mCursor;
	private List<Order> mDataList;
	private ContentResolver mResolver;

	public NewOrderListAdapter(Context context) {
		super();
		mContext = context;
		mResolver = mContext.getContentResolver();
	}

	public void setData(List<Order> data) {
		mDataList = data;
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends to the list given to setData, so that list must allow additions;
	 * notifyDataSetChanged makes the view pick up the new row.
	 */
	public void addOrder(Order order) {
		mDataList.add(order);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order data = mDataList.get(position);
		
		OrderListItemViewCache viewCache = null;
		// Inflates only when there is no recycled row; the looked-up child views are cached in the
		// tag and reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_order_list_item, null);
			viewCache = new OrderListItemViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (OrderListItemViewCache) convertView.getTag();
		}

		viewCache.orderDistance.setText("" + data.getDistance());
		viewCache.orderCost.setText("" + data.getPrice());

		// The county is appended only when non-null; otherwise only the city is shown.
		if(data.getS_county() != null)
			viewCache.sourceAddr.setText(data.getS_city() + data.getS_county());
		else
			viewCache.sourceAddr.setText(data.getS_city());
		if(data.getR_county() != null)
			viewCache.TargetAddr.setText(data.getR_city() + data.getR_county());
		else
			viewCache.TargetAddr.setText(data.getR_city());
		viewCache.TargetDate.setText(Utils.getDateString(data.getLaunch_time()));
		return convertView;
	}

	/**
	 * Child views found once per inflated row and reused when the row is recycled.
	 */
	class OrderListItemViewCache {
		public TextView orderCost;
		public TextView orderDistance;
		public TextView sourceAddr;
		public TextView TargetAddr;
		public TextView TargetDate;

		public OrderListItemViewCache(View baseView) {
			orderCost = (TextView) baseView.findViewById(R.id.order_cost);
			orderDistance = (TextView) baseView.findViewById(R.id.order_distance);
			sourceAddr = (TextView) baseView.findViewById(R.id.order_soure_addr);
			TargetAddr = (TextView) baseView.findViewById(R.id.order_target_addr);
			TargetDate = (TextView) (baseView.findViewById(R.id.order_target_date));
		}
	}
}
