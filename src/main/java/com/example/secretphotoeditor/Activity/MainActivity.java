/*
 * Home screen of the app. It shows a start button, shows links to other apps, to rating and to the
 * privacy policy, offers a share option, and asks for write-storage permission when it is not yet
 * granted. It also hosts the banner and native ads that come from the shared AdsHelper instance.
 * onCreate creates that instance when none exists and registers this activity as its listener.
 * onResume registers it again, because other screens set themselves as listener too, and then
 * calls getNativeAd. AdsHelper calls back into the isBanner and isNative methods, which swap the
 * banner and native containers in and out of view.
 */
package com.example.secretphotoeditor.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.BuildConfig;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener{

    ImageView start;
    ConstraintLayout moreApps, rateApp, shareApp, privacyPolicy;
    RelativeLayout bannerLayout;
    ConstraintLayout nativeLayout;
    private static final int GALLERY_REQUEST_CODE = 1192;
    private static final int REQUEST_TAKE_PHOTO = 1728;
    private boolean isNativeLoaded = false;
    /**
     * Set when a native ad is clicked. isNativeClicked() has already asked for a replacement ad,
     * so the next onResume skips one getNativeAd call and resets this flag.
     */
    private boolean isNativeClicked = false;

    private static final int WRITE_STORAGE_REQUEST = 8282;
    private static String[] PERMISSION_LIST = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean canWriteStorage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);


        start = findViewById(R.id.btn_start);
        start.setOnClickListener(this);
        moreApps = findViewById(R.id.more_apps);
        rateApp = findViewById(R.id.rate_app);
        shareApp = findViewById(R.id.share_app);
        privacyPolicy = findViewById(R.id.privacy_policy);
        moreApps.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

        // Creates the shared helper only when none exists yet. The second check still guards the
        // listener setup in case getInstance returns null afterwards.
        if (AdsHelper.getInstance()==null){
            new AdsHelper(getApplicationContext(), false);
        }
        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
            // Loaded here so that onBackPressed can try showUnityAd when the user leaves the home
            // screen.
            AdsHelper.getInstance().loadUnityAds(this);
        }
        bannerLayout = findViewById(R.id.BannerHolder);
        nativeLayout = findViewById(R.id.NativeHolder);
        initialiseBanner();

        // The permission is only requested when it is not already granted, so returning users are
        // not prompted again.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(MainActivity.this, PERMISSION_LIST, WRITE_STORAGE_REQUEST);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_start:
                startActivity(new Intent(this, ChooseFromActivity.class));
                break;

            case R.id.more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.account_link))));
                break;

            case R.id.privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;

            case R.id.rate_app:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.rate_app_link))));
                break;

            case R.id.share_app:
                // createChooser or startActivity can throw, for example when no app can handle the
                // intent. The catch only prints the stack trace, so the tap is ignored instead of
                // crashing the app.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Change Background Of Your Photo");
                    // The store link is built from the application ID, so it always points at the
                    // package of the current build.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "\nLet me recommend you this application\n\n"+ "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID
                                    + "\n\n");
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Adds the helper's banner view to the holder. When no helper exists, it looks up the holder
     * again and clears it, and the holder is left empty while the helper is still absent.
     */
    private void initialiseBanner(){
        if (bannerLayout != null){
            if (AdsHelper.getInstance() != null){
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
            else {
                bannerLayout =  findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();
                if (AdsHelper.getInstance() != null){
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag shared by every screen. Another screen's onResume runs after this onPause,
        // so the flag stays true while the user moves between screens of the app.
        AdsHelper.isInApp = true;

        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
            if (!isNativeClicked)AdsHelper.getInstance().getNativeAd();
            else isNativeClicked = false;
        }
        // Rebuilds the banner only when the holder reference was lost. Otherwise the banner added
        // in onCreate stays in place.
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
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
       // Relies on child 0 being the banner view that getBanner supplied, and casts it to AdView
       // so it can be released.
       if (bannerLayout != null && bannerLayout.getChildCount() > 0) ((AdView) bannerLayout.getChildAt(0)).destroy();
        // The home screen is the only screen shown here that calls exit() on the helper when it is
        // destroyed.
        if (AdsHelper.getInstance() != null) AdsHelper.getInstance().exit();
    }

    @Override
    public void onBackPressed() {
        // Finishes at once when showUnityAd returns false. When it returns true, the activity
        // stays open and back press does nothing more here.
        if (AdsHelper.getInstance() != null && !AdsHelper.getInstance().showUnityAd()){
            finish();
        }
    }

    /**
     * Interstitial events need no handling on this screen, because back press goes through
     * showUnityAd rather than showAd.
     */
    @Override
    public void isInterstitialClosed(String tag) {

    }

    @Override
    public void isInterstitialShowed(String tag) {

    }

    @Override
    public void isNativeClicked() {
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().getNativeAd();
            isNativeClicked = true;
        }
    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd ad) {
        // Needs both an ad and a holder. Otherwise the native holder is hidden, and the banner
        // keeps whatever visibility it already had.
        if (ad != null && nativeLayout != null){
            isNativeLoaded = true;
            // The native ad takes the banner's place. The banner stays hidden unless a later
            // isBannerLoaded call makes it visible again.
            bannerLayout.setVisibility(View.GONE);
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_main, null);
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.headline_view));
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.media_image));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.body_view));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.call_to_action));

            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(ad.getHeadline(),30));
            ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(ad.getBody(),90));
            ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(ad.getCallToAction(),15));

            // Called after the set*View calls so that the ad is bound to the asset views
            // registered above.
            unifiedNativeAdView.setNativeAd(ad);
            // Clearing the holder first means a later native ad replaces the current one instead
            // of stacking under it.
            nativeLayout.removeAllViews();
            nativeLayout.setVisibility(View.VISIBLE);
            nativeLayout.addView(unifiedNativeAdView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (nativeLayout!=null) nativeLayout.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text to its first maxCharacters characters and appends "...". For example, "Install now
     * for free" (20 chars) with maxCharacters = 15 becomes "Install now for...". Text of length
     * maxCharacters or less is returned as is, and null gives "".
     */
    public CharSequence reformatText(CharSequence text, int maxCharacters){
        if (text!= null){
            if (text.length() > maxCharacters) return text.subSequence(0,maxCharacters) + "...";
            else return text;
        }
        else return "";
    }
    @Override
    public void isBannerClicked() {
        // After a banner click, the current AdView is destroyed and a fresh banner from getBanner
        // takes its place. Nothing happens when the holder is empty.
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            ((AdView) bannerLayout.getChildAt(0)).destroy();
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void isBannerLoaded() {
        if (bannerLayout != null) bannerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void isBannerFailedToLoad() {
        if (bannerLayout != null) bannerLayout.setVisibility(View.GONE);
    }
}
