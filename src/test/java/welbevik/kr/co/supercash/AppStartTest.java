/*
 * Starts the app from its launcher screen against a freshly reset replacement server, with no
 * member saved. It checks that the application class is SuperApplication and that the first screen
 * after the logo is MemberMainActivity. That screen's intro pager must end up with as many pages
 * as the server's catalogue lists.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** J1/J2: the app starts through its manifest and a new device reaches the intro screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Without this rule, a reply still in flight when the test ends could be handled during the
     * next test's set-up.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    @Test
    public void newDeviceGoesFromLogoToIntroWithServerImages() throws Exception {
        ReplacementServer server = AppRunner.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SuperApplication);

        Activity screen = AppRunner.startApp();

        assertEquals(MemberMainActivity.class, screen.getClass());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.main_view_pager);
        int intro = server.catalogue().getJSONArray("intro").length();
        // The adapter is filled only once the server's intro reply has been handled, so its size
        // is polled instead of being read once.
        AppRunner.waitUntil(() -> ((IntroPagerAdapter) pager.getAdapter()).getSize() == intro);
    }
}
