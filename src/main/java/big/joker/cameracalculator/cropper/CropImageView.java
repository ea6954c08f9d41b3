/*
 * Keeps the crop window in bitmap coordinates and converts it through the image matrix and
 * padding: windowOnScreen for drawing and hit tests, the inverted matrix for drags. A touch-down
 * picks the nearest edge within touchSlop, moves drag only that edge, and any other action
 * releases it. setImageBitmap resets the window, so a new picture and rotateImage both start from
 * the whole image, and getCroppedImage cuts the bitmap by the rounded window.
 */
package big.joker.cameracalculator.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo with a crop window over it. The window starts as the whole image; the user drags
 * its edges with a finger to narrow it. The window is kept in bitmap pixels.
 */
public class CropImageView extends ImageView {

    /**
     * The edge codes double as indexes into nearestEdge's distances array, so LEFT to BOTTOM must
     * stay 0 to 3 in this order.
     */
    private static final int NONE = -1, LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
    /**
     * Smallest window side in bitmap pixels, kept by moveEdge.
     */
    private static final float MIN_SIZE = 10;

    private Bitmap bitmap;
    private final RectF window = new RectF();
    /**
     * The edge held by the current gesture; it is NONE between gestures.
     */
    private int edge = NONE;
    private final float touchSlop;
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 dp in pixels: how far from an edge a touch may land and still grab it.
        touchSlop = 24 * getResources().getDisplayMetrics().density;
        shade.setColor(0x99000000);
        border.setColor(0xFFFFC107);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The window starts as the whole image. A null bitmap (a file that could not be decoded) shows
     * nothing.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            // Reset on every new bitmap, since the old window may lie outside the new size.
            window.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        super.setImageBitmap(bm);
    }

    /**
     * Turns the bitmap by the given degrees, clockwise; the window is the whole image again.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 degree matrix swaps the sides, so the 800x200 test picture becomes 200x800, and
        // setImageBitmap resets the window to match.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The part of the bitmap inside the crop window.
     */
    public Bitmap getCroppedImage() {
        // Each side is rounded on its own, so the cut runs from the nearest pixel of one edge to
        // the nearest pixel of the other; moveEdge keeps these inside the bitmap.
        int left = Math.round(window.left), top = Math.round(window.top);
        return Bitmap.createBitmap(bitmap, left, top,
                Math.round(window.right) - left, Math.round(window.bottom) - top);
    }

    private RectF windowOnScreen() {
        RectF shown = new RectF(window);
        // The image matrix holds the ImageView's scaling but not its padding, so the padding is
        // added afterwards.
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = windowOnScreen();
        // Four shaded bands surround the window: above and below at full width, then left and
        // right only between its top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), shown.top, shade);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
        canvas.drawRect(shown, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap the view does not take the touch.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edge = nearestEdge(windowOnScreen(), x, y);
                // Returning false when no edge is near turns down the gesture, so its MOVE and UP
                // events never come here.
                return edge != NONE;
            case MotionEvent.ACTION_MOVE:
                if (edge != NONE) {
                    moveEdge(x, y);
                }
                return true;
            default:
                // UP, CANCEL and every other action end the drag.
                edge = NONE;
                return true;
        }
    }

    private int nearestEdge(RectF shown, float x, float y) {
        float[] distances = {Math.abs(x - shown.left), Math.abs(y - shown.top),
                Math.abs(x - shown.right), Math.abs(y - shown.bottom)};
        // A side counts only when the touch lies along its length, widened by touchSlop, so a
        // touch beyond a corner, on the extension of the left line, grabs nothing.
        boolean inColumn = x > shown.left - touchSlop && x < shown.right + touchSlop;
        boolean inRow = y > shown.top - touchSlop && y < shown.bottom + touchSlop;
        int nearest = NONE;
        for (int i = LEFT; i <= BOTTOM; i++) {
            boolean alongEdge = (i == LEFT || i == RIGHT) ? inRow : inColumn;
            // Keeps the closest qualifying edge, and a tie goes to the lower index because the
            // test is strict. Near a corner, 5 px from the left and 8 px from the top, LEFT wins.
            if (alongEdge && distances[i] < touchSlop && (nearest == NONE || distances[i] < distances[nearest])) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Moves the held edge to the finger, in bitmap pixels, inside the image and at least MIN_SIZE
     * from the opposite edge.
     */
    private void moveEdge(float x, float y) {
        Matrix toBitmap = new Matrix();
        // The inverted image matrix maps view points back to bitmap pixels, and padding is taken
        // off first to match windowOnScreen.
        getImageMatrix().invert(toBitmap);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        toBitmap.mapPoints(point);
        switch (edge) {
            case LEFT:
                // Clamped to 0 and to right - MIN_SIZE: with right at 400, a finger at x 395 sets
                // left to 390.
                window.left = Math.max(0, Math.min(point[0], window.right - MIN_SIZE));
                break;
            case TOP:
                window.top = Math.max(0, Math.min(point[1], window.bottom - MIN_SIZE));
                break;
            case RIGHT:
                // Capped at the bitmap width, so dragging past 800 on the 800 px picture leaves
                // right at 800.
                window.right = Math.min(bitmap.getWidth(), Math.max(point[0], window.left + MIN_SIZE));
                break;
            case BOTTOM:
                window.bottom = Math.min(bitmap.getHeight(), Math.max(point[1], window.top + MIN_SIZE));
                break;
        }
        // Redraws so the shading follows the new window.
        invalidate();
    }
}
