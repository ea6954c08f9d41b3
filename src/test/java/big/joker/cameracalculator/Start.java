/*
 * Drives the app's three screens one after another as a user would, each built as its own
 * Robolectric activity, and saves what they show; start is its only test method. waitFor, save and
 * drawFormula are package-visible, so the other tests reuse them. waitFor polls the main looper
 * for a non-null answer, save renders a window's decor view, and drawFormula makes the 800x200
 * JPEG that the camera and crop tests load.
 */
package big.joker.cameracalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (the test run leaves it out): opens the keypad calculator, then the camera
 * calculator, under Robolectric on a 1080 px wide screen: Capture, then Done, which sends the crop
 * to the recognition server at mathpix.url. It saves a PNG of each screen's window under target/.
 * Capture takes the JPEG that camera.picture names; without one it draws "12 + 30" into
 * target/formula.jpg. Run: mvn -B test -Dtest=Start -Dmathpix.url=URL [-Dcamera.picture=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        save(Robolectric.buildActivity(Simplecalculator.class).setup().get(), "keypad");
        // A camera.picture already given on the command line is kept; a drawn formula is used only
        // when it is missing.
        if (System.getProperty("camera.picture") == null) {
            System.setProperty("camera.picture", drawFormula("12 + 30"));
        }
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        save(camera, "camera");
        camera.findViewById(R.id.capture).performClick();
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(camera).getNextStartedActivity();
            }
        });
        // Robolectric only records the started intent, so the crop screen is built from it here.
        final CamCalActivity camCal = Robolectric.buildActivity(CamCalActivity.class, next).setup().get();
        save(camCal, "crop");
        camCal.findViewById(R.id.done).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Stops on the result panel showing or on any toast, such as a connection problem;
                // null keeps waitFor polling.
                return camCal.findViewById(R.id.result_lay).isShown() || ShadowToast.shownToastCount() > 0 ? true : null;
            }
        });
        // Lets delayed UI work finish before the result screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("result: " + ((TextView) camCal.findViewById(R.id.mathview_result)).getText()
                + ", toast: " + ShadowToast.getTextOfLatestToast());
        save(camCal, "result");
    }

    /** Runs the main looper until the answer is not null, for 30 s at most. */
    static <T> T waitFor(Callable<T> answer) throws Exception {
        // 600 rounds with a 50 ms sleep each make at least 30 s; each round first runs posted
        // tasks, since the answer often depends on them.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.call();
            if (value != null) {
                return value;
            }
            // Sleeping lets work on other threads, such as a network call, go on between polls.
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came in 30 s");
    }

    static void save(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view holds the whole window, so the picture includes every view.
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        write(picture, Bitmap.CompressFormat.PNG, "target/start-" + name + ".png");
    }

    static String drawFormula(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        Bitmap picture = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        // With 96 px text and its baseline at y 130, starting at x 60, the text sits inside the
        // 200 px height.
        canvas.drawText(text, 60, 130, paint);
        return write(picture, Bitmap.CompressFormat.JPEG, "target/formula.jpg");
    }

    private static String write(Bitmap picture, Bitmap.CompressFormat format, String path) throws IOException {
        // A relative path resolves against the working directory, which is the project folder when
        // Maven runs the test, so files land in target/.
        File file = new File(path).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores the quality value.
            picture.compress(format, 100, out);
        }
        System.out.println("saved " + file);
        // Returns the absolute path, which the tests pass on as the path extra or camera.picture.
        return file.getPath();
    }
}
