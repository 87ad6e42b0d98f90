/*
 * Shows the outcome of a pick as a titleless dialog on a transparent window, using one of two
 * entry animations chosen at random. The caller sets the prize with setResultType, optionally sets
 * a listener with setListener, and then shows the dialog. onStart maps the RESULT_CASH_* code to
 * an image and a message just before the dialog appears. Pressing OK notifies the listener, if one
 * is set, and then dismisses the dialog.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class PickBoardDialog extends Dialog implements View.OnClickListener
{
	/**
	 * These are the result codes that setResultType expects, one per prize amount.
	 */
	public static final int RESULT_CASH_500 = 1000;
	public static final int RESULT_CASH_200 = 1001;
	public static final int RESULT_CASH_100 = 1002;
	public static final int RESULT_CASH_005 = 1003;
	
	private ImageView imgItem = null;
	private TextView txtResult = null;
	private Button btnOk = null;
	
	private int resultType = 0;
	private IPickBoardDialog listener = null;
	
	
	@SuppressWarnings("deprecation")
	public PickBoardDialog(Context context) 
	{
		super(context);
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// 두 가지 등장 애니메이션 중 하나를 무작위로 선택
		Random random = new Random();
		// nextInt(2) yields 0 or 1, so each animation is equally likely.
		int animation = random.nextInt(2);
		
		if ( animation == 0 )
			getWindow().getAttributes().windowAnimations = R.style.GrowFromCentertoDownAnimation;
		else
			getWindow().getAttributes().windowAnimations = R.style.DropFromTopAnimation;
		
		setContentView(R.layout.dialog_pick_result);
		
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
		
		imgItem = (ImageView)findViewById(R.id.imgItem);
		txtResult = (TextView)findViewById(R.id.txtResult);
		txtResult.setTypeface(typeface);
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setTypeface(typeface);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.btnOk:
			// The listener is optional, and dismiss runs whether or not one is set.
			if ( listener != null ) {
				listener.onPickBoardDialogOk();
			}
			dismiss();
			break;
		}
	}

	@Override
	protected void onStart() 
	{
		// Any code other than the four constants, including the default 0, leaves the layout's own
		// image and text in place.
		switch(resultType)
		{
		case RESULT_CASH_500:
			imgItem.setImageResource(R.drawable.ic_pick_2);
			txtResult.setText("500캐시가 지급되었습니다.");
			break;
		case RESULT_CASH_200:
			imgItem.setImageResource(R.drawable.ic_pick_1);
			txtResult.setText("200캐시가 지급되었습니다.");
			break;
		case RESULT_CASH_100:
			imgItem.setImageResource(R.drawable.ic_pick_0);
			txtResult.setText("100캐시가 지급되었습니다.");
			break;
		case RESULT_CASH_005:
			imgItem.setImageResource(R.drawable.ic_pick_9);
			txtResult.setText("5캐시가 지급되었습니다.");
			break;
		}
		
		super.onStart();
	}
	
	/**
	 * This value is read in onStart, so it must be set before show for that showing to use it.
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setListener(IPickBoardDialog listener) {
		this.listener = listener;
	}
	
}
