package welbevik.kr.co.supercash;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens: the content view gets the app font (MatrixUtil.setGlobalFont) as
 * soon as it is set, before the screen sets its own typefaces.
 */
public class BaseFontActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        MatrixUtil.setGlobalFont(this, findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        MatrixUtil.setGlobalFont(this, view);
    }
}
