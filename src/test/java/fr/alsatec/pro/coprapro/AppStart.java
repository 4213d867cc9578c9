/*
 * Starts the app's launcher activity under Robolectric and follows it to the first activity it
 * opens. It then writes that screen's class names and visible texts to standard output and draws
 * the screen to target/screen.png. The backend, the application and waitFor come from AppTest,
 * which prepares them before start runs.
 */
package fr.alsatec.pro.coprapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, for a person to look at (README; not part of the test run):
 * the backend stand-in on loopback, the manifest's launcher activity, then the screen it opens,
 * whose activity and visible texts are printed and whose picture goes to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + backend.baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The launcher must start another activity. waitFor idles the main looper until one is
        // queued, and fails after ten seconds if none is.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peek only looked at, and that intent is
        // then started as a real activity through setup.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A condition that is true at once makes waitFor idle the main looper a single time, so
        // work already posted by the new screen runs before the screen is read.
        waitFor(() -> true);

        System.out.println("Launcher: " + launcher.getClass().getName());
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The picture has the decor view's laid-out size in ARGB_8888, and the native graphics
        // mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Walks the view tree depth first, and a view that is not VISIBLE is skipped together with all
     * its children. An empty TextView prints its hint, or "null" when it has no hint.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + view.getClass().getSimpleName() + (view instanceof EditText ? " (field)" : "") + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
