/*
 * Backs the goods list by keeping its own goodsList beside ArrayAdapter's internal list. getCount
 * and getItem read only goodsList, so rows come from the add, insert and clear overrides, which
 * update both lists together. Each getView call inflates a row, applies the fonts and fills the
 * row from the ShopGoods at that position.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopItemAdapter extends ArrayAdapter<ShopGoods> {
	
	/**
	 * Only add, insert and clear write to this list. Other ArrayAdapter mutators change only the
	 * parent's list and would not show in getCount or getItem.
	 */
	private ArrayList<ShopGoods> goodsList = new ArrayList<ShopGoods>();
	private Context context = null;
	
	private LayoutInflater minflater;  // 레이아웃틀에 정의된 레이아웃 XML을 실제 객체로 바꿔주는 클래스
	
	public ShopItemAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		minflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void add(ShopGoods object) {
        goodsList.add(object);
        super.add(object);
    }

	@Override
    public void insert(ShopGoods object, int index) {
        goodsList.add(index, object);
        super.insert(object, index);
    }
	
	@Override
	public void clear() {
		goodsList.clear();
		super.clear();
	}
	
    @Override
    public int getCount() {
        return this.goodsList.size();
    }

    @Override
    public ShopGoods getItem(int index) {
        return this.goodsList.get(index);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated for every position and bind.
		View view = minflater.inflate(R.layout.list_item_shop_item, null);
		MatrixUtil.setGlobalFont(context, view);
		
		ImageView imgThumb = (ImageView)view.findViewById(R.id.imgThumb);
		TextView txtBrand = (TextView)view.findViewById(R.id.txtBrand);
		TextView txtGoodName = (TextView)view.findViewById(R.id.txtGoodName);
		TextView txtGoodPrice = (TextView)view.findViewById(R.id.txtGoodPrice);
		
		// The bold typeface is loaded from assets on every bind and applied only to the price.
		Typeface typefaceSansBold = Typeface.createFromAsset(context.getAssets(), "font/NeoSans-Bold.otf");
		txtGoodPrice.setTypeface(typefaceSansBold);
		
		ShopGoods item = getItem(position);
		
		Picasso.with(context).load(Uri.parse(item.getGoodsImgUrl())).fit().into(imgThumb);
		txtBrand.setText(item.getBrandName());
		txtGoodName.setText(item.getGoodsName());
		// The price string must parse as an int, or NumberFormatException is thrown. For example,
		// "15000" is shown as "15,000" under a locale whose grouping separator is a comma.
		txtGoodPrice.setText(String.format("%,d", Integer.valueOf(item.getGoodsPrice())));
		
		return view;
	}
	
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		// Decodes the whole array. BitmapFactory returns null when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
