/*
 * Holder of an ad row: bindAd loads the thumbnail with Picasso, shows the title and points, and
 * keeps the ad URL, and a tap hands that URL to the listener given by setListener. Holders are
 * reused across rows, so each bind replaces what the last one stored.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.squareup.picasso.Picasso;

/**
 * Row for an ad the user can still join. Tapping it opens the ad's page through the listener.
 */
public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvThumb;
    private TextView mTvTitle;
    private TextView mTvPoint;

    private String mAdUrl;

    private HolderInterface mListener;

    public AdHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;

        mIvThumb = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        mTvTitle = (TextView) itemView.findViewById(R.id.ad_title);
        mTvPoint = (TextView) itemView.findViewById(R.id.ad_point);

        mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        itemView.setOnClickListener(this);
    }

    public void bindAd(AdItem item, int adIndex, String pointName) {
        // Picasso cancels any earlier load into this view when a reused holder is bound again.
        Picasso.with(mContext).load(item.getThumbImg()).into(mIvThumb);
        mTvTitle.setText(item.getAdSubject());
        // getFrontPoint() is already grouped, e.g. "1,500".
        mTvPoint.setText(item.getFrontPoint() + " " + pointName);

        // Read back by onClick, so a tap always opens the ad bound most recently.
        mAdUrl = item.getAdUrl();
    }

    public void setListener(HolderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // setListener must have run before the first tap, since mListener starts null.
        mListener.startWeb(mAdUrl);
    }
}
