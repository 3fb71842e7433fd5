/*
 * Robolectric tests for the finish screen, which is opened with the name of a private file in the
 * image extra. One test follows the full path through save, a repeated save, share, wallpaper and
 * edit more. The other passes a name with no file and checks that save, share and wallpaper each
 * fail without side effects. A shadow of WallpaperManager records the bitmap it is given.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FinishActivityTest.ShadowWallpaper.class)
public class FinishActivityTest {

    /** Robolectric's own WallpaperManager shadow can't load at SDK 35; this one keeps the bitmap. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaper {
        /**
         * Static, so the test can read the bitmap after the screen's call returns.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Test
    public void savesOnceSharesSetsWallpaperAndEditsMore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted up front so that saving goes through to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The screen reads this file by the name passed in the image extra.
        try (OutputStream out = app.openFileOutput("bitmap.png", Context.MODE_PRIVATE)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class,
                new Intent().putExtra("image", "bitmap.png")).setup().get();
        ShadowActivity shadow = shadowOf(finish);

        finish.findViewById(R.id.btn_ok).performClick();
        assertEquals("Image is saved in gallery!", ShadowToast.getTextOfLatestToast());
        // The first save creates SecretEditor0; a second press only shows a toast and writes no
        // SecretEditor1.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SecretEditor0").isFile());
        finish.findViewById(R.id.btn_ok).performClick();
        assertEquals("Image is already saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SecretEditor1").exists());

        finish.findViewById(R.id.btn_share_photo).performClick();
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://media/"));

        finish.findViewById(R.id.btn_set_wallpaper).performClick();
        // Setting the wallpaper finishes asynchronously. The test therefore waits in 20 ms steps,
        // up to 100 of them, calling Screens.idle each time, until the success toast appears.
        for (int i = 0; i < 100 && !"Image is set as wallpaper!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertEquals("Image is set as wallpaper!", ShadowToast.getTextOfLatestToast());
        // Width 30 shows that the decoded picture was passed on at its own size.
        assertEquals(30, ShadowWallpaper.wallpaper.getWidth());

        finish.findViewById(R.id.btn_edit_more).performClick();
        Intent editMore = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editMore.getComponent().getClassName());
        // CLEAR_TOP returns to an existing main menu instead of stacking a new one on top.
        assertTrue((editMore.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void missingPictureIsNeitherSavedNorSharedNorSetAsWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class,
                new Intent().putExtra("image", "missing.png")).setup().get();

        finish.findViewById(R.id.btn_ok).performClick();
        // A missing file gives the toast "exception" and no SecretEditor0.
        assertEquals("exception", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SecretEditor0").exists());
        finish.findViewById(R.id.btn_share_photo).performClick();
        assertNull(shadowOf(finish).getNextStartedActivity());

        finish.findViewById(R.id.btn_set_wallpaper).performClick();
        // This loop waits while the progress toast is still the latest one, then expects the
        // failure toast.
        for (int i = 0; i < 100 && "Setting wallpaper...".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertEquals("Image could not be set as wallpaper!", ShadowToast.getTextOfLatestToast());
    }
}
