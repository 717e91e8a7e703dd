/*
 * Resolves the launcher activity through the package manager, builds it through its full
 * lifecycle, then renders its decor view into an ARGB bitmap and writes it as a lossless PNG.
 */
package au.com.ci.zerorisk.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: Robolectric, standing for the device, starts the manifest's launcher
 * activity against the server stand-in, prints the screen's visible texts and saves it as
 * target/screen.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity answering the launcher intent in this package is used; if there is
        // none, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Server stand-in at " + server.url() + "; starting " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        waitFor("the screen to settle", () -> true);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Visible texts: " + texts(screen));
        // The decor view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // opening the stream fails.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
