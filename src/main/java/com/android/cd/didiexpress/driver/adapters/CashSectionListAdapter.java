/*
 * Backs a month-grouped list of cash orders that has a pinned header. setUpDataWithSection must
 * run first. It splits the orders into runs of consecutive orders that share a year-month and
 * builds a "month:count:failed:money" summary string for each run. It then wraps every order with
 * its summary, counts the runs, and builds the section titles and per-section sizes that feed a
 * MySectionIndexer. That indexer answers the SectionIndexer calls, which getPinnedHeaderState,
 * configurePinnedHeader and getView use to decide where a header shows and what it reads, while
 * onScroll passes the first visible position to a PinnedHeaderListView. Until setup the indexer is
 * null, and the section methods return -1 or a placeholder.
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
import com.android.cd.didiexpress.driver.objects.ReturnObject;
import com.android.cd.didiexpress.driver.view.CashSectionListItem;
import com.android.cd.didiexpress.driver.view.MySectionIndexer;
import com.android.cd.didiexpress.driver.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashSectionListAdapter extends BaseAdapter implements
        PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer,
        AbsListView.OnScrollListener {

    /**
     * One entry per order, in input order, each paired with its month summary string; getCount,
     * getItem and getView index into it directly.
     */
    private List<CashSectionListItem> mSectionData;
    /**
     * Number of items in each section, parallel to mSections; filled by fillSections.
     */
    private int[] mCounts;
    protected final LayoutInflater inflater;
    private Context mContext;
    /**
     * Number of runs of equal section strings. updateTotalCount adds to it, so
     * setUpDataWithSection resets it to 0 first, and fillSections sizes its arrays from it.
     */
    private int mSectionCounts = 0;
    /**
     * Section titles in list order; each is a full summary string, not only the month.
     */
    private String[] mSections;
    private SectionIndexer mIndexer;
    private final Map<String, View> currentViewSections = new HashMap<String, View>();
    /**
     * Maps a month key such as 2015-03, or 其他 for unparsable times, to its summary string.
     */
    private final Map<String, String> mSectionMap = new HashMap<String, String>();
    private View transparentSectionView;
    private AdapterView.OnItemClickListener linkedListener;


    public CashSectionListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mSectionData = new ArrayList<>();
    }

    public void setUpDataWithSection(List<ReturnObject> orders){
        // mSectionMap is not reset here, so a second call keeps old month entries; each month of
        // the new orders is stored again below before it is read.
        mSectionData.clear();
        mSectionCounts = 0;
        int failedcount = 0;
        int totalcount = 0;
        int totalmoney = 0;
        String currentdate = "all";
        // Single pass that keeps running totals for the current month run and writes the run's
        // summary when the month changes or the last order is reached. Example: months 2015-03,
        // 2015-03, 2015-02 store 2015-03:2:f:m when the third order arrives, then 2015-02:1:f:m at
        // the end of the list.
        for(int i = 0 ; i < orders.size(); i++){
            ReturnObject order = orders.get(i);
            if(i == 0){
                currentdate = getSimpleDate(order.getLaunch_time());
                if(TextUtils.isEmpty(currentdate)){
                    currentdate = "其他";
                }
            }
            String date = getSimpleDate(order.getLaunch_time());
            if(TextUtils.isEmpty(date)){
                date = "其他";
            }
            if(currentdate.equals(date)){
                totalcount++;
                // A discount of -1 or less adds nothing, while 0 is counted as a real value.
                if(order.getCargor_discount() > -1){
                    totalmoney += order.getCargor_discount();
                }
                if(order.getTrucker_discount() > -1){
                    totalmoney += order.getTrucker_discount();
                }
                // Failed orders are counted into the third field of the section string.
                if(order.getStatus() == ReturnObject.ReturnObjectConstant.status_fail){
                    failedcount++;
                }
                // The last order ends its run, and no month change follows, so its summary must be
                // stored here.
                if(i == (orders.size() - 1)){
                    String sectionStr = currentdate+":"+totalcount+":"+failedcount+":"+totalmoney;
                    mSectionMap.put(currentdate,sectionStr);
                }
            }else{
                // Month changed: store the finished run, then start the new run with this order as
                // its first.
                String sectionStr = currentdate+":"+totalcount+":"+failedcount+":"+totalmoney;
                mSectionMap.put(currentdate,sectionStr);
                failedcount = 0;
                totalmoney = 0;
                totalcount = 0;
                totalcount++;
                if(order.getCargor_discount() > -1){
                    totalmoney += order.getCargor_discount();
                }
                if(order.getTrucker_discount() > -1){
                    totalmoney += order.getTrucker_discount();
                }
                if(order.getStatus() == ReturnObject.ReturnObjectConstant.status_fail){
                    failedcount++;
                }
                // currentdate moves on only after the old run's string has been stored under the
                // old month.
                currentdate = date;
                if( i == (orders.size() - 1)){
                    String sectionStr1 = currentdate+":"+totalcount+":"+failedcount+":"+totalmoney;
                    mSectionMap.put(currentdate,sectionStr1);
                }
            }
        }
        // Second pass. Every month seen in the first pass has a map entry, so each item gets its
        // run's summary string; if the same month appears in two separate runs, both get the
        // string stored last.
        for(ReturnObject order : orders){
            String date = getSimpleDate(order.getLaunch_time());
            if(TextUtils.isEmpty(date)){
                date = "其他";
            }
            String section = mSectionMap.get(date);
            CashSectionListItem item = new CashSectionListItem(order,section);
            mSectionData.add(item);
        }
        // Section counts and titles must exist before the indexer is built, since MySectionIndexer
        // takes mSections and mCounts.
        updateTotalCount();
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }

    /**
     * Reduces a launch time such as 2015-03-02 10:00:00 to 2015-03. A time without a space, or a
     * date with fewer than three dash parts, gives an empty string, which callers map to 其他.
     * launchTime must not be null, since split is called on it.
     */
    public String getSimpleDate(String launchTime){
        String[] fulltime = launchTime.split(" ");
        if(fulltime.length > 1){
            String[] simple = fulltime[0].split("-");
            if(simple.length > 2){
                return   simple[0]+"-"+ simple[1];
            }
        }
        return "";
    }

    private boolean isTheSame(final String section1, final String section2) {
        return (section1 == null ? section2 == null : section1.equals(section2));
    }

    /**
     * Walks the items once, opening a new section whenever the summary string changes and closing
     * the previous section's count at that point. Example with sections A, A, B: at index 2,
     * mCounts[0] becomes 3-1=2 and the counter restarts at 1; at the last index, mCounts[1]=1. The
     * arrays are sized by mSectionCounts, so it must equal the number of changes found here, which
     * updateTotalCount computes with the same isTheSame test.
     */
    private void fillSections() {
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];
        int count = mSectionData.size();
        int sectionIndex = 0;
        int sectionCounts = 0;
        String previousSection = null;
        for (int i = 0; i < count; i++) {
            sectionCounts++;
            String currentSection = mSectionData.get(i).section;
            if (!isTheSame(previousSection, currentSection)) {
                mSections[sectionIndex] = currentSection;
                previousSection = currentSection;
                if (sectionIndex == 0) {
                    mCounts[0] = 1;
                } else {
                    mCounts[sectionIndex - 1] = sectionCounts - 1;
                }
                if (i > 0) {
                    sectionCounts = 1;
                }
                sectionIndex++;
            }
            if (i == count - 1) {
                mCounts[sectionIndex - 1] = sectionCounts;
            }
        }
    }

    /**
     * Counts the runs of equal section strings on top of the current mSectionCounts, then fills
     * the section arrays from that total.
     */
    private synchronized void updateTotalCount() {
        String currentSection = null;
        int count = mSectionData.size();
        for (int i = 0; i < count; i++) {
            CashSectionListItem item = mSectionData.get(i);
            if (!isTheSame(currentSection, item.section)) {
                ++mSectionCounts;
                currentSection = item.section;
            }
        }
        fillSections();
    }

    public synchronized String getSectionName(int position) {
        return null;
    }

    /**
     * Maps a list position to the position of the backing item.
     * Subclasses can override.
     */
    protected Integer getLinkedPosition(int position) {
        return position;
    }

    protected synchronized void replaceSectionViewsInMaps(String section,
                                                          View theView) {
        // The view leaves the section it was stored under; put replaces any view already stored
        // for the new section.
        if (currentViewSections.containsValue(theView))
            currentViewSections.values().remove(theView);
        currentViewSections.put(section, theView);
    }

    public int getRealPosition(final int pos) {
        return pos - 1;
    }

    public synchronized View getTransparentSectionView() {
        return transparentSectionView;
    }

    protected void sectionClicked(final String section) {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.linkedListener = listener;
    }

    /**
     * Returns PINNED_HEADER_GONE for no header, PINNED_HEADER_PUSHED_UP when the header should be
     * pushed up by the next one, and PINNED_HEADER_VISIBLE for a fixed header.
     */
    public int getPinnedHeaderState(int position) {
        // A null indexer means setUpDataWithSection has not run.
        if (mIndexer == null || position < 0) {
            return PINNED_HEADER_GONE;
        }

        // The header should get pushed up if the top item shown
        // is the last item in its section.
        int section = getSectionForPosition(position);
        // A -1 result for the next section skips the push-up case, so the header stays visible.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }

    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // getSectionForPosition gives -1 while mIndexer is null, so the indexer is read here only
        // after setup.
        if (section != -1) {
            String secStr = (String) mIndexer.getSections()[section];
            String[] parts = secStr.split(":");
            // The parts are month, order count, failed count and money total, in the order
            // setUpDataWithSection joins them.
            if(parts.length >= 4){
                String ordersum = mContext.getString(R.string.cash_month_total_count,parts[1]);
                SpannableString ordersumspan = Utils.setSpanStringSize(mContext,ordersum,22,1,parts[1].length() + 1);

                String failedsum = mContext.getString(R.string.cash_month_failed_count,parts[2]);
                Utils.setSpanStringSize(mContext,failedsum,22,4,parts[2].length() + 4);

                String returnsum = mContext.getString(R.string.cash_month_return_count,parts[3]);
                SpannableString returnsumspan = Utils.setSpanStringSize(mContext,returnsum,22,1,parts[3].length() + 1);

                TextView totalcountView = (TextView) header.findViewById(R.id.cash_total_count);
                TextView totalDateView  = (TextView) header.findViewById(R.id.cash_month);
                TextView totalreturnView = (TextView) header.findViewById(R.id.cash_return_count);
                totalDateView.setText(parts[0]);
                totalcountView.setText(ordersumspan);
                totalreturnView.setText(returnsumspan);
            }
        }
    }

    public Object[] getSections() {
        // Before setup, a one-element array is returned instead of null.
        return mIndexer == null ? new String[]{""} : mIndexer.getSections();
    }

    public int getPositionForSection(int section) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView has a header to move; other list views are ignored.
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
        // getLinkedPosition is the identity here, so positions map one to one unless a subclass
        // overrides it.
        int linkedItemPosition = getLinkedPosition(position);
        return mSectionData.get(linkedItemPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashSectionListItem item = mSectionData.get(position);
        // Rows are recycled. A view holder is created only when a new row is inflated and is
        // stored as the tag, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.cash_order_list_item, null);
            OrderListItemViewCache viewCache = new OrderListItemViewCache(
                    convertView);
            convertView.setTag(viewCache);
        }
        OrderListItemViewCache viewCache = (OrderListItemViewCache) convertView
                .getTag();
        int cargorDiscount = item.item.getCargor_discount();
        // A discount of -1 or less shows as 0, without the span styling.
        if(cargorDiscount > -1){
            String rtStr = mContext.getString(R.string.cash_order_return_money,String.valueOf(cargorDiscount));
            SpannableString spStr = Utils.setSpanStringSize(mContext,rtStr,22,1,String.valueOf(cargorDiscount).length() + 1);
            viewCache.orderreturn.setText(spStr);
        }else {
            viewCache.orderreturn.setText(mContext.getString(R.string.cash_order_return_money,"0"));
        }
        int truckerDiscount = item.item.getTrucker_discount();
        if(truckerDiscount > -1){
            String rtStr = mContext.getString(R.string.cash_reward_money,String.valueOf(truckerDiscount));
            SpannableString spStr = Utils.setSpanStringSize(mContext,rtStr,22,1,String.valueOf(truckerDiscount).length()+ 1);
            viewCache.orderCost.setText(spStr);
        }else{
            viewCache.orderCost.setText(mContext.getString(R.string.cash_reward_money,"0"));
        }

        // County and circle are joined without a separator; a null circle shows the county alone.
        if(item.item.getS_circle() != null){
            viewCache.sourceAddr.setText(item.item.getS_county() + item.item.getS_circle());
        }else{
            viewCache.sourceAddr.setText(item.item.getS_county());
        }
        if(item.item.getR_circle() != null){
            viewCache.TargetAddr.setText(item.item.getR_county() + item.item.getR_circle());
        }else{
            viewCache.TargetAddr.setText(item.item.getR_county());
        }
        viewCache.TargetDate.setText(Utils.getDateString(item.item.getLaunch_time())+" 发货|"+item.item.getPrice()+"元");
        viewCache.feedback.setText(Utils.getFeedbackString(item.item.getRating()));
        // Every row carries the month summary. It is filled here, but the check below shows it
        // only on a section's first row.
        String  [] strSec = item.section.split(":");
        if(strSec.length == 4){
            String ordersum = mContext.getString(R.string.cash_month_total_count,strSec[1]);
            SpannableString ordersumspan = Utils.setSpanStringSize(mContext,ordersum,22,1,strSec[1].length() + 1);

            String failedsum = mContext.getString(R.string.cash_month_failed_count,strSec[2]);
            Utils.setSpanStringSize(mContext,failedsum,22,4,strSec[2].length() + 4);

            String returnsum = mContext.getString(R.string.cash_month_return_count,strSec[3]);
            SpannableString returnsumspan = Utils.setSpanStringSize(mContext,returnsum,22,1,strSec[3].length() + 1);

            viewCache.totalDateView.setText(strSec[0]);
            viewCache.totalcountView.setText(ordersumspan);
            viewCache.totalreturnView.setText(returnsumspan);
        }

        // A row shows the summary block only when it is the first position of its section. Before
        // setup, getPositionForSection returns -1, which no row position matches, so every block
        // stays hidden.
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            viewCache.totalView.setVisibility(View.VISIBLE);
        } else {
            viewCache.totalView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one row's view lookups so getView can refill a recycled row without searching the
     * layout again.
     */
    class OrderListItemViewCache {
        public TextView orderCost;
        public TextView orderreturn;
        public TextView sourceAddr;
        public TextView TargetAddr;
        public TextView TargetDate;
        public TextView totalcountView;
        public TextView totalDateView;
        public TextView totalreturnView;
        public View totalView;
        public TextView feedback;
        public OrderListItemViewCache(View convertView) {
            orderCost    = (TextView) convertView.findViewById(R.id.cash_money);
            orderreturn  = (TextView) convertView.findViewById(R.id.cash_return_money);
            sourceAddr   = (TextView) convertView.findViewById(R.id.order_soure_addr);
            TargetAddr   = (TextView) convertView.findViewById(R.id.order_target_addr);
            TargetDate   = (TextView) convertView.findViewById(R.id.order_target_date);
            totalcountView   = (TextView) convertView.findViewById(R.id.cash_total_count);
            totalDateView   = (TextView) convertView.findViewById(R.id.cash_month);
            totalreturnView   = (TextView) convertView.findViewById(R.id.cash_return_count);
            totalView = convertView.findViewById(R.id.total);
            feedback = (TextView) convertView.findViewById(R.id.order_feedback);
        }
    }
}
