/*
 * Turns AppItem entries into list rows for the list types "A", "E" and "R". The adapter keeps its
 * own ArrayList beside ArrayAdapter's storage, and getCount and getItem read only that list.
 * getView inflates a fresh row on each call and fills in the icon, title, mission and price. For
 * active items of type A (with type "11") and of type R, the price becomes a tappable button that
 * reports to the IAppInstallListener set through setListener.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SaveAdapter extends ArrayAdapter<AppItem>
{
    /**
     * Mirror of the items that getCount and getItem read; only add, insert and clear update it
     * together with the parent, so items added through any other ArrayAdapter method are not
     * counted.
     */
    private ArrayList<AppItem> arrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private IAppInstallListener listener = null;

    public SaveAdapter(Context _context, int textViewResourceId)
    {
        super(_context, textViewResourceId);

        context = _context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void add(AppItem _object)
    {
        arrayList.add(_object);

        super.add(_object);
    }

    @Override
    public void insert(AppItem object, int index)
    {
        // Uses the same index as the parent insert so both lists keep the same order; an index
        // past the end throws IndexOutOfBoundsException.
        arrayList.add(index, object);

        super.insert(object, index);
    }

    @Override
    public void clear()
    {
        arrayList.clear();

        super.clear();
    }

    @Override
    public int getCount()
    {
        return arrayList.size();
    }

    @Override
    public AppItem getItem(int position)
    {
        // position must be between 0 and getCount() - 1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return arrayList.get(position);
    }



    /**
     * Used only to post the delayed runnables that re-enable a price button; messages sent to it
     * do nothing.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

        }
    };





    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Each handled branch replaces convertView with a newly inflated row, so no row is reused;
        // for a list type other than A, E or R, the convertView that was passed in is returned
        // unchanged.
        View v = convertView;
        final AppItem item = getItem(position);

        if(item.getListType().equals("A") == true)
        {

            v = layoutInflater.inflate(R.layout.list_row_save_item, null);


            ImageView imgThumb = (ImageView)v.findViewById(R.id.imgThumb);
            TextView txtAppTitle = (TextView)v.findViewById(R.id.txtAppTitle);
            TextView txtMission = (TextView)v.findViewById(R.id.txtMission);
            final TextView txtPrice = (TextView)v.findViewById(R.id.txtPrice);

            // Picasso loads the icon URL into the thumbnail, shows photo_default until the image
            // arrives, fits it to the view and passes it through PicassoCircleTransform.
            Picasso.with(context).load(Uri.parse(item.getIcon())).placeholder(R.mipmap.photo_default).fit().transform(new PicassoCircleTransform()).into(imgThumb);
            txtAppTitle.setText(item.getTitle());
            txtMission.setText(item.getMission());


            // Only an active item (act flag "Y") whose type is "11" gets the clickable black
            // button; any other A row shows its price as plain #fc4b4b text with no background.
            if(item.getActFlag().equals("Y") == true && item.getType().equals("11") == true)
            {

                txtPrice.setTextColor(Color.parseColor("#ffffff"));
                txtPrice.setTextSize(11);
                txtPrice.setBackgroundResource(R.drawable.round_black);
                txtPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the view for 1000 ms drops repeated taps. For example, a
                        // second tap at 300 ms hits a disabled view and is ignored, and the
                        // handler enables the view again at about 1000 ms.
                        txtPrice.setEnabled(false);


                        m_Handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtPrice.setEnabled(true);
                            }
                        }, 1000);

                        // The listener receives the item, its row position and true; if no
                        // listener is set, a tap only toggles the button state.
                        if (listener != null)
                            listener.onAppInstallCheck(item, position, true);
                    }
                });

                txtPrice.setText(item.getPrice());

            }
            else
            {

                txtPrice.setTextColor(Color.parseColor("#fc4b4b"));
                txtPrice.setTextSize(13);
                // The background and click listener are cleared explicitly, so this row shows
                // plain price text and a tap on it does nothing.
                txtPrice.setBackgroundResource(0);
                txtPrice.setOnClickListener(null);

                txtPrice.setText(item.getPrice());
            }








        }
        else if(item.getListType().equals("E") == true)
        {

            v = layoutInflater.inflate(R.layout.list_row_save_item2, null);

            ImageView imgThumb = (ImageView)v.findViewById(R.id.imgThumb);
            TextView txtAppTitle = (TextView)v.findViewById(R.id.txtAppTitle);
            TextView txtMission = (TextView)v.findViewById(R.id.txtMission);
            TextView txtPrice = (TextView)v.findViewById(R.id.txtPrice);

            Picasso.with(context).load(Uri.parse(item.getIcon())).placeholder(R.mipmap.photo_default).fit().transform(new PicassoCircleTransform()).into(imgThumb);
            txtAppTitle.setText(item.getTitle());

            // E rows set an empty mission to GONE, so it takes no space in the row.
            if(item.getMission().length() > 0)
            {
                txtMission.setVisibility(View.VISIBLE);
                txtMission.setText(item.getMission());
            }
            else
            {
                txtMission.setVisibility(View.GONE);
            }



            // Active E rows get the black button style but stay non-clickable; only the look and
            // the price text change.
            if(item.getActFlag().equals("Y") == true)

            {

                txtPrice.setTextColor(Color.parseColor("#ffffff"));
                txtPrice.setTextSize(11);
                txtPrice.setBackgroundResource(R.drawable.round_black);
                txtPrice.setOnClickListener(null);

                txtPrice.setText(item.getPrice());

            }
            else
            {

                txtPrice.setTextColor(Color.parseColor("#fc4b4b"));
                txtPrice.setTextSize(13);
                txtPrice.setBackgroundResource(0);
                txtPrice.setOnClickListener(null);

                txtPrice.setText(item.getPrice());
            }





        }
        else if(item.getListType().equals("R") == true) {

            v = layoutInflater.inflate(R.layout.list_row_save_item2, null);

            ImageView imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
            TextView txtAppTitle = (TextView) v.findViewById(R.id.txtAppTitle);
            TextView txtMission = (TextView) v.findViewById(R.id.txtMission);
            final TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);

            Picasso.with(context).load(Uri.parse(item.getIcon())).placeholder(R.mipmap.photo_default).fit().transform(new PicassoCircleTransform()).into(imgThumb);
            txtAppTitle.setText(item.getTitle());
            txtMission.setText(item.getMission());


            // R rows are clickable only when active; a tap reports the item to onAppReview after
            // the same 1000 ms double-tap guard that A rows use.
            if (item.getActFlag().equals("Y") == true) {

                txtPrice.setTextColor(Color.parseColor("#ffffff"));
                txtPrice.setTextSize(11);
                txtPrice.setBackgroundResource(R.drawable.round_black);
                txtPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtPrice.setEnabled(false);


                        m_Handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtPrice.setEnabled(true);
                            }
                        }, 1000);


                        if (listener != null)
                            listener.onAppReview(item);
                    }
                });

                txtPrice.setText(item.getPrice());

            } else {

                txtPrice.setTextColor(Color.parseColor("#fc4b4b"));
                txtPrice.setTextSize(13);
                txtPrice.setBackgroundResource(0);
                txtPrice.setOnClickListener(null);

                txtPrice.setText(item.getPrice());
            }


        }

        return v;
    }

    public void setListener(IAppInstallListener _listener)
    {
        listener = _listener;
    }
}
