/*
 * Backs a dropdown list of plain strings, showing each row with the same icon chosen at
 * construction. addItems appends the strings and tells the list to redraw. getView reuses a
 * recycled row when one is given, applying the global font only when a row is first inflated, and
 * then fills in the icon and text for that position.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 드롭다운 아답터
 *
 */
public class ContextAdapter extends BaseAdapter {

	/** 컨텍스트 */
	private Context context = null;
	/** 인플레이터 */
	private LayoutInflater inflater = null;
	/** 아이템 리스트 */
	private ArrayList<String> downdownList = null;
	/** 아이콘 이미지 리소스 아이디 */
	private int iconResourceId = 0; 
	
	
	/**
	 * 생성자
	 */
	public ContextAdapter(Context context, int iconResourceId) {
		
		this.context = context;
		this.iconResourceId = iconResourceId;
		downdownList = new ArrayList<String>();
		// The inflater is fetched once here so getView does not look it up for every row.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 요소 추가
	 * @param items
	 */
	public void addItems(String[] items) {
		
		// Items are appended, not replaced; an empty array adds nothing but still triggers a
		// redraw.
		Collections.addAll(downdownList, items);
		notifyDataSetChanged();
	}
	
	/**
	 * 아이템 갯수
	 */
	@Override
	public int getCount() {
		
		return downdownList.size();
	}

	/**
	 * 아이템 가져오기
	 */
	@Override
	public Object getItem(int position) {
		
		return downdownList.get(position);
	}

	/**
	 * 아이템 아이디 가져오기
	 */
	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids are stable only while items are appended and
		// never removed.
		return position;
	}

	/**
	 * 아이템 뷰 생성
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if(view == null) {
			// A new row is inflated only when no recycled view is offered; the font is set here
			// once because recycled rows already carry it.
			view = inflater.inflate(R.layout.dropdown_content_item, parent, false);
			MatrixUtil.setGlobalFont(context, view);
		}
		
		//레이아웃 객체 참조
		ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
		TextView txtContent = (TextView)view.findViewById(R.id.txtContent);
		
		//이미지 설정
		imgIcon.setImageResource(iconResourceId);
		
		//내용 설정
		String contents = downdownList.get(position);
		txtContent.setText(contents);
		
		return view;
	}

}
