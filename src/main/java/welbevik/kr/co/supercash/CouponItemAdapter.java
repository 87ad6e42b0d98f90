/*
 * Adapts CouponGoods for the coupon box list. The adapter keeps its own couponList next to
 * ArrayAdapter's internal storage: add, insert and clear update both, and getCount and getItem
 * read only couponList. getView builds each row from scratch, loads the thumbnail with Picasso,
 * and for any state other than "1" disables the goods layout and shows the unavailable overlay.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 쿠폰 보관함 (리스트)
 *
 */
public class CouponItemAdapter extends ArrayAdapter<CouponGoods> {

	/** list */
	private ArrayList<CouponGoods> couponList = new ArrayList<CouponGoods>();
	/** LayoutInflater */
	private LayoutInflater minflater;
	/** 컨텍스트 */
	private Context context = null;
	
	/**
	 * The layout id is passed to ArrayAdapter only; rows are built from coupon_box_list_item in
	 * getView.
	 */
	public CouponItemAdapter(Context context, int textViewResourceId) {
		 super(context, textViewResourceId);
		 this.context = context;
		 minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only add, insert and clear are mirrored into couponList. Other ArrayAdapter mutators change
	 * only the base list, and getCount and getItem would not see the change.
	 */
	@Override
	public void add(CouponGoods object) {
		couponList.add(object);
		super.add(object);
	}
	@Override
	public void insert(CouponGoods object, int index) {
		couponList.add(index, object);
		super.insert(object, index);
	}
	@Override
	public void clear() {
		couponList.clear();
		super.clear();
	}
	@Override
	public int getCount() {
		// The count comes from couponList, so it matches only items added through the overrides
		// above.
		return couponList.size();
	}
	@Override
	public CouponGoods getItem(int index) {
		return couponList.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not used, so no state carries
		// over from an earlier row.
		View row = minflater.inflate(R.layout.coupon_box_list_item, null);
		MatrixUtil.setGlobalFont(context, row);
		
		RelativeLayout layoutGoods = (RelativeLayout) row.findViewById(R.id.layoutGoods);
		View layoutNoGoods = row.findViewById(R.id.layoutNoGoods);
		
		ImageView imgThumb = (ImageView) row.findViewById(R.id.imgThumb);
		TextView txtBrand = (TextView) row.findViewById(R.id.txtBrand);
		TextView txtGoodName = (TextView) row.findViewById(R.id.txtGoodName);
		TextView txtGoodDate = (TextView) row.findViewById(R.id.txtGoodDate);
		
		CouponGoods coupon = getItem(position);
		
		// fit() scales the image to the ImageView's measured size, and the placeholder shows until
		// the download finishes.
		Picasso.with(context)
		.load(Uri.parse(coupon.getGoodsImgUrl()))
		.fit()
		.placeholder(R.drawable.bg_thum_img)
		.into(imgThumb);
		
		txtBrand.setText(coupon.getBrandName());
		txtGoodName.setText(coupon.getGoodsName());
		txtGoodDate.setText(coupon.getGoodsDate());
		
		// 사용 불가 쿠폰은 비활성 표시
		if (!coupon.getState().equals("1")) {
			// Because each row is fresh, only unavailable coupons need these two views changed;
			// rows with state "1" keep the layout defaults.
			try {
				layoutGoods.setEnabled(false);
				layoutNoGoods.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return row;
	}
	
	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
	 * image.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
