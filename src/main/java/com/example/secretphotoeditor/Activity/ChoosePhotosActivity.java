/*
 * Lets the user pick the first photo and shows the ads around that choice. Tapping the first slot
 * opens ChooseFromActivity with a "photo" index of 0. setImages loads previews from the paths that
 * CropActivity saves under "image0" and "image1" in the shared "sharedpref" file. The AdsHelper
 * singleton supplies a banner for BannerHolder, a native ad for NativeHolder and a Unity ad on
 * back. Because onCreate and onResume both register this activity as the helper's listener, ad
 * callbacks go to whichever screen is in front.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;

public class ChoosePhotosActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener {
    ImageView firstPhoto, secondPhoto, btnSwitch, ok;
    boolean firstPhotoSet = false, secondPhotoSet = false;
    /**
     * Index of the slot being chosen, where 0 is the first photo.
     */
    int photo;
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    RelativeLayout bannerLayout;
    ConstraintLayout nativeLayout;
    private boolean isNativeLoaded = false;
    /**
     * Set when the native ad is clicked, so the next onResume skips one native ad request, since a
     * replacement was already requested from the click.
     */
    private boolean isNativeClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_photos);
        // CropActivity opens the same preferences file, so the paths it saves can be read here.
        sp = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        firstPhoto = findViewById(R.id.first_photo);

        // Clears any drawable from the layout so the slot starts out empty.
        firstPhoto.setImageDrawable(null);

        firstPhoto.setOnClickListener(this);

        // Creates the helper only if none exists yet; the second check skips the ad setup if still
        // no instance is returned.
        if (AdsHelper.getInstance() == null)
            new AdsHelper(getApplicationContext(), false);
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
            // Prepares the Unity ad that onBackPressed tries to show.
            AdsHelper.getInstance().loadUnityAds(this);
        }
        bannerLayout = findViewById(R.id.BannerHolder);
        nativeLayout = findViewById(R.id.NativeHolder);
        initialiseBanner();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first_photo:
                photo = 0;
                Intent intent = new Intent(ChoosePhotosActivity.this, ChooseFromActivity.class);
                // The index travels as the "photo" extra; CropActivity reads an extra of that name
                // to choose both its preference key and the screen it opens next.
                intent.putExtra("photo", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds file URIs from the two saved paths and decodes each one into its slot. The first slot
     * is loaded before the second, so if it fails the second is not tried. An IOException is only
     * logged, and any slot not yet set keeps the image it had.
     */
    void setImages(){
        String path = sp.getString("image0", "");
        Uri uri0 = Uri.fromFile(new File(path));
        path = sp.getString("image1", "");
        Uri uri1 = Uri.fromFile(new File(path));
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri0);
            firstPhoto.setImageBitmap(bitmap);
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri1);
            secondPhoto.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag that is true while an activity using the helper is in the foreground;
        // onPause clears it.
        AdsHelper.isInApp = true;
        // ADD Ad Listener
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
            // Requests a fresh native ad on each return to the screen, except right after a click.
            if (!isNativeClicked) {
                AdsHelper.getInstance().getNativeAd();
            } else {
                isNativeClicked = false;
            }
        }
        // Only happens if the holder was not found in onCreate; the lookup is retried before a
        // banner is added.
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }
    }


    /**
     * Adds the helper's banner view to the banner holder; nothing happens if the holder was not
     * found.
     */
    private void initialiseBanner() {
        if (bannerLayout != null) {
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            } else {
                bannerLayout = findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();
                if (AdsHelper.getInstance() != null) {
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.isInApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getBanner places the AdView as the holder's first child, so it is destroyed here along
        // with the activity.
        if (bannerLayout != null) {
            if (bannerLayout.getChildCount() > 0) {
                AdView adView = (AdView) bannerLayout.getChildAt(0);
                adView.destroy();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // If the Unity ad is shown, the activity stays open; otherwise it finishes at once.
        if (AdsHelper.getInstance() != null) {
            if (AdsHelper.getInstance().showUnityAd()) {

            } else {

                finish();
            }

        }
    }

    @Override
    public void isInterstitialShowed(String tag) {

    }

    @Override
    public void isInterstitialClosed(String tag) {

    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd nativeAd) {

        // A native ad replaces the banner: the banner holder is hidden and the native layout is
        // inflated.
        if (nativeAd != null && nativeLayout != null) {
            isNativeLoaded = true;
            bannerLayout.setVisibility(View.GONE);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_main, null);

            // Set the media view. Media content will be automatically populated in the media view once
            // adView.setNativeAd() is called.
            adView.setHeadlineView(adView.findViewById(R.id.headline_view));
            // The asset views must be registered before setNativeAd so the SDK can link them to
            // the ad.
            adView.setMediaView(adView.findViewById(R.id.media_image));
            adView.setBodyView(adView.findViewById(R.id.body_view));
            adView.setCallToActionView(adView.findViewById(R.id.call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(),30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(),90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(),15));

            // Binding happens only after the views and texts are set.
            adView.setNativeAd(nativeAd);
            // Removes any earlier ad view so the holder shows only one native ad.
            nativeLayout.removeAllViews();
            nativeLayout.setVisibility(View.VISIBLE);
            nativeLayout.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            // Without an ad only the native holder is hidden, and the banner's visibility is left
            // as it was.
            if (nativeLayout != null) {
                nativeLayout.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text longer than maxCharacters and appends "...". For example, a 35-character headline
     * with limit 30 becomes 30 characters plus "...", 33 in all. Text of exactly maxCharacters is
     * returned unchanged, and null gives "".
     */
    public CharSequence reformatText(CharSequence text, int maxCharacters){

       if (text != null) {
           if (text.length() > maxCharacters) {
               return text.subSequence(0, maxCharacters)+"...";
           } else {
               return text;
           }
       }

        return "";

    }

    @Override
    public void isNativeClicked() {
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().getNativeAd();
            isNativeClicked = true;
        }
    }

    @Override
    public void isBannerClicked() {
        // Destroys the clicked banner and puts in a new one from the helper, but only if a banner
        // was already present.
        if (bannerLayout != null) {
            if (bannerLayout.getChildCount() > 0) {
                AdView adView = (AdView) bannerLayout.getChildAt(0);
                adView.destroy();
                bannerLayout.removeAllViews();
                if (AdsHelper.getInstance() != null) {
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void isBannerLoaded() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isBannerFailedToLoad() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
