// Stand-in for CameraView of the com.otaliastudios.cameraview 1.x library, whose API isn't served
// (only 2.x is, with another API), and a camera is a device. It shows no preview: capturePicture()
// reads the JPEG file that the system property camera.picture names and hands its bytes to each
// listener on the main thread. The settings are taken and have no effect.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // This only sets the flag; unlike the library, no camera opens and no preview starts.
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setFlash(Flash flash) {
    }

    public void setFacing(Facing facing) {
    }

    public void setSessionType(SessionType sessionType) {
    }

    public void setJpegQuality(int jpegQuality) {
    }

    /**
     * The tap position is ignored and no focus runs, unlike the library.
     */
    public void startAutoFocus(float x, float y) {
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void capturePicture() {
        final byte[] jpeg;
        try {
            jpeg = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "")));
        } catch (IOException | RuntimeException e) {
            Log.e("CameraView", "no picture: set camera.picture to a JPEG file: " + e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }
}
