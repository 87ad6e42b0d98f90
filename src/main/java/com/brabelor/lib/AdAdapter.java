package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Row layout: position 0 is the point header, then ads and banners. Each banner sits at the
 * absolute position given by its seq. If there are completed ads, a completed header and those
 * rows come next. The footer is always last.
 */
public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder, so each value must stay
     * distinct.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_BANNER = 2;
    private static final int VIEW_TYPE_COMPLETED_HEADER = 3;
    private static final int VIEW_TYPE_COMPLETED = 4;
    private static final int VIEW_TYPE_FOOTER = 5;

    private Context mContext;

    private List<AdItem> mAdList;
    private List<BannerItem> mBannerList;
    private List<CompleteItem> mCompleteList;

    private int mSavePoint;
    private int mTotalSize;
    private List<Integer> mBannerIndex;
    private String mPointName;
    private HolderInterface mListener;
    private String mCsUrl;

    private int mCompleteHeaderIndex;

    public AdAdapter(Context context, List<AdItem> ads, List<BannerItem> banners, List<CompleteItem> completes, int savePoint, String pointName) {
        mContext = context;
        mAdList = ads;
        mSavePoint = savePoint;
        mBannerList = banners;
        mCompleteList = completes;
        mBannerIndex = new ArrayList<>();
        mPointName = pointName;

        // Must run before setTotalSize, which counts the banner list after out-of-range banners
        // are removed.
        setBannerAndDone();
        setTotalSize();
        LogUtil.d("ad = " + mAdList.size() + ", banner = " + mBannerList.size() + ", complete = " + mCompleteList.size() + ", total size = " + mTotalSize + ", pointName = " + mPointName);
    }
    /**
     * Rebuilds positions for the new lists but does not notify observers.
     */
    public void setData(List<AdItem> ads, List<BannerItem> banners, List<CompleteItem> completes, int savePoint, String pointName) {
        mAdList = ads;
        mBannerList = banners;
        mCompleteList = completes;
        mSavePoint = savePoint;
        mPointName = pointName;
        mBannerIndex.clear();

        setBannerAndDone();
        setTotalSize();
    }

    /**
     * Holders take the listener when they are created. Call this before rows are created, because
     * holders made earlier keep the old listener.
     */
    public void setHolderListener(HolderInterface listener, String footerUrl) {
        mListener = listener;
        mCsUrl = footerUrl;
    }

    /**
     * Example: 3 ads, 1 banner and 2 completed give 3+1+2+3 = 9 rows. With no completed ads there
     * is no completed header, so 3+1+0+2 = 6.
     */
    private void setTotalSize() {
        mTotalSize = mAdList.size() + mBannerList.size() + mCompleteList.size();

        if(mCompleteList.isEmpty()) {
            mTotalSize += 2;
        } else {
            mTotalSize += 3;    //list header, completed header, footer
        }
    }

    private void setBannerAndDone() {
        // Taken before this pass prunes; a pass that drops a banner runs again below with the
        // smaller limit.
        int totalAdAndBannerSize = mAdList.size() + mBannerList.size();
        for(Iterator<BannerItem> iterator = mBannerList.iterator(); iterator.hasNext(); ) {
            BannerItem banner = iterator.next();
            if(banner.getSeq() <= totalAdAndBannerSize) {
                // Entries keep the same order as mBannerList, so getBannerIndex can map a position
                // back to a list index.
                mBannerIndex.add(banner.getSeq());
            } else {
                // Removes from the caller's list: a banner whose seq lies beyond the ad and banner
                // rows is dropped.
                iterator.remove();
            }
        }

        if(mAdList.size() + mBannerList.size() < totalAdAndBannerSize) {
            // The rows shrank, so a kept banner may now lie beyond them.
            mBannerIndex.clear();
            setBannerAndDone();
            return;
        }

        if(mCompleteList.isEmpty()) {
            // Not read when there are no completed rows, because getTypeAfterComplet checks the
            // list size first.
            mCompleteHeaderIndex = 0;
        } else {
            // Example: 3 ads and 1 banner fill positions 1 to 4, so the completed header is at 5.
            mCompleteHeaderIndex = mAdList.size() + mBannerList.size() + 1; //+1 for the list header
        }
    }

    @Override
    public int getItemCount() {
        return mTotalSize;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_HEADER;

        // mark header
        if (position == 0) {
            viewType = VIEW_TYPE_HEADER;
        }

        else {
            ItemType type;
            if (mBannerList.size() > 0) {
                type = mBannerIndex.contains(position) ? ItemType.BANNER: getTypeAfterComplet(position);
            } else {
                type = getTypeAfterComplet(position);
            }

            switch (type) {
                case HEADER:
                    viewType = VIEW_TYPE_HEADER;
                    break;
                case AD_ITEM:
                    viewType = VIEW_TYPE_ITEM;
                    break;
                case BANNER:
                    viewType = VIEW_TYPE_BANNER;
                    break;
                case COMPLETE_HEADER:
                    viewType = VIEW_TYPE_COMPLETED_HEADER;
                    break;
                case COMPLETED:
                    viewType = VIEW_TYPE_COMPLETED;
                    break;
                case FOOTER:
                    viewType = VIEW_TYPE_FOOTER;
                    break;
            }
        }
        return viewType;
    }

    private enum ItemType {
        HEADER,
        AD_ITEM,
        BANNER,
        COMPLETE_HEADER,
        COMPLETED,
        FOOTER,
    }

    /**
     * Same mapping as getItemViewType, used when binding.
     */
    private ItemType getItemType(int position) {
        return position == 0 ? ItemType.HEADER : mBannerList.size() > 0 ? mBannerIndex.contains(position) ? ItemType.BANNER : getTypeAfterComplet(position) : getTypeAfterComplet(position);
    }

    /**
     * With 9 rows and the completed header at 5: positions 1 to 4 are ads, 6 and 7 are completed,
     * and 8 is the footer. Without completed ads, every position before the last is an ad.
     */
    private ItemType getTypeAfterComplet(int position) {
        return mCompleteList.size() > 0 ?

                position < mCompleteHeaderIndex ? ItemType.AD_ITEM : position == mCompleteHeaderIndex ? ItemType.COMPLETE_HEADER : position < getItemCount() - 1 ? ItemType.COMPLETED : ItemType.FOOTER
         :
                position < getItemCount() - 1 ? ItemType.AD_ITEM : ItemType.FOOTER

        ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_header, parent, false);
                holder = new AdHeaderHolder(view, mContext);

                break;
            }

            case VIEW_TYPE_ITEM: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad, parent, false);
                holder = new AdHolder(view, mContext);
                ((AdHolder) holder).setListener(mListener);

                break;
            }

            case VIEW_TYPE_BANNER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_banner, parent, false);
                holder = new BannerHolder(view, mContext);

                break;
            }

            case VIEW_TYPE_COMPLETED_HEADER: {

                // Built in code; its text and colours are applied in onBindViewHolder.
                TextView tvHeader = new TextView(mContext);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tvHeader.setPadding(10, 10, 10, 10);
                tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvHeader.setLayoutParams(lp);

                tvHeader.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

                holder = new CommonHolder(tvHeader);

                break;
            }

            case VIEW_TYPE_COMPLETED: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_completed, parent, false);
                holder = new CompleteHolder(view, mContext);
                ((CompleteHolder) holder).setListener(mListener);

                break;
            }

            case VIEW_TYPE_FOOTER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_footer, parent, false);
                TextView tvFooter = (TextView) view.findViewById(R.id.guide_enquiry);
                // The footer text is set once here from the point name current at creation.
                // onBindViewHolder does nothing for the footer.
                String strFooter = mContext.getString(R.string.guide_enquiry, mPointName);
                tvFooter.setText(strFooter);
                tvFooter.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

                TextView tvSponsor = (TextView) view.findViewById(R.id.adsync);
                tvSponsor.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

                holder = new FooterHolder(view);
                ((FooterHolder) holder).setListener(mListener, mCsUrl);

                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemType(position)) {
            case HEADER:
                DecimalFormat formatter = new DecimalFormat("#,###");
                ((AdHeaderHolder) holder).bindHeader(formatter.format(mSavePoint), mPointName);

                break;

            case AD_ITEM:
                int adIndex = getAdIndex(position);
                ((AdHolder) holder).bindAd(mAdList.get(adIndex), adIndex, mPointName);

                break;

            case BANNER:
                ((BannerHolder) holder).bindBanner(mBannerList.get(getBannerIndex(position)));

                break;

            case COMPLETE_HEADER:
                TextView tvHeader = ((TextView)holder.itemView);
                tvHeader.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                tvHeader.setText(R.string.completed);
                tvHeader.setTextColor(Color.parseColor("#ffffff"));
                tvHeader.setBackgroundColor(Color.parseColor("#747474"));

                break;

            case COMPLETED:
                ((CompleteHolder) holder).bindCompleted(mCompleteList.get(position - mCompleteHeaderIndex - 1), mPointName);
                break;
        }
    }

    /**
     * Subtracts the header and every banner at or before the position, which assumes mBannerIndex
     * is ascending. With banners at 2 and 5, position 4 gives 4-2 = 2 and position 6 gives 6-3 =
     * 3.
     */
    private int getAdIndex(int position) {
        int index = 1;
        for(int pos : mBannerIndex) {
            if(position < pos) {
                return position - index;
            } else {
                index++;
            }
        }
        return position - index;
    }

    /**
     * Returns the list size when no banner sits at the position; it is only called for banner
     * positions.
     */
    private int getBannerIndex(int position) {
        int index = 0;
        for(int pos : mBannerIndex) {
            if(position == pos) {
                return index;
            } else {
                index++;
            }
        }
        return index;
    }
}
