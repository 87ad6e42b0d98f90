/*
 * A borderless list dialog that reports the picked string. The constructor inflates the list
 * layout and wires a ContextAdapter into the ListView. The setters store a return type, a delay, a
 * listener and the items. show() waits out the delay, onStart() fills the adapter, and a tap hands
 * the return type and chosen string to the listener before closing. Items are copied only while
 * the adapter is empty, so configure the dialog before show().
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

public class SuperContextDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Return-type values a caller can pass to setReturnType; the dialog never branches on them, it
     * only echoes the chosen one back through onClickItem.
     */
    public static final	int RETURN_MOVIE = 12403;	// 영화 예매권
    public static final int RETURN_FREE = 12404;    // 무료충전소

    private Context context                     	= null;

    /**
     * Sent unchanged as the first argument of onClickItem so one listener can tell which dialog
     * produced the pick; 0 until setReturnType is called.
     */
    private int customType                         	= 0;
    /**
     * Milliseconds handed to Thread.sleep in show(); 0 shows at once.
     */
    private long delayTime                          = 0;

    // 리스트뷰
    private ListView dropDownListview               = null;         // ListView
    private ContextAdapter dropDownAdapter          = null;         // ListView Adapter

    // 리스트 아이템
    private String[] itemList                       = null;

    // Listener
    private IDropdownDialogListener listener        = null;

    /*---------------------------------------------------------------------------------------------
	 * @ 레이아웃 설정
	 *---------------------------------------------------------------------------------------------*/
    public SuperContextDialog(Context context, int resourceId) {
        super(context);
        this.context = context;

        // 레이아웃 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible;
        // requestWindowFeature above has to come before setContentView, or Android throws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_dropdown);

        // resourceId is passed through to the adapter; the dialog itself never reads it.
        dropDownAdapter = new ContextAdapter(this.context, resourceId);

        // The layout must contain a ListView with android.R.id.list, or the next line throws a
        // NullPointerException.
        dropDownListview = (ListView)findViewById(android.R.id.list);
        dropDownListview.setAdapter(dropDownAdapter);
        dropDownListview.setOnItemClickListener(this);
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
            // Runs on whichever thread calls show(), holding that thread for delayTime
            // milliseconds.
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Items are applied only here, on the first show, so setItems must be called before it.
        // With no items the list stays empty.
        if(itemList != null && dropDownAdapter.getCount() == 0){
        	dropDownAdapter.addItems(itemList);
        }
    }

    /*---------------------------------------------------------------------------------------------
     * @ LiestView Event
     *---------------------------------------------------------------------------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter holding only the Strings given to setItems.
        String item = (String)dropDownAdapter.getItem(position);

        if(listener != null){
            listener.onClickItem(customType, item);
        }
        // Closes even when no listener is set, so a tap always ends the dialog.
        dismiss();
    }
}
