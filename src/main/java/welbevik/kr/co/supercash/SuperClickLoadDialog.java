/*
 * Shows a theme-styled dialog holding an animated loading image that Ion fetches from a URL.
 * SuperClickActivity stretches it to full screen and shows it while a claim is being processed.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;

/**
 * 화면중간에 로딩중이라는 표시를 하는 객체 클래스
 *
 */

public class SuperClickLoadDialog extends Dialog {
	private Context context = null;
	private RelativeLayout layout_loading = null;
	private ImageView imgLoading = null;

	public SuperClickLoadDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		setContentView(R.layout.super_click_load_dialog);

		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		imgLoading = (ImageView)findViewById(R.id.imgLoading);
		Ion.with(imgLoading).load("http://www.app.example/images/loading.GIF");
	}
}
