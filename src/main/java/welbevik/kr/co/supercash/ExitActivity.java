package welbevik.kr.co.supercash;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Ends the app. Callers start it alone in a cleared task (NEW_TASK | CLEAR_TASK), so finishing it
 * and removing its task leaves no screen to go back to.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
