/*
 * Robolectric tests for the erase editor. Setup stores a 100 × 100 red photo under image0, opens
 * the editor and works out where the fitted photo sits in EditorView. The tests drag on the view
 * with synthetic touch events and press buttons. They then read alpha from the bitmap handed on
 * through BitmapInstance, using the offset and scale to turn picture pixels into view or bitmap
 * pixels.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.secretphotoeditor.Helper.BitmapInstance;
import com.example.secretphotoeditor.Helper.EditorView;
import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The photo is a red square, fitted to the editor view; strokes erase 150 px above the finger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    private EditorActivity editor;
    private int left, top;
    private float scale;

    @Before
    public void openPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = Screens.writePicture(new File(app.getCacheDir(), "photo.png"), 100, 100, Color.RED, Color.RED);
        app.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).edit().putString("image0", photo.getPath()).commit();
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Screens.idle();
        // The square photo is fitted to the shorter side and centred. For example, a 320 × 480
        // view gives side 320, left 0, top 80 and scale 3.2.
        int side = Math.min(editor.editorView.getWidth(), editor.editorView.getHeight());
        left = (editor.editorView.getWidth() - side) / 2;
        top = (editor.editorView.getHeight() - side) / 2;
        scale = side / 100f;
    }

    @Test
    public void dragErasesUndoRestoresAndOkHandsThePictureOn() {
        stroke(40, 20);
        click(R.id.btn_ok);
        Bitmap erased = BitmapInstance.getInstance().getBitmap();
        // Alpha 0 on the stroke's row and 255 forty picture pixels lower show that the erase stays
        // local.
        assertEquals(0, alpha(erased, 50, 20));
        assertEquals(255, alpha(erased, 50, 60));
        assertEquals(ChangeBackgroundActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Undo and redo are read from the same Bitmap object that OK handed on, so these checks
        // pass only while the editor keeps drawing into that bitmap.
        click(R.id.btn_undo);
        assertEquals(255, alpha(erased, 50, 20));
        click(R.id.btn_redo);
        assertEquals(0, alpha(erased, 50, 20));
    }

    @Test
    public void seekbarPanelCyclesAndItsValuesReachTheBrush() {
        // Each button shows its own bar in the holder and switches away from the other bar;
        // pressing it while its own bar shows hides the holder.
        assertEquals(View.GONE, editor.seekbarHolder.getVisibility());
        click(R.id.btn_size);
        assertPanel(View.VISIBLE, View.VISIBLE, View.GONE);
        click(R.id.btn_hardness);
        assertPanel(View.VISIBLE, View.GONE, View.VISIBLE);
        click(R.id.btn_size);
        assertPanel(View.VISIBLE, View.VISIBLE, View.GONE);
        click(R.id.btn_size);
        assertPanel(View.GONE, View.GONE, View.GONE);
        click(R.id.btn_hardness);
        assertPanel(View.VISIBLE, View.GONE, View.VISIBLE);
        click(R.id.btn_hardness);
        assertPanel(View.GONE, View.GONE, View.GONE);

        editor.sizeSeekbar.setProgress(10);
        // onStopTrackingTouch is called directly because setProgress alone does not end a touch.
        shadowOf(editor.sizeSeekbar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.sizeSeekbar);
        editor.hardnessSeekbar.setProgress(200);
        shadowOf(editor.hardnessSeekbar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.hardnessSeekbar);
        stroke(40, 20);
        click(R.id.btn_ok);
        Bitmap erased = BitmapInstance.getInstance().getBitmap();
        // With size 10 and hardness 200 the centre is only partly erased, alpha 55 give or take 2,
        // and a point 15 bitmap pixels below the stroke stays opaque.
        assertTrue(Math.abs(55 - alpha(erased, 50, 20)) <= 2);
        assertEquals(255, Color.alpha(erased.getPixel(Math.round(50 * scale), Math.round(20 * scale) + 15)));
    }

    @Test
    public void editorViewFromALayoutDrawsAsTheOneBuiltInCode() {
        // One view is built from an empty attribute set and one from code, both laid out at the
        // same size. sameAs needs identical pixels, so both constructors must end in the same
        // drawing state.
        EditorView inflated = new EditorView(editor, Robolectric.buildAttributeSet().build());
        EditorView built = new EditorView(editor);
        inflated.layout(0, 0, 200, 300);
        built.layout(0, 0, 200, 300);
        assertTrue(frame(built).sameAs(frame(inflated)));
    }

    /** A drag from (x, y) to (x + 20, y) in picture pixels under the marker, drawn as a frame each half. */
    private void stroke(int x, int y) {
        View view = editor.editorView;
        // 150 px is added to y because erasing happens that far above the finger; x and y are
        // picture pixels turned into view pixels.
        float fingerX = left + x * scale, fingerY = top + y * scale + 150;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fingerX, fingerY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, fingerX + 10 * scale, fingerY, 0));
        frame(view);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 15, MotionEvent.ACTION_MOVE, fingerX + 20 * scale, fingerY, 0));
        frame(view);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, fingerX + 20 * scale, fingerY, 0));
    }

    /**
     * Drawing into an off-screen bitmap both runs onDraw between moves and gives pixels to
     * compare.
     */
    private static Bitmap frame(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    private int alpha(Bitmap picture, int x, int y) {
        // No left or top offset is added here, because the handed-on bitmap is as large as the
        // fitted photo. Picture pixel (x, y) therefore maps to (x·scale, y·scale).
        return Color.alpha(picture.getPixel(Math.round(x * scale), Math.round(y * scale)));
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private void assertPanel(int holder, int size, int hardness) {
        assertEquals(holder, editor.seekbarHolder.getVisibility());
        assertEquals(size, editor.sizeSeekbar.getVisibility());
        assertEquals(hardness, editor.hardnessSeekbar.getVisibility());
    }
}
