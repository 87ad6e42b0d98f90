/*
 * Holder of the list's header row: the constructor finds the save_point text view and sets its
 * serif face once, and each bindHeader call refills the text.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;

/**
 * First row: the points the user can earn on this wall.
 */
public class AdHeaderHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView mTvPoint;

    public AdHeaderHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;
        mTvPoint = (TextView) itemView.findViewById(R.id.save_point);
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    }

    public void bindHeader(String savePoint, String pointName) {
        // The points and the point name go, in that order, as format arguments to the string
        // resource, which decides the wording.
        mTvPoint.setText(mContext.getString(R.string.as2_sdk_save_point, savePoint, pointName));
    }
}
