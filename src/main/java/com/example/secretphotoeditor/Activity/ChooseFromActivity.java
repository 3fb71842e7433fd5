/*
 * Entry screen that chooses where the photo comes from: a preset, the camera or the gallery. A
 * preset opens PredefinedActivity with from=0 and leaves this screen open underneath. Camera and
 * gallery results go on to CropActivity with photo=0, and this screen then closes. The gallery
 * needs write-storage permission; if it is missing the first tap asks for it, and a grant opens
 * the picker straight away. Ads come from the AdsHelper singleton: a banner, a native ad that
 * takes the banner's place once loaded, and a Unity ad shown on back press.
 */
package com.example.secretphotoeditor.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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

public class ChooseFromActivity extends AppCompatActivity implements
        View.OnClickListener, AdsHelper.AdEventsListener
{

    ImageView preset, camera, gallery;
    /**
     * Set once in onCreate and turned true in the permission callback; it decides whether a
     * gallery tap opens the picker or asks for permission.
     */
    boolean canWriteStorage;
    private static String[] PERMISSION_LIST= {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Permission request code, kept apart from the two activity request codes below.
     */
    private static final int WRITE_STORAGE_REQUEST= 8282;
    private static final int GALLERY_REQUEST_CODE= 1192;
    private static final int REQUEST_TAKE_PHOTO = 1728;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, because the camera result is read
     * from this Uri rather than from the returned intent.
     */
    private Uri photoURI;

    //region ------------- ad vars -----------------
    RelativeLayout bannerLayout;
    /**
     * Holder for the native ad view, filled in isNativeLoaded.
     */
    ConstraintLayout nativeLayout;
    private boolean isNativeLoaded=false;
    private boolean isNativeClicked=false;
    //endregion

    int photo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_from);

        photo=0;
        if(savedInstanceState!=null)
            photoURI=savedInstanceState.getParcelable("photoURI");

        preset = findViewById(R.id.btn_preset);
        camera = findViewById(R.id.btn_camera);
        gallery = findViewById(R.id.btn_gallery);

        preset.setOnClickListener(this);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);

        // Checked only at creation; later grants are picked up through onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
            canWriteStorage=true;
        else
            canWriteStorage=false;

        if(AdsHelper.getInstance() == null)
        {
            new AdsHelper(getApplicationContext(),false);
        }

        if(AdsHelper.getInstance()!=null)
        {
            AdsHelper.getInstance().setAdListener(this);
            // Preloads the Unity ad that onBackPressed tries to show.
            AdsHelper.getInstance().loadUnityAds(this);
        }

        // Both holders must be found before initialiseBanner runs and before any native ad
        // callback arrives.
        bannerLayout=findViewById(R.id.BannerHolder);
        nativeLayout=findViewById(R.id.NativeHolder);
        initialiseBanner();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_preset:
                getPreset();
                break;

            case R.id.btn_camera:
                openCamera();
                break;

            case R.id.btn_gallery:
                if(canWriteStorage)
                {
                    pickFromGallery();
                }
                else
                {
                    requestStoragePermission();
                }

                break;
        }

    }

    /**
     * Unlike the other two sources, this route keeps the screen open, so back from
     * PredefinedActivity returns here.
     */
    void getPreset(){
        Intent intent = new Intent(ChooseFromActivity.this,PredefinedActivity.class);
        intent.putExtra("from",0);
        startActivity(intent);
    }

    void openCamera() {
        // Same flow as the background screen: the device needs a camera and a capture app, the
        // fixed temporary file is overwritten on each capture, and a FileProvider Uri is used from
        // Android N on.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoIntent.resolveActivity(this.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile("temp_photo.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(this,
                                    getString(R.string.app_id_string),
                                    photoFile);
                        } else {
                            photoURI = Uri.fromFile(photoFile);
                        }
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(photoIntent, REQUEST_TAKE_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The file is not created here; the camera app writes it to the returned path.
     */
    private File createImageFile(String fileName) throws IOException {
        File root = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root != null && !root.exists()) {
            root.mkdirs();
        }
        return new File(root, fileName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoURI", photoURI);
    }

    private void requestStoragePermission()
    {
        ActivityCompat.requestPermissions(this,PERMISSION_LIST,WRITE_STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked because only one permission is ever requested here. A
        // denial leaves canWriteStorage false, and the next gallery tap asks again.
        if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            canWriteStorage=true;
            pickFromGallery();
        }
    }


    void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both branches pass the image Uri as a string under imagePath and then close this screen;
        // cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (GALLERY_REQUEST_CODE): {
                    Uri selectedImageUri = data.getData();
                    Intent cropIntent = new Intent(ChooseFromActivity.this, CropActivity.class);
                    cropIntent.putExtra("photo", 0);
                    cropIntent.putExtra("imagePath", selectedImageUri.toString());
                    startActivity(cropIntent);
                    finish();
                    break;
                }
                case (REQUEST_TAKE_PHOTO): {
                    Intent cropIntent = new Intent(ChooseFromActivity.this, CropActivity.class);
                    cropIntent.putExtra("photo", 0);
                    cropIntent.putExtra("imagePath", photoURI.toString());
                    startActivity(cropIntent);
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Adds the AdsHelper banner to its holder. With no helper, the holder is cleared and stays
     * empty unless a helper exists by the second check.
     */
    private void initialiseBanner()
    {

        if(bannerLayout!=null)
        {
            if(AdsHelper.getInstance()!=null)
            {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
            else
            {
                bannerLayout = findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();
                if(AdsHelper.getInstance()!=null)
                {
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        AdsHelper.isInApp = true;
        // Re-registers for ad callbacks on each resume and asks for a new native ad unless
        // isNativeClicked shows one was already requested from the click callback.
        if(AdsHelper.getInstance()!=null){
            AdsHelper.getInstance().setAdListener(this);
            if(!isNativeClicked)
                AdsHelper.getInstance().getNativeAd();
            else
                isNativeClicked=false;

        }

        // Recovers the banner holder if the reference is lost and fills it with a new banner.
        if(bannerLayout==null)
        {
            bannerLayout = findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();
            if(AdsHelper.getInstance()!=null)
            {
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
        // Treats the holder's first child as the AdView and destroys it along with the screen.
        if(bannerLayout!=null && bannerLayout.getChildCount()>0){
            ((AdView)bannerLayout.getChildAt(0)).destroy();
        }

    }


    @Override
    public void onBackPressed() {

        // showUnityAd returning false means nothing was shown, so the screen closes. When an ad is
        // shown the screen stays open, since isInterstitialClosed is empty here. With no AdsHelper
        // the press does nothing.
        if(AdsHelper.getInstance()!=null)
        {
            if(!AdsHelper.getInstance().showUnityAd()) {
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
        // A loaded ad hides the banner and replaces the native holder's contents. A null ad only
        // hides the native holder and leaves the banner as it was.
        if(nativeAd != null && nativeLayout != null) {
            isNativeLoaded=true;
            bannerLayout.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_main, null);
            adView.setHeadlineView(adView.findViewById(R.id.headline_view));
            adView.setMediaView(adView.findViewById(R.id.media_image));
            adView.setBodyView(adView.findViewById(R.id.body_view));
            // The asset views must be registered on the ad view before setNativeAd binds the ad to
            // them.
            adView.setCallToActionView(adView.findViewById(R.id.call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            adView.setNativeAd(nativeAd);

            nativeLayout.removeAllViews();
            nativeLayout.setVisibility(View.VISIBLE);
            nativeLayout.addView(adView);
            Log.v("NATIVE_TEST","object received");
        }
        else {
            if(nativeLayout!=null)
            {
                nativeLayout.setVisibility(View.GONE);
            }

            Log.v("NATIVE_TEST","object NOT received");
        }
    }


    /**
     * Cuts text longer than maxCharacters and appends three dots, so the result can be up to three
     * characters longer than the limit. For example, "Install now for free" (20 characters) with a
     * limit of 15 becomes "Install now for...". A null value becomes an empty string.
     */
    public CharSequence reformatText(CharSequence text, int maxCharacters)
    {
        if(text!=null)
        {
            if (text.length() > maxCharacters)
                text = text.subSequence(0, maxCharacters) + "...";
        }
        else
        {
            text="";
        }
        return text;
    }


    @Override
    public void isNativeClicked() {
        // Asks for the next native ad at once and sets the flag, so the following onResume skips
        // its own request instead of asking twice.
        if(AdsHelper.getInstance()!=null)
        {
            AdsHelper.getInstance().getNativeAd();
            isNativeClicked =true;
        }
    }

    @Override
    public void isBannerClicked() {
        // After a click, the clicked banner is destroyed and a fresh banner is put in its place.
        if(bannerLayout!=null && bannerLayout.getChildCount()>0){
            ((AdView)bannerLayout.getChildAt(0)).destroy();
            bannerLayout.removeAllViews();
            if(AdsHelper.getInstance()!=null){
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }

        }
    }

    @Override
    public void isBannerLoaded() {
        if(bannerLayout!=null)
        {
            // Shown when a banner loads; isNativeLoaded may hide it again once a native ad
            // arrives.
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isBannerFailedToLoad() {
        if(bannerLayout!=null)
        {
            // Hidden on failure, so an empty banner area takes no space.
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
