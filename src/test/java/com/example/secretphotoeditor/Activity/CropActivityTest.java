/*
 * Robolectric tests for the crop screen. Each opens it with a photo slot and a file URI, applies
 * one transform and presses OK. It then checks the JPEG saved as temp_photo<slot>.jpg, its
 * image<slot> preference and the next screen started.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/** The source picture is 60 × 40, red on its left half and blue on its right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void okSavesTheRotatedPhotoAndOpensTheEditor() throws IOException {
        CropActivity crop = open(0);
        crop.findViewById(R.id.btn_rotate).performClick();
        crop.findViewById(R.id.btn_ok).performClick();
        Screens.idle();

        // Width and height swap after one rotate. Red at (20, 10), in the top half, means the left
        // half moved to the top: a clockwise quarter turn.
        Bitmap saved = saved(crop, 0);
        assertEquals(40, saved.getWidth());
        assertEquals(60, saved.getHeight());
        assertRed(saved.getPixel(20, 10));
        assertEquals(EditorActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundPhotoIsMirroredAndOpensChangeBackground() throws IOException {
        CropActivity crop = open(1);
        crop.findViewById(R.id.btn_mirror).performClick();
        crop.findViewById(R.id.btn_ok).performClick();
        Screens.idle();

        Bitmap saved = saved(crop, 1);
        assertEquals(60, saved.getWidth());
        // After mirroring, the former left half is on the right, so (50, 20) is red.
        assertRed(saved.getPixel(50, 20));
        // Slot 1 also sets backfromcrop and leads to ChangeBackgroundActivity instead of the
        // editor.
        assertTrue(crop.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).getBoolean("backfromcrop", false));
        assertEquals(ChangeBackgroundActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    private static CropActivity open(int photo) throws IOException {
        File source = Screens.writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png"),
                60, 40, Color.RED, Color.BLUE);
        Intent intent = new Intent().putExtra("photo", photo).putExtra("imagePath", Uri.fromFile(source).toString());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private static Bitmap saved(CropActivity crop, int photo) {
        // The file lives in the app's external pictures directory, and its absolute path must
        // equal the stored preference.
        File file = new File(crop.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_photo" + photo + ".jpg");
        SharedPreferences sp = crop.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        assertEquals(file.getAbsolutePath(), sp.getString("image" + photo, ""));
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void assertRed(int pixel) {
        // Thresholds are used instead of exact colours because the saved file is a lossy JPEG; the
        // hex value serves as the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
