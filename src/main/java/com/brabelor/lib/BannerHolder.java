/*
 * Holder of a banner row: bindBanner loads the image with Picasso and keeps the link, and a tap
 * opens that link with ACTION_VIEW straight from the holder's context, not through
 * HolderInterface.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brabelor.R;
import com.brabelor.http.api.BannerItem;
import com.squareup.picasso.Picasso;

/**
 * Banner row: its image, and a tap opens its link.
 */
public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvBanner;

    private String mLinkUrl;

    public BannerHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;
        mIvBanner = (ImageView) itemView.findViewById(R.id.img_banner);

        itemView.setOnClickListener(this);
    }

    public void bindBanner(BannerItem item) {
        Picasso.with(mContext).load(item.getImgUrl()).into(mIvBanner);
        mLinkUrl = item.getLinkUrl();
    }

    @Override
    public void onClick(View view) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in must be an activity for
        // this start to work.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl)));
    }
}
