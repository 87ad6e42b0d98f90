/*
 * Keeps an in-memory list of Shop objects filled by addItem and draws each one as a grid cell with
 * a logo and a name. Callers must call notifyDataSetChanged after adding, because addItem does
 * not. getItemId parses the shop's idx as a long, so idx must be a decimal number.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopAdapter extends BaseAdapter{
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Shop> shopList = null;

	public ShopAdapter(Context context){
		this.context = context;
		shopList = new ArrayList<Shop>();
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(Shop item){
		shopList.add(item);
	}

	@Override
	public int getCount(){ return shopList.size();}

	@Override
	public Shop getItem(int position){ return shopList.get(position);}

	@Override
	public long getItemId(int position){ return Long.valueOf(shopList.get(position).getIdx());}

	@Override
	public View getView(int position, View v, ViewGroup parent){
		// Inflates a new cell on every call and applies the global font; Picasso loads the logo
		// URL, shows default_thumbnail until the image arrives and scales it to fit the ImageView.
		v = inflater.inflate(R.layout.list_item_shop, null);
		MatrixUtil.setGlobalFont(context, v);
		
		ImageView imgThumb = (ImageView)v.findViewById(R.id.img_shop);
		TextView txtShopTitle = (TextView)v.findViewById(R.id.txt_shop_title);
		
		Shop shopObject = shopList.get(position);
		
		Picasso.with(context).load(Uri.parse(shopObject.getLogoUrl())).placeholder(R.drawable.default_thumbnail).fit().into(imgThumb);
		txtShopTitle.setText(shopObject.getName());
		
		return v;
	}
}
