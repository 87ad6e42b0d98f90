package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Last row. The adapter sets its texts; a tap opens the enquiry page.
 */
public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private HolderInterface mListener;
    private String mCsUrl;

    public FooterHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
    }

    public void setListener(HolderInterface listener, String csUrl) {
        mListener = listener;
        mCsUrl = csUrl;
    }

    @Override
    public void onClick(View view) {
        mListener.startWeb(mCsUrl);
    }
}
