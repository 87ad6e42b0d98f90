/*
 * Pages through popup ads without end. getCount reports Integer.MAX_VALUE and each position wraps
 * onto the ad list by modulo, so the ads repeat in order. Each page inflates an ad layout, loads
 * its image with Picasso, and tags both the image and the button with the ad's idx, type and move.
 * One shared click listener reads those tags and forwards them to the registered
 * IPopupHomeADListener. Because getItemPosition returns POSITION_NONE, every page is rebuilt on
 * notifyDataSetChanged, so a caller can clear, add ads and notify to show a new list.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PopupADPagerAdapter extends PagerAdapter
{
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Filled by addView and emptied by clear; getRealCount gives its size, since getCount does
     * not.
     */
    private ArrayList<PopupADItem> adList = null;

    private IPopupHomeADListener iPopupHomeADListener = null;

    private Typeface typeface = null;

    public void setOnPopupHomeAdListener(IPopupHomeADListener listener)
    {
        iPopupHomeADListener = listener;
    }

    public PopupADPagerAdapter(Context context)
    {
        this.context = context;

        adList = new ArrayList<PopupADItem>();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        typeface = MatrixUtil.chanteFont(context);
    }

    /**
     * Only appends to the list; the pager sees the change after the caller calls
     * notifyDataSetChanged.
     */
    public void addView (PopupADItem item)
    {
        adList.add(item);
    }

    @Override
    public int getItemPosition(Object obj)
    {
        // Reporting every page as gone makes the pager drop and re-create all pages on each data
        // change, instead of keeping pages built from the old list.
        return POSITION_NONE;
    }

    public int getRealCount()
    {
        return adList.size();
    }

    public void clear()
    {
        adList.clear();
    }

    @Override
    public int getCount()
    {
        // Lets the pager scroll forward almost without end; instantiateItem maps each position
        // back onto the real list.
        return Integer.MAX_VALUE;
    }

    @Override
    public float getPageWidth(int position)
    {
        return 1f;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        return (view == obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = null;

        // With no ads, nothing is inflated or added and null is returned for the page.
        if(adList.size() != 0)
        {
            try
            {
                // Inflated with no parent and added to the container explicitly below, once all
                // fields are bound.
                view = inflater.inflate(R.layout.fragment_ad, null);

                ImageView imgAd = (ImageView)view.findViewById(R.id.imgAd);

                TextView txtAdTitle = (TextView)view.findViewById(R.id.txtAdTitle);
                txtAdTitle.setTypeface(typeface);

                Button btnRun = (Button)view.findViewById(R.id.btnRun);
                btnRun.setTypeface(typeface);

                // For example, with 3 ads, position 7 gives 7 % 3 = 1, which is the second ad.
                int adIndex = position % adList.size();
                PopupADItem adItem = adList.get(adIndex);

                Picasso.with(context).load(Uri.parse(adItem.getAdUrl())).placeholder(R.mipmap.default_ad).fit().into(imgAd);

                // The same three tags go on the image and the button, so a tap on either reports
                // the same ad to the listener.
                imgAd.setTag(R.id.tag_popup_idx, adItem.getAdIdx());
                imgAd.setTag(R.id.tag_popup_type, adItem.getAdType());
                imgAd.setTag(R.id.tag_popup_move, adItem.getAdMove());
                imgAd.setOnClickListener(runClickListener);

                txtAdTitle.setText(adItem.getAdTitle());
                btnRun.setText(adItem.getAdButtonText());
                btnRun.setTag(R.id.tag_popup_idx, adItem.getAdIdx());
                btnRun.setTag(R.id.tag_popup_type, adItem.getAdType());
                btnRun.setTag(R.id.tag_popup_move, adItem.getAdMove());
                btnRun.setOnClickListener(runClickListener);

                container.addView(view);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Shared by every page. It reads the ad's fields back from the tapped view's tags, and does
     * nothing when no listener is set.
     */
    private View.OnClickListener runClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String adIdx = (String)view.getTag(R.id.tag_popup_idx);
            String adType = (String)view.getTag(R.id.tag_popup_type);
            String adMove = (String)view.getTag(R.id.tag_popup_move);

            if(iPopupHomeADListener != null)
                iPopupHomeADListener.onPopupHomeADClick(adIdx, adType, adMove);
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj)
    {
        // Removes the page that instantiateItem added; this relies on instantiateItem returning
        // that same view as the page key.
        container.removeView((View)obj);
    }
}
