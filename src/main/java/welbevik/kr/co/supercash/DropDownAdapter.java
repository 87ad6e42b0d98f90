/*
 * Backs a dropdown of plain strings in which at most one row shows a check mark. addItems appends
 * the strings and redraws. setSelectedPostion records which position is checked, and getView shows
 * imgCheck only on that row, reusing recycled rows and applying the global font only to newly
 * inflated ones.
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
public class DropDownAdapter extends BaseAdapter {

	/** 컨텍스트 */
	private Context context = null;
	/** 인플레이터 */
	private LayoutInflater inflater = null;
	/** 아이템 리스트 */
	private ArrayList<String> downdownList = null;
	/** 선택된 (활성화) 아이템 포지션 */
	private int selectedPostion = -1; 
	
	
	/**
	 * 생성자
	 */
	public DropDownAdapter(Context context) {
		
		this.context = context;
		downdownList = new ArrayList<String>();
		// The inflater is fetched once and reused for every row built in getView.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 요소 추가
	 * @param items
	 */
	public void addItems(String[] items) {
		
		// Appends without clearing, so calling twice lists the items twice.
		Collections.addAll(downdownList, items);
		notifyDataSetChanged();
	}
	
	/**
	 * 선택된 포지션 설정
	 * @param postion
	 */
	public void setSelectedPostion(int postion) {
		
		// Stores the position only and does not call notifyDataSetChanged, so rows already drawn
		// keep their old mark until the list redraws them. The initial -1 matches no position, so
		// no row is checked.
		this.selectedPostion = postion;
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
		
		// The position is used as the row id.
		return position;
	}

	/**
	 * 아이템 뷰 생성
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		// Inflation and the font happen only for a new row; a recycled row already has both.
		if(view == null) {
			view = inflater.inflate(R.layout.dropdown_item, parent, false);
			MatrixUtil.setGlobalFont(context, view);
		}
		
		//레이아웃 객체 참조
		TextView txtContent = (TextView)view.findViewById(R.id.txtContent);
		// imgCheck is set in both branches below because a recycled row may still show the mark
		// from the position it held before.
		ImageView imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
		
		//내용 설정
		String contents = downdownList.get(position);
		txtContent.setText(contents);
		
		//활성화 지정
		if(position == selectedPostion)
			imgCheck.setVisibility(View.VISIBLE);
		else
			imgCheck.setVisibility(View.GONE);
		
		return view;
	}

}
