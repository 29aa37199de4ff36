/*
 * Launches the app from its launcher entry under Robolectric with native graphics, then prints the
 * phase text and renders the window to a PNG so the screen can be inspected by eye; it asserts
 * nothing.
 */
package dnzh.moonphasespro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, with Robolectric as the phone: prints the moon's
 * phase that the screen shows and writes the whole window to target/screen.png.
 * Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry; if none is declared it is
        // null and the next line fails.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dnzh.moonphasespro");
        // The class is read from the intent rather than named, so this starts whatever activity
        // the manifest marks as the launcher.
        Class<? extends Activity> launched = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches and lays out the window, giving the decor view the non-zero size that
        // createBitmap below requires.
        Activity activity = Robolectric.buildActivity(launched, intent).setup().visible().get();
        System.out.println(((TextView) activity.findViewById(R.id.current_moon_phase)).getText());
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view captures the toolbar and content together, as the window shows
        // them.
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect; the relative path needs an
            // existing target directory.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
