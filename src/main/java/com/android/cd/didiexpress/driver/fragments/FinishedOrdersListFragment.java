/*
 * Takes the orders through setData before the view exists and builds the pinned-header list from
 * them once, in onCreateView. No method here swaps the data afterwards, so new data only shows
 * when the view is created again. The adapter is a local that the click listener captures, and the
 * listener maps a tapped position back to its order.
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
import com.android.cd.didiexpress.driver.adapters.FinishedSectionListAdapter;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.view.PinnedHeaderListView;
import com.android.cd.didiexpress.driver.view.SectionListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finished orders grouped by month, with the month's totals pinned at the top of the list. The
 * host activity must implement {@link OnFragmentInteractionListener}; a tap hands it the order.
 */
public class FinishedOrdersListFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private List<Order> mData = new ArrayList<Order>();

	public FinishedOrdersListFragment() {
	}

	/**
	 * Sets the orders before the view is created, sorted by launch time newest first: the adapter
	 * groups consecutive orders of one month.
	 */
	public void setData(List<Order> data) {
		// Null becomes an empty list; a non-null list is the caller's own and is reordered in
		// place.
		mData = data != null ? data : new ArrayList<Order>();
		Collections.sort(mData, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				return Utils.compareLaunchTimeNewestFirst(a.getLaunch_time(), b.getLaunch_time());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finished_orders_list, container, false);
		PinnedHeaderListView list = (PinnedHeaderListView) view.findViewById(R.id.finished_list);
		final FinishedSectionListAdapter adapter = new FinishedSectionListAdapter(getActivity());
		// The data must already be sorted when the sections are built, and setData has done that.
		adapter.setUpDataWithSection(mData);
		list.setPinnedHeaderView(inflater.inflate(R.layout.finished_section_header, list, false));
		list.setAdapter(adapter);
		// The adapter also listens to scrolling so it can move the pinned header.
		list.setOnScrollListener(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mListener != null) {
					// Each adapter row is a SectionListItem, and its order is what the listener
					// receives.
					mListener.onListItemClick(((SectionListItem) adapter.getItem(position)).item);
				}
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that taps after detaching reach no activity.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onListItemClick(Order data);
	}
}
