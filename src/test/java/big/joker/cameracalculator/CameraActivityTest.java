/*
 * Robolectric tests for the camera screen. The CameraView must run only while the screen is
 * resumed. Capture stores the picture named by camera.picture as img.jpg in an app-named folder on
 * external storage, then starts the crop screen with that path and finishes.
 */
package big.joker.cameracalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void cameraRunsWhileTheScreenIsInFront() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraView camera = controller.get().findViewById(R.id.camera_view);
        assertTrue(camera.isStarted());
        // After pause the camera must report that it has stopped.
        controller.pause();
        assertFalse(camera.isStarted());
    }

    @Test
    public void captureSavesThePictureAndOpensTheCropScreen() throws Exception {
        // Set before the activity is built, so capture takes this drawn 800x200 JPEG instead of a
        // camera shot.
        System.setProperty("camera.picture", Start.drawFormula("12 + 30"));
        final CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.capture).performClick();
        // The started intent is polled for, since it may appear only after later looper turns.
        Intent next = Start.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/img.jpg");
        assertEquals(CamCalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("path"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved file keeps the source size of 800x200.
        assertEquals(800, picture.getWidth());
        assertEquals(200, picture.getHeight());
        assertTrue(activity.isFinishing());
    }
}
