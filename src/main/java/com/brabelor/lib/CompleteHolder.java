package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.CompleteItem;
import com.brabelor.http.util.GrayscaleTransformation;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * Row for an already completed ad. Tapping it opens the detail page through the listener.
 */
public class CompleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvThumb;
    private TextView mTvTitle;
    private TextView mTvPoint;

    private String mDetUrl;
    private int mAdNo;

    private HolderInterface mListener;

    public CompleteHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;

        mIvThumb = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        mTvTitle = (TextView) itemView.findViewById(R.id.ad_title);
        mTvPoint = (TextView) itemView.findViewById(R.id.ad_point);

        mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        TextView tvEnquiry = (TextView) itemView.findViewById(R.id.enquiry);
        tvEnquiry.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        itemView.setOnClickListener(this);
    }

    public void bindCompleted(CompleteItem item, String pointName) {
        Picasso picasso = Picasso.with(mContext);
        // The thumbnail is drawn in grayscale to mark the ad as done.
        picasso.load(item.getThumbImg()).transform(new GrayscaleTransformation(picasso)).into(mIvThumb);
        mTvTitle.setText(item.getAdSubject());

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // "1500" becomes "1,500" followed by the point name. A null or non-numeric point throws
        // NumberFormatException.
        String point = formatter.format(Integer.valueOf(item.getFrontPoint())) + " " + pointName;
        mTvPoint.setText(point);

        // Kept for onClick, which sends the values from the most recent bind.
        mDetUrl = item.getDetUrl();
        mAdNo = item.getAdNo();
    }

    public void setListener(HolderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // setListener must have been called before a tap, since mListener is otherwise null.
        mListener.startDetailWeb(mDetUrl, mAdNo);
    }
}
