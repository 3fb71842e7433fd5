/*
 * Robolectric tests for the background screen. Each hands the screen a cut-out through
 * BitmapInstance, and where needed a background path through the image1 preference. The tests then
 * press its buttons and check the files, preferences, toasts and intents that result. They cover a
 * normal save leading to FinishActivity, the case with no background, and a camera result that
 * arrives after the screen was recreated.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.secretphotoeditor.Helper.BitmapInstance;
import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeBackgroundActivityTest {

    private SharedPreferences sp;

    @Before
    public void handOnTheErasedPicture() {
        // A solid red 40 × 40 cut-out is placed where the editor leaves its result, so every test
        // starts with one; its colour lets the snapshot check find it.
        Bitmap cutOut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        BitmapInstance.getInstance().setBitmap(cutOut);
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
    }

    @Test
    public void okWritesTheBackgroundSizedSnapshotAndOpensFinish() throws Exception {
        // An all-green 200 × 300 background is stored under image1, the preference slot the crop
        // screen writes for photo 1.
        File background = Screens.writePicture(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png"), 200, 300, Color.GREEN, Color.GREEN);
        sp.edit().putString("image1", background.getPath()).commit();
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        Screens.idle();

        screen.findViewById(R.id.btn_ok).performClick();
        Intent finish = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("bitmap.png", finish.getStringExtra("image"));
        Bitmap snapshot;
        try (InputStream in = screen.openFileInput("bitmap.png")) {
            snapshot = BitmapFactory.decodeStream(in);
        }
        // The width and height preferences are read back from the screen, so the snapshot is
        // checked against the size the screen chose rather than the 200 × 300 source.
        assertTrue(sp.getInt("width", 0) > 0);
        assertEquals(sp.getInt("width", 0), snapshot.getWidth());
        assertEquals(sp.getInt("height", 0), snapshot.getHeight());
        // Colour thresholds are used, not exact values. Red at the centre shows the cut-out was
        // drawn over the middle, and green at (2, 2) shows the background around it.
        int centre = snapshot.getPixel(snapshot.getWidth() / 2, snapshot.getHeight() / 2);
        int corner = snapshot.getPixel(2, 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        assertTrue(Color.green(corner) > 200 && Color.red(corner) < 60);
    }

    @Test
    public void okWithoutBackgroundWarnsAndPresetsOpenFromOne() {
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        Screens.idle();

        screen.findViewById(R.id.btn_ok).performClick();
        // With no image1 preference, the OK press only shows a toast and starts nothing.
        assertEquals("No memory, please restart the app!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btn_predefined).performClick();
        Intent presets = shadowOf(screen).getNextStartedActivity();
        assertEquals(PredefinedActivity.class.getName(), presets.getComponent().getClassName());
        // The presets screen is started with from = 1, and this screen finishes.
        assertEquals(1, presets.getIntExtra("from", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraPhotoTakenWhileTheScreenIsRecreatedIsCroppedAsPhotoOne() throws ReflectiveOperationException {
        ActivityController<ChangeBackgroundActivity> controller = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup();
        Screens.installCamera(controller.get());
        controller.get().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The capture intent carried an EXTRA_OUTPUT URI. After recreate(), the result reaches a
        // new instance with null data, so that instance must still know the URI in order to pass
        // it on as imagePath.
        ChangeBackgroundActivity screen = controller.recreate().get();
        screen.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // photo = 1 is the background slot, the same slot that is saved under image1.
        assertEquals(1, crop.getIntExtra("photo", -1));
        assertEquals(output.toString(), crop.getStringExtra("imagePath"));
    }
}
