/*
 * Hosts the photo editor screen: an EditorView created in code fills the picture area, and a
 * toolbar drives it through undo, redo, brush size and brush hardness. Size and hardness share one
 * seekbar holder, and three flags decide which bar is visible. Each bar passes its value to
 * editorView only when a drag ends. The OK button asks editorView to finish cropping, and the
 * CustomListener callback then moves on to ChangeBackgroundActivity. The rest of the class places
 * a banner from the shared AdsHelper instance and uses an interstitial before the screen closes on
 * back.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.Helper.EditorView;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener, EditorView.CustomListener {

    ImageView size, hardness, undo, redo, ok, back, delete;
    ConstraintLayout layoutForPics, editorLayout, seekbarHolder;
    EditorView editorView;
    /**
     * seekbarVisible is true exactly when the holder is shown, and then one of sizeVisible or
     * hardnessVisible is true; they start false and both buttons keep this rule.
     */
    boolean seekbarVisible = false, sizeVisible = false, hardnessVisible = false;
    SeekBar sizeSeekbar, hardnessSeekbar;
    SharedPreferences sharedPreferences;
    int widthBase, hardnessBase, top, left;
    RelativeLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_editor);

        back = findViewById(R.id.btn_back);
        ok = findViewById(R.id.btn_ok);
        undo = findViewById(R.id.btn_undo);
        redo = findViewById(R.id.btn_redo);
        size = findViewById(R.id.btn_size);
        hardness = findViewById(R.id.btn_hardness);
        seekbarHolder = findViewById(R.id.seekbar_holder);
        sizeSeekbar = findViewById(R.id.size_seekbar);
        hardnessSeekbar = findViewById(R.id.hardness_seekbar);

        ok.setOnClickListener(this);
        back.setOnClickListener(this);
        undo.setOnClickListener(this);
        redo.setOnClickListener(this);
        size.setOnClickListener(this);
        hardness.setOnClickListener(this);

        // Size runs from 0 to 100 and starts in the middle; hardness runs from 0 to 255 and starts
        // at the far end.
        sizeSeekbar.setMax(100);
        sizeSeekbar.setProgress(50);
        hardnessSeekbar.setMax(255);
        hardnessSeekbar.setProgress(255);

        // Attaching the listeners before editorView exists is fine because their callbacks read
        // editorView only after a drag, which cannot happen during onCreate. The starting
        // positions of 50 and 255 are not sent to editorView here.
        setSize();
        setHardness();

        editorLayout = findViewById(R.id.editor);
        layoutForPics = findViewById(R.id.layout_for_pics);
        sharedPreferences = this.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);

        // The editor view is built in code and added to layoutForPics at full size. Registering
        // this activity as its CustomListener lets finishEditing be called back.
        editorView = new EditorView(EditorActivity.this);
        editorView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutForPics.addView(editorView);
        editorView.setCustomListener(this);

        // The constructor's result is not kept; getInstance is read again, and this activity
        // registers only if an instance now exists.
        if (AdsHelper.getInstance() == null)
            new AdsHelper(getApplicationContext(), false);
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdListener(this);
        bannerLayout = findViewById(R.id.BannerHolder);
        initialiseBanner();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                finishedEditing();
                break;
            case R.id.btn_undo:
                editorView.undo();
                break;

            case R.id.btn_redo:
                editorView.redo();
                break;
            case R.id.btn_size:
                // Three-state toggle: if hidden, show the size bar; if the hardness bar is up,
                // swap to size; if size is already up, hide everything. For example, tapping size
                // twice opens the bar and then closes it.
                if (!seekbarVisible) {
                    seekbarHolder.setVisibility(View.VISIBLE);
                    sizeSeekbar.setVisibility(View.VISIBLE);
                    hardnessSeekbar.setVisibility(View.GONE);
                    seekbarVisible = true;
                    sizeVisible = true;
                } else {
                    if (hardnessVisible) {
                        sizeVisible = true;
                        hardnessVisible = false;
                        sizeSeekbar.setVisibility(View.VISIBLE);
                        hardnessSeekbar.setVisibility(View.GONE);
                    } else {
                        seekbarHolder.setVisibility(View.GONE);
                        sizeSeekbar.setVisibility(View.GONE);
                        hardnessSeekbar.setVisibility(View.GONE);
                        seekbarVisible = false;
                        sizeVisible = false;
                        hardnessVisible = false;
                    }
                }
                break;
            case R.id.btn_hardness:
                // Mirror of the size case: it opens hardness, swaps over from size, or closes when
                // hardness is already showing.
                if (!seekbarVisible) {
                    seekbarHolder.setVisibility(View.VISIBLE);
                    sizeSeekbar.setVisibility(View.GONE);
                    hardnessSeekbar.setVisibility(View.VISIBLE);
                    seekbarVisible = true;
                    hardnessVisible = true;
                } else {
                    if (sizeVisible) {
                        sizeVisible = false;
                        hardnessVisible = true;
                        sizeSeekbar.setVisibility(View.GONE);
                        hardnessSeekbar.setVisibility(View.VISIBLE);
                    } else {
                        seekbarHolder.setVisibility(View.GONE);
                        sizeSeekbar.setVisibility(View.GONE);
                        hardnessSeekbar.setVisibility(View.GONE);
                        seekbarVisible = false;
                        sizeVisible = false;
                        hardnessVisible = false;
                    }

                }
                break;
        }
    }


    void setSize() {

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the final position once the finger lifts, so editorView gets one value per
                // drag rather than one per step.
                editorView.size(sizeSeekbar.getProgress());
            }
        });

    }

    void setHardness() {

        hardnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is inverted before it is passed on: a progress of 255 sends 0, and a
                // progress of 200 sends 55.
                editorView.hardness(255 - hardnessSeekbar.getProgress());
            }
        });

    }

    /**
     * OK only starts doneCropping. Moving to the next screen happens in finishEditing, the
     * CustomListener callback registered in onCreate.
     */
    void finishedEditing() {
        editorView.doneCropping();
    }
    @Override
    public void finishEditing() {
        startActivity(new Intent(this, ChangeBackgroundActivity.class));
    }

    /**
     * Adds the AdsHelper banner view into the holder when both exist; with no AdsHelper instance
     * the holder stays empty.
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
        // isInApp is a static flag shared by every activity that sets it: true while this screen
        // is resumed, cleared in onPause.
        AdsHelper.isInApp = true;
        // All activities call setAdListener on the same instance, so re-registering here sends ad
        // events to the screen in front.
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
        // The first child of the holder is assumed to be the AdView added by initialiseBanner, and
        // it is destroyed along with the activity.
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            AdView adView = (AdView) bannerLayout.getChildAt(0);
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // If showAd returns false the screen closes at once. Otherwise closing waits for
        // isInterstitialClosed with the same R.string.Ad tag.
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
        // After a click the current AdView is destroyed and replaced by a new banner from
        // AdsHelper.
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
        // The holder is shown only once a banner has loaded and is hidden again if loading fails.
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void isBannerFailedToLoad() {
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }
}
