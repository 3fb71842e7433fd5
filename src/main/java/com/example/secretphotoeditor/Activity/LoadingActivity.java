/*
 * Splash screen: it shows a loading indicator, sets up the shared AdsHelper and, after a fixed
 * countdown, opens MainActivity. If a start interstitial is shown instead, the hand-off moves to
 * isInterstitialClosed. Back is ignored while loading.
 */
package com.example.secretphotoeditor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.example.secretphotoeditor.Ads.AdsHelper;
import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingActivity extends AppCompatActivity implements AdsHelper.AdEventsListener {

    AVLoadingIndicatorView avi;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_loading);
        if (AdsHelper.getInstance() == null)
            new AdsHelper(getApplicationContext(), false);
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdListener(this);

        avi = findViewById(R.id.avi);
        avi.show();
        openMain();
    }

    /**
     * Left empty so that back cannot leave the splash before the countdown ends.
     */
    @Override
    public void onBackPressed() {

    }

    void openMain() {

        // Runs for 8500 ms with a tick every 500 ms. The tick with 500 ms or less left hides the
        // indicator just before onFinish.
        timer = new CountDownTimer(8500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 501) {
                    avi.hide();
                }
            }

            @Override
            public void onFinish() {
                if (AdsHelper.getInstance()!=null) {
                    // When showStartAd returns true, this activity stays open and
                    // isInterstitialClosed opens MainActivity instead.
                    if(AdsHelper.getInstance().showStartAd())
                        return;
                }
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
            }

        }.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AdsHelper.isInApp=true;
        if(AdsHelper.getInstance()!=null)
            AdsHelper.getInstance().setAdListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.isInApp=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting MainActivity after this screen has gone.
        timer.cancel();
    }



    @Override
    public void isInterstitialClosed(String tag) {
        avi.hide();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void isInterstitialShowed(String tag) {

    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void isBannerClicked() {

    }

    @Override
    public void isNativeClicked() {

    }

    @Override
    public void isBannerLoaded() {

    }

    @Override
    public void isBannerFailedToLoad() {

    }

}
