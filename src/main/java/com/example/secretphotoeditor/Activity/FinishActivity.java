/*
 * Shows the finished image and offers four exits: save to gallery, share, set as wallpaper, or go
 * back to MainActivity to edit more. The image is read once in onCreate from the app-private file
 * named by the "image" extra into bmp, which every action uses. Saving writes a JPEG to external
 * storage, needs the storage permission and records the MediaStore URI in imageUri; sharing
 * depends on that URI, so it saves first when needed. Setting the wallpaper runs on an AsyncTask
 * and reports its result through wallpaperSet. The banner and interstitial handling match the
 * editor screen.
 */
package com.example.secretphotoeditor.Activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FinishActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener {

    ImageView btnEditMore, btnSharePhoto, btnSetWallpaper, btnBack, btnOk, image;
    SharedPreferences sharedPreferences;
    String imageUri;
    SharedPreferences.Editor preferencesEditor;
    Bitmap bmp;
    RelativeLayout bannerLayout;
    /**
     * counter numbers the output file names, and alreadySaved allows only one successful save per
     * instance. Both are kept only in memory, so a new FinishActivity starts again from 0 and
     * false.
     */
    int counter = 0;
    boolean alreadySaved = false;
    /**
     * Written by the background task and read in onPostExecute to choose the toast text.
     */
    boolean wallpaperSet;

    /**
     * Holds one permission, which is why the result check below expects exactly one grant result.
     */
    private static String[] PERMISSION_LIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private  static final int WRITE_STORAGE_REQUEST = 8282;
    boolean canWriteStorage;
    private static final int GALLERY_REQUEST_CODE = 1192;

    private static final int REQUEST_TAKE_PHOTO = 1728;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_finish);
        sharedPreferences = this.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);

        btnBack = findViewById(R.id.btn_back);
        btnOk = findViewById(R.id.btn_ok);
        btnSetWallpaper = findViewById(R.id.btn_set_wallpaper);
        btnSharePhoto = findViewById(R.id.btn_share_photo);
        btnEditMore = findViewById(R.id.btn_edit_more);

        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnSetWallpaper.setOnClickListener(this);
        btnSharePhoto.setOnClickListener(this);
        btnEditMore.setOnClickListener(this);

        image = findViewById(R.id.image);


        // The extra names a file in app-private storage. If it is missing or unreadable, the
        // exception is only logged and bmp stays null, which save, share and wallpaper report.
        String filename = getIntent().getStringExtra("image");
        try {
            FileInputStream is = this.openFileInput(filename);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
            image.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AdsHelper.getInstance() == null)
            new AdsHelper(getApplicationContext(), false);
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdListener(this);
        bannerLayout = findViewById(R.id.BannerHolder);
        initialiseBanner();

        // canWriteStorage is computed once here; after that only a granted permission dialog
        // changes it.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_LIST[0]) ==
                PackageManager.PERMISSION_GRANTED) {
            canWriteStorage = true;
        } else canWriteStorage = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                // Without the permission, tapping OK opens the system dialog, and the save then
                // runs from onRequestPermissionsResult if it is granted.
                if (canWriteStorage){
                    saveImageToExternalStorage(bmp);
                } else requestStoragePermission();

                break;
            case R.id.btn_share_photo:
                shareImage(bmp);
                break;
            case R.id.btn_edit_more:
                Intent intent = new Intent(FinishActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity in the task and finishes the
                // screens above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_set_wallpaper:
                Toast.makeText(this, "Setting wallpaper...", Toast.LENGTH_LONG).show();
                // setBitmap can take a while, so it runs off the main thread, and the toast gives
                // feedback in the meantime.
                new SetWallpaperTask().execute();
                break;

        }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,PERMISSION_LIST,WRITE_STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Only a single granted result counts. A denial leaves canWriteStorage false, so the next
        // OK tap asks again.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            canWriteStorage = true;
            saveImageToExternalStorage(bmp);
        }
    }

    private void saveImageToExternalStorage(Bitmap finalBitmap){

        try {
            // alreadySaved allows one save per activity instance; later taps only show a toast. As
            // a result the file is SecretEditor0 in the storage root, or the next name after a
            // failed try.
            if (!alreadySaved) {
                if (finalBitmap == null)
                    throw new IOException("No image was read from " + getIntent().getStringExtra("image"));
                File file = new File(Environment.getExternalStorageDirectory(), "SecretEditor" + counter);
                counter++;
                OutputStream out = new FileOutputStream(file);
                // The bitmap is written as JPEG at quality 85, then flushed and closed before
                // MediaStore reads the file.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
                // insertImage adds the file to the gallery and returns a content URI string, or
                // null. Share uses that string later.
                imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                if (imageUri == null)
                    throw new IOException("MediaStore did not take " + file.getName());
                Toast.makeText(this, "Image is saved in gallery!", Toast.LENGTH_LONG).show();
                alreadySaved = true;
            } else {
                Toast.makeText(this, "Image is already saved!", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            // Any failure lands here with alreadySaved still false, so a later OK or share tries
            // again under the next counter value.
            Toast.makeText(FinishActivity.this, "exception", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void shareImage(Bitmap finalBitmap) {

        // Sharing needs the MediaStore URI, so an unsaved image is saved first. This also means
        // share needs the same storage write as OK.
        if (!alreadySaved)
            saveImageToExternalStorage(finalBitmap);
        // nothing to share if saving failed
        if (imageUri == null)
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));

    }

    void setWallpaper() {
        // The flag is reset first so that an earlier success cannot hide a later failure.
        wallpaperSet = false;
        try {
            // This runs on the AsyncTask background thread. onPostExecute reads wallpaperSet.
            if (bmp == null)
                throw new IOException("No image to set");
            WallpaperManager.getInstance(this).setBitmap(bmp);
            wallpaperSet = true;
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    private class SetWallpaperTask extends AsyncTask<String,Void,Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... strings) {
          setWallpaper();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so showing a Toast here is allowed.
            Toast.makeText(FinishActivity.this, wallpaperSet ? "Image is set as wallpaper!"
                    : "Image could not be set as wallpaper!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Puts the AdsHelper banner into the holder when both exist.
     */
    private void initialiseBanner() {
        if(bannerLayout!=null) {
            if (AdsHelper.getInstance() != null)
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            else {
                bannerLayout = findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();
                if (AdsHelper.getInstance() != null)
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground and takes back the shared ad listener when this
        // screen resumes.
        AdsHelper.isInApp = true;
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdListener(this);
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null)
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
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
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            AdView adView = (AdView) bannerLayout.getChildAt(0);
            adView.destroy();
        }
        // On destroy, the "image1" key in the shared "sharedpref" file is overwritten with an
        // empty string.
        preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString("image1", "");
        preferencesEditor.apply();
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, finish happens later in isInterstitialClosed for the
        // R.string.Ad tag.
        if (AdsHelper.getInstance() != null && !AdsHelper.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }


    @Override
    public void isInterstitialShowed(String tag) {

    }

    @Override
    public void isInterstitialClosed(String tag) {
        if (tag.equalsIgnoreCase(getString(R.string.Ad)))
            finish();
    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void isBannerClicked() {
        // A clicked banner is destroyed and replaced with a new one from AdsHelper.
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            ((AdView) bannerLayout.getChildAt(0)).destroy();
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null)
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
        }
    }

    @Override
    public void isNativeClicked() {

    }

    @Override
    public void isBannerLoaded() {
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void isBannerFailedToLoad() {
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }
}
