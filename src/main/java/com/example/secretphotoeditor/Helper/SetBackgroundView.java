/*
 * Shows a foreground bitmap from BitmapInstance that the user can drag, pinch-scale and twist over
 * an optional background picture whose path is read from shared preferences. onSizeChanged must
 * run first: it records the view size, loads the background through setBackground, centres the
 * foreground and builds the hit-test polygon. Touch events feed the scale and rotate detectors,
 * which update scaleFactor and lastAngle, while one-finger moves shift posX and posY. onDraw
 * applies those four values as a canvas transform and rebuilds the polygon with
 * restoreTouchPolygon on each frame. A touch-down hit test on that polygon decides whether the red
 * border is drawn.
 */
package com.example.secretphotoeditor.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.example.secretphotoeditor.polygon.Point;
import com.example.secretphotoeditor.polygon.Polygon;

import java.io.File;

public class SetBackgroundView extends View {
    Bitmap image0, image1, srcB;
    Canvas srcC, dstC;
    BitmapHelper bitmapHelper;
    int widthofView, heightofView, widthofBitmap, heightofBitmap, top, left, top2, left2, heightofBitmap2, widthofBitmap2;
    private RotateGestureDetector rotateDetector;
    /**
     * posX and posY are the view coordinates of the top-left corner of the scaled, unrotated
     * foreground; the drawing transform and the touch polygon both start from them.
     */
    private float posX, posY;
    private float lastTouchX, lastTouchY;
    private int imageWidthScaled, imageHeightScaled;
    private RotateGestureDetector.OnRotationGestureListener listener;
    Context context;
    private ScaleGestureDetector scaleDetector;
    /**
     * Uniform foreground scale, kept between 0.05 and 2 by ScaleListener.
     */
    float scaleFactor = 1.f;
    /**
     * Running foreground rotation in degrees; onDraw passes it to canvas.rotate and
     * restoreTouchPolygon converts it to radians for the polygon.
     */
    float lastAngle = 0;
    private Point topLeft = new Point(0, 0);
    private Point topRight = new Point(0, 0);
    private Point bottomRight = new Point(0, 0);
    private Point bottomLeft = new Point(0, 0);
    private int activePointerId = -1;
    /**
     * polygonTemp is the hit-test outline that ACTION_DOWN checks.
     */
    Polygon polygon, polygonTemp;
    boolean selected = false;
    private Paint borderLeftLine = new Paint();
    private Paint borderTopLine = new Paint();
    private Paint borderRightLine = new Paint();
    private Paint borderBottomLine = new Paint();
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Set by setBackground; until then onDraw skips srcB, which has not been created.
     */
    boolean bgSet = false;
    Uri uri1;

    public SetBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sp = this.context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        uri1 = Uri.fromFile(new File(sp.getString("image0", "")));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateDetector = new RotateGestureDetector(new RotateListener(listener));

    }

    public SetBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        sp = this.context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        uri1 = Uri.fromFile(new File(sp.getString("image0", "")));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateDetector = new RotateGestureDetector(new RotateListener(listener));
    }

    public SetBackgroundView(Context context) {
        super(context);
        this.context = context;
        // Each constructor creates the preferences and both gesture detectors, which onSizeChanged
        // and onTouchEvent use.
        sp = this.context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        uri1 = Uri.fromFile(new File(sp.getString("image0", "")));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateDetector = new RotateGestureDetector(new RotateListener(listener));

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The detector reports the change in finger span since its previous event, so
            // multiplying accumulates the gesture; e.g. 1.8 × 1.5 = 2.7 is clamped to 2, making an
            // 800-pixel-wide image 1600 wide.
            scaleFactor *= scaleGestureDetector.getScaleFactor();
            scaleFactor = Math.max(0.05f, Math.min(scaleFactor, 2));
            // The touch polygon that onDraw rebuilds takes its size from these.
            imageWidthScaled = (int) (image0.getWidth() * scaleFactor);
            imageHeightScaled = (int) (image0.getHeight() * scaleFactor);
            invalidate();
            return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        heightofView = h;
        widthofView = w;

        // An empty "image1" preference means no background, leaving bgSet false. setBackground is
        // called here because it needs widthofView and heightofView, which were just assigned.
        if (!sp.getString("image1", "").equals("")) {
            setBackground();
        }
        image0 = BitmapInstance.getInstance().getBitmap();

        widthofBitmap = image0.getWidth();
        heightofBitmap = image0.getHeight();

        // Centres the unscaled bitmap: a 1080-wide view and an 800-wide bitmap give left = 140; a
        // bitmap wider than the view gives a negative offset.
        left = (widthofView - widthofBitmap) / 2;
        top = (heightofView - heightofBitmap) / 2;

        posX = left;
        posY = top;

        imageWidthScaled = (int) (image0.getWidth() * scaleFactor);
        imageHeightScaled = (int) (image0.getHeight() * scaleFactor);

        // This first polygon is in the bitmap's own coordinates; restoreTouchPolygon below
        // replaces it with one placed at posX, posY.
        topLeft.x = 0;
        topLeft.y = 0;

        topRight.x = image0.getWidth();
        topRight.y = 0;

        bottomRight.x = image0.getWidth();
        bottomRight.y = image0.getHeight();

        bottomLeft.x = 0;
        bottomLeft.y = image0.getHeight();

        polygonTemp = Polygon.Builder()
                .addVertex(topLeft)
                .addVertex(topRight)
                .addVertex(bottomRight)
                .addVertex(bottomLeft)
                .build();

        setBorders();
        restoreTouchPolygon();


    }

    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Both detectors see every event before the switch; an exception from either is only
            // printed, so dragging still works.
            scaleDetector.onTouchEvent(ev);
            rotateDetector.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // View coordinates, as the touch polygon is.
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                // Selection only controls the red border; ACTION_MOVE moves the image whether or
                // not the touch started inside it.
                if (polygonTemp.contains(new Point((int) lastTouchX, (int) lastTouchY))) {
                    selected = true;

                } else selected = false;


                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // During a pinch the finger movement belongs to scaling, so position is not
                // shifted. lastTouch is still updated, so the drag resumes without a jump.
                if (!scaleDetector.isInProgress()) {

                    posX += x - lastTouchX;
                    posY += y - lastTouchY;
                    invalidate();
                }
                lastTouchX = x;
                lastTouchY = y;
                // A move keeps the selection; onDraw rebuilds the touch polygon.
                break;
            }
            case MotionEvent.ACTION_UP:
                // On lift the scaled size is refreshed and the polygon rebuilt, so the next
                // ACTION_DOWN hit test uses the final size, angle and position.
                imageWidthScaled = (int) (image0.getWidth() * scaleFactor);
                imageHeightScaled = (int) (image0.getHeight() * scaleFactor);
                selected = false;
                activePointerId = -1;
                restoreTouchPolygon();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The masked action holds the index of the lifted pointer. If that pointer was
                // driving the drag, the pointer at the other of indexes 0 and 1 takes over, and
                // lastTouch moves to it so the next move delta starts there.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }

        }
        invalidate();
        return true;
    }

    public void setBackground() {

        // Uses the view size stored by onSizeChanged. Before that call both values are 0, and the
        // background would be placed at minus half its size.
        bitmapHelper = new BitmapHelper(context, widthofView, heightofView);
        image1 = bitmapHelper.getImage(Uri.fromFile(new File(sp.getString("image1", ""))));


        // Copies image1 onto a new ARGB_8888 bitmap, which onDraw draws at left2, top2 without
        // scaling.
        srcB = Bitmap.createBitmap(image1.getWidth(), image1.getHeight(), Bitmap.Config.ARGB_8888);
        srcC = new Canvas();
        srcC.setBitmap(srcB);
        srcC.drawBitmap(image1, 0, 0, null);

        widthofBitmap2 = image1.getWidth();
        heightofBitmap2 = image1.getHeight();

        // e.g. a 1080×1920 view and a 1000×1500 background give left2 = 40 and top2 = 210.
        left2 = (widthofView - widthofBitmap2) / 2;
        top2 = (heightofView - heightofBitmap2) / 2;

        // store the background placement in shared preferences
        editor = sp.edit();
        editor.putInt("width", widthofBitmap2);
        editor.putInt("height", heightofBitmap2);
        editor.putInt("top", top2);
        editor.putInt("left", left2);

        editor.apply();
        bgSet = true;

        invalidate();
    }

    void setBorders() {

        // The stroke width is in bitmap units because onDraw draws the borders after canvas.scale,
        // so on screen it is 2 × scaleFactor pixels, e.g. 1 pixel at 0.5.
        borderLeftLine.setColor(Color.RED);
        borderLeftLine.setStrokeWidth(2f);

        borderRightLine.setColor(Color.RED);
        borderRightLine.setStrokeWidth(2f);

        borderTopLine.setColor(Color.RED);
        borderTopLine.setStrokeWidth(2f);

        borderBottomLine.setColor(Color.RED);
        borderBottomLine.setStrokeWidth(2f);
    }

    /**
     * Each constructor passes an instance of this class to rotateDetector as its rotation
     * callback.
     */
    private class RotateListener extends RotateGestureDetector implements RotateGestureDetector.OnRotationGestureListener {
        public RotateListener(OnRotationGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean OnRotation(RotateGestureDetector rotateDetector) {
            // Each callback subtracts the reported angle, so successive rotation events accumulate
            // in lastAngle.
            lastAngle -= rotateDetector.getAngle();
            return false;
        }
    }

    double DegreesToRadians(float degrees) {
        // e.g. 90 degrees gives π/2 ≈ 1.5708 radians.
        return degrees * Math.PI / 180;
    }

    /**
     * Returns the corners of an imageWidthScaled × imageHeightScaled rectangle centred on
     * centerPoint and turned by angle radians. At angle zero they are bottom-right, bottom-left,
     * top-left, top-right. Each corner is the offset (±w/2, ±h/2) turned by x' = x cos − y sin, y'
     * = x sin + y cos, which in y-down screen space turns clockwise for positive angles, as
     * canvas.rotate does. With centre (540, 960), size 800×600 and angle 0: (940, 1260), (140,
     * 1260), (140, 660), (940, 660).
     */
    Point[] RotatedPolygon(Polygon polygon, Point centerPoint, double angle) {
        Point[] polygonPoints = new Point[4];
        for (int i = 0; i < polygonPoints.length; i++) {
            polygonPoints[i] = new Point(0, 0);
        }
        // The half sizes use integer division, so an odd size such as 801 gives 400.
        polygonPoints[0].x = (float) (centerPoint.x + ((imageWidthScaled / 2) * Math.cos(angle)) - ((imageHeightScaled / 2) * Math.sin(angle)));
        polygonPoints[0].y = (float) (centerPoint.y + ((imageHeightScaled / 2) * Math.cos(angle)) + ((imageWidthScaled / 2) * Math.sin(angle)));

        polygonPoints[1].x = (float) (centerPoint.x - ((imageWidthScaled / 2) * Math.cos(angle)) - ((imageHeightScaled / 2) * Math.sin(angle)));
        polygonPoints[1].y = (float) (centerPoint.y + ((imageHeightScaled / 2) * Math.cos(angle)) - ((imageWidthScaled / 2) * Math.sin(angle)));

        polygonPoints[2].x = (float) (centerPoint.x - ((imageWidthScaled / 2) * Math.cos(angle)) + ((imageHeightScaled / 2) * Math.sin(angle)));
        polygonPoints[2].y = (float) (centerPoint.y - ((imageHeightScaled / 2) * Math.cos(angle)) - ((imageWidthScaled / 2) * Math.sin(angle)));

        polygonPoints[3].x = (float) (centerPoint.x + ((imageWidthScaled / 2) * Math.cos(angle)) + ((imageHeightScaled / 2) * Math.sin(angle)));
        polygonPoints[3].y = (float) (centerPoint.y - ((imageHeightScaled / 2) * Math.cos(angle)) + ((imageWidthScaled / 2) * Math.sin(angle)));
        return polygonPoints;
    }

    /**
     * Rotates (x, y) about (centerX, centerY) by angle radians using the same formula as
     * RotatedPolygon, then truncates the result to whole numbers.
     */
    Point PointAfterRotation(float x, float y, double angle, float centerX, float centerY) {
        Point touchPoint = new Point(0, 0);
        touchPoint.x = (int) (centerX + (Math.cos(angle)) * (x - centerX) - (Math.sin(angle)) * (y - centerY));
        touchPoint.y = (int) (centerY + (Math.sin(angle)) * (x - centerX) + (Math.cos(angle)) * (y - centerY));
        return touchPoint;
    }

    /**
     * Rebuilds polygonTemp from posX, posY, the scaled size and lastAngle. It runs after a size
     * change, after each lift and on every onDraw, so the hit test follows the drawn image.
     */
    public void restoreTouchPolygon() {

        topLeft.x = posX;
        topLeft.y = posY;

        topRight.x = posX + imageWidthScaled;
        topRight.y = posY;

        bottomRight.x = posX + imageWidthScaled;
        bottomRight.y = posY + imageHeightScaled;

        bottomLeft.x = posX;
        bottomLeft.y = posY + imageHeightScaled;

        // posX plus half the scaled size is where the pivot of canvas.rotate in onDraw lands after
        // translate and scale, so the polygon and the bitmap turn about the same point.
        Point centerPoint = new Point(posX + (imageWidthScaled / 2), posY + (imageHeightScaled / 2));

        topLeft.x = PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).x;
        topLeft.y = PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).y;

        topRight.x = PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).x;
        topRight.y = PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).y;

        bottomRight.x = PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).x;
        bottomRight.y = PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).y;

        bottomLeft.x = PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).x;
        bottomLeft.y = PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(lastAngle), centerPoint.x, centerPoint.y).y;

        // At lastAngle 90, an 800×600 image centred at (540, 960) gives (240, 1360), (240, 560),
        // (840, 560), (840, 1360).
        polygonTemp = Polygon.Builder()
                .addVertex(RotatedPolygon(polygon, centerPoint, DegreesToRadians(lastAngle))[0])
                .addVertex(RotatedPolygon(polygon, centerPoint, DegreesToRadians(lastAngle))[1])
                .addVertex(RotatedPolygon(polygon, centerPoint, DegreesToRadians(lastAngle))[2])
                .addVertex(RotatedPolygon(polygon, centerPoint, DegreesToRadians(lastAngle))[3])
                .build();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first and outside save/restore, so it stays fixed and unscaled
        // beneath the foreground.
        if (bgSet) {
            canvas.drawBitmap(srcB, left2, top2, null);
        }

        canvas.save();
        // The canvas applies these steps to drawn points in reverse order: each bitmap point is
        // rotated about the bitmap's centre, then scaled, then moved to posX, posY.
        canvas.translate(posX, posY);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.rotate(lastAngle, (image0.getWidth() / 2), (image0.getHeight() / 2));
        // Rebuilding on each frame keeps polygonTemp in step with the scale and rotation changes
        // made by the detectors.
        restoreTouchPolygon();

        // The borders are drawn before the bitmap, so opaque pixels of image0 cover the inner half
        // of each stroke.
        if (selected) {
            //draw borders to see image selected:

            // In the bitmap's own coordinates, like the bitmap below.
            canvas.drawLine(0, 0, image0.getWidth(), 0, borderTopLine);
            canvas.drawLine(0, image0.getHeight(), image0.getWidth(), image0.getHeight(), borderBottomLine);
            canvas.drawLine(0, 0, 0, image0.getHeight(), borderLeftLine);
            canvas.drawLine(image0.getWidth(), 0, image0.getWidth(), image0.getHeight(), borderRightLine);
        }

        canvas.drawBitmap(image0, 0, 0, null);
        // Restoring drops the foreground transform, so nothing drawn later on this canvas inherits
        // it.
        canvas.restore();

    }

}
