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
 * item's section is a "date:count:actions6Count:money" string.
 */
public class FinishedSectionListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	protected final LayoutInflater inflater;
	private Context mContext;
	private List<SectionListItem> mSectionData;
	private int mSectionCounts = 0;
	private final Map<String, View> currentViewSections = new HashMap<String, View>();
	private View transparentSectionView;
	
	private String[] mSections;
	private int[] mCounts;
	private SectionIndexer mIndexer;
	private AdapterView.OnItemClickListener linkedListener;
	private final Map<String,String> mSectionMap = new HashMap<String, String>();

	public FinishedSectionListAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mSectionData = new ArrayList<SectionListItem>();
	}

	/**
	 * Rebuilds the items from orders already sorted by launch time. Only consecutive orders with
	 * the same month form one group.
	 */
	public void setUpDataWithSection(List<Order> data) {
		mSectionData.clear();
		mSectionCounts = 0;

		// count is orders in the group, tempCount is orders with actions 6, and moneyCount sums
		// prices of all other orders.
		int count = 0, tempCount = 0, moneyCount = 0;
		String tempDate = "all";

		for (int i = 0; i < data.size(); i++) {
			Order temp = data.get(i);
			
			// Seeds the running month from the first order so that it does not close an empty
			// group.
			if (i == 0) {
				tempDate = getSimpleDate(temp.getLaunch_time());
				if(TextUtils.isEmpty(tempDate))
				    tempDate = "其他";
			}
			String date = getSimpleDate(temp.getLaunch_time());
			if(TextUtils.isEmpty(date))
			    date = "其他";
			if (tempDate.equals(date)) {
				count++;
				if (temp.getActions() != 6)
					moneyCount += temp.getPrice();
				if (temp.getActions() == 6)
					tempCount++;

				// The last order never reaches the else branch of a later row, so its group has to
				// be stored here.
				if (i == data.size() - 1) {
					String sum = tempDate + ":" + count + ":" + tempCount
							+ ":" + moneyCount;
					mSectionMap.put(tempDate, sum);
				}
			} else {
				String sum = tempDate + ":" + count + ":" + tempCount + ":"
						+ moneyCount;
				mSectionMap.put(tempDate, sum);
				count = 0;
				tempCount = 0;
				moneyCount = 0;
				if (temp.getActions() != 6)
					moneyCount += temp.getPrice();
				count++;

				if (temp.getActions() == 6)
					tempCount++;
				tempDate = date;

				if (i == data.size() - 1) {
					String sum2 = tempDate + ":" + count + ":" + tempCount
							+ ":" + moneyCount;
					mSectionMap.put(tempDate, sum2);
				}
			}
		}
		// Second pass, because a group's totals are only known once the group has ended. If a
		// month shows up in two separate runs, both runs get the later run's totals.
		for (Order temp : data) {
		    String d = getSimpleDate(temp.getLaunch_time());
			if(TextUtils.isEmpty(d))
			    d = "其他";
			String sum = mSectionMap.get(d);
			SectionListItem item = new SectionListItem(temp, sum);
			mSectionData.add(item);
		}

		// Must run before the indexer is built, because it fills mSections and mCounts.
		updateTotalCount();
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	
	/**
	 * Turns "2014-05-03 10:00" into "2014-05". It returns "" for null, for input with no space, or
	 * for a date with fewer than three dash parts. Callers replace "" with "其他".
	 */
	public String getSimpleDate(String s) {
        String t = "";
        if (s == null) {
            return t;
        }
        String[] regex = s.split(" ");
        if(regex.length > 1) {
            String[] reg = regex[0].split("-");
            if (reg.length > 2) {
                t = "" + reg[0] + "-" + reg[1] + "";
            }
        }
        return t;
    }

	private boolean isTheSame(String strA, String strB) {
		return strA == null ? strB == null : strA.equals(strB);
	}

	/**
	 * Fills the section names and the number of rows in each section. Example: sections A,A,B give
	 * mSections {A,B} and mCounts {2,1}.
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
			// A new section starts here, so the finished section's count is the rows seen before
			// this one (offset - 1).
			if (!isTheSame(previous, current)) {
				mSections[position] = current;

				previous = current;
				if (position == 0)
					mCounts[0] = 1;
				else if (position != 0)
					mCounts[position - 1] = offset - 1;
				if (i > 0)
					offset = 1;
				position++;
			}
			// The last section is never closed by a following change, so its count is written at
			// the final row.
			if (i == count - 1)
				mCounts[position - 1] = offset;
		}
	}

	/**
	 * Counts the runs of equal section strings. The arrays in fillSections are sized from this
	 * count, so it has to finish first.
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

	protected synchronized void replaceSectionViewsInMaps(String mNewSection,
			View sectionView) {
		if (currentViewSections.containsValue(sectionView))
			currentViewSections.values().remove(sectionView);
		currentViewSections.put(mNewSection, sectionView);
	}

	public int getRealPosition(int pos) {
		return pos - 1;
	}

	public synchronized View getTransparentSectionView() {
		if (transparentSectionView == null) {
		}
		return transparentSectionView;
	}

	protected void sectionClicked(String section) {

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

	@Override
	public int getPinnedHeaderState(int position) {

		int realPosition = position;
		if (mIndexer == null || realPosition < 0) {
			return 0;
		}

		// Returns 2 on the last row of a section, so the list can push the header up. Otherwise it
		// returns 1.
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// 2: header pushed up by the next section, 1: header visible
		return (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) ? 2
				: 1;
	}

	@Override
	 public void configurePinnedHeader(View header, int position,
			int alpha) {

		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		if (section != -1) {
			// The section name is the summary string, so its fields are split back out here.
			String title = (String) mIndexer.getSections()[section];
			String[] data = title.split(":");
			
			if(data.length >= 4) {
				String sum = mContext.getString(R.string.finished_title_total_sum, data[1]);
				// The span start offsets (1, 2, 0) and lengths have to match where the number sits
				// in each formatted string resource.
				SpannableString sumspan = Utils.setSpanStringSize(mContext, sum, 22, 1, data[1].length() + 1);
			
				String ca = mContext.getString(R.string.finished_title_total_cancel, data[2]);
				SpannableString caspan = Utils.setSpanStringSize(mContext, ca, 22, 2, data[2].length() + 2);
				
				String te = mContext.getString(R.string.finished_title_total_money, data[3]);
				SpannableString tespan = Utils.setSpanStringSize(mContext, te, 22, 0, data[3].length());
			
				TextView totalDate = (TextView) (header.findViewById(R.id.finished_month));
				TextView totalOrder = (TextView) (header.findViewById(R.id.finished_sum));
				TextView totalc = (TextView) (header.findViewById(R.id.finished_canceled));
				TextView totalMoney = (TextView) (header.findViewById(R.id.finished_money));
				totalDate.setText(data[0]);
				totalOrder.setText(sumspan);
				totalc.setText(caspan);
				totalMoney.setText(tespan);				
			}
		}
	}

	@Override
	public Object[] getSections() {
		// Returns a single empty section before any data is set, so callers never get null.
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
		int linkedItemPosition = getLinkedPosition(position);
		return mSectionData.get(linkedItemPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row carries its own copy of the section summary. The summary block is shown only on the
	 * first row of a section.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionListItem mData = mSectionData.get(position);
		OrderListItemViewCache viewCache = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.finished_order_list_item, null);
			viewCache = new OrderListItemViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (OrderListItemViewCache) convertView.getTag();
		}

		viewCache.orderPeople.setText(mData.item.getS_name());
		viewCache.orderCost.setText("" + mData.item.getPrice());

		if (mData.item.getS_circle() != null)
			viewCache.sourceAddr.setText(mData.item.getS_county()
					+ mData.item.getS_circle());
		else
			viewCache.sourceAddr.setText(mData.item.getS_county());

		if (mData.item.getR_circle() != null)
			viewCache.TargetAddr.setText(mData.item.getR_county()
					+ mData.item.getR_circle());
		else
			viewCache.TargetAddr.setText(mData.item.getR_county());

		viewCache.TargetDate.setText(Utils.getDateString(mData.item
				.getLaunch_time()) + " 发货");
		viewCache.feedback
				.setText(Utils.getFeedbackString(mData.item.getRating()));

		// Orders with actions 6 show the cancel label instead of the detail block.
		if (mData.item.getActions() == 6) {
			viewCache.leftDetailContainer.setVisibility(View.GONE);
			viewCache.cancelOrder.setVisibility(View.VISIBLE);
		} else {
			viewCache.leftDetailContainer.setVisibility(View.VISIBLE);
			viewCache.cancelOrder.setVisibility(View.GONE);

		}

		String[] strSec = mData.section.split(":");
		// Only well-formed summaries with exactly four fields are rendered. Any other value leaves
		// the recycled view's old text in place.
		if (strSec.length == 4) {
			viewCache.totalDateView.setText(strSec[0]);
			String sum = mContext.getString(R.string.finished_title_total_sum, strSec[1]);
			SpannableString sumspan = Utils.setSpanStringSize(mContext, sum, 22, 1, strSec[1].length() + 1);
            String ca = mContext.getString(R.string.finished_title_total_cancel, strSec[2]);
            SpannableString caspan = Utils.setSpanStringSize(mContext, ca, 22, 2, strSec[2].length() + 2);
            String te = mContext.getString(R.string.finished_title_total_money, strSec[3]);
            SpannableString tespan = Utils.setSpanStringSize(mContext, te, 22, 0, strSec[3].length());
		    viewCache.totalOrderView.setText(sumspan);
			viewCache.totalcancelView.setText(caspan);
			viewCache.totalMoneyView.setText(tespan);
		}

		int section = getSectionForPosition(position);
		// True only for the section's first row, so the summary appears once per section.
		if (getPositionForSection(section) == position) {

			viewCache.totalView.setVisibility(View.VISIBLE);
		} else {

			viewCache.totalView.setVisibility(View.GONE);
		}

		return convertView;
	}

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
			leftDetailContainer = (View) baseView.findViewById(R.id.finished_left_detail);

		}
	}
}
