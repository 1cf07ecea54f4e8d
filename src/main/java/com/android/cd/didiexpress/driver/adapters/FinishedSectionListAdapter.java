/*
 * Turns a flat list of finished orders into month sections for a pinned-header list.
 * setUpDataWithSection keys each order by the year-month of its launch time and totals each run of
 * equal keys into a summary string. It wraps every order in a SectionListItem that carries its
 * key's summary, then derives section titles and sizes that feed a MySectionIndexer. getView,
 * getPinnedHeaderState and configurePinnedHeader all read positions through that indexer, so
 * setUpDataWithSection must run before the list shows data; until then the indexer is null and the
 * pinned header is hidden. The summary string is also the section identity: two rows share a
 * section exactly when their summary strings are equal.
 */
package com.android.cd.didiexpress.driver.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.view.MySectionIndexer;
import com.android.cd.didiexpress.driver.view.PinnedHeaderListView;
import com.android.cd.didiexpress.driver.view.SectionListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for finished orders, grouped into year-month sections with a pinned summary header. Each
 * item's section is a "date:count:cancelCount:money" string.
 */
public class FinishedSectionListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	protected final LayoutInflater inflater;
	private Context mContext;
	private List<SectionListItem> mSectionData;
	private int mSectionCounts = 0;
	/**
	 * Maps a section string to the header view last stored for it; replaceSectionViewsInMaps keeps
	 * each view under at most one key.
	 */
	private final Map<String, View> currentViewSections = new HashMap<String, View>();
	private View transparentSectionView;
	
	private String[] mSections;
	private int[] mCounts;
	private SectionIndexer mIndexer;
	private AdapterView.OnItemClickListener linkedListener;
	/**
	 * Keyed by year-month or the fallback key, with that key's summary string as the value. It is
	 * not cleared between calls, so keys from earlier data stay, but every key present in new data
	 * is rewritten before it is read.
	 */
	private final Map<String,String> mSectionMap = new HashMap<String, String>();

	public FinishedSectionListAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mSectionData = new ArrayList<SectionListItem>();
	}

	/**
	 * Expects each month's orders to be contiguous, because totals are kept per consecutive run of
	 * equal keys; a key that recurs after a different key keeps only its last run's totals.
	 * Example: keys M1, M1, M2 with prices 10, 20, 5, where the second order is cancelled, give
	 * "M1:2:1:10" and "M2:1:0:5".
	 */
	public void setUpDataWithSection(List<Order> data) {
		mSectionData.clear();
		// Reset here because updateTotalCount only ever increments it.
		mSectionCounts = 0;

		// count is orders in the group, cancelCount is cancelled orders, and moneyCount sums
		// prices of all other orders.
		int count = 0, cancelCount = 0, moneyCount = 0;
		// Overwritten at i == 0; with empty data the loop never runs and no section is built.
		String tempDate = "all";

		for (int i = 0; i < data.size(); i++) {
			Order order = data.get(i);
			
			// The first order seeds the current run key, so it always takes the equal-key branch
			// below.
			if (i == 0) {
				tempDate = getSimpleDate(order.getLaunch_time());
				if(TextUtils.isEmpty(tempDate))
				    tempDate = "其他";
			}
			String date = getSimpleDate(order.getLaunch_time());
			if(TextUtils.isEmpty(date))
			    date = "其他";
			if (tempDate.equals(date)) {
				count++;
				if (order.getActions() != Order.OrderConstant.actions_canceld)
					moneyCount += order.getPrice();
				if (order.getActions() == Order.OrderConstant.actions_canceld)
					cancelCount++;

				// The last order closes its run here too, or the final run would never reach
				// mSectionMap.
				if (i == data.size() - 1) {
					String sum = tempDate + ":" + count + ":" + cancelCount
							+ ":" + moneyCount;
					mSectionMap.put(tempDate, sum);
				}
			} else {
				// A key change closes the previous run: its totals are stored, then the counters
				// restart with this order as the first member of the new run.
				String sum = tempDate + ":" + count + ":" + cancelCount + ":"
						+ moneyCount;
				mSectionMap.put(tempDate, sum);
				count = 0;
				cancelCount = 0;
				moneyCount = 0;
				if (order.getActions() != Order.OrderConstant.actions_canceld)
					moneyCount += order.getPrice();
				count++;

				if (order.getActions() == Order.OrderConstant.actions_canceld)
					cancelCount++;
				tempDate = date;

				if (i == data.size() - 1) {
					String sum2 = tempDate + ":" + count + ":" + cancelCount
							+ ":" + moneyCount;
					mSectionMap.put(tempDate, sum2);
				}
			}
		}
		// Second pass, so that every order receives the complete summary of its key rather than a
		// partial running total.
		for (Order order : data) {
		    String d = getSimpleDate(order.getLaunch_time());
			if(TextUtils.isEmpty(d))
			    d = "其他";
			String sum = mSectionMap.get(d);
			SectionListItem item = new SectionListItem(order, sum);
			mSectionData.add(item);
		}

		// Order matters: updateTotalCount fills mSections and mCounts, and the indexer is built
		// from them.
		updateTotalCount();
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	
	/**
	 * Reduces a "yyyy-MM-dd HH:mm..." launch time to "yyyy-MM" by taking the text before the first
	 * space and joining its first two dash parts. Returns an empty string for null, for a value
	 * with no space, or for a date part with fewer than three dash parts; callers then use the
	 * fallback key.
	 */
	public String getSimpleDate(String launchTime) {
        String result = "";
        if (launchTime == null) {
            return result;
        }
        String[] fullTime = launchTime.split(" ");
        if(fullTime.length > 1) {
            String[] dateParts = fullTime[0].split("-");
            if (dateParts.length > 2) {
                result = dateParts[0] + "-" + dateParts[1];
            }
        }
        return result;
    }

	/**
	 * Null-tolerant string equality; the first item is compared against a null previous section,
	 * which counts as a change.
	 */
	private boolean isTheSame(String strA, String strB) {
		return strA == null ? strB == null : strA.equals(strB);
	}

	/**
	 * Builds parallel arrays: mSections[k] is the k-th distinct section in list order and
	 * mCounts[k] is its row count. offset counts rows since the current section began; on a change
	 * the previous section gets offset - 1 rows and offset restarts at 1. Example: sections A, A,
	 * B give mSections {A, B} and mCounts {2, 1}. The arrays are sized from mSectionCounts, so it
	 * must equal the number of changes.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		int position = 0;
		int offset = 0;
		String previous = null;
		int count = mSectionData.size();
		for (int i = 0; i < count; i++) {
			offset++;
			SectionListItem item = mSectionData.get(i);
			String current = item.section;
			if (!isTheSame(previous, current)) {
				mSections[position] = current;

				previous = current;
				if (position == 0)
					mCounts[0] = 1;
				else
					mCounts[position - 1] = offset - 1;
				if (i > 0)
					offset = 1;
				position++;
			}
			if (i == count - 1)
				mCounts[position - 1] = offset;
		}
	}

	/**
	 * Counts section changes with the same test fillSections uses, so each array gets exactly one
	 * slot per section.
	 */
	private synchronized void updateTotalCount() {
		String section = null;
		int count = mSectionData.size();
		for (int i = 0; i < count; i++) {
			SectionListItem item = mSectionData.get(i);
			if (!isTheSame(section, item.section)) {
				mSectionCounts++;
				section = item.section;
			}
		}
		fillSections();
	}

	public synchronized String getSectionName(int position) {

		return null;
	}

	protected Integer getLinkedPosition(int position) {
		return position;
	}

	/**
	 * First removes sectionView from whatever section it was stored under, then stores it under
	 * the given section.
	 */
	protected synchronized void replaceSectionViewsInMaps(String section,
			View sectionView) {
		if (currentViewSections.containsValue(sectionView))
			currentViewSections.values().remove(sectionView);
		currentViewSections.put(section, sectionView);
	}

	public int getRealPosition(int pos) {
		return pos - 1;
	}

	public synchronized View getTransparentSectionView() {
		return transparentSectionView;
	}

	protected void sectionClicked(String section) {

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

	@Override
	public int getPinnedHeaderState(int position) {

		if (mIndexer == null || position < 0) {
			return PINNED_HEADER_GONE;
		}

		// Returns PINNED_HEADER_PUSHED_UP on the last row of a section, so the list can push the
		// header up. Otherwise it returns PINNED_HEADER_VISIBLE.
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		return (nextSectionPosition != -1 && position == nextSectionPosition - 1)
				? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
	}

	@Override
	 public void configurePinnedHeader(View header, int position,
			int alpha) {

		// When setUpDataWithSection has not run, this is -1 and the header is left unchanged.
		int section = getSectionForPosition(position);
		if (section != -1) {
			// The title is the full summary string, split into key, order count, cancel count and
			// money; a title with fewer than four parts leaves the header untouched.
			String title = (String) mIndexer.getSections()[section];
			String[] data = title.split(":");
			
			if(data.length >= 4) {
				String sum = mContext.getString(R.string.finished_title_total_sum, data[1]);
				SpannableString sumspan = Utils.setSpanStringSize(mContext, sum, 22, 1, data[1].length() + 1);
			
				String cancelText = mContext.getString(R.string.finished_title_total_cancel, data[2]);
				SpannableString cancelSpan = Utils.setSpanStringSize(mContext, cancelText, 22, 2, data[2].length() + 2);
				
				String moneyText = mContext.getString(R.string.finished_title_total_money, data[3]);
				SpannableString moneySpan = Utils.setSpanStringSize(mContext, moneyText, 22, 0, data[3].length());
			
				TextView totalDate = (TextView) (header.findViewById(R.id.finished_month));
				TextView totalOrder = (TextView) (header.findViewById(R.id.finished_sum));
				TextView totalCancel = (TextView) (header.findViewById(R.id.finished_canceled));
				TextView totalMoney = (TextView) (header.findViewById(R.id.finished_money));
				totalDate.setText(data[0]);
				totalOrder.setText(sumspan);
				totalCancel.setText(cancelSpan);
				totalMoney.setText(moneySpan);				
			}
		}
	}

	@Override
	public Object[] getSections() {
		return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView can reposition its header; scrolls from other lists are
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getCount() {
		return mSectionData.size();
	}

	@Override
	public Object getItem(int position) {
		// getLinkedPosition is the identity here, so item i is the i-th wrapped order unless a
		// subclass overrides it.
		int linkedItemPosition = getLinkedPosition(position);
		return mSectionData.get(linkedItemPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionListItem item = mSectionData.get(position);
		OrderListItemViewCache viewCache = null;

		// A layout is inflated only when there is no recycled row, and its looked-up child views
		// travel with it as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.finished_order_list_item, null);
			viewCache = new OrderListItemViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (OrderListItemViewCache) convertView.getTag();
		}

		viewCache.orderPeople.setText(item.item.getS_name());
		viewCache.orderCost.setText("" + item.item.getPrice());

		// The circle part is appended to the county only when it is present.
		if (item.item.getS_circle() != null)
			viewCache.sourceAddr.setText(item.item.getS_county()
					+ item.item.getS_circle());
		else
			viewCache.sourceAddr.setText(item.item.getS_county());

		if (item.item.getR_circle() != null)
			viewCache.TargetAddr.setText(item.item.getR_county()
					+ item.item.getR_circle());
		else
			viewCache.TargetAddr.setText(item.item.getR_county());

		viewCache.TargetDate.setText(Utils.getDateString(item.item
				.getLaunch_time()) + " 发货");
		viewCache.feedback
				.setText(Utils.getFeedbackString(item.item.getRating()));

		// Cancelled orders show the cancel label instead of the detail block.
		if (item.item.getActions() == Order.OrderConstant.actions_canceld) {
			// A cancelled row also counts toward its section's cancel total and adds nothing to
			// its money total.
			viewCache.leftDetailContainer.setVisibility(View.GONE);
			viewCache.cancelOrder.setVisibility(View.VISIBLE);
		} else {
			viewCache.leftDetailContainer.setVisibility(View.VISIBLE);
			viewCache.cancelOrder.setVisibility(View.GONE);

		}

		// Fills the total block from the summary string on every row, including rows where the
		// block is hidden below.
		String[] strSec = item.section.split(":");
		if (strSec.length == 4) {
			viewCache.totalDateView.setText(strSec[0]);
			String sum = mContext.getString(R.string.finished_title_total_sum, strSec[1]);
			SpannableString sumspan = Utils.setSpanStringSize(mContext, sum, 22, 1, strSec[1].length() + 1);
            String cancelText = mContext.getString(R.string.finished_title_total_cancel, strSec[2]);
            SpannableString cancelSpan = Utils.setSpanStringSize(mContext, cancelText, 22, 2, strSec[2].length() + 2);
            String moneyText = mContext.getString(R.string.finished_title_total_money, strSec[3]);
            SpannableString moneySpan = Utils.setSpanStringSize(mContext, moneyText, 22, 0, strSec[3].length());
		    viewCache.totalOrderView.setText(sumspan);
			viewCache.totalcancelView.setText(cancelSpan);
			viewCache.totalMoneyView.setText(moneySpan);
		}

		// Shows the total block only when this row is the position the indexer reports as its
		// section's start.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) == position) {

			viewCache.totalView.setVisibility(View.VISIBLE);
		} else {

			viewCache.totalView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation, so recycled rows skip findViewById.
	 */
	class OrderListItemViewCache {
		public TextView orderPeople;
		public TextView orderCost;
		public TextView sourceAddr;
		public TextView TargetAddr;
		public TextView TargetDate;
		public TextView totalMoneyView;
		public TextView totalOrderView;
		public TextView totalcancelView;
		public TextView totalDateView;
		public TextView feedback;
		public View totalView;
		public View leftDetailContainer;
		public TextView cancelOrder;

		public OrderListItemViewCache(View baseView) {
			orderCost = (TextView) baseView.findViewById(R.id.order_cost);
			orderPeople = (TextView) baseView.findViewById(R.id.order_people);
			sourceAddr = (TextView) baseView
					.findViewById(R.id.order_soure_addr);
			TargetAddr = (TextView) baseView
					.findViewById(R.id.order_target_addr);
			TargetDate = (TextView) (baseView
					.findViewById(R.id.order_target_date));
			totalOrderView = (TextView) (baseView
					.findViewById(R.id.finished_sum));
			totalcancelView = (TextView) (baseView
					.findViewById(R.id.finished_canceled));
			totalDateView = (TextView) (baseView
					.findViewById(R.id.finished_month));
			totalMoneyView = (TextView) (baseView
					.findViewById(R.id.finished_money));
			totalView = baseView.findViewById(R.id.total);
			cancelOrder = (TextView) baseView
					.findViewById(R.id.pre_receive_order_cancel);
			feedback = (TextView) baseView.findViewById(R.id.order_feedback);
			leftDetailContainer = baseView.findViewById(R.id.finished_left_detail);

		}
	}
}
