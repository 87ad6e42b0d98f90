/*
 * Builds list rows for game ads from GameItem objects and keeps its own ArrayList next to the
 * ArrayAdapter's storage. add, insert and clear update both lists, while getCount and getItem read
 * only the private one, so items must be added through these overrides to appear. Each row is
 * inflated fresh and uses the font from MatrixUtil.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GameAdapter extends ArrayAdapter<GameItem> {
	/**
	 * Mirror of the adapter's items; getCount and getItem read from this list, not from the
	 * superclass.
	 */
	private ArrayList<GameItem> arrayList = new ArrayList<GameItem>();
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private Typeface typeface = null;

	public GameAdapter(Context context, int nTextResourceId) {
		super(context, nTextResourceId);
		this.context = context;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		typeface = MatrixUtil.chanteFont(context);
	}

	@Override
	public void add(GameItem object) {
		arrayList.add(object);
		super.add(object);
	}

	@Override
	public void insert(GameItem object, int index) {
		arrayList.add(index, object);
		super.insert(object, index);
	}

	@Override
	public void clear() {
		arrayList.clear();
		super.clear();
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public GameItem getItem(int index) {
		return this.arrayList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView.
		View view = layoutInflater.inflate(R.layout.item_game_ad, null);
		RelativeLayout baseLayout = (RelativeLayout) view
				.findViewById(R.id.base_layout);
		
		
		ImageView imgAdThumb = (ImageView)view.findViewById(R.id.img_item_game_ad_thumb);

		TextView txtAdCash = (TextView) view.findViewById(R.id.txt_item_game_ad_cash);
		TextView txtAdTitle = (TextView) view.findViewById(R.id.txt_item_game_ad_title);
		TextView txtAdDesc = (TextView) view.findViewById(R.id.txt_item_game_ad_desc);
		ImageView imgNew = (ImageView)view.findViewById(R.id.img_item_game_local_is_new);
	
		txtAdCash.setTypeface(typeface);
		txtAdTitle.setTypeface(typeface);
		txtAdDesc.setTypeface(typeface);
		
		// 게임광고 설정
		GameItem item = this.getItem(position);
		// A new item shows "New" in red in place of its cash. Otherwise a non-empty cash value
		// shows in blue with the 캐시 suffix, for example "500" becomes "500캐시", and an empty value
		// hides the label.
		if ( item.getIsNew().equals("Y"))
		{
			txtAdCash.setTextColor(Color.parseColor("#e94955"));
			txtAdCash.setText("New");
			txtAdCash.setVisibility(View.VISIBLE);
		}
		else
		{
			if ( item.getCash().length() > 0 )
			{
				txtAdCash.setTextColor(Color.parseColor("#31afdf"));
				txtAdCash.setText(item.getCash() + "캐시");
				txtAdCash.setVisibility(View.VISIBLE);
			}
			else
			{
				txtAdCash.setVisibility(View.GONE);
			}
		}
		
		// The thumbnail is chosen by item index: 1 and 2 map to bundled images, and any other
		// index keeps the layout's image. idx must parse as an integer, or valueOf throws.
		switch(Integer.valueOf(item.getIdx()))
		{
			case 1:
				imgAdThumb.setImageResource(R.drawable.mega_limit_big);
				break;
			case 2:
				imgAdThumb.setImageResource(R.drawable.wall_shooter_thumb);
				break;
		}
		txtAdTitle.setText(item.getTitle());
		txtAdDesc.setText(item.getContents());

		return view;
	}
}
