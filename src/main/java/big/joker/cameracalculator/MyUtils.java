/*
 * Turns design-pixel sizes into RelativeLayout params for the current screen.
 */
package big.joker.cameracalculator;

import android.content.Context;
import android.widget.RelativeLayout;

public class MyUtils {

    /**
     * Size w x h of the 1080 px wide design, scaled to the screen width with integer division, as
     * the activities' setLayout methods scale.
     */
    public static RelativeLayout.LayoutParams getParams(int w, int h, Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplies before dividing to keep precision: 540 on a 720 px screen gives 540*720/1080
        // = 360.
        return new RelativeLayout.LayoutParams(w * screenWidth / 1080, h * screenWidth / 1080);
    }
}
