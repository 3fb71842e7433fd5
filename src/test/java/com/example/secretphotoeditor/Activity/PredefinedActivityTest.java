/*
 * Checks the preset picture grid: a tap moves its single check mark, OK starts the crop screen
 * with the android.resource path of the chosen drawable, and a loaded native ad is put in at
 * position 2, pushing later pictures down. The selection is saved in shared preferences as the
 * picture's index rather than its adapter position. That is why a grid reopened before its ad
 * loads checks the same picture at a different position.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredefinedActivityTest {

    @Test
    public void tapMovesTheCheckAndOkCropsThatPicture() throws InterruptedException {
        PredefinedActivity grid = open(0);
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // Four presets and no ad row while the ad has not loaded.
        assertEquals(4, list.getAdapter().getItemCount());
        assertChecked(list, 0);
        ImageView picture = item(list, 1).findViewById(R.id.predefined_img);
        // Pictures load in the background. The loop polls at most 100 times with 20 ms sleeps,
        // about 2 s, and runs the looper each time so that posted results reach the view.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertNotNull(picture.getDrawable());

        picture.performClick();
        Screens.idle();
        assertChecked(list, 1);
        grid.findViewById(R.id.btn_ok).performClick();
        // With "from" 0, picture position 1 is sent as img_1 with photo index 0.
        assertCrop(grid, 0, "img_1");
    }

    @Test
    public void nativeAdSlotShiftsThePicturesAfterIt() {
        PredefinedActivity grid = open(1);
        grid.isNativeLoaded(Screens.nativeAd("Headline", "Body", "Open"));
        Screens.idle();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // Four pictures plus one ad row make 5 items.
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(item(list, 2).findViewById(R.id.native_Ad));

        // With the ad at position 2, position 3 holds picture index 2, which is saved under the
        // key for "from" 1 and sent as bg_2.
        item(list, 3).findViewById(R.id.predefined_img).performClick();
        SharedPreferences sp = grid.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        assertEquals(2, sp.getInt("currently_selected_preset1", -1));
        grid.findViewById(R.id.btn_ok).performClick();
        assertCrop(grid, 1, "bg_2");

        // Reopened before its ad loads, the grid checks the same picture, now at position 2.
        assertChecked(open(1).findViewById(R.id.recyclerView), 2);
    }

    private static PredefinedActivity open(int from) {
        PredefinedActivity grid = Robolectric.buildActivity(PredefinedActivity.class,
                new Intent().putExtra("from", from)).setup().get();
        Screens.idle();
        return grid;
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // relies on every row being on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Exactly one row may show its check: the given position must be VISIBLE and every other
     * position GONE.
     */
    private static void assertChecked(RecyclerView list, int checked) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            int visibility = position == checked ? View.VISIBLE : View.GONE;
            assertEquals(visibility, item(list, position).findViewById(R.id.check).getVisibility());
        }
    }

    private static void assertCrop(PredefinedActivity grid, int photo, String picture) {
        Intent crop = shadowOf(grid).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getIntExtra("photo", -1));
        assertEquals("android.resource://com.example.secretphotoeditor/drawable/" + picture,
                crop.getStringExtra("imagePath"));
    }
}
