/*
 * Backs the pick board list with an in-memory list of PickBoardItem that callers fill with addItem
 * and empty with clear. getView chooses one of two row layouts per item by screen type: type 0
 * shows only the card number, and any other type shows time, prize and nickname. In the second
 * layout each known prize label gets its own colour. The custom font is loaded once in the
 * constructor and applied to every text view.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PickBoardAdapter extends BaseAdapter
{
	private Context context = null;
	private LayoutInflater inflater = null;
	
	private ArrayList<PickBoardItem> pickBoardItemArrayList = null;
	private Typeface typeface = null;
	
	
	public PickBoardAdapter(Context context) 
	{
		this.context = context;
		this.pickBoardItemArrayList = new ArrayList<PickBoardItem>();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
		
	}
	
	public void addItem(PickBoardItem pickBoardItem) {
		pickBoardItemArrayList.add(pickBoardItem);
	}

	@Override
	public int getCount() {
		return pickBoardItemArrayList.size();
	}

	@Override
	public PickBoardItem getItem(int index) {
		return pickBoardItemArrayList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The size check returns 0 for an empty list before any indexing; otherwise the card
		// number is converted with Long.valueOf.
		return (pickBoardItemArrayList.size() > 0 ? Long.valueOf(pickBoardItemArrayList.get(position).getCardNo()) : 0);
	}
	
	public void clear() {
		pickBoardItemArrayList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		// convertView is not used; every call inflates a fresh row from the chosen layout.
		PickBoardItem item = pickBoardItemArrayList.get(position);
		
		if(item.getScreenType() == 0) {
			view = inflater.inflate(R.layout.list_item_pickboard_simpleview, null);
			// Each row is rendered in a software layer instead of a hardware layer.
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			TextView txtCardNo = (TextView)view.findViewById(R.id.txtCardNo);
			txtCardNo.setTypeface(typeface);
			txtCardNo.setText(item.getCardNo());
		}
		else {
			view = inflater.inflate(R.layout.list_item_pickboard_emotionview, null);
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			RelativeLayout layoutPickInfo = (RelativeLayout)view.findViewById(R.id.layoutPickInfo);
			
			TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
			TextView txtItem = (TextView)view.findViewById(R.id.txtItem);
			TextView txtNick = (TextView)view.findViewById(R.id.txtNick);
			txtTime.setTypeface(typeface);
			txtItem.setTypeface(typeface);
			txtNick.setTypeface(typeface);
			
			// Labels are matched as exact strings. The three larger prizes get their own colour
			// and 13sp text, the 5-cash prize gets only a colour, and any other label keeps the
			// layout defaults.
			if ( item.getGoodType().equals("500캐시") )
            {
				txtItem.setTextColor(Color.parseColor("#09b53d"));
				txtItem.setTextSize(13);
            }
			else if ( item.getGoodType().equals("200캐시") )
            {
				txtItem.setTextColor(Color.parseColor("#e73643"));
				txtItem.setTextSize(13);
            }
			else if ( item.getGoodType().equals("100캐시") )
            {
				txtItem.setTextColor(Color.parseColor("#e57100"));
				txtItem.setTextSize(13);
            }
			else if ( item.getGoodType().equals("5캐시") )
            {
				txtItem.setTextColor(Color.parseColor("#d6ab00"));
            }
			
			txtTime.setText(item.getTime());
			txtItem.setText(item.getGoodType());
			txtNick.setText(item.getNickname());
		}
		return view;
	}

}
