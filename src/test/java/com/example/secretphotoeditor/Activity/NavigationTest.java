/*
 * Checks how the screens link up: the privacy link opens a web view intent, the choose-from screen
 * sends presets to the grid and gallery or camera pictures to the crop screen, and the first photo
 * opens choose-from. A final sweep opens each screen with ads that never load, since the stub ad
 * classes always report a network failure. It checks that the slots are hidden, that Back finishes
 * each screen, and that every screen shares one AdsHelper instance until MainActivity is
 * destroyed.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    @Test
    public void privacyLinkOpensThePolicyPage() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        privacy.findViewById(R.id.link).performClick();
        Intent view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(privacy.getString(R.string.privacy_policy_link_text), view.getDataString());
    }

    @Test
    public void chooseFromOpensPresetsAndCropsGalleryAndCameraPictures() throws ReflectiveOperationException {
        ChooseFromActivity choose = Robolectric.buildActivity(ChooseFromActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(choose);
        choose.findViewById(R.id.btn_preset).performClick();
        Intent preset = shadow.getNextStartedActivity();
        assertEquals(PredefinedActivity.class.getName(), preset.getComponent().getClassName());
        // A default of -1 means a missing "from" extra fails this check instead of reading as 0.
        assertEquals(0, preset.getIntExtra("from", -1));

        choose.findViewById(R.id.btn_gallery).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the test delivers the grant itself
        // with request code 8282.
        choose.onRequestPermissionsResult(8282, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult passes the result to the activity's onActivityResult with the request code
        // of the matching pick intent.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertCrop(shadow.getNextStartedActivity(), "content://media/external/images/media/7");
        // Handing the picture on to the crop screen also finishes the choose-from screen.
        assertTrue(choose.isFinishing());

        // A second controller is kept so the camera can be installed before the click and the
        // screen recreated afterwards.
        ActivityController<ChooseFromActivity> controller = Robolectric.buildActivity(ChooseFromActivity.class).setup();
        Screens.installCamera(controller.get());
        controller.get().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the authority named by app_id_string, so the
        // camera app writes to pictures/temp_photo.jpg.
        assertEquals("content://" + choose.getString(R.string.app_id_string) + "/pictures/temp_photo.jpg", output.toString());
        // The system may recreate the screen while the camera app is in front.
        choose = controller.recreate().get();
        // The result carries no data, because the camera writes to EXTRA_OUTPUT. The recreated
        // screen must still send the same path to the crop screen without any state from the old
        // instance.
        choose.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertCrop(shadowOf(choose).getNextStartedActivity(), output.toString());
    }

    /**
     * Crop requests from this screen carry photo index 0 and the picture's URI string as
     * imagePath.
     */
    private static void assertCrop(Intent crop, String imagePath) {
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(0, crop.getIntExtra("photo", -1));
        assertEquals(imagePath, crop.getStringExtra("imagePath"));
    }

    @Test
    public void firstPhotoOpensChooseFrom() {
        ChoosePhotosActivity photos = Robolectric.buildActivity(ChoosePhotosActivity.class).setup().get();
        photos.findViewById(R.id.first_photo).performClick();
        assertEquals(ChooseFromActivity.class.getName(),
                shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineAdsHideTheirSlotsAndBackFinishesEachScreen() {
        Class<?>[] screens = {MainActivity.class, ChooseFromActivity.class, ChoosePhotosActivity.class,
                PredefinedActivity.class, PrivacyPolicyActivity.class};
        AdsHelper helper = null;
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Runs the posted failed-load callbacks, so each screen has already reacted to its ads
            // failing when the slots are checked.
            Screens.idle();
            // The helper from the first screen is kept, and every later screen must return that
            // same object.
            if (helper == null) helper = AdsHelper.getInstance();
            assertSame(helper, AdsHelper.getInstance());
            View banner = activity.findViewById(R.id.BannerHolder);
            // Screens without a banner slot are skipped, and those with one must hold an AdView as
            // their first child.
            if (banner != null) {
                assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof AdView);
                // The screen's name is the failure message, so a failing screen can be identified
                // in the loop.
                assertEquals(screen.getSimpleName(), View.GONE, banner.getVisibility());
            }
            View nativeSlot = activity.findViewById(R.id.NativeHolder);
            if (nativeSlot != null) assertEquals(View.GONE, nativeSlot.getVisibility());
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        // Destroying MainActivity clears the shared helper, so getInstance gives null afterwards.
        assertEquals(null, AdsHelper.getInstance());
        assertNotNull(new AdsHelper(RuntimeEnvironment.getApplication(), false));
    }
}
