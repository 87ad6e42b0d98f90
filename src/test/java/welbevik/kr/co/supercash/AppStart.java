package welbevik.kr.co.supercash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the replacement server, then the app from its launcher under Robolectric up
 * to the first screen after the logo, whose activity and texts are printed and whose picture is
 * written to start-screen.png in the build folder. Run by name: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner.server();
        Activity screen = AppRunner.startApp();
        long shown = System.currentTimeMillis() + 2000;  // the screen's own requests and images
        AppRunner.waitUntil(() -> System.currentTimeMillis() > shown);

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRunner.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
