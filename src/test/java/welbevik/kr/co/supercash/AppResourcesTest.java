/*
 * Robolectric test that runs under a plain Application instead of the app's own. It checks that
 * the package name and the app_name string both resolve through that context, so a failure points
 * at the resources rather than app start-up.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest and the resource package made by aapt load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void stringResourceReadsThroughApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();

        assertEquals("welbevik.kr.co.supercash", app.getPackageName());
        assertEquals("슈퍼캐시", app.getString(R.string.app_name));
    }
}
