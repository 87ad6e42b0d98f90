/*
 * A titled single-choice list dialog. The constructor inflates the list layout and binds a
 * DropDownAdapter plus the header views. The setters store the return type, delay, listener,
 * items, title and current selection. onStart() fills the adapter, hides an empty header and marks
 * the item matching setSelectedText, and a tap reports the return type and chosen string to the
 * listener, then closes. Items are copied only while the adapter is empty, so set them before the
 * first show.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperDropdownDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Codes a caller can set with setReturnType; they are only echoed back through onClickItem.
     */
    public static final int RETURN_BIRTHDAY         = 12300;
    public static final int RETURN_REGION           = 12301;
    public static final	int RETURN_CASH             = 12401;    // 충전하기
    public static final int RETURN_BANK             = 12402;    // 무통장 입금
    public static final int RETURN_MOVIE            = 12403;    // 영화 예매권
    public static final int RETURN_FREE             = 12404;    // 무료충전소

    private Context context                     	= null;

    private int customType                         	= 0;
    private long delayTime                          = 0;

    // 리스트뷰
    private ListView dropDownListview               = null;         // ListView
    private DropDownAdapter dropDownAdapter         = null;         // ListView Adapter
    /**
     * Header container; onStart hides it when the title text is empty.
     */
    private RelativeLayout layoutTop                = null;
    private TextView txtTitle                       = null;

    // 리스트 아이템
    private String[] itemList                       = null;
    /**
     * Text of the item to mark as chosen; selectItem compares it with each adapter item by equals.
     */
    private String selectedText                     = "";

    // Listener
    private IDropdownDialogListener listener        = null;

    /*---------------------------------------------------------------------------------------------
	 * @ 레이아웃 설정
	 *---------------------------------------------------------------------------------------------*/
    public SuperDropdownDialog(Context context) {
        super(context);
        this.context = context;

        // 레이아웃 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_dropdown_list);

        dropDownAdapter = new DropDownAdapter(this.context);

        dropDownListview = (ListView)findViewById(android.R.id.list);
        dropDownListview.setAdapter(dropDownAdapter);
        dropDownListview.setOnItemClickListener(this);
        
        layoutTop = (RelativeLayout)findViewById(R.id.layoutTop);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
    }

    /*---------------------------------------------------------------------------------------------
	 * @ SETUP
	 *---------------------------------------------------------------------------------------------*/
    public void setReturnType(int type){
        this.customType = type;
    }

    public int getReturnType(){
        return this.customType;
    }

    public void setDelayShow(long delayTime) {
    	this.delayTime = delayTime;
    }
    
    public void setDialogListener(IDropdownDialogListener listener){
    	this.listener = listener;
    }
    
    public void setItems(String[] items){
    	itemList = items;
    }
    
    public void setCustomTitle(String title){
    	// Writes straight into the view, so call this before show(). onStart hides the header on
    	// an empty title, and nothing in this class makes it visible again.
    	txtTitle.setText(title);
    }
    
    public void setSelectedText(String text){
    	this.selectedText = text;
    }
    
    /**
     * Linear search for the first item equal to selectedText; on a match it flags that position in
     * the adapter and scrolls it to the top of the list at offset 0. Example: items {"A","B","C"}
     * with selectedText "B" mark and scroll to position 1. With no match nothing is marked or
     * scrolled.
     */
    protected void selectItem(){
    	for(int i = 0; i < dropDownAdapter.getCount(); i++){
    		String itemString = (String)dropDownAdapter.getItem(i);
    		
    		if(itemString.equals(selectedText)){
    	        dropDownAdapter.setSelectedPostion(i);
    	        dropDownListview.setSelectionFromTop(i, 0);
    			break;
    		}
    	}
    }
    
    /*---------------------------------------------------------------------------------------------
	 * @ 클릭 이벤트
	 *---------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {

    }

    /**
     * The delay set with setDelayShow is slept here, just before the dialog shows.
     */
    @Override
    public void show() {
        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(txtTitle.getText().toString().length() == 0){
        	// INVISIBLE rather than GONE keeps the header's space in the layout.
        	layoutTop.setVisibility(View.INVISIBLE);
        }
        
        if(itemList != null){
        	// selectItem searches these items, so it must run after addItems (first show only).
        	if(dropDownAdapter.getCount() == 0){
        		dropDownAdapter.addItems(itemList);
        	}
	        // Runs on every start, so a selectedText changed before a later show() is searched for
	        // again.
	        selectItem();
        }
    }

    /*---------------------------------------------------------------------------------------------
     * @ LiestView Event
     *---------------------------------------------------------------------------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String)dropDownAdapter.getItem(position);

        if(listener != null){
            listener.onClickItem(customType, item);
        }
        // Closes even without a listener.
        dismiss();
    }
}
