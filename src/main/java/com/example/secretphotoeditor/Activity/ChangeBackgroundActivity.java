/*
 * Shows the edited image on a background view inside a holder layout and lets the user replace the
 * background from the camera, the gallery or the preset screen. Camera and gallery results go on
 * to CropActivity with photo=1, and the preset button opens PredefinedActivity with from=1; each
 * of these routes closes this screen. The OK button cuts a rectangle out of the holder's drawing
 * cache, using coordinates stored in shared preferences. It writes that rectangle to a private
 * file and opens FinishActivity. A banner ad comes from the AdsHelper singleton, and a back press
 * may show an interstitial, with the screen closing once that ad is closed or when none is shown.
 */
package com.example.secretphotoeditor.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.Helper.PredefinedAdapter;
import com.example.secretphotoeditor.Helper.SetBackgroundView;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChangeBackgroundActivity extends AppCompatActivity implements
        View.OnClickListener, AdsHelper.AdEventsListener{

    ImageView back, ok, predefined, camera,gallery;

    ImageView closePredefined;

    ConstraintLayout holder, predefinedHolder;

    /**
     * Added to the holder in code, filling it fully; everything in the holder is what
     * finishEditing captures.
     */
    SetBackgroundView view;

    private PredefinedAdapter adapter;

    /**
     * Holds the crop rectangle read in finishEditing; onDestroy also writes the key image1 to it
     * through spe.
     */
    SharedPreferences sp;
    SharedPreferences.Editor spe;

    /**
     * Filled from preferences on each finishEditing call rather than kept between calls.
     */
    int width,height,top,left;

    Animation translate,translateBack;

    /**
     * Kept as a field, and in the saved instance state, because the camera result is read back
     * from this value, not from the returned intent.
     */
    Uri photoURI;
    /**
     * The two request codes only need to differ so onActivityResult can tell camera and gallery
     * results apart.
     */
    static final int REQUEST_TAKE_PHOTO = 2222;
    static final int GALLERY_REQUEST_CODE = 1111;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;


    //======== ad vars ===========

    RelativeLayout bannerLayout;

    private boolean isNativeLoaded = false;
    /**
     * Read in onResume: when true, that resume skips one native ad request and resets the flag.
     */
    private boolean isNativeClicked = false;

    /**
     * Column count used by the span lookup in changeSpanSize.
     */
    int spanCount = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_background);
        // Create the shared AdsHelper only when none exists yet, then register this activity for
        // ad callbacks if an instance is available.
        if(AdsHelper.getInstance() == null)
        {
            new AdsHelper(getApplicationContext(),false);
        }
        if(AdsHelper.getInstance() != null)
        {
            AdsHelper.getInstance().setAdListener(this);
        }

        bannerLayout = findViewById(R.id.BannerHolder);
        initialiseBanner();

        sp = getSharedPreferences("sharedpref", MODE_PRIVATE);
        // Restored before any result can arrive, because the camera branch of onActivityResult
        // reads photoURI after the activity may have been recreated.
        if (savedInstanceState != null)
            photoURI = savedInstanceState.getParcelable("photoURI");

        holder = findViewById(R.id.holder);
        view = new SetBackgroundView(this);
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.addView(view);

        back = findViewById(R.id.btn_back);
        ok = findViewById(R.id.btn_ok);
        predefined = findViewById(R.id.btn_predefined);
        camera = findViewById(R.id.btn_camera);
        gallery = findViewById(R.id.btn_gallery);

        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        predefined.setOnClickListener(this);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);

        translate = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        translateBack = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_camera:
                openCamera();
                break;

            case R.id.btn_gallery:
                pickFromGallery();
                break;

            case R.id.btn_ok:
                finishEditing();
                break;

            // Passing from=1 tells PredefinedActivity the request came from this screen rather
            // than from ChooseFromActivity, which sends 0; this screen then closes.
            case R.id.btn_predefined:
                Intent predefinedIntent = new Intent(ChangeBackgroundActivity.this, PredefinedActivity.class);
                predefinedIntent.putExtra("from",1);
                startActivity(predefinedIntent);
                finish();

                break;
        }
    }

    /**
     * Item 2 spans every column and all other items take one. With spanCount 2, items 0 and 1
     * share a row, and item 2 fills its own row.
     */
    void changeSpanSize() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 2) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
    }

    void finishEditing() {
        try {
            // crop rectangle of the edited image inside the holder
            width = sp.getInt("width", 0);
            height = sp.getInt("height", 0);
            top = sp.getInt("top", 0);
            left = sp.getInt("left", 0);

            // The drawing cache must be on before getDrawingCache returns the holder's pixels, and
            // it is switched off again once the crop is copied.
            holder.setDrawingCacheEnabled(true);
            // If the keys were never stored, width and height default to 0 and createBitmap
            // throws. The same happens when the rectangle falls outside the cache; either way, the
            // outer catch shows the memory toast.
            Bitmap b = Bitmap.createBitmap(holder.getDrawingCache(), left, top, width, height);
            holder.setDrawingCacheEnabled(false);
            try {
                // Written to app-private internal storage, and only the file name travels to
                // FinishActivity in the extra image, so FinishActivity must open it from the same
                // place.
                FileOutputStream out = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The bitmap is no longer needed once the stream is written and closed.
                b.recycle();

                Intent intent = new Intent(ChangeBackgroundActivity.this, FinishActivity.class);
                intent.putExtra("image", "bitmap.png");
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image could not be saved!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "No memory, please restart the app!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The picked image's content Uri comes back in the result intent under GALLERY_REQUEST_CODE.
     */
    void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    void openCamera() {
        // Without a camera feature, or without an app that handles the capture intent, the tap
        // does nothing and shows no message.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoIntent.resolveActivity(this.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // A fixed name, so each capture overwrites the previous temporary photo.
                    photoFile = createImageFile("temp_photo.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null) {
                    try {
                        // From Android N on, file Uris cannot be handed to another app, so a
                        // FileProvider Uri is built using the authority held in
                        // R.string.app_id_string. Older versions pass the plain file Uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(this,
                                    getString(R.string.app_id_string),
                                    photoFile);
                        } else {
                            photoURI = Uri.fromFile(photoFile);
                        }
                        // The camera app writes the full image to this Uri and returns no image
                        // data, so the result is later read back from photoURI.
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
     * Makes the app's external pictures directory if needed and returns a File inside it; the file
     * itself is not created here, since the camera app writes it.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed results are ignored and the screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (GALLERY_REQUEST_CODE): {
                    // The gallery result carries the image Uri in the intent, while the camera
                    // branch below uses the Uri chosen before capture.
                    Uri selectedImageUri = data.getData();
                    Intent cropIntent = new Intent(ChangeBackgroundActivity.this, CropActivity.class);
                    cropIntent.putExtra("photo", 1);
                    cropIntent.putExtra("imagePath", selectedImageUri.toString());
                    startActivity(cropIntent);
                    finish();
                    break;
                }
                case (REQUEST_TAKE_PHOTO): {
                    Intent cropIntent = new Intent(ChangeBackgroundActivity.this, CropActivity.class);
                    cropIntent.putExtra("photo", 1);
                    cropIntent.putExtra("imagePath", photoURI.toString());
                    startActivity(cropIntent);
                    finish();
                    break;
                }
            }
        }
    }


    /**
     * Puts the AdsHelper banner into the holder. When no helper exists, the holder is found again
     * and cleared, and it stays empty unless a helper has appeared by then.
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
        // Marks the app as in the foreground; onPause clears the flag.
        AdsHelper.isInApp = true;
        if(AdsHelper.getInstance()!=null){
            // Re-registered on every resume so that ad callbacks reach this screen again after
            // other screens have set their own listener.
            AdsHelper.getInstance().setAdListener(this);
            if(!isNativeClicked)
                AdsHelper.getInstance().getNativeAd();
            else
                isNativeClicked=false;

        }

        // Recovers the banner holder if the reference is missing and fills it with a new banner.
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
        // Treats the first child of the holder as the AdView and destroys it with the screen.
        if(bannerLayout!=null && bannerLayout.getChildCount()>0){
            ((AdView)bannerLayout.getChildAt(0)).destroy();
        }

        // Clears the stored image1 value to an empty string when this screen is destroyed.
        spe=sp.edit();
        spe.putString("image1","");
        spe.apply();

    }


    @Override
    public void onBackPressed() {
        // showAd returning false means no interstitial was shown, so the screen closes at once.
        // When it returns true, closing waits for isInterstitialClosed with the same tag. If no
        // AdsHelper exists, the press does nothing.
        if(AdsHelper.getInstance()!=null)
        {
            if(!AdsHelper.getInstance().showAd(getString(R.string.Ad))) {
                finish();
            }
        }
    }

    @Override
    public void isInterstitialShowed(String tag) {

    }

    @Override
    public void isInterstitialClosed(String tag) {
        // Closes only for the back-press interstitial, identified by the R.string.Ad tag, so other
        // interstitial closings leave the screen open.
        if(tag.equalsIgnoreCase(getString(R.string.Ad))) {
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
        // After a click, the clicked banner is destroyed and replaced by a fresh one from
        // AdsHelper.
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
            // The holder is shown only after a banner has loaded and hidden again when loading
            // fails.
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isBannerFailedToLoad() {
        if(bannerLayout!=null)
        {
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
