/*
 * Pager adapter that shows a list of image URLs, loading each page's image with Picasso. In single
 * mode the page count equals the list size. Otherwise the count is Integer.MAX_VALUE, and
 * instantiateItem wraps the position with a modulo so the pages repeat endlessly.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IntroPagerAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Context context = null;
	private boolean isSingleMode = false;
	
	public IntroPagerAdapter(Context context, boolean singleMode) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		
		setSingleMode(singleMode);
	}
	
	public void setSingleMode(boolean singleMode) {
		this.isSingleMode = singleMode;
	}
	
	public boolean isSingleMode() {
		return isSingleMode;
	}
	
	public void addView(String url) {
		imageUrls.add(url);
	}
	
	public void addView(String url, int position) {
		imageUrls.add(position, url);
	}
	
	public String getView(int position) {
		return imageUrls.get(position);
	}
	
	public void removeView(int position) {
		imageUrls.remove(position);
	}
	
	public int getSize() {
		return imageUrls.size();
	}
	
	public void clear() {
		imageUrls.clear();
	}

	/**
	 * Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
	 * notifyDataSetChanged, so edits to the list show up on screen.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
    public int getCount() {
        return (isSingleMode()) ? imageUrls.size() : Integer.MAX_VALUE;
    }
	
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        
        try {
        	// With no URLs there is nothing to wrap into, and the modulo below would divide by
        	// zero, so no page is built.
        	if (imageUrls.size() == 0) {
        		return null;
        	}
        	
        	// With three URLs, position 7 becomes 7 % 3 = 1, showing the second image.
        	position = position % imageUrls.size();
        	v = mInflater.inflate(R.layout.page_pager_intro, null);
        	
        	ImageView imgIntro = (ImageView) v.findViewById(R.id.img_ppi_display);
        	
        	String imageUrl = imageUrls.get(position);
        	Uri imgUri = Uri.parse(imageUrl);
        	// fit() waits until the ImageView is measured and then scales the image to its bounds.
        	Picasso.with(context).load(imgUri).fit().into(imgIntro);
        	
        	((ViewPager) container).addView(v);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return v;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        
    	((ViewPager) container).removeView((View) object);
    	imageUrls.remove(object);
    }
}
