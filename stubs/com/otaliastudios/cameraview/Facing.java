// Stand-in for Facing of the com.otaliastudios.cameraview 1.x library (see CameraView).
package com.otaliastudios.cameraview;

public enum Facing {
    /**
     * The library enum also has FRONT.
     */
    BACK
}
