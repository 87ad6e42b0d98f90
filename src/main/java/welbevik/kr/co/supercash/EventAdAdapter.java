/*
 * Keeps an in-memory list of EventAdItem entries and builds one list row for each entry. Callers
 * fill the list with addItem. getView inflates item_event_ad and applies the typeface, loaded once
 * in the constructor, to both text views. It then loads the thumbnail URL with Picasso behind a
 * placeholder and sets the title and description.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventAdAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Starts empty and grows only through addItem, in insertion order. The positions passed to
     * getItem, getItemId and getView index into it directly.
     */
    private ArrayList<EventAdItem> adList = null;
    private Typeface typeface = null;

    public EventAdAdapter(Context context) {
        this.context = context;
        this.adList = new ArrayList<EventAdItem>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = MatrixUtil.chanteFont(context);
    }

    public void addItem(EventAdItem eventAdItem) { adList.add(eventAdItem); }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public EventAdItem getItem(int position) {
        return adList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is adIdx parsed as a long, so an entry whose adIdx is not a decimal number throws
        // NumberFormatException here.
        return Long.valueOf(adList.get(position).getAdIdx());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        try {
            // A new row is inflated on every call rather than filling convertView.
            v = inflater.inflate(R.layout.item_event_ad, null);

            ImageView imgThumb = (ImageView)v.findViewById(R.id.imgThumb);

            TextView txtAdTitle = (TextView)v.findViewById(R.id.txtAdTitle);
            txtAdTitle.setTypeface(typeface);

            TextView txtAdDesc = (TextView)v.findViewById(R.id.txtAdDesc);
            txtAdDesc.setTypeface(typeface);


            EventAdItem eventAdItem = adList.get(position);

            Picasso.with(context)
                    .load(Uri.parse(eventAdItem.getAdThumb()))
                    .placeholder(R.drawable.dialog_default_profile)
                    .fit()
                    .into(imgThumb);

            txtAdTitle.setText(eventAdItem.getAdTitle());
            txtAdDesc.setText(eventAdItem.getAdDesc());
        } catch (Exception e) {
            // A failure is only printed. If inflation itself fails the method returns null;
            // otherwise the row comes back with whatever was set before the exception.
            e.printStackTrace();
        }

        return v;
    }
}
