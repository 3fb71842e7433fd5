/*
 * Shows the privacy policy with a tappable link that opens the policy address, taken from string
 * resources, through ACTION_VIEW. The activity registers itself as the shared AdsHelper listener
 * in onCreate and again in onResume, but it only reacts to interstitial events. On back press it
 * asks for an interstitial tagged R.string.Ad. The screen closes at once when showAd returns
 * false, and otherwise when that interstitial closes.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends AppCompatActivity implements AdsHelper.AdEventsListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_policy);

        TextView link = findViewById(R.id.link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link_text))));
            }
        });
        if (AdsHelper.getInstance()==null){
            new AdsHelper(getApplicationContext(), false);
        }
        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (AdsHelper.getInstance() != null && !AdsHelper.getInstance().showAd(getString(R.string.Ad))){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared in onPause. Because the next screen's onResume runs after this onPause, the
        // shared flag stays true while the user moves between screens.
        AdsHelper.isInApp = true;

        if (AdsHelper.getInstance() != null){
            AdsHelper.getInstance().setAdListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.isInApp = false;
    }

    @Override
    public void isInterstitialClosed(String tag) {
        // The tag is compared case-insensitively, so only the interstitial requested by this
        // screen's back press can finish it.
        if (tag.equalsIgnoreCase(getString(R.string.Ad))){

            finish();
        }
    }

    @Override
    public void isInterstitialShowed(String tag) {

    }

    /**
     * Native and banner callbacks are ignored, because this activity keeps no ad views of its own.
     */
    @Override
    public void isNativeClicked() {

    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void isBannerClicked() {

    }

    @Override
    public void isBannerLoaded() {

    }

    @Override
    public void isBannerFailedToLoad() {

    }
}
