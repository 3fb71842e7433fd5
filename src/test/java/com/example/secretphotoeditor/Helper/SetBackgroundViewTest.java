/*
 * Drives SetBackgroundView with made-up touch events and reads results by drawing the whole view
 * into a bitmap. A one-finger drag moves the cut-out, two fingers turn and pinch it together with
 * its hit polygon, an outline shows while it is held, and passing a drag from two fingers to one
 * keeps it in place. The cut-out comes from the shared BitmapInstance holder, which each test
 * fills before building the view.
 */
package com.example.secretphotoeditor.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.secretphotoeditor.polygon.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A 40 × 40 red cut-out centred in a 300 × 400 view, so at first it covers (130, 180)–(170, 220). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetBackgroundViewTest {

    private SetBackgroundView view;
    /**
     * Each event moves this clock on by 20 ms, so events reach the view in order with rising
     * times.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void layOut() {
        Bitmap cutOut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        // Filled before the view is built; the view then shows this red square.
        BitmapInstance.getInstance().setBitmap(cutOut);
        view = new SetBackgroundView(RuntimeEnvironment.getApplication());
        // Laying out gives the view its 300 × 400 size, which is where the cut-out is centred.
        view.layout(0, 0, 300, 400);
    }

    @Test
    public void dragMovesTheCutOut() {
        assertEquals(Color.RED, pixel(140, 200));
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_MOVE, 210, 200);
        touch(MotionEvent.ACTION_UP, 210, 200);
        // The 60-pixel drag moves the cut-out from 130–170 to 190–230, so x 140 is now transparent
        // and x 220 is red.
        assertEquals(0, Color.alpha(pixel(140, 200)));
        assertEquals(Color.RED, pixel(220, 200));
    }

    @Test
    public void clockwiseTurnTurnsThePictureAndItsHitPolygonAndPinchScalesUpToTwice() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // POINTER_DOWN with index 1 in the pointer-index bits marks the second finger going down.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0);
        for (int degrees = 5; degrees <= 45; degrees += 5) {
            twoFingers(MotionEvent.ACTION_MOVE, 100, degrees);
        }
        // The second finger turns 0° to 45° in 5° steps, and the tracked angle must end within
        // 0.5° of 45.
        assertEquals(45, view.lastAngle, 0.5f);
        // Rebuilds the hit polygon for the current turn before it is tested.
        view.restoreTouchPolygon();
        // Turned 45° about (150, 200), the square becomes a diamond whose corners lie about 28.3
        // px out along each axis. (150, 174) is 26 px up and inside, while (133, 183) gives 17 +
        // 17 = 34 and (150, 230) gives 30, both beyond 28.3 and outside.
        assertTrue(view.polygonTemp.contains(new Point(150, 200)));
        assertTrue(view.polygonTemp.contains(new Point(150, 174)));
        assertFalse(view.polygonTemp.contains(new Point(133, 183)));
        assertFalse(view.polygonTemp.contains(new Point(150, 230)));

        for (int distance = 150; distance <= 600; distance += 50) {
            twoFingers(MotionEvent.ACTION_MOVE, distance, 45);
        }
        // The finger distance grows from 100 to 600, six times, but the scale stops at exactly 2.
        assertEquals(2f, view.scaleFactor, 0f);
    }

    @Test
    public void tappedCutOutIsOutlinedWhileDraggedAndAHandedOverDragDoesNotJump() {
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // Row 179 lies just above the cut-out's top edge at 180, so red there is the outline drawn
        // while the cut-out is held.
        assertEquals(Color.RED, pixel(150, 179));
        touch(MotionEvent.ACTION_MOVE, 160, 200);
        assertEquals(Color.RED, pixel(160, 179));
        touch(MotionEvent.ACTION_UP, 160, 200);
        assertEquals(0, Color.alpha(pixel(160, 179)));

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0);
        twoFingers(MotionEvent.ACTION_MOVE, 100, 0);
        // POINTER_UP with index 0 lifts the first finger, and pointer id 1 stays down at (200,
        // 200).
        twoFingers(MotionEvent.ACTION_POINTER_UP, 100, 0);
        time += 20;
        MotionEvent.PointerProperties[] second = {new MotionEvent.PointerProperties()};
        second[0].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords()};
        at[0].x = 210;
        at[0].y = 200;
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 1, second, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The earlier drag left the cut-out at 140–180. The remaining finger moves 10 px, shifting
        // it to 150–190, so x 185 is red and x 145 is empty. Had it jumped to the finger at 210, x
        // 185 would be empty.
        assertEquals(Color.RED, pixel(185, 200));
        assertEquals(0, Color.alpha(pixel(145, 200)));
    }

    @Test
    public void viewFromALayoutShowsTheCutOut() {
        // Builds the view through the constructor used when inflating from a layout, with an empty
        // attribute set.
        view = new SetBackgroundView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.layout(0, 0, 300, 400);
        assertEquals(Color.RED, pixel(140, 200));
    }

    private void touch(int action, float x, float y) {
        time += 20;
        view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** The first finger rests at (100, 200); the second is distance away at the given clockwise angle. */
    private void twoFingers(int action, float distance, int degrees) {
        time += 20;
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 200;
        // Screen y grows downward, so a positive angle places the second finger clockwise from the
        // first; at 0° and distance 100 it sits at (200, 200).
        coords[1].x = (float) (100 + distance * Math.cos(Math.toRadians(degrees)));
        coords[1].y = (float) (200 + distance * Math.sin(Math.toRadians(degrees)));
        view.onTouchEvent(MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Draws a fresh frame for every pixel read; where nothing is drawn the pixel keeps alpha 0.
     */
    private int pixel(int x, int y) {
        Bitmap frame = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame.getPixel(x, y);
    }
}
