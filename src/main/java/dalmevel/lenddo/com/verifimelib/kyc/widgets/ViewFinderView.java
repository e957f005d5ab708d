/*
 * Draws a camera framing guide: a bar along the top and the bottom of the camera's framing
 * rectangle, inset by a margin, plus short vertical accents at the four corners. The rectangle
 * comes from the CameraManager given through setCameraManager or setmCamera. Until one is set, or
 * while it returns no rectangle, onDraw draws nothing. The margin, thickness and accent length
 * come from dimension resources in the constructor. The color starts as white and can be changed
 * through setFrameColor, which invalidates the view so the next draw uses the new color.
 */
package dalmevel.lenddo.com.verifimelib.kyc.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.camera.CameraManager;

public class ViewFinderView extends View{

    static private final String TAG = ViewFinderView.class.getName();
    private CameraManager mCamera;

    public int getFrameColor() {
        return frameColor;
    }

    /**
     * Color used for all six rectangles; it is applied to the shared paint on every draw.
     */
    private int frameColor;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float frameMargin;
    private final float verticalGuideLength;
    private final float lineThickness;

    public void setmCamera(CameraManager mCamera) {
        this.mCamera = mCamera;
    }

    public void setFrameColor(int color) {
        this.frameColor = color;
        invalidate();
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        // Default color until setFrameColor is called.
        frameColor = resources.getColor(R.color.white);

        frameMargin = getResources().getDimension(R.dimen.finder_frame_margin);
        lineThickness = getResources().getDimension(R.dimen.finder_frame_thickness);
        verticalGuideLength = getResources().getDimension(R.dimen.finder_vertical_guide_length);
    }

    public void drawViewfinder() {
        // Only schedules a redraw; the frame is recomputed from the camera in onDraw.
        invalidate();
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.mCamera = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mCamera == null) {
            return; // not ready yet, early draw before done configuring
        }
        // The rectangle is asked for on each draw with the current canvas, so it follows the
        // canvas size; null means the camera cannot give a frame yet.
        Rect frame = mCamera.getFramingRect(canvas);
        if (frame == null) {
            return;
        }

        paint.setColor(frameColor);

        // The margin is truncated to whole pixels and moves every edge inward, e.g. frame
        // (0,0,1000,600) with margin 20.7 gives left 20, top 20, right 980, bottom 580; the corner
        // accents then run inward from those edges by verticalGuideLength.
        int left = frame.left + (int) frameMargin;
        int top = frame.top + (int) frameMargin;
        int bottom = frame.bottom - (int) frameMargin;
        int right = frame.right - (int) frameMargin;

        // top frame
        canvas.drawRect(left, top, right, top + lineThickness, paint);
        // top frame left vertical accents
        canvas.drawRect(left, top + lineThickness, left + lineThickness, top + verticalGuideLength, paint);
        // bottom frame left vertical accents
        canvas.drawRect(left, bottom - verticalGuideLength, left + lineThickness, bottom, paint);
        // top frame right vertical accents
        canvas.drawRect(right - lineThickness, top + lineThickness, right, top + verticalGuideLength, paint);
        // bottom frame right vertical accents
        canvas.drawRect(right - lineThickness, bottom - verticalGuideLength, right, bottom, paint);
        // bottom frame
        canvas.drawRect(left, bottom - lineThickness, right, bottom, paint);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Forces a redraw after each measure pass so the frame is recomputed for the new size.
        invalidate();
    }
}
