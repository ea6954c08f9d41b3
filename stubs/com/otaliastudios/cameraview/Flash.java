// Stand-in for Flash of the com.otaliastudios.cameraview 1.x library (see CameraView).
package com.otaliastudios.cameraview;

public enum Flash {
    /**
     * The library enum also has ON, AUTO and TORCH.
     */
    OFF
}
