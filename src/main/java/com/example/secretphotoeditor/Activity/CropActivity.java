/*
 * Crops the image passed in the "imagePath" extra and hands the result to the next editing screen.
 * Rotate and mirror change the view in place, and OK starts an asynchronous crop. The completion
 * listener saves the result as a JPEG named by the "photo" index, stores its path under "image"
 * plus that index in "sharedpref", and then opens EditorActivity for 0 or ChangeBackgroundActivity
 * for 1. The cropStarted flag stops a second crop from starting while one is running. Ads come
 * from the AdsHelper singleton: a banner at the bottom, and an interstitial on back that finishes
 * the screen when it closes.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener {
    CropImageView cropper;
    ImageView rotate, mirror, crop, back;
    /**
     * width and height hold the size of the last crop result.
     */
    int height, width, h, w, photo;
    RelativeLayout bannerLayout;
    /**
     * True from the tap on OK until the crop callback ends.
     */
    boolean cropStarted;
    /**
     * Set by saveToInternalStorage and then read by saveImg, so the save must come first.
     */
    File imagePath;
    Uri photoURI;
    SharedPreferences sp;
    SharedPreferences.Editor spe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // Must run before the crop callback can fire, because it sets up the preferences that the
        // callback writes.
        init();

        Intent in = getIntent();
        photoURI = Uri.parse(in.getStringExtra("imagePath"));
        // Defaults to 0, which routes the result to EditorActivity.
        photo = in.getIntExtra("photo", 0);


        cropper = findViewById(R.id.crop_image_view);
        // Decodes the image off the main thread; cropping is possible only after it has loaded.
        cropper.setImageUriAsync(photoURI);

        cropper.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try {
                    width = result.getBitmap().getWidth();
                    height = result.getBitmap().getHeight();

                    // Scales the bitmap to its own size, so the dimensions stay the same: an
                    // 800x600 crop stays 800x600.
                    Bitmap scaled = Bitmap.createScaledBitmap(result.getBitmap(), width, height, false);
                    saveToInternalStorage(scaled);
                    saveImg();

                    // For a photo value other than 0 or 1, the file and path are saved but the
                    // activity stays open.
                    switch (photo) {
                        case 0:
                            Intent in = new Intent(CropActivity.this, EditorActivity.class);
                            startActivity(in);
                            finish();
                            break;
                        case 1:
                            spe = sp.edit();
                            // Tells ChangeBackgroundActivity that it is being reopened from a
                            // finished crop.
                            spe.putBoolean("backfromcrop", true);
                            spe.apply();
                            in = new Intent(CropActivity.this, ChangeBackgroundActivity.class);
                            startActivity(in);
                            finish();
                            break;
                    }
                } catch (Exception e){
                    Toast.makeText(CropActivity.this, "Image could not be cropped!", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError error){
                    Toast.makeText(CropActivity.this, "No memory, please restart the app!", Toast.LENGTH_LONG).show();
                }
                // Exceptions and OutOfMemoryError show a toast, and the flag is cleared either
                // way so the user can crop again.
                cropStarted = false;
            }
        });

        if (AdsHelper.getInstance() == null)
            new AdsHelper(getApplicationContext(), false);
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
        }
        bannerLayout = findViewById(R.id.BannerHolder);
        initialiseBanner();
    }

    void init() {
        rotate = findViewById(R.id.btn_rotate);
        mirror = findViewById(R.id.btn_mirror);
        crop = findViewById(R.id.btn_ok);
        back = findViewById(R.id.btn_back);

        rotate.setOnClickListener(this);
        mirror.setOnClickListener(this);
        crop.setOnClickListener(this);
        back.setOnClickListener(this);

        sp = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_ok:
                // Extra taps on OK are ignored until the callback clears the flag.
                if (!cropStarted) {
                    cropStarted = true;
                    cropper.getCroppedImageAsync();
                }
                break;

            case R.id.btn_rotate:
                // Each tap turns the image a quarter turn, so four taps bring it back to where it
                // started.
                cropper.rotateImage(90);
                break;

            case R.id.btn_mirror:
                cropper.flipImageHorizontally();
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 85. If compress returns false, an IOException is
     * thrown, and any failure is rethrown as a RuntimeException, which reaches the crop callback's
     * catch and shows its toast. The stream is closed in finally, and an error on close is only
     * logged.
     */
    private void saveToInternalStorage(Bitmap bitmapImage) {

        try {
            // One file per slot, so photo 1 writes temp_photo1.jpg and replaces the last crop
            // saved for that slot.
            imagePath = createImageFile("temp_photo" + photo + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            if (!bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos))
                throw new IOException("The JPEG could not be written");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File createImageFile(String name) throws IOException {
        // App-specific pictures folder; if it is unavailable this is null, and the File is then
        // built from the name alone.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        }
        return new File(storageDir, name);
    }

    public void saveImg(){
        spe = sp.edit();
        // For photo 0 the key is "image0", which ChoosePhotosActivity.setImages reads; apply saves
        // in the background.
        spe.putString("image" + photo, imagePath.getAbsolutePath());
        spe.apply();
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
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground and makes this activity the listener again, since
        // another screen may have taken over the ad callbacks.
        AdsHelper.isInApp = true;
        // ADD Ad Listener
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
        }
        // The lookup is retried only if the holder was not found in onCreate.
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
        // The first child is the AdView added by getBanner, and it is destroyed with the activity.
        if (bannerLayout != null) {
            if (bannerLayout.getChildCount() > 0) {
                AdView adView = (AdView) bannerLayout.getChildAt(0);
                adView.destroy();
            }
        }
    }
    @Override
    public void onBackPressed() {

        if (AdsHelper.getInstance() != null) {
            // When the interstitial tagged R.string.Ad is shown, finishing waits for
            // isInterstitialClosed; if it is not shown, the activity finishes now.
            if (AdsHelper.getInstance().showAd(getString(R.string.Ad))) {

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
        // Only the close of the interstitial started from back finishes the screen; the tag is
        // compared without regard to case.
        if (tag.equalsIgnoreCase(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void isNativeClicked() {

    }



    @Override
    public void isBannerClicked() {
        // Replaces a clicked banner with a fresh one from the helper, but only if a banner was
        // already present.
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
