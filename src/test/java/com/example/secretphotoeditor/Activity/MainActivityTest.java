/*
 * Checks MainActivity under Robolectric: starting it asks for the storage write permission, each
 * menu button starts the expected screen, web link or share chooser, and a native ad handed in
 * takes the banner's place with its texts shortened. Every check reads the next started intent
 * from the activity's shadow, which hands intents back in launch order, so clicks and reads must
 * stay paired one after another.
 */
package com.example.secretphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.secretphotoeditor.R;
import com.example.secretphotoeditor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void menuOpensStartPrivacyLinksAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // setup() runs create, start and resume, so the permission request is already made here;
        // only the first requested permission is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        main.findViewById(R.id.btn_start).performClick();
        assertEquals(ChooseFromActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rate_app).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_app_link), rate.getDataString());
        main.findViewById(R.id.more_apps).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(main.getString(R.string.account_link), more.getDataString());

        main.findViewById(R.id.share_app).performClick();
        // Sharing goes through a system chooser, so the send intent itself is read from the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.Prac.Cut.Out.Photo.Background"));
    }

    @Test
    public void nativeAdTakesTheBannerSlotWithItsTextsCut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper, such as the stub ad loaders' failed-load
        // callbacks, before the native ad is handed in.
        Screens.idle();
        main.isNativeLoaded(Screens.nativeAd("Headline that is far longer than thirty", null, "Install"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.NativeHolder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.BannerHolder).getVisibility());
        // The 39-character headline keeps its first 30 characters, "Headline that is far longer
        // th", and then gets "...".
        assertEquals("Headline that is far longer th...", text(main, R.id.headline_view));
        // The ad's body is null, and the body view shows an empty string.
        assertEquals("", text(main, R.id.body_view));
        assertEquals("Install", text(main, R.id.call_to_action));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
