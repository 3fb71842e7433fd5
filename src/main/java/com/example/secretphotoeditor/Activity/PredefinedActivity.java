/*
 * Grid screen for choosing a bundled image and then opening CropActivity with it. The "from"
 * intent extra, which defaults to 0, picks the source set. With 0 it uses drawable img_N and the
 * preference key choosen_preset0; with 1 it uses bg_N and choosen_preset1. N is the index stored
 * in the "sharedpref" preferences and is read again when OK is tapped. PredefinedAdapter fills the
 * grid. A banner sits in BannerHolder, and a native ad is handed to the adapter, after which the
 * grid's third cell spans both columns.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.Helper.PredefinedAdapter;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PredefinedActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener {

    private int from;
    private ImageView back, ok;
    private PredefinedAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Number of grid columns. It is also the span changeSpanSize gives to position 2, so that cell
     * fills a whole row.
     */
    private int spanCount = 2;
    private int currentlySelected;
    private SharedPreferences sp;
    private SharedPreferences.Editor spe;
    RelativeLayout bannerLayout;
    private boolean isNativeLoaded = false, isNativeClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_predefined);

        // Any value other than 0 selects the choosen_preset1 key here. openCrop, however, only
        // acts on 0 and 1.
        from = getIntent().getIntExtra("from", 0);
        sp = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        if (from == 0){
            currentlySelected = sp.getInt("choosen_preset0", 0);
        }
        else {
            currentlySelected = sp.getInt("choosen_preset1", 0);
        }
        back = findViewById(R.id.btn_back);
        ok = findViewById(R.id.btn_ok);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        layoutManager = new GridLayoutManager(this, spanCount);
        // The adapter receives "from" as well, so it works on the same image set as this screen.
        adapter = new PredefinedAdapter(this, from);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (AdsHelper.getInstance()==null){
            new AdsHelper(getApplicationContext(), false);
        }
        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
        }
        bannerLayout = findViewById(R.id.BannerHolder);
        initialiseBanner();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                // The index is read again at tap time, so any value written to these keys since
                // onCreate is the one used.
                if (from == 0){
                    currentlySelected = sp.getInt("choosen_preset0", 0);
                }
                else {
                    currentlySelected = sp.getInt("choosen_preset1", 0);
                }
                openCrop();
                break;
        }
    }

    /**
     * Builds an android.resource URI for the chosen drawable. For example, with from = 1 and index
     * 3 the path ends in "/drawable/bg_3". For any "from" other than 0 or 1, neither case matches
     * and nothing opens. finish() takes this picker off the back stack, so pressing back in
     * CropActivity does not return here.
     */
    void openCrop(){
        switch (from){
            case 0:
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("photo", from);
                String uri = Uri.parse("android.resource://" + getPackageName()
                        + "/drawable/img_" + currentlySelected).toString();
                intent.putExtra("imagePath", uri);
                startActivity(intent);
                finish();
                break;

            case 1:
                Intent intent1 = new Intent(this, CropActivity.class);
                intent1.putExtra("photo", from);
                String uri1 = Uri.parse("android.resource://" + getPackageName()
                        + "/drawable/bg_" + currentlySelected).toString();
                intent1.putExtra("imagePath", uri1);
                startActivity(intent1);
                finish();
                break;

        }
    }

    /**
     * With spanCount 2, positions 0 and 1 share a row, position 2 fills a full row, and positions
     * 3 and 4 share the next row. Called after a native ad arrives.
     */
    void changeSpanSize(){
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

        AdsHelper.isInApp = true;

        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
            // Same one-shot skip as on the home screen: after a native click, the replacement has
            // already been requested.
            if (!isNativeClicked)AdsHelper.getInstance().getNativeAd();
            else isNativeClicked = false;
        }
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
       // Relies on child 0 of the holder being the AdView that getBanner supplied.
       if (bannerLayout != null && bannerLayout.getChildCount() > 0) ((AdView) bannerLayout.getChildAt(0)).destroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes at once when showAd returns false. Otherwise the screen closes in
        // isInterstitialClosed once the interstitial with the same tag is dismissed.
        if (AdsHelper.getInstance() != null && !AdsHelper.getInstance().showAd(getString(R.string.Ad))){
            finish();
        }
    }

    @Override
    public void isInterstitialClosed(String tag) {
        // The tag is compared case-insensitively, so only close events for this screen's
        // R.string.Ad tag finish the activity.
        if (tag.equalsIgnoreCase(getString(R.string.Ad))){

            finish();
        }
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
        // The ad is stored on the adapter before nativeLoaded() is called. The span lookup is then
        // changed so position 2 takes a full row, and the banner is hidden.
        adapter.nativeAd = ad;
        adapter.nativeLoaded();
        isNativeLoaded = true;
        changeSpanSize();
        if (bannerLayout != null) bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void isBannerClicked() {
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
