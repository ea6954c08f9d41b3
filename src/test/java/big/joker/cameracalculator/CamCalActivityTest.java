/*
 * Robolectric tests for the crop-and-recognise screen. Each test opens CamCalActivity on the drawn
 * 800x200 picture of "12 + 30", with mathpix.url pointing at a MockWebServer so Done posts there.
 * Helpers read a TextView, send touches at view points, and poll the looper until the result panel
 * shows or a new toast appears. The tests cover cropping, rotating, the request body, how LaTeX is
 * rewritten for evaluation, editing, closing the panel, and the banner.
 */
package big.joker.cameracalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import big.joker.cameracalculator.cropper.CropImageView;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamCalActivityTest {

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it; queued
     * responses answer requests in order.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private CamCalActivity activity;
    private View panel;

    @Before
    public void open() throws Exception {
        // Set before the activity is built, so the screen posts to the mock server.
        System.setProperty("mathpix.url", server.url("/v3/latex").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamCalActivity.class)
                .putExtra("path", Start.drawFormula("12 + 30"));
        activity = Robolectric.buildActivity(CamCalActivity.class, intent).setup().get();
        // Runs the main-looper tasks posted during setup, so the picture is in place before a test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        panel = activity.findViewById(R.id.result_lay);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void touch(View view, int action, float[] point) {
        // Every event uses down time 0, and its point is in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, point[0], point[1], 0));
    }

    private void waitForPanelOrToast() throws Exception {
        // Counted before waiting, so only a toast shown after this call ends the wait.
        final int toasts = ShadowToast.shownToastCount();
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Gives null rather than false, because waitFor stops on any non-null value.
                return panel.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > toasts ? true : null;
            }
        });
    }

    @Test
    public void photoShowsAndRotates() {
        CropImageView crop = activity.findViewById(R.id.cropimageview);
        // The window starts as the whole 800x200 picture.
        assertEquals(800, crop.getCroppedImage().getWidth());
        activity.findViewById(R.id.rotate).performClick();
        Bitmap rotated = crop.getCroppedImage();
        // Rotating swaps the sides, so 800x200 becomes 200x800.
        assertEquals(200, rotated.getWidth());
        assertEquals(800, rotated.getHeight());
    }

    @Test
    public void draggingAnEdgeNarrowsTheCrop() {
        CropImageView crop = activity.findViewById(R.id.cropimageview);
        float[] rightEdge = {800, 100};
        float[] middle = {400, 100};
        crop.getImageMatrix().mapPoints(rightEdge);
        crop.getImageMatrix().mapPoints(middle);
        touch(crop, MotionEvent.ACTION_DOWN, rightEdge);
        touch(crop, MotionEvent.ACTION_MOVE, middle);
        touch(crop, MotionEvent.ACTION_UP, middle);
        Bitmap cropped = crop.getCroppedImage();
        // The delta of 1 allows for rounding on the trip through the matrix and its inverse, which
        // lands the right edge near 400.
        assertEquals(400, cropped.getWidth(), 1);
        // Only the right edge moved, so the height stays 200.
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void backLeavesTheScreen() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneSendsTheCropAndShowsTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"latex\": \"12 + 30\"}"));
        activity.findViewById(R.id.done).performClick();
        waitForPanelOrToast();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel shows the returned LaTeX inside $$ and its value, 42, and the edit box gets
        // the expression without spaces.
        assertEquals("$$12 + 30$$", text(R.id.mathview));
        assertEquals("$$42$$", text(R.id.mathview_result));
        assertEquals("12+30", text(R.id.edit_equation));

        // The body of the recorded request must be the JSON that createRequest yields.
        String src = new JSONObject(server.takeRequest().getBody().readUtf8()).getString("src");
        assertTrue(src.startsWith("data:image/jpeg;base64,"));
        // Everything after the first comma is base64 JPEG data.
        byte[] jpeg = Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The 800x200 crop is scaled to the screen width and keeps its 4:1 ratio, so the height is
        // the width / 4.
        assertEquals("scaled to the screen width", screenWidth, sent.getWidth());
        assertEquals(screenWidth / 4, sent.getHeight());
    }

    @Test
    public void replyWithoutLatexOrNoServerToastsConnectionProblem() throws Exception {
        // A well-formed reply with no latex field must toast the same as a failed connection.
        server.enqueue(new MockResponse().setBody("{\"error\": \"nothing read\"}"));
        activity.findViewById(R.id.done).performClick();
        waitForPanelOrToast();
        assertEquals("Connection Problem", ShadowToast.getTextOfLatestToast());

        // With the server shut down the post itself fails, and the toast count must rise by
        // exactly one.
        server.shutdown();
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.done).performClick();
        waitForPanelOrToast();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Connection Problem", ShadowToast.getTextOfLatestToast());
        // After a failure the panel stays hidden, the formula view stays empty and the screen
        // stays open.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("", text(R.id.mathview));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void latexIsRewrittenForTheCalculation() {
        // print is static and takes the activity, so rewrites can be checked without a server.
        CamCalActivity.print(activity, "2\\frac{1}{2}");
        assertEquals("$$2\\frac{1}{2}$$", text(R.id.mathview));
        assertEquals("$$2.5$$", text(R.id.mathview_result));
        // A number before \frac is read as a mixed number: 2+(1)/(2), which evaluates to 2.5.
        assertEquals("2+(1)/(2)", text(R.id.edit_equation));
        CamCalActivity.print(activity, "\\frac{2+4}{2}");
        assertEquals("$$3$$", text(R.id.mathview_result));
        // The degree mark is dropped and a bare \sin gets parentheses; sin(30)+sin(30) = 0.5+0.5 =
        // 1, so sin works in degrees.
        CamCalActivity.print(activity, "\\sin 30^{\\circ}+\\sin 30");
        assertEquals("sin(30)+sin(30)", text(R.id.edit_equation));
        assertEquals("$$1$$", text(R.id.mathview_result));
        CamCalActivity.print(activity, "2 \\times \\left(1+2\\right)");
        assertEquals("$$6$$", text(R.id.mathview_result));

        // balancedString drops a trailing unmatched ), keeps a string whose ) comes before its (,
        // and leaves an extra ( in place.
        assertEquals("(1+2)", CamCalActivity.balancedString("(1+2))"));
        assertEquals("1+2)*(3", CamCalActivity.balancedString("1+2)*(3"));
        assertEquals("((1+2)", CamCalActivity.balancedString("((1+2)"));
    }

    @Test
    public void editedExpressionIsRecalculated() {
        EditText edit = activity.findViewById(R.id.edit_equation);
        edit.setText("3*4");
        activity.findViewById(R.id.edit_done).performClick();
        assertEquals("$$12$$", text(R.id.mathview_result));
        edit.setText("3*");
        activity.findViewById(R.id.edit_done).performClick();
        // A trailing operator makes the expression invalid, and the message is also shown inside
        // $$.
        assertEquals("$$Invalid Expression$$", text(R.id.mathview_result));
    }

    @Test
    public void closeTapOutsideAndBackHideThePanel() {
        // Both the close button and a click on the panel itself must hide the panel.
        View[] closers = {activity.findViewById(R.id.close), panel};
        for (View closer : closers) {
            CamCalActivity.print(activity, "1+1");
            assertEquals(View.VISIBLE, panel.getVisibility());
            closer.performClick();
            // Moves the looper clock 500 ms on, so tasks delayed by the close run before the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.GONE, panel.getVisibility());
        }
        CamCalActivity.print(activity, "1+1");
        // The first back press only hides the open panel; the second finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audienceNetworkBannerSitsInItsContainer() {
        LinearLayout container = activity.findViewById(R.id.banner_container);
        // The Audience Network AdView must be the container's first child.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
