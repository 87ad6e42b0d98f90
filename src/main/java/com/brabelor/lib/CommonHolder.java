package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a row built in code; the adapter binds its view directly.
 */
public class CommonHolder extends RecyclerView.ViewHolder {

    public CommonHolder(View itemView) {
        super(itemView);
    }
}
