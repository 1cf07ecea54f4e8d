/*
 * Keeps the orders in mData, sorted on every setData, and builds a new CashSectionListAdapter from
 * them when the view is created or when new data arrives while the view exists. The adapter is
 * both the list's adapter and its scroll listener, so it drives the pinned month header. mList is
 * non-null only between onCreateView and onDestroyView, and updateData uses that to decide whether
 * to rebuild now or leave it to onCreateView.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.adapters.CashSectionListAdapter;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.ReturnObject;
import com.android.cd.didiexpress.driver.view.CashSectionListItem;
import com.android.cd.didiexpress.driver.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cash-back orders grouped by month, with the month's totals pinned at the top of the list, and
 * the button that asks for a return-money code. The host activity must implement
 * {@link OnFragmentInteractionListener}; a tap hands it the order id.
 */
public class CashOrdersListFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	/**
	 * Set this before the view is created: onCreateView hands the button whatever value it holds
	 * at that moment.
	 */
	private View.OnClickListener mCashListener;
	private List<ReturnObject> mData = new ArrayList<ReturnObject>();
	private PinnedHeaderListView mList;
	private CashSectionListAdapter mAdapter;

	public CashOrdersListFragment() {
	}

	public void setCashListener(View.OnClickListener listener) {
		mCashListener = listener;
	}

	public void setData(List<ReturnObject> data) {
		// Null becomes an empty list; otherwise the caller's own list is kept and sorted in place.
		mData = data != null ? data : new ArrayList<ReturnObject>();
		// The adapter groups consecutive orders of one month, so they go in newest first.
		Collections.sort(mData, new Comparator<ReturnObject>() {
			@Override
			public int compare(ReturnObject a, ReturnObject b) {
				return Utils.compareLaunchTimeNewestFirst(a.getLaunch_time(), b.getLaunch_time());
			}
		});
	}

	/**
	 * Shows new data in a new adapter.
	 */
	public void updateData(List<ReturnObject> data) {
		setData(data);
		// When there is no view, the sorted data waits in mData until onCreateView.
		if (mList != null) {
			setUpAdapter();
		}
	}

	private void setUpAdapter() {
		mAdapter = new CashSectionListAdapter(getActivity());
		mAdapter.setUpDataWithSection(mData);
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_orders_list, container, false);
		view.findViewById(R.id.history_cash).setOnClickListener(mCashListener);
		mList = (PinnedHeaderListView) view.findViewById(R.id.history_list);
		mList.setPinnedHeaderView(inflater.inflate(R.layout.cash_section_header, mList, false));
		setUpAdapter();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mListener != null) {
					// The position indexes the adapter's rows, and each row is a
					// CashSectionListItem holding its order.
					CashSectionListItem item = (CashSectionListItem) mAdapter.getItem(position);
					mListener.onListItemClick(item.item.getOrder_id());
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a later updateData does not set an adapter on a destroyed view.
		mList = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// Attaching to an activity that lacks the listener fails at once, not at the first
			// tap.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onListItemClick(int orderId);
	}
}
