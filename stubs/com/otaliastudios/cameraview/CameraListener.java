// Stand-in for CameraListener of the com.otaliastudios.cameraview 1.x library (see CameraView).
package com.otaliastudios.cameraview;

/**
 * Only onPictureTaken is declared here; the library class has more callbacks.
 */
public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
