/*
 * Shows one order, looked up in the local database by id, in a read-only detail layout. The caller
 * sets the id with setData(String) before the view is created, and onCreateView queries DataHelper
 * with it. setDetailInfo fills the views only when an order is found. The cancel button goes back
 * through the activity.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;

/**
 * Shows the details of a single order. Use the
 * {@link OrderDetailFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class OrderDetailFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private String mId;
	private Order mOrder;
	private View mView;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment OrderDetailFragment.
	 */
	public static OrderDetailFragment newInstance(String param1, String param2) {
		OrderDetailFragment fragment = new OrderDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must be called before onCreateView, which uses this id as the order_id query argument.
	 */
	public void setData(String id) {
		this.mId = id;
	}

	/**
	 * onCreateView overwrites this field with the database lookup, so what is displayed depends on
	 * the id alone.
	 */
	public void setData(Order order) {
		this.mOrder = order;
	}

	public OrderDetailFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.default_order_detail, container,
				false);
		ImageButton cancel = (ImageButton) mView
				.findViewById(R.id.list_detail_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Goes back through the activity's own back handling instead of finishing it.
				getActivity().onBackPressed();
			}
		});

		// When the lookup returns null, the layout keeps its inflated text.
		mOrder = DataHelper.getOrder("order_id=?", new String[] { mId });
		if (mOrder != null)
			setDetailInfo(mOrder);
		return mView;
	}

	/**
	 * Looks up every detail view in mView, so it needs onCreateView's inflated layout to exist.
	 */
	private void setDetailInfo(Order data) {
		TextView cost = (TextView) mView.findViewById(R.id.order_detail_cost);
		TextView distance = (TextView) mView
				.findViewById(R.id.order_detail_distance);
		TextView date = (TextView) mView.findViewById(R.id.order_detail_date);
		TextView sourceaddr = (TextView) mView
				.findViewById(R.id.order_detail_source_addr);
		TextView targetaddr = (TextView) mView
				.findViewById(R.id.order_detail_target_addr);
		TextView goods = (TextView) mView.findViewById(R.id.order_detail_goods);
		TextView owner = (TextView) mView.findViewById(R.id.order_detail_owner);
		TextView recipents = (TextView) mView.findViewById(R.id.order_detail_recipients);
		TextView comments = (TextView) mView
				.findViewById(R.id.order_detail_comments);
		TextView feedback = (TextView) mView.findViewById(R.id.order_detail_feedback);

		RatingBar ratingbar = (RatingBar) mView.findViewById(R.id.order_detail_ratingBar);
		ratingbar.setRating(data.getRating());
		// The feedback text is derived from the same rating as the stars, so both always agree.
		feedback.setText(Utils.getFeedbackString(data.getRating()));
		// Concatenation turns the numeric price and distance into text.
		cost.setText("" + data.getPrice());
		distance.setText("" + data.getDistance());
		date.setText(Utils.getDateString(data.getLaunch_time()));
		sourceaddr.setText(data.getS_address());
		targetaddr.setText(data.getR_address());
		// Each labelled field is formatted through a string resource that wraps the raw value.
		goods.setText(getActivity().getString(R.string.order_detail_goods, data.getCargo()));
		owner.setText(getActivity().getString(R.string.order_detail_owner, data.getS_name()));
		recipents.setText(getActivity().getString(R.string.order_detail_recipient, data.getR_name()));
		// The comment line is built from the whole order by Utils, not from a single field.
		comments.setText(getActivity().getString(R.string.order_detail_comment, Utils.getOrderOtherString(data)));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
